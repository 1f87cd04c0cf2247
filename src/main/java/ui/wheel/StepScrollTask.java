package ui.wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/**
 * @描述 WheelView步长滚动任务
 */


public final class StepScrollTask extends TimerTask {

    private int distance;
    /**
     * Distance still to move. Integer.MAX_VALUE marks that the first run hasn't loaded distance
     * yet.
     */
    private int realDistance;
    private int step;
    private final WheelView wheelView;

    public StepScrollTask(WheelView wheelView, int distance) {
        this.wheelView = wheelView;
        this.distance = distance;
        this.realDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (realDistance == Integer.MAX_VALUE)
            realDistance = distance;

        // Each step is a tenth of the remaining distance, truncated, but at least 1 in its
        // direction. For example, 25 remaining gives steps of 2, 2, 2, then 1s.
        step = (int) (realDistance * 0.1F);
        if (step == 0) {
            if (realDistance < 0)
                step = -1;
            else
                step = 1;
        }
        // Ends the task once 1 or less remains. For example, a distance of 25 stops after 24 have
        // been moved.
        if (Math.abs(realDistance) <= 1) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(3000);
            return;
        }
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() + step);
        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            float bottomLimit = (-wheelView.getInitPosition()) * itemHeight;
            float topLimit = (wheelView.getItemsCount() - 1.0F - wheelView.getInitPosition()) * itemHeight;
            // On a non-looping wheel, landing on or past either limit undoes this step and ends
            // the task, so the wheel keeps its previous position.
            if (wheelView.getTotalScrollY() <= bottomLimit || wheelView.getTotalScrollY() >= topLimit) {
                wheelView.setTotalScrollY(wheelView.getTotalScrollY() - step);
                wheelView.cancelFuture();
                wheelView.getHandler().sendEmptyMessage(3000);
                return;
            }
        }
        wheelView.getHandler().sendEmptyMessage(1000);
        realDistance = realDistance - step;
    }
}
