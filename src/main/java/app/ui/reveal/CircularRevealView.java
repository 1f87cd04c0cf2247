package app.ui.reveal;

import android.animation.TypeEvaluator;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A view that can be revealed by a growing circle. Its reveal state lives in a {@link RevealInfo}
 * that {@link RevealAnimators} animates through {@link RevealProperties#REVEAL_INFO}.
 */
public interface CircularRevealView {

    void onRevealStart();

    void onRevealEnd();

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(int color);

    void setCircularRevealOverlayDrawable(Drawable drawable);

    /**
     * The centre and radius of the reveal circle, in the view's own coordinates.
     */
    class RevealInfo {
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * The view's reveal info as an animatable property.
     */
    class RevealProperties {
        public static final Property<CircularRevealView, RevealInfo> REVEAL_INFO =
                new Property<CircularRevealView, RevealInfo>(RevealInfo.class, "revealInfo") {
                    @Override
                    public RevealInfo get(CircularRevealView view) {
                        return view.getRevealInfo();
                    }

                    @Override
                    public void set(CircularRevealView view, RevealInfo revealInfo) {
                        view.setRevealInfo(revealInfo);
                    }
                };
    }

    /**
     * Interpolates the centre and the radius between two reveal infos.
     */
    class RevealEvaluators {
        public static final TypeEvaluator<RevealInfo> REVEAL_INFO_EVALUATOR =
                new TypeEvaluator<RevealInfo>() {
                    @Override
                    public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
                        return new RevealInfo(
                                startValue.centerX + (endValue.centerX - startValue.centerX) * fraction,
                                startValue.centerY + (endValue.centerY - startValue.centerY) * fraction,
                                startValue.radius + (endValue.radius - startValue.radius) * fraction);
                    }
                };
    }
}
