package app.ui.shadow;

import app.ui.graphics.drawable.WrappedDrawable;

import android.graphics.Rect;

/**
 * shadow drawable which can be used as a drawable for the containing view.
 */
public class RoundRectShadowDrawable extends WrappedDrawable {
    /**
     * cos 45° is about 0.7071. That makes (1 - COS_45_DEGREES) about 0.2929: the share of the
     * corner radius between a square corner and the arc at 45°.
     */
    static final double COS_45_DEGREES = Math.cos(Math.toRadians(45));

    private float cornerRadius;
    private float shadowRadius;
    private float maxShadowSize;
    private boolean addPaddingForCorners = true;

    protected RoundRectShadowDrawable() {
        super(null);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The sides take the shadow size, top and bottom the larger max inset.
        int vOffset = (int) Math.ceil(calculateMaxInset(maxShadowSize, cornerRadius, addPaddingForCorners));
        int hOffset = (int) Math.ceil(calculateInset(maxShadowSize, cornerRadius, addPaddingForCorners));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        invalidateSelf();
    }

    public void setShadowSize(float shadowRadius, float maxShadowSize) {
        this.shadowRadius = shadowRadius;
        this.maxShadowSize = maxShadowSize;
        invalidateSelf();
    }

    public final void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateSelf();
    }

    /**
     * Returns the inset for the given shadow size, offset for the corners if requested.
     */
    public static float calculateInset(float maxShadowSize, float cornerRadius,
                                boolean addPaddingForCorners) {
        // Corner padding adds that share of the radius. For example, shadow 4 and radius 10 give 4
        // + 0.2929 * 10 ≈ 6.93.
        if (addPaddingForCorners) {
            // if padding is enabled, make sure we offset the corners
            return (float) (maxShadowSize + (1 - COS_45_DEGREES) * cornerRadius);
        } else {
            return maxShadowSize;
        }
    }
    public static float calculateMaxInset(float maxShadowSize, float cornerRadius,
                                   boolean addPaddingForCorners) {
        // The max inset scales the shadow by 1.5 before any corner padding, so shadow 4 gives 6,
        // or about 8.93 with radius 10.
        float marginFromShadow =  maxShadowSize * 1.5f;
        if (addPaddingForCorners) {
            return (float) (marginFromShadow + (1 - COS_45_DEGREES) * cornerRadius);
        } else {
            return marginFromShadow;
        }
    }
}
