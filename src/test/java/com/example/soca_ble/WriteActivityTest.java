/*
 * Drives WriteActivity against a LockStandIn and checks the users and frames the lock records.
 * start opens the screen with the lock's address and a system password, then settles the lock.
 * write fills the card and amount fields, clicks write and settles again. The four tests cover a
 * three-card run, a refused password, rejected input followed by an idle disconnect, and a drop in
 * the middle of a batch.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own lock and a freshly
     * registered BluetoothService.
     */
    private final LockStandIn lock = Host.attachLock();

    private WriteActivity start(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class)
                .putExtra("位址", Host.ADDRESS).putExtra("系統密碼", password)
                .putExtra("機型", "01").putExtra("版本", "310");
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        lock.settle();
        return activity;
    }

    private void write(WriteActivity activity, String card, String amount) {
        ((EditText) activity.findViewById(R.id.cardedit)).setText(card);
        ((TextView) activity.findViewById(R.id.Amountview)).setText(amount);
        activity.findViewById(R.id.write).performClick();
        lock.settle();
    }

    @Test
    public void aRunOfCardsIsWrittenToTheLock() {
        WriteActivity activity = start(Host.PASSWORD);
        write(activity, "1234", "3");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        // Card 1234 with amount 3 gives three consecutive cards, each zero-padded to 8 digits.
        assertEquals(Arrays.asList("00001234", "00001235", "00001236"), lock.users());
        // Each record: model 01, the BCD card, its group byte, then the 7 floor bytes.
        byte[] record = lock.frames().get(0);
        // 13 = 1 model byte + 4 bytes for the 8 BCD digits + 1 group byte + 7 floor bytes. The 12
        // bytes ahead of the record put the model byte at index 12.
        assertEquals(12 + 13, record.length);
        assertEquals(0x01, record[12]);
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        EditText card = activity.findViewById(R.id.cardedit);
        TextView amount = activity.findViewById(R.id.Amountview);
        // After a success the card field is emptied and both hints are shown, the amount hint with
        // its 1~500 range appended.
        assertEquals("", card.getText().toString());
        assertEquals(activity.getString(R.string.Enter_card_8), card.getHint().toString());
        assertEquals(activity.getString(R.string.Amount_of_card) + "(1~500)", amount.getHint().toString());
    }

    @Test
    public void theLocksRefusalIsShown() {
        WriteActivity activity = start("654321");
        write(activity, "88", "");
        assertEquals(activity.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        // A refusal keeps the typed card in the field so it can be retried.
        assertEquals("88", ((EditText) activity.findViewById(R.id.cardedit)).getText().toString());
        assertTrue(lock.users().isEmpty());
    }

    @Test
    public void badInputAndAnIdleDropLeaveTheScreenReadyToWrite() {
        WriteActivity activity = start(Host.PASSWORD);
        write(activity, "", "");
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // An amount of 0 falls outside 1~500, so, like the empty card, it opens no progress
        // dialog.
        write(activity, "777", "0");
        assertNull(ShadowDialog.getLatestDialog());
        // A drop while nothing is being written sends no frame and leaves the activity open.
        lock.disconnect();
        lock.settle();
        assertTrue(lock.frames().isEmpty());
        assertFalse(activity.isFinishing());
        // An empty amount writes one card: 777 becomes the single user 00000777.
        write(activity, "777", "");
        assertEquals(Arrays.asList("00000777"), lock.users());
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDropBeforeTheLastReplyResendsTheBatch() {
        WriteActivity activity = start(Host.PASSWORD);
        // The second card's frame gets no answer: the link drops and what is unanswered goes again.
        ((EditText) activity.findViewById(R.id.cardedit)).setText("500");
        ((TextView) activity.findViewById(R.id.Amountview)).setText("2");
        // The drop has to be armed before the click, so this test sets the fields and clicks
        // itself instead of calling write.
        lock.dropAfterReplies(1);
        activity.findViewById(R.id.write).performClick();
        lock.settle();
        assertEquals(Arrays.asList("00000500", "00000501"), lock.users());
        // Three frames: one for each of the two cards, plus one resend of the unanswered second.
        assertEquals(3, lock.frames().size());
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }
}
