/*
 * Checks the wheel's inertia and step scrolling. One test lets a fling run on its own timer and
 * watches it settle or be cancelled. The other calls the tasks' run directly, so each call is a
 * single tick and the scroll totals and handler messages can be traced exactly. Message 1000
 * follows a moving tick, 2000 the end of a fling, and 3000 the end of a step.
 */
package ui.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.contrarywind.view.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WheelScrollTest {

    private static WheelView wheel(boolean loop, int initPosition) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setItems(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        wheel.setLoop(loop);
        wheel.setInitPosition(initPosition);
        return wheel;
    }

    @Test
    public void aFlingScrollsTheWheelAndSettlesOnTheNearestItem() throws InterruptedException {
        WheelView wheel = wheel(false, 5);
        float itemHeight = wheel.getItemHeight();
        // 500 falling by 20 a tick moves 5 + 5 * (4 + 3 + 2 + 1) = 55 pixels back
        wheel.scrollBy(500);
        // The fling runs off the test thread, so the test polls in real time, draining the main
        // looper each round, until the selection moves or five seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (wheel.getSelectedItem() == 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The 55 pixels round to whole items, and the total scroll lands on that many item heights
        // within 1 pixel.
        int back = Math.round(55 / itemHeight);
        assertEquals(5 - back, wheel.getSelectedItem());
        assertEquals(-back * itemHeight, wheel.getTotalScrollY(), 1f);

        // Clearing the flag first means wasInvalidated reflects only the effect of message 1000.
        shadowOf(wheel).clearWasInvalidated();
        wheel.getHandler().sendEmptyMessage(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(wheel).wasInvalidated());

        // cancelFuture() stops the running task
        WheelView looping = wheel(true, 5);
        looping.scrollBy(2000);
        // Reuses the same deadline and waits until the first tick has moved the wheel.
        while (looping.getTotalScrollY() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        looping.cancelFuture();
        // The pause lets a tick already in flight finish before the snapshot is taken; the next 30
        // ms must add nothing.
        Thread.sleep(20);
        int stopped = looping.getTotalScrollY();
        Thread.sleep(30);
        assertEquals(stopped, looping.getTotalScrollY());
        assertFalse(looping.getHandler().hasMessages(2000));
    }

    @Test
    public void inertiaAndStepRules() {
        WheelView wheel = wheel(true, 5);
        Handler handler = wheel.getHandler();
        // capped at 2000 with its sign, a hundredth of the speed a tick, 20 less each tick
        InertiaScrollTask up = new InertiaScrollTask(wheel, -3500);
        // -3500 is capped to -2000, so the first tick moves 20. The speed then becomes -1980, and
        // the next tick moves 19.8, cut to 19, for a total of 39. After that, 3500 takes 20 off
        // and 1590 takes 15 off, leaving 4.
        up.run();
        assertEquals(20, wheel.getTotalScrollY());
        up.run();
        assertEquals(39, wheel.getTotalScrollY());
        assertTrue(handler.hasMessages(1000));
        new InertiaScrollTask(wheel, 3500).run();
        assertEquals(19, wheel.getTotalScrollY());
        new InertiaScrollTask(wheel, 1590).run();
        assertEquals(4, wheel.getTotalScrollY());
        // ends at 20 or less
        handler.removeCallbacksAndMessages(null);
        InertiaScrollTask slow = new InertiaScrollTask(wheel, 40);
        // A speed of 40 moves 0.4, cut to 0, and falls to 20, so the second tick ends the fling. A
        // speed of -20 ends on its first tick without moving.
        slow.run();
        assertTrue(handler.hasMessages(1000));
        slow.run();
        assertTrue(handler.hasMessages(2000));
        handler.removeCallbacksAndMessages(null);
        new InertiaScrollTask(wheel, -20).run();
        assertTrue(handler.hasMessages(2000));
        assertFalse(handler.hasMessages(1000));
        assertEquals(4, wheel.getTotalScrollY());

        // at an end of a non-looping wheel: pinned, sent back at 40 (20 after the tick), then ends
        WheelView fixed = wheel(false, 0);
        int top = (int) (9 * fixed.getItemHeight());
        // 5 - 20 would pass the start and top - 5 + 20 would pass the end, so the position stays
        // put. currentVelocity is private, hence the reflection.
        fixed.setTotalScrollY(5);
        InertiaScrollTask toStart = new InertiaScrollTask(fixed, 2000);
        toStart.run();
        assertEquals(5, fixed.getTotalScrollY());
        assertEquals(20f, (float) ReflectionHelpers.getField(toStart, "currentVelocity"), 0f);
        fixed.setTotalScrollY(top - 5);
        InertiaScrollTask toEnd = new InertiaScrollTask(fixed, -2000);
        toEnd.run();
        assertEquals(top - 5, fixed.getTotalScrollY());
        assertEquals(-20f, (float) ReflectionHelpers.getField(toEnd, "currentVelocity"), 0f);
        fixed.getHandler().removeCallbacksAndMessages(null);
        // With -20 of speed left, the next tick ends the fling.
        toEnd.run();
        assertTrue(fixed.getHandler().hasMessages(2000));

        // a tenth of what remains, at least 1, ends within 1 pixel
        wheel.setTotalScrollY(0);
        StepScrollTask step = new StepScrollTask(wheel, 35);
        // For 35, a tenth is 3.5, cut to 3, then 3.2, cut to 3 again, for a total of 6. For -5 the
        // tenth is -0.5, raised to -1. For 2 the step moves its minimum of 1, and the 1 that
        // remains ends the step without moving.
        step.run();
        assertEquals(3, wheel.getTotalScrollY());
        step.run();
        assertEquals(6, wheel.getTotalScrollY());
        new StepScrollTask(wheel, -5).run();
        assertEquals(5, wheel.getTotalScrollY());
        handler.removeCallbacksAndMessages(null);
        StepScrollTask shortStep = new StepScrollTask(wheel, 2);
        shortStep.run();
        assertEquals(6, wheel.getTotalScrollY());
        shortStep.run();
        assertEquals(6, wheel.getTotalScrollY());
        assertTrue(handler.hasMessages(3000));

        // a step that reaches an end is undone
        fixed.setTotalScrollY(1);
        fixed.getHandler().removeCallbacksAndMessages(null);
        // The minimum move of 1 would take the position from 1 to 0, the start. So the position
        // stays 1, the step ends with 3000, and no 1000 is sent.
        new StepScrollTask(fixed, -5).run();
        assertEquals(1, fixed.getTotalScrollY());
        assertTrue(fixed.getHandler().hasMessages(3000));
        assertFalse(fixed.getHandler().hasMessages(1000));
    }
}
