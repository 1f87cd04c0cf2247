/*
 * Drives FloorActivity in the modes chosen by the 上層 extra. In local modes the 18 floor buttons
 * page through floors 1 to 54 in three areas, and a colour filter on a button's background marks
 * it selected. Saving writes one 01 or 00 row per floor through LockBleProtocol. In the 多功能接點 mode
 * each change goes to a LockStandIn lock attached by Host. Those tests read the floor packet from
 * the last frame, count connections, and check the toasts for success, failed attempts and a wrong
 * password.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class FloorActivityTest {
    /**
     * Button ids in page order; floor(activity, n) maps button n, counted from 1, to index n-1.
     */
    private static final int[] FLOORS = {R.id.bt_floor1, R.id.bt_floor2, R.id.bt_floor3, R.id.bt_floor4,
            R.id.bt_floor5, R.id.bt_floor6, R.id.bt_floor7, R.id.bt_floor8, R.id.bt_floor9, R.id.bt_floor10,
            R.id.bt_floor11, R.id.bt_floor12, R.id.bt_floor13, R.id.bt_floor14, R.id.bt_floor15,
            R.id.bt_floor16, R.id.bt_floor17, R.id.bt_floor18};

    private static FloorActivity start(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloorActivity.class);
        // Extras come as key and value pairs, so the count passed must be even.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(FloorActivity.class, intent).setup().get();
    }

    private static Button floor(Activity activity, int button) {
        return activity.findViewById(FLOORS[button - 1]);
    }

    private static boolean green(Activity activity, int button) {
        Drawable background = floor(activity, button).getBackground();
        // The theme's button background is a ripple whose first layer carries the filter.
        if (background instanceof LayerDrawable) background = ((LayerDrawable) background).getDrawable(0);
        // Any colour filter counts as selected; none means off.
        return background.getColorFilter() != null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void localModeShowsFloorsOneToEighteen() {
        FloorActivity activity = start("上層", "face");
        for (int i = 1; i <= 18; i++) assertEquals(String.valueOf(i), floor(activity, i).getText().toString());
    }

    @Test
    public void localModeLoadsTogglesSwitchesAreasAndSaves() {
        Activity seed = Robolectric.buildActivity(Activity.class).setup().get();
        LockBleProtocol codec = new LockBleProtocol();
        // The seed activity serves only as a context for storage. Floors 3 and 20 are stored on
        // and the other 52 off, with row f-1 holding floor f.
        for (int f = 1; f <= 54; f++) codec.insertCustomer(seed, "FLOOR", f == 3 || f == 20 ? "01" : "00");

        FloorActivity activity = start("上層", "感應新增");
        assertTrue(green(activity, 3));
        assertTrue(!green(activity, 1));
        click(activity, R.id.bt_floor1);
        assertTrue(green(activity, 1));
        click(activity, R.id.bt_area2);
        // Area 2 shows floors 19 to 36, so button 1 reads 19 and button 2, floor 20, is on from
        // storage.
        assertEquals("19", floor(activity, 1).getText().toString());
        assertTrue(green(activity, 2));
        click(activity, R.id.bt_floor19);            // the whole page of 19..36 on
        for (int i = 1; i <= 18; i++) assertTrue(green(activity, i));
        click(activity, R.id.bt_area3);
        // Area 3 shows floors 37 to 54; floor 37 was never set, so button 1 is off.
        assertEquals("54", floor(activity, 18).getText().toString());
        assertTrue(!green(activity, 1));
        click(activity, R.id.bt_save_floor);
        assertTrue(activity.isFinishing());

        String[] rows = codec.getCards(seed, "FLOOR");
        // One row per floor is saved. Floor 1 is on from the tap, 3 from storage, and 19 to 36
        // from the page press, which also covers the stored 20.
        assertEquals(54, rows.length);
        for (int f = 1; f <= 54; f++) {
            boolean on = f == 1 || f == 3 || (f >= 19 && f <= 36);
            assertEquals("floor " + f, on ? "01" : "00", rows[f - 1]);
        }

        // All floors turns every floor on, a second press all off; back keeps the stored list.
        FloorActivity again = start("上層", "face");
        click(again, R.id.bt_all_floor);
        for (int i = 1; i <= 18; i++) assertTrue(green(again, i));
        click(again, R.id.bt_all_floor);
        for (int i = 1; i <= 18; i++) assertTrue(!green(again, i));
        click(again, R.id.bt_back_floor);
        assertTrue(again.isFinishing());
        // Back leaves the saved list unchanged although both presses changed the screen.
        assertEquals(Arrays.asList(rows), Arrays.asList(codec.getCards(seed, "FLOOR")));
    }

    private static ActivityController<FloorActivity> startMulti(LockStandIn lock, String password, String model,
                                                                String version) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloorActivity.class)
                .putExtra("上層", "多功能接點").putExtra("密碼", password).putExtra("位址", Host.ADDRESS)
                .putExtra("機型", model).putExtra("版本", version);
        ActivityController<FloorActivity> controller = Robolectric.buildActivity(FloorActivity.class, intent).setup();
        // Lets the lock finish whatever the activity started on setup before the test taps
        // anything.
        lock.settle();
        return controller;
    }

    /** The 10-byte floor packet inside the last 啟動接點 frame (opcode 07, before the time stamp). */
    private static byte[] floorPacket(LockStandIn lock) {
        List<byte[]> frames = lock.frames();
        byte[] payload = frames.get(frames.size() - 1);
        // Opcode 07 at byte 0 confirms the last frame is the floor command.
        assertEquals(0x07, payload[0]);
        return Arrays.copyOfRange(payload, 12, 22);
    }

    @Test
    public void multiFunctionModeSendsEachChangeToTheLock() {
        LockStandIn lock = Host.attachLock();
        FloorActivity activity = startMulti(lock, Host.PASSWORD, "0b", "330").get();
        click(activity, R.id.bt_area2);
        click(activity, R.id.bt_floor2);                // floor 20 on
        lock.settle();
        // After 0x11, bytes 1 to 7 hold one bit per floor, eight floors a byte. Floor 20 falls in
        // byte 3 (floors 17 to 24) at bit 3, giving 0x08.
        assertArrayEquals(new byte[]{0x11, 0, 0, 0x08, 0, 0, 0, 0, 0, 0}, floorPacket(lock));
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // The success reply clears the selection, as handleResponse does.
        assertTrue(!green(activity, 2));
        // Later commands go over the open link.
        click(activity, R.id.bt_floor3);
        lock.settle();
        // Two frames over one connection: model 0b at version 330 keeps the link between commands.
        assertEquals(2, lock.frames().size());
        assertEquals(1, lock.connections());
    }

    @Test
    public void oldFirmwareReconnectsForEveryCommandAndKeepsTheSelection() {
        LockStandIn lock = Host.attachLock();
        FloorActivity activity = startMulti(lock, Host.PASSWORD, "01", "300").get();
        click(activity, R.id.bt_all_floor);             // all on
        lock.settle();
        // All on sets 54 bits: six ff bytes cover floors 1 to 48 and 3f the last six. Unlike model
        // 0b, the selection stays lit after the reply.
        assertArrayEquals(new byte[]{0x11, -1, -1, -1, -1, -1, -1, 0x3f, 0, 0}, floorPacket(lock));
        assertTrue(green(activity, 18));
        click(activity, R.id.bt_all_floor);             // all off: floorCode 255, turn-off flag
        lock.settle();
        assertArrayEquals(new byte[]{0x11, 0, 0, 0, 0, 0, 0, 0, (byte) 0xff, 0x01}, floorPacket(lock));
        // Model 01 at version 300 opened a new connection for each of the two commands.
        assertEquals(2, lock.connections());
    }

    @Test
    public void multiFunctionModeRetriesDropsAndReportsAWrongPassword() {
        LockStandIn lock = Host.attachLock();
        ActivityController<FloorActivity> controller = startMulti(lock, Host.PASSWORD, "0b", "330");
        FloorActivity activity = controller.get();
        // The lock drops the next three requests before replying; three frames then show three
        // attempts before the failure toast.
        lock.dropBeforeReply(3);
        click(activity, R.id.bt_floor1);
        lock.settle();
        assertEquals(3, lock.frames().size());
        assertEquals(activity.getString(R.string.Connectting_Fail), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // A password other than Host.PASSWORD draws the wrong_pass toast instead of success.
        FloorActivity wrong = startMulti(lock, "654321", "0b", "330").get();
        click(wrong, R.id.bt_floor1);
        lock.settle();
        assertEquals(wrong.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
    }
}
