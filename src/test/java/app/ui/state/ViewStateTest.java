/*
 * Round-trips ViewState through saveState and restoreState, checking that both the position and
 * whether a position was set survive.
 */
package app.ui.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewStateTest {
    @Test
    public void thePositionAndWhetherItWasSetSurviveABundle() {
        ViewState unset = new ViewState();
        ViewState restored = new ViewState();
        // A state that never had a position restores with hasState false.
        restored.restoreState(unset.saveState());
        assertFalse(restored.hasState());

        ViewState state = new ViewState();
        state.setPosition(7);
        // The same restored instance is reused, so this also shows that a later restore turns the
        // flag from false to true.
        restored.restoreState(state.saveState());
        assertTrue(restored.hasState());
        assertEquals(7, restored.getPosition());
    }
}
