/*
 * Gives a BaseCardView the same circular reveal support, with a RevealHelper handling drawing and
 * reveal state. A delegate built in the constructor exposes the card's own draw and isOpaque to
 * the helper. The overridden draw and isOpaque go through the helper once it exists. Reveal
 * callbacks, scrim color, overlay drawable and reveal info are passed straight to it.
 */
package app.ui.reveal.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.ui.reveal.CircularRevealView;
import app.ui.reveal.RevealHelper;
import app.widget.card.BaseCardView;

/**
 * A card view that supports the circular reveal pattern, delegating the reveal rendering
 * and state to a {@link RevealHelper}.
 */
public class CircularRevealCardView extends BaseCardView implements CircularRevealView {
    private RevealHelper revealHelper;

    public CircularRevealCardView(Context context) {
        super(context);
        // Through CircularRevealCardView.super, the helper reaches the card's own rendering and
        // opacity, not these overrides, so the helper does not loop back into itself.
        revealHelper = new RevealHelper(this, new RevealHelper.Delegate() {
            @Override
            public void draw(Canvas canvas) {
                CircularRevealCardView.super.draw(canvas);
            }

            @Override
            public boolean isOpaque() {
                return CircularRevealCardView.super.isOpaque();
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

    @Override
    public void draw(Canvas canvas) {
        // Until the constructor has assigned revealHelper, this falls back to the card's normal
        // drawing.
        if (revealHelper != null) {
            revealHelper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Unlike draw and isOpaque, these accessors assume the helper is already set.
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
        // The same guard as in draw, for opacity queries made before the helper is set.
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
