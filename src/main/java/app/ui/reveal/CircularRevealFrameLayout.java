/*
 * Lets a RevealHelper take over how this FrameLayout draws and reports opacity during a circular
 * reveal. The constructor gives the helper a delegate that reaches the FrameLayout's own draw and
 * isOpaque. The overridden draw and isOpaque then route through the helper. The reveal start and
 * end callbacks, scrim color, overlay drawable and reveal info are all forwarded to it unchanged.
 */
package app.ui.reveal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * A FrameLayout that supports the circular reveal pattern, delegating the reveal rendering
 * and state to a {@link RevealHelper}.
 */
public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealView {
    private RevealHelper revealHelper;

    public CircularRevealFrameLayout(Context context) {
        super(context);
        // The delegate calls CircularRevealFrameLayout.super rather than this, so the helper gets
        // the FrameLayout drawing instead of these overrides, which would call back into the
        // helper and recurse.
        revealHelper = new RevealHelper(this, new RevealHelper.Delegate() {
            @Override
            public void draw(Canvas canvas) {
                CircularRevealFrameLayout.super.draw(canvas);
            }

            @Override
            public boolean isOpaque() {
                return CircularRevealFrameLayout.super.isOpaque();
            }
        });
    }

    @Override
    public void onRevealEnd() {
        revealHelper.onRevealEnd();
    }

    @Override
    public void onRevealStart() {
        revealHelper.onRevealStart();
    }

    /**
     * super.draw is still reached, through the delegate that the helper calls.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // revealHelper is assigned only after super(context) returns, so a call that arrives
        // before then finds null here and draws as a plain FrameLayout.
        if (revealHelper != null) {
            revealHelper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    /**
     * These forwarding methods have no null check and rely on the constructor having finished.
     */
    public Drawable getCircularRevealOverlayDrawable() {
        return revealHelper.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return revealHelper.getCircularRevealScrimColor();
    }

    @Override
    public RevealInfo getRevealInfo() {
        return revealHelper.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        if (revealHelper != null) {
            return revealHelper.isOpaque();
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        revealHelper.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        revealHelper.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        revealHelper.setRevealInfo(revealInfo);
    }
}
