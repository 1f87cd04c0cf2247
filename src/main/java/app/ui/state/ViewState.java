/*
 * Keeps a position and a flag that turns true once a position is set, and copies both into and out
 * of a Bundle under two fixed keys.
 */
package app.ui.state;

import android.os.Bundle;

/**
 * Holds a position and state that can be saved to and restored from a {@link Bundle}.
 */
public final class ViewState {
    private static final String KEY_POSITION = "position";
    private static final String KEY_HAS_STATE = "has_state";

    private int position;
    private boolean hasState;

    public boolean hasState() {
        return hasState;
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putInt(KEY_POSITION, position);
        state.putBoolean(KEY_HAS_STATE, hasState);
        return state;
    }

    /**
     * A Bundle without these keys restores position 0 and hasState false, which are the Bundle
     * defaults.
     */
    public void restoreState(Bundle state) {
        position = state.getInt(KEY_POSITION);
        hasState = state.getBoolean(KEY_HAS_STATE);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Any call marks the state present, including one that sets position 0.
     */
    public void setPosition(int position) {
        this.position = position;
        this.hasState = true;
    }
}
