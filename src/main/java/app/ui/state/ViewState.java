package app.ui.state;

import android.os.Bundle;

/**
 * Holds a position and state that can be saved to and restored from a {@link Bundle}.
 */
public final class ViewState {
    public boolean hasState() {
        throw null;
    }

    public Bundle saveState() {
        throw null;
    }

    public void restoreState(Bundle state) {
        throw null;
    }

    public int getPosition() {
        throw null;
    }

    public void setPosition(int position) {
        throw null;
    }
}
