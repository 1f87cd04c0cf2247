/*
 * Checks that wrapContext gives a context with font scale 1.0 and leaves the base context alone,
 * and that applyReducedFontScale sets the base context's scale to 0.9.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {
    @Test
    public void theWrappedContextIgnoresTheFontScaleAndTheReducedOneIsPointNine() {
        // Starts from a font scale of 1.3, so both results below differ from the starting value.
        RuntimeEnvironment.setFontScale(1.3f);
        Context base = RuntimeEnvironment.getApplication();
        Context wrapped = ContextUtils.wrapContext(base);
        assertEquals(1.0f, wrapped.getResources().getConfiguration().fontScale, 0f);
        // The base context still has 1.3, so wrapping did not change it.
        assertEquals(1.3f, base.getResources().getConfiguration().fontScale, 0f);

        // Unlike wrapContext, this call changes the context it is given, replacing 1.3 with 0.9.
        ContextUtils.applyReducedFontScale(base);
        assertEquals(0.9f, base.getResources().getConfiguration().fontScale, 0f);
    }
}
