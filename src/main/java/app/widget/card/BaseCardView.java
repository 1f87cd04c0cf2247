package app.widget.card;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain base of the card views: a FrameLayout.
 */
public class BaseCardView extends FrameLayout {

    public BaseCardView(Context context) {
        super(context);
    }
}
