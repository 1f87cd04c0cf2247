/*
 * Sets a corner radius of 10, a shadow radius of 2 and a shadow size of (3, 4), then checks the
 * padding the drawable reports. It also checks the two static inset helpers and that a View using
 * the drawable as its background takes that padding.
 */
package app.ui.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundRectShadowDrawableTest {
    @Test
    public void aViewWithTheShadowAsBackgroundIsInsetByTheShadow() {
        RoundRectShadowDrawable shadow = new RoundRectShadowDrawable();
        shadow.setCornerRadius(10);
        shadow.setShadowRadius(2);
        shadow.setShadowSize(3, 4);
        assertEquals(10f, shadow.getCornerRadius(), 0f);
        // sides: 4 + 0.2929 * 10 = 6.93 -> 7; top and bottom: 4 * 1.5 + 2.93 = 8.93 -> 9
        Rect padding = new Rect();
        assertTrue(shadow.getPadding(padding));
        assertEquals(new Rect(7, 9, 7, 9), padding);
        // With the last argument false, the inset equals the size 4 passed in.
        assertEquals(4f, RoundRectShadowDrawable.calculateInset(4, 10, false), 0f);
        // The value 6 is 4×1.5, the top and bottom term of the padding sum above without its
        // corner part.
        assertEquals(6f, RoundRectShadowDrawable.calculateMaxInset(4, 10, false), 0f);

        View view = new View(RuntimeEnvironment.getApplication());
        // Setting the drawable as the background copies its getPadding result into the view's
        // padding.
        view.setBackground(shadow);
        assertEquals(7, view.getPaddingLeft());
        assertEquals(9, view.getPaddingTop());
        assertEquals(7, view.getPaddingRight());
        assertEquals(9, view.getPaddingBottom());
    }
}
