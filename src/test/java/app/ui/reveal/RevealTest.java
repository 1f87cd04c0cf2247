/*
 * Checks that CircularRevealFrameLayout and CircularRevealCardView draw normally outside a reveal.
 * During a reveal they must be clipped to the circle, with the scrim and the centred overlay on
 * top. It also traces the evaluator's interpolation. A second test runs RevealAnimators' animator
 * against a shadow that records the arguments given to ViewAnimationUtils.createCircularReveal and
 * then lets the real method run. In that test, the listener's start and end calls must switch the
 * view's opacity.
 */
package app.ui.reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import app.ui.reveal.CircularRevealView.RevealEvaluators;
import app.ui.reveal.CircularRevealView.RevealInfo;
import app.ui.reveal.CircularRevealView.RevealProperties;
import app.ui.reveal.card.CircularRevealCardView;

@RunWith(RobolectricTestRunner.class)
public class RevealTest {

    /**
     * Native graphics mode makes drawing write real pixels, so getPixel can check the colours.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void duringARevealTheViewIsClippedToTheCircleWithScrimAndOverlay() {
        FrameLayout[] views = {new CircularRevealFrameLayout(RuntimeEnvironment.getApplication()),
                new CircularRevealCardView(RuntimeEnvironment.getApplication())};
        for (FrameLayout view : views) {
            CircularRevealView reveal = (CircularRevealView) view;
            view.setBackgroundColor(Color.RED);
            // The 100×100 layout matches the bitmap that draw creates.
            view.layout(0, 0, 100, 100);
            ShapeDrawable overlay = new ShapeDrawable();
            overlay.getPaint().setColor(Color.GREEN);
            // A 10×10 overlay centred on (50,50) covers x and y from 45 to 55.
            overlay.setIntrinsicWidth(10);
            overlay.setIntrinsicHeight(10);
            reveal.setCircularRevealOverlayDrawable(overlay);
            // This is half-transparent blue, so pixels inside the circle blend to about half blue
            // over the red background.
            reveal.setCircularRevealScrimColor(0x800000FF);
            // With centre (50,50) and radius 30, the circle spans 20 to 80 on both axes.
            RevealInfo info = new RevealInfo(50, 50, 30);
            RevealProperties.REVEAL_INFO.set(reveal, info);
            assertSame(info, RevealProperties.REVEAL_INFO.get(reveal));

            Bitmap bitmap = draw(view);
            // Before onRevealStart the helper draws the view unclipped, so even the corner is red.
            assertEquals(Color.RED, bitmap.getPixel(5, 5));
            assertEquals(Color.RED, bitmap.getPixel(50, 50));
            assertTrue(view.isOpaque());

            reveal.onRevealStart();
            bitmap = draw(view);
            // The point (5,5) is about 64 px from the centre, outside radius 30, so it is clipped
            // away and stays transparent.
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));
            // half blue over red inside the circle, the overlay at its own size on the centre
            assertNear(Color.rgb(127, 0, 128), bitmap.getPixel(50, 30));
            // The centre lies inside the overlay, which is drawn after the clip is restored, so it
            // is pure green over the scrim.
            assertEquals(Color.GREEN, bitmap.getPixel(50, 50));
            // The point (46,54) is still within 45–55 on both axes.
            assertEquals(Color.GREEN, bitmap.getPixel(46, 54));
            // The point (50,57) is below the overlay's bottom edge at 55 but inside the circle, so
            // it shows scrim over red: red 255×(1−128/255)≈127 and blue 128.
            assertNear(Color.rgb(127, 0, 128), bitmap.getPixel(50, 57));
            assertFalse(view.isOpaque());

            reveal.onRevealEnd();
            assertEquals(Color.RED, draw(view).getPixel(5, 5));
            assertTrue(view.isOpaque());
        }
        // At fraction 0.25: centerX is 0+40×0.25=10, centerY is 40+40×0.25=50, and radius is
        // 100+(20−100)×0.25=80.
        RevealInfo half = RevealEvaluators.REVEAL_INFO_EVALUATOR.evaluate(0.25f,
                new RevealInfo(0, 40, 100), new RevealInfo(40, 80, 20));
        assertEquals(10f, half.centerX, 0f);
        assertEquals(50f, half.centerY, 0f);
        assertEquals(80f, half.radius, 0f);
    }

    /**
     * The shadow replaces ViewAnimationUtils.createCircularReveal for this test.
     */
    @Config(shadows = RecordingReveal.class)
    @Test
    public void theAnimatorRevealsToTheTargetAndTellsTheViewItsStartAndEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(activity);
        view.setBackgroundColor(Color.RED);
        activity.setContentView(view);
        // With no reveal info set yet, the factory throws instead of building an animator.
        assertThrows(IllegalStateException.class,
                () -> RevealAnimators.createCircularRevealAnimator(view, 60, 40, 80));

        view.setRevealInfo(new RevealInfo(10, 10, 5));
        // The platform receives "60 40 5.0 80.0": the centre 60.7 becomes the int 60, and the
        // start radius 5 comes from the current reveal info.
        Animator animator = RevealAnimators.createCircularRevealAnimator(view, 60.7f, 40, 80);
        assertEquals("60 40 5.0 80.0", RecordingReveal.args);
        animator.addListener(RevealAnimators.createRevealListener(view));
        animator.start();
        // The listener's start callback has already put the view into its revealing state.
        assertFalse(view.isOpaque());
        // Advancing the main looper by a second lets the animator run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(animator.isRunning());
        assertTrue(view.isOpaque());
        // The reveal info ends at the exact float target 60.7, even though the platform call got
        // 60.
        assertEquals(60.7f, view.getRevealInfo().centerX, 0f);
        assertEquals(40f, view.getRevealInfo().centerY, 0f);
        assertEquals(80f, view.getRevealInfo().radius, 0f);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The bitmap starts fully transparent, so any pixel the view leaves undrawn reads as
        // TRANSPARENT.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Each of the four 8-bit channels may differ by 2 at most, which absorbs rounding in
            // the alpha blend.
            assertEquals((expected >>> shift) & 0xFF, (actual >>> shift) & 0xFF, 2);
        }
    }

    /** Records the platform reveal's arguments and lets the real one run. */
    @Implements(ViewAnimationUtils.class)
    public static class RecordingReveal {
        /**
         * Holds the arguments of the most recent call as one space-separated string.
         */
        static String args;

        @Implementation
        protected static Animator createCircularReveal(View view, int centerX, int centerY,
                float startRadius, float endRadius) {
            args = centerX + " " + centerY + " " + startRadius + " " + endRadius;
            // Through the reflector, @Direct calls the real platform method and skips this shadow,
            // so the returned animator actually runs.
            return reflector(Platform.class).createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        }
    }

    @ForType(ViewAnimationUtils.class)
    interface Platform {
        @Static
        @Direct
        Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius);
    }
}
