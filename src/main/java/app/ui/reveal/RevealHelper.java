package app.ui.reveal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.ui.reveal.CircularRevealView.RevealInfo;

/**
 * Keeps the reveal state of a {@link CircularRevealView} (reveal info, scrim colour, overlay
 * drawable) and draws the view for it. Outside a reveal the view draws as usual; between
 * onRevealStart and onRevealEnd it is drawn clipped to the reveal circle, with the scrim and the
 * overlay drawable on top.
 */
public class RevealHelper {

    /**
     * The view's own drawing, which the helper calls instead of the view's overridden methods
     * (the view passes its super.draw and super.isOpaque).
     */
    public interface Delegate {
        void draw(Canvas canvas);

        boolean isOpaque();
    }

    private final View view;
    private final Delegate delegate;
    private final Path revealPath = new Path();
    private final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RevealInfo revealInfo;
    private Drawable overlayDrawable;
    private boolean revealing;

    public RevealHelper(View view, Delegate delegate) {
        this.view = view;
        this.delegate = delegate;
        scrimPaint.setColor(Color.TRANSPARENT);
    }

    public void onRevealStart() {
        revealing = true;
        view.invalidate();
    }

    public void onRevealEnd() {
        revealing = false;
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        if (!revealing || revealInfo == null) {
            delegate.draw(canvas);
            return;
        }
        int count = canvas.save();
        revealPath.rewind();
        revealPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
        canvas.clipPath(revealPath);
        delegate.draw(canvas);
        if (Color.alpha(scrimPaint.getColor()) != 0) {
            canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, scrimPaint);
        }
        canvas.restoreToCount(count);

        // The overlay is drawn at its own size, centred on the reveal centre.
        if (overlayDrawable != null) {
            int width = overlayDrawable.getIntrinsicWidth();
            int height = overlayDrawable.getIntrinsicHeight();
            overlayDrawable.setBounds(0, 0, width, height);
            float dx = revealInfo.centerX - width / 2f;
            float dy = revealInfo.centerY - height / 2f;
            canvas.translate(dx, dy);
            overlayDrawable.draw(canvas);
            canvas.translate(-dx, -dy);
        }
    }

    /**
     * A view clipped to the reveal circle leaves the rest of its bounds uncovered, so it is opaque
     * only outside a reveal.
     */
    public boolean isOpaque() {
        return delegate.isOpaque() && !revealing;
    }

    public RevealInfo getRevealInfo() {
        return revealInfo;
    }

    public void setRevealInfo(RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
        view.invalidate();
    }

    public int getCircularRevealScrimColor() {
        return scrimPaint.getColor();
    }

    public void setCircularRevealScrimColor(int color) {
        scrimPaint.setColor(color);
        view.invalidate();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return overlayDrawable;
    }

    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        this.overlayDrawable = drawable;
        view.invalidate();
    }
}
