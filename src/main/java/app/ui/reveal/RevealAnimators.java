package app.ui.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Utility methods for creating animators and listeners that perform a reveal operation on a
 * {@link CircularRevealView}.
 */
public final class RevealAnimators {

    /**
     * Returns a listener that forwards the animator's start and end to the view's reveal
     * callbacks. Attach it to the animator from createCircularRevealAnimator so the view sees when
     * a reveal starts and ends.
     */
    public static Animator.AnimatorListener createRevealListener(final CircularRevealView view) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.onRevealEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                view.onRevealStart();
            }
        };
    }

    /**
     * Creates an animator that reveals {@code view} from the {@code centerX} and
     * {@code centerY} coordinates to {@code endRadius}.
     */
    public static Animator createCircularRevealAnimator(final CircularRevealView view,
            float centerX, float centerY, float endRadius) {
        // Animates the view's reveal info towards the target values
        ObjectAnimator revealInfoAnimator = ObjectAnimator.ofObject(view,
                CircularRevealView.RevealProperties.REVEAL_INFO,
                CircularRevealView.RevealEvaluators.REVEAL_INFO_EVALUATOR,
                new CircularRevealView.RevealInfo(centerX, centerY, endRadius));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /*
             * On API 21+ the platform circular reveal runs together with it, starting from
             * the radius of the current reveal info.
             */
            CircularRevealView.RevealInfo revealInfo = view.getRevealInfo();
            // The platform reveal starts from the current reveal radius, so reveal info must
            // already be set; a null info is rejected here.
            if (revealInfo == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo "
                        + "before calling this.");
            }

            Animator nativeRevealAnimator;
            float initialRadius = revealInfo.radius;
            // The centre is cast to int because the platform call takes integer pixels; fractions
            // are dropped, so 10.7 becomes 10.
            nativeRevealAnimator = ViewAnimationUtils.createCircularReveal((View) view,
                    (int)centerX, (int)centerY, initialRadius, endRadius);
            AnimatorSet animatorSet = new AnimatorSet();
            // Playing both together keeps the animated reveal info and the platform clip on the
            // same timing.
            animatorSet.playTogether(revealInfoAnimator, nativeRevealAnimator);
            return animatorSet;
        }
        // below API 21 only the reveal info is animated
        return revealInfoAnimator;
    }
}
