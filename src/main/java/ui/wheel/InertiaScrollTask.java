package ui.wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/**
 * @描述 WheelView惯性滚动任务
 */


public final class InertiaScrollTask extends TimerTask {

    /**
     * Speed used for the next frame. Integer.MAX_VALUE marks that the first run hasn't clamped the
     * starting speed yet.
     */
    private float currentVelocity;
    private final float velocity;
    private final WheelView wheelView;

    public InertiaScrollTask(WheelView wheelView, float velocity) {
        this.wheelView = wheelView;
        this.velocity = velocity;
        this.currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        // First run only: clamps the fling speed to at most 2000 either way. For example, 5000
        // becomes 2000 and -300 stays -300.
        if (this.currentVelocity == Integer.MAX_VALUE) {
            if (Math.abs(this.velocity) > 2000F) {
                if (this.velocity > 0.0F) {
                    this.currentVelocity = 2000F;
                } else {
                    this.currentVelocity = -2000F;
                }
            } else {
                this.currentVelocity = this.velocity;
            }
        }

        // Once speed is 20 or less, the scroll stops, cancelFuture() is called and message 2000 is
        // sent instead of another frame.
        if (Math.abs(this.currentVelocity) >= 0.0F && Math.abs(this.currentVelocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // Moves by one hundredth of the speed, truncated: 2000 gives 20 and -300 gives -3.
        // Subtracting dy shifts totalScrollY opposite to the speed's sign.
        int dy = (int) (currentVelocity / 100F);

        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - dy);
        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            float bottomLimit = (-wheelView.getInitPosition()) * itemHeight;
            float topLimit = (wheelView.getItemsCount() - 1f - wheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an edge, the limit becomes the pre-step position. A step
            // that moved further past that edge is then undone below.
            if ((wheelView.getTotalScrollY() - itemHeight * 0.25D) < bottomLimit)
                bottomLimit = wheelView.getTotalScrollY() + dy;
            else if ((wheelView.getTotalScrollY() + itemHeight * 0.25D) > topLimit)
                topLimit = wheelView.getTotalScrollY() + dy;

            // Hitting a limit sets the speed to ±40. The decay below turns that into ±20, so the
            // next run ends the scroll.
            if (wheelView.getTotalScrollY() <= bottomLimit) {
                currentVelocity = 40F;
                wheelView.setTotalScrollY((int) bottomLimit);
            } else if (wheelView.getTotalScrollY() >= topLimit) {
                wheelView.setTotalScrollY((int) topLimit);
                currentVelocity = -40F;
            }
        }

        // Decays speed by 20 per frame toward zero. Starting from 2000, it takes 99 moving frames
        // to reach 20 and stop.
        if (currentVelocity < 0.0F)
            currentVelocity = currentVelocity + 20F;
        else
            currentVelocity = currentVelocity - 20F;

        wheelView.getHandler().sendEmptyMessage(1000);
    }
}
