/*
 * Forwards drawing, bounds, state, alpha and colour filter to an optional inner drawable. Each
 * method checks for null first, so a wrapper built with null draws nothing, is never stateful and
 * reports transparent opacity. The inner drawable gets its bounds only through onBoundsChange, so
 * calling setBounds on the wrapper is what sizes it.
 */
package app.ui.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable around an optional wrapped drawable: drawing, bounds and state are passed on to it.
 * Without a wrapped drawable it draws nothing.
 */
public class WrappedDrawable extends Drawable {
    private Drawable drawable;

    public WrappedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            // Copies the wrapper's new bounds to the inner drawable; an inner drawable given its
            // own bounds earlier is overwritten here.
            drawable.setBounds(bounds);
        }
    }

    @Override
    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns the inner drawable's answer on whether its look changed, so a redraw is
        // requested only when it did.
        return drawable != null && drawable.setState(state);
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // With nothing wrapped, TRANSPARENT matches the empty draw.
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
