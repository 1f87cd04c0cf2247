// Stub: stands in for com.contrarywind.view.WheelView of the Android-PickerView wheel library (no
// registry serves it here). Written from this app's callers (ui.wheel.InertiaScrollTask and
// ui.wheel.StepScrollTask), not from the real library: a small wheel of items with the members
// those tasks use, its handler acting on their messages, and the scheduling of the tasks.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ui.wheel.InertiaScrollTask;
import ui.wheel.StepScrollTask;

/**
 * A vertical wheel of items. totalScrollY is the scroll in pixels from the init position: item
 * initPosition + totalScrollY / itemHeight is at the centre. A fling runs InertiaScrollTask; when
 * it stops (message 2000) the wheel settles on the nearest item with StepScrollTask, which ends
 * with message 3000, recording the selected item. Message 1000 redraws.
 */
public class WheelView extends View {

    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SETTLE = 2000;
    private static final int MSG_SELECTED = 3000;
    // A scroll task runs every 10 ms.
    private static final long PERIOD_MS = 10;
    private static final int VISIBLE_ITEMS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SETTLE:
                    settle();
                    break;
                case MSG_SELECTED:
                    selectedItem = currentIndex();
                    invalidate();
                    break;
            }
        }
    };

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> items = new ArrayList<Object>();
    private float itemHeight;
    private int initPosition;
    private boolean loop;
    private int totalScrollY;
    private int selectedItem;

    public WheelView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each item takes twice the text size.
        itemHeight = textSize * 2;
        setMinimumHeight((int) (itemHeight * VISIBLE_ITEMS));
    }

    public void setItems(List<?> items) {
        this.items = items;
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        this.selectedItem = initPosition;
        this.totalScrollY = 0;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * A fling with the given vertical speed (pixels per second, positive downwards).
     */
    public synchronized void scrollBy(float velocityY) {
        cancelFuture();
        future = executor.scheduleWithFixedDelay(new InertiaScrollTask(this, velocityY), 0, PERIOD_MS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Moves to the nearest item: the rest of a part-scrolled item is run down, or the part scrolled
     * is run back, whichever is shorter.
     */
    private synchronized void settle() {
        cancelFuture();
        int offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
        if (offset > itemHeight / 2) {
            offset = (int) (itemHeight - offset);
        } else {
            offset = -offset;
        }
        future = executor.scheduleWithFixedDelay(new StepScrollTask(this, offset), 0, PERIOD_MS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the running scroll task.
     */
    public synchronized void cancelFuture() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Whether the wheel loops (no top or bottom limit).
     */
    public boolean isLoop() {
        return loop;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return items.size();
    }

    private int currentIndex() {
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (loop) {
            index = (index % items.size() + items.size()) % items.size();
        }
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        // Whole items scrolled, and the part of the next one.
        int change = (int) Math.floor(totalScrollY / itemHeight);
        float part = totalScrollY - change * itemHeight;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + change + i;
            if (loop) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f,
                    baseline + i * itemHeight - part, paint);
        }
    }
}
