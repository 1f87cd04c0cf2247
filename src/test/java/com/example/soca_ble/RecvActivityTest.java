/*
 * Drives RecvActivity against the LockStandIn that Host.attachLock connects through the real
 * BluetoothService, checking the frames the activity sends and the screen it shows. start builds
 * the activity from the extras it reads and then settles the lock. The tests present cards and tap
 * buttons and dialogs, then read back the last sent payload, the card list rows, toasts, dialogs
 * and the USER table. They cover card scanning in two modes, closing on a wrong password or a full
 * lock, add mode's groups, floors and naming, face registration, leaving early, and retries after
 * dropped connections.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soca_ble.model.ScanResultItem;

import java.util.Arrays;
import java.util.List;

import lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class RecvActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own lock and a freshly
     * registered service.
     */
    private final LockStandIn lock = Host.attachLock();

    private ActivityController<RecvActivity> start(String model, String version, byte action, String password) {
        // The extras carry the model, address, password, action byte and version under the keys
        // the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecvActivity.class)
                .putExtra("機型", model).putExtra("位址", Host.ADDRESS).putExtra("系統密碼", password)
                .putExtra("動作", action).putExtra("版本", version);
        ActivityController<RecvActivity> controller = Robolectric.buildActivity(RecvActivity.class, intent).setup();
        // The lock is settled after setup, as after each later step, so the exchanges begun by the
        // activity are done before frames or rows are read.
        lock.settle();
        return controller;
    }

    /** The content of the last 感應管理 (opcode 06) frame: 9 bytes before the time stamp. */
    private byte[] lastScanPacket() {
        List<byte[]> frames = lock.frames();
        // Each recorded payload starts with the opcode, followed by the 11 id bytes, so the
        // content starts at index 1 + 11 = 12; the last 7 bytes are the stamp.
        byte[] payload = frames.get(frames.size() - 1);
        assertEquals(0x06, payload[0]);
        return Arrays.copyOfRange(payload, 12, payload.length - 7);
    }

    private static ScanResultItem row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_addcard);
        return (ScanResultItem) list.getAdapter().getItem(position);
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.list_addcard)).getAdapter().getCount();
    }

    @Test
    public void scanModesShowTheCardsTheLockReports() {
        // Action 1 on old "01" firmware: the floors go in bytes 1..7, the group in byte 8.
        ActivityController<RecvActivity> insert = start("01", "300", (byte) 1, Host.PASSWORD);
        RecvActivity activity = insert.get();
        // Byte 0 of the content is the action.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0}, lastScanPacket());
        assertEquals(activity.getString(R.string.scan_card), ShadowToast.getTextOfLatestToast());
        // The second argument sets the lock's result for the card: 1 shows Success and 0 shows
        // Fail; model 01 shows cards as 8 digits.
        lock.presentCard(12345, 1);
        lock.presentCard(777, 0);
        lock.settle();
        assertEquals(2, rows(activity));
        assertEquals("00012345", row(activity, 0).getCard());
        assertEquals(activity.getString(R.string.Success), row(activity, 0).getType());
        assertEquals("00000777", row(activity, 1).getCard());
        assertEquals(activity.getString(R.string.Fail), row(activity, 1).getType());
        // The first screen is taken down fully before the next one starts on the same lock.
        insert.pause().stop().destroy();

        // Action 2 on a "0d" reader: 10-digit cards.
        RecvActivity delete = start("0d", "100", (byte) 2, Host.PASSWORD).get();
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0}, lastScanPacket());
        // The largest 32-bit unsigned number shows all 10 digits on this model.
        lock.presentCard(4294967295L, 1);
        lock.settle();
        assertEquals("4294967295", row(delete, 0).getCard());
        assertEquals(delete.getString(R.string.success), row(delete, 0).getType());
    }

    @Test
    public void wrongPasswordAndUserFullCloseTheScreenWithTheirMessage() {
        // A password that differs from the lock's gets wrong_pass; the toast is checked after
        // destroy, where it is still the latest one.
        ActivityController<RecvActivity> wrong = start("0b", "330", (byte) 0, "654321");
        assertTrue(wrong.get().isFinishing());
        wrong.pause().stop().destroy();
        assertEquals(wrong.get().getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());

        // Capacity 0 leaves no room, so the first card presented is answered with user_full.
        lock.setCapacity(0);
        ActivityController<RecvActivity> full = start("0b", "330", (byte) 0, Host.PASSWORD);
        lock.presentCard(5, 1);
        lock.settle();
        assertTrue(full.get().isFinishing());
        full.pause().stop().destroy();
        assertEquals(full.get().getString(R.string.user_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addModeGroupsFloorsAndNames() {
        ActivityController<RecvActivity> controller = start("0b", "330", (byte) 0, Host.PASSWORD);
        RecvActivity activity = controller.get();
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, lastScanPacket());
        TextView group2 = activity.findViewById(R.id.bt_user_group2_insert);
        assertEquals(View.VISIBLE, group2.getVisibility());
        // Group 2 puts 1 in content byte 1 and turns its button's background to button_6.
        group2.performClick();
        lock.settle();
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0, 0, 0}, lastScanPacket());
        assertEquals(R.drawable.button_6, shadowOf(group2.getBackground()).getCreatedFromResId());

        // A card in add mode gets the group's label; tapping its row names it in USER.
        lock.presentCard(4321, 1);
        lock.settle();
        assertEquals("00004321", row(activity, 0).getCard());
        assertEquals(activity.getString(R.string.card_type_extra), row(activity, 0).getResult());
        LockBleProtocol codec = new LockBleProtocol();
        // Three rounds of naming go through the row's dialog. The table keeps one row for the
        // card: Bob replaces Ann, and the empty name leaves Bob in place.
        for (String name : new String[]{"Ann", "Bob", ""}) {
            ListView list = activity.findViewById(R.id.list_addcard);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs anything the button queued before the next round starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("00004321"), Arrays.asList(codec.getCards(activity, "USER")));
        assertEquals(Arrays.asList("Bob"), Arrays.asList(codec.getNames(activity, "USER")));

        // The floor button opens FloorActivity; back from it, the stored floors go to the lock.
        View floorButton = activity.findViewById(R.id.bt_set_floor_insert);
        assertEquals(View.VISIBLE, floorButton.getVisibility());
        lock.settle();
        floorButton.performClick();
        Intent floorIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("感應新增", floorIntent.getStringExtra("上層"));
        // The recv screen is paused and stopped as if covered, then FloorActivity runs from the
        // intent it started.
        controller.pause().stop();
        ActivityController<FloorActivity> floorPage = Robolectric.buildActivity(FloorActivity.class, floorIntent).setup();
        FloorActivity floors = floorPage.get();
        floors.findViewById(R.id.bt_floor2).performClick();
        floors.findViewById(R.id.bt_area3).performClick();
        // Area 3 shifts the numbering so that button 18 is floor 54; with floor 2 this gives mask
        // bytes 02 first and 20 last, as the packet below shows.
        floors.findViewById(R.id.bt_floor18).performClick();
        floors.findViewById(R.id.bt_save_floor).performClick();
        floorPage.pause().stop().destroy();
        // Resuming sends a new scan packet that carries the stored floors.
        controller.restart().resume();
        lock.settle();
        assertArrayEquals(new byte[]{0, 1, 0x02, 0, 0, 0, 0, 0, 0x20}, lastScanPacket());
        lock.presentCard(99, 1);
        lock.settle();
        assertEquals(2, rows(activity));
        // The lock's two-byte write-user success on this hex model code adds the card once more.
        activity.sendBroadcast(new Intent("ACTION_DATA_AVAILABLE").putExtra("recv byte", new byte[]{5, 0}));
        lock.settle();
        assertEquals("00000099", row(activity, 2).getCard());
        assertEquals(activity.getString(R.string.success), row(activity, 2).getType());
    }

    private static Dialog faceDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void faceStep1(Dialog dialog, String card, String name) {
        ((EditText) dialog.findViewById(R.id.edit_face_reg_card)).setText(card);
        ((EditText) dialog.findViewById(R.id.edit_face_reg_name)).setText(name);
        dialog.findViewById(R.id.btn_face_reg_button).performClick();
    }

    @Test
    public void faceRegistrationTakesUserInfoSendsTheFaceCommandAndStoresTheName() {
        // Action 4 opens the face dialog at once, titled User_Info.
        RecvActivity activity = start("0f", "100", (byte) 4, Host.PASSWORD).get();
        assertArrayEquals(new byte[]{4, 0, 0, 0, 0, 0, 0, 0, 0}, lastScanPacket());
        Dialog step1 = faceDialog();
        assertEquals(activity.getString(R.string.User_Info),
                ((TextView) step1.findViewById(R.id.txt_face_reg_title)).getText().toString());

        // The input checks: an empty card, a non-ASCII name, a name over 8 characters.
        faceStep1(step1, "", "Ann");
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The name checks show their toast only after the main looper is idled.
        faceStep1(step1, "12345", "安妮");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.name_must_en), ShadowToast.getTextOfLatestToast());
        faceStep1(step1, "12345", "Annabelle");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.name_8dit), ShadowToast.getTextOfLatestToast());
        // No input was accepted, so the first step stays open.
        assertTrue(step1.isShowing());

        // Group 2 and floors 2 and 40 (area 3) from the floor dialog; back restores, confirm keeps.
        step1.findViewById(R.id.bt_face_group2).performClick();
        step1.findViewById(R.id.bt_face_floor1).performClick();
        Dialog floors = faceDialog();
        floors.findViewById(R.id.bt_floor5).performClick();
        // Going back after choosing floor 5 drops that choice: floor 5 is absent from the final
        // mask.
        floors.findViewById(R.id.bt_back_floor).performClick();
        step1.findViewById(R.id.bt_face_floor1).performClick();
        floors = faceDialog();
        floors.findViewById(R.id.bt_floor2).performClick();
        floors.findViewById(R.id.bt_area3).performClick();
        // Area 3 numbers the buttons from 37, so button 4 is floor 40.
        assertEquals("37", ((TextView) floors.findViewById(R.id.bt_floor1)).getText().toString());
        floors.findViewById(R.id.bt_floor4).performClick();
        floors.findViewById(R.id.bt_save_floor).performClick();

        faceStep1(step1, "12345", "Ann");
        Dialog step2 = faceDialog();
        assertEquals(activity.getString(R.string.Please_face_the_machine_camera),
                ((TextView) step2.findViewById(R.id.txt_face_reg_title)).getText().toString());
        step2.findViewById(R.id.btn_face_reg_button).performClick();
        lock.settle();

        // 註冊人臉2: the card as a number, 8 spare bytes, the group, the 7-byte floor mask.
        List<byte[]> frames = lock.frames();
        byte[] face = frames.get(frames.size() - 1);
        assertEquals(0x28, face[0]);
        // The card 12345 is 00 00 30 39, then come 8 zero bytes, group 1, and the mask with floor
        // 2 in its first byte and floor 40 as bit 7 of its fifth byte: 4 + 8 + 1 + 7 = 20 bytes.
        assertArrayEquals(new byte[]{0, 0, 0x30, 0x39, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0x02, 0, 0, 0, (byte) 0x80, 0, 0},
                Arrays.copyOfRange(face, 12, face.length));

        Dialog step3 = faceDialog();
        assertEquals(activity.getString(R.string.Registered) + activity.getString(R.string.success),
                ((TextView) step3.findViewById(R.id.txt_face_reg_title)).getText().toString());
        ImageView picture = step3.findViewById(R.id.img_face_reg_img2);
        assertEquals(R.drawable.ok, shadowOf(picture.getDrawable()).getCreatedFromResId());
        LockBleProtocol codec = new LockBleProtocol();
        // The stored card is padded to 10 digits.
        assertEquals(Arrays.asList("0000012345"), Arrays.asList(codec.getCards(activity, "USER")));
        assertEquals(Arrays.asList("Ann"), Arrays.asList(codec.getNames(activity, "USER")));
    }

    @Test
    public void aFailedFaceShowsTheErrorPicture() {
        // A face result of 9 makes the lock report failure; an empty name passes the first step.
        lock.setFaceResult(9);
        RecvActivity activity = start("10", "100", (byte) 4, Host.PASSWORD).get();
        faceStep1(faceDialog(), "7", "");
        faceDialog().findViewById(R.id.btn_face_reg_button).performClick();
        lock.settle();
        Dialog step3 = faceDialog();
        assertEquals(activity.getString(R.string.Registered) + activity.getString(R.string.Fail),
                ((TextView) step3.findViewById(R.id.txt_face_reg_title)).getText().toString());
        ImageView picture = step3.findViewById(R.id.img_face_reg_img2);
        assertEquals(R.drawable.error, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // A failed face stores no user.
        assertEquals(0, new LockBleProtocol().getCards(activity, "USER").length);
    }

    @Test
    public void leavingBeforeTheServiceBindsClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecvActivity.class)
                .putExtra("機型", "0b").putExtra("位址", Host.ADDRESS).putExtra("系統密碼", Host.PASSWORD)
                .putExtra("動作", (byte) 0).putExtra("版本", "330");
        // Only create runs, so the activity is destroyed without being started or resumed, and no
        // frame reaches the lock.
        ActivityController<RecvActivity> controller = Robolectric.buildActivity(RecvActivity.class, intent).create();
        controller.destroy();
        assertEquals(0, lock.frames().size());
    }

    @Test
    public void dropsBeforeTheReplyAreRetriedAndTheThirdGivesUp() {
        // Two drops before the reply cost two extra sends, giving 3 frames, and the screen carries
        // on to the scan_card toast.
        lock.dropBeforeReply(2);
        ActivityController<RecvActivity> retried = start("0b", "330", (byte) 1, Host.PASSWORD);
        assertEquals(3, lock.frames().size());
        assertFalse(retried.get().isFinishing());
        assertEquals(retried.get().getString(R.string.scan_card), ShadowToast.getTextOfLatestToast());
        // A drop after the reply closes the screen.
        lock.disconnect();
        lock.settle();
        assertTrue(retried.get().isFinishing());
        retried.pause().stop().destroy();

        // With three drops every attempt fails, and the screen closes with Connectting_Fail.
        lock.dropBeforeReply(3);
        ActivityController<RecvActivity> failed = start("0b", "330", (byte) 1, Host.PASSWORD);
        assertTrue(failed.get().isFinishing());
        failed.pause().stop().destroy();
        assertEquals(failed.get().getString(R.string.Connectting_Fail), ShadowToast.getTextOfLatestToast());
    }
}
