/*
 * Runs one card-management session with a Bluetooth lock through BluetoothService. onResume reads
 * the model, address, password, action code and firmware version from the launching intent and
 * builds the first command packet. It then registers gattReceiver and binds the service, whose
 * connection callback sends that packet. Replies arrive as ACTION_DATA_AVAILABLE broadcasts, and
 * onPacketReceived decodes them by length: it adds rows to the card list, switches the working
 * mode or moves the face-registration wizard on, while a disconnect with no reply is retried
 * before the screen closes. The user-group buttons resend the command with a new card type, and
 * the floor page and floor dialog supply floor flags for later packets. Fields such as
 * packetToSend, commandName, cardType, floorMask and resultMessage are shared by all these paths;
 * any resultMessage still set when the activity ends is shown as a toast by onDestroy.
 */
package com.example.soca_ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ContextUtils;
import app.util.SettingKeys;
import com.example.soca_ble.BLE.BluetoothService;
import com.example.soca_ble.adapter.DeviceListAdapter;
import com.example.soca_ble.model.ScanResultItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import soca_bdm.bdmtool_1.R;

/**
 * The activity does not outlive a trip to the background: onPause finishes it unless stayOnScreen
 * was set, and stayOnScreen is set only by the floor button before it opens FloorActivity. Each
 * onResume therefore either starts a fresh session or, after the floor page, resends the packet
 * with the chosen floors.
 */
public class RecvActivity extends Activity {

    /**
     * The raw bytes of the latest reply and their count. The count alone picks the decoding branch
     * in onPacketReceived (6, 3 or 2 bytes); a reply of any other length only refreshes the list.
     */
    private int packetLength;
    private byte[] packet;
    private ListView cardListView;
    private DeviceListAdapter deviceAdapter;
    /**
     * The connecting dialog is rebuilt on every sendPacket. The reference is kept so that
     * dismissConnectingDialog and onPacketReceived can close the current one.
     */
    private AlertDialog.Builder connectingDialogBuilder;
    private AlertDialog connectingDialog;
    private TextView connectingText;
    private ProgressBar progressBar;
    private TextView backText;
    private ImageView backImage;
    private Button currentFloorButton;
    private Button floor1Button, floor2Button, floor3Button, floor4Button, floor5Button, floor6Button,
            floor7Button, floor8Button, floor9Button, floor10Button, floor11Button, floor12Button,
            floor13Button, floor14Button, floor15Button, floor16Button, floor17Button, floor18Button, backFloorButton,
            saveFloorButton, allFloorButton, pageAllButton, area1Button, area2Button, area3Button, setFloorButton;
    private TextView userGroup1Text, userGroup2Text, userGroup3Text;
    private LockBleProtocol commandHelper;
    /**
     * Seven bytes, created zeroed on the first prepareSession pass and overwritten from the floor
     * page's saved mask on return. Its bytes are copied into packet bytes 2..8, or 1..7 for the
     * older layout.
     */
    private byte[] floorMask;
    private BluetoothService bluetoothService;
    /**
     * The payload that buildCommand wraps for the next send. onServiceConnected and the disconnect
     * retry both resend whatever is stored here, so every branch that changes the command must
     * replace it before sending.
     */
    private byte[] packetToSend;
    private String deviceAddress = "";
    /**
     * Read from the intent with RQ_CODE_NONE (0) as the default. Because RQ_CODE_ADD is also 0, an
     * intent without this extra takes the add path in the visibility switch and in the list click
     * handler.
     */
    private byte actionCode = 0;
    private String toastMessage = "";
    private String scanPrompt = "";
    /**
     * Cleared by sendPacket and set when any reply broadcast arrives. The disconnect handler uses
     * it to choose between retrying the same packet and simply closing the screen.
     */
    private boolean dataReceived = false;
    private static final byte RQ_CODE_NONE = 0;
    private static final byte RQ_CODE_INSERT_MODE = 1;
    private static final byte RQ_CODE_DELETE_MODE = 2;
    private static final byte RQ_CODE_FACEID_MODE = 4;
    private static final byte RQ_CODE_ADD = 0x00;
    /**
     * cardType holds "00", "01" or "02", one per user-group button, and Byte.valueOf turns it into
     * the card-type byte of the payload. The same value picks the group label shown beside a card
     * in the result list.
     */
    private String cardType = "00", cardInput = "", deviceType = "", systemPassword = "";
    private String version = "";
    /**
     * Only read in this class. While it is false, returning from the floor page sends the rebuilt
     * packet; while it is true, the face dialog is shown instead.
     */
    private boolean initSent = false;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast only holds for the local binder of BluetoothService, which is what onResume
            // binds to.
            bluetoothService = ((BluetoothService.LocalBinder) service).getService();
            // If Bluetooth cannot be initialised, the screen closes before anything is sent.
            if(bluetoothService.initBluetooth()) {

            }
            else{
                finish();
                return;
            }

            // The first send of a session: by this point onResume has already run prepareSession,
            // so commandName and packetToSend hold the command built from the intent extras.
            sendPacket(commandName, packetToSend);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on an unexpected disconnect. onDestroy and onKeyDown check for null before
            // calling disconnect.
            bluetoothService = null;
        }
    };
    private String cardCode = "";
    /**
     * Floor selection for three areas of 18 floors each, indexed as area * 18 + button position,
     * with 1 meaning selected. For example, button 5 (position 4) in area 1 is index 22. onResume
     * clears all 54 entries.
     */
    private byte[] floorStates = new byte[54];
    /**
     * A copy taken when the floor dialog opens, so that its Back button can undo every toggle made
     * in that dialog.
     */
    private byte[] savedFloorStates = new byte[54];
    private Dialog floorDialog;
    /**
     * The floor area the dialog shows: 0, 1 or 2 (floors 1-18, 19-36 and 37-54 in
     * updateFloorButton's labels).
     */
    private int selectedArea;
    /**
     * Holds the localized Insert, Delete or Unlock mode string. It is set when a 3-byte mode reply
     * arrives, and the 6-byte card reply compares it with getString to decide how to label the
     * result row.
     */
    private String mode;
    /**
     * Set by openFloorPage and consumed by the next prepareSession, which tells a return from the
     * floor page apart from a first start.
     */
    private boolean floorPending;
    /**
     * The command name passed to buildCommand. It is reset by prepareSession and the group
     * buttons, and the face wizard switches it to its own command before sending.
     */
    private String commandName = "";
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SCAN_DEVICE and SCAN_FAIL are also registered by buildReceiverFilter, but no case
            // matches them here, so they are ignored.
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_GATT_CONNECTED":
                    break;
                case "ACTION_GATT_DISCONNECTED":
                    // A drop after a reply has been seen skips the retry block and goes straight
                    // to finish below.
                    if (dataReceived == false) {
                        // retryCount is never reset in this class. Example: the first drop makes
                        // it 1 and the second 2, and both resend packetToSend; the third makes it
                        // 3 and takes the failure branch.
                        retryCount++;

                        if (retryCount < 3) {
                            sendPacket(commandName, packetToSend);
                            // The screen stays open for the retry; a drop after a reply, or the
                            // third drop, closes it.
                            break;
                        } else {
                            // The failure is shown here once, not again in onDestroy.
                            toastMessage = resultMessage;
                            resultMessage = "";
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  dismissConnectingDialog();
                                                  Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();
                                              }
                                          }
                            );
                        }
                    }
                    finish();
                    break;
                case "ACTION_GATT_SERVICES_DISCOVERED":
                    break;
                case "ACTION_DATA_AVAILABLE":
                    // Set before decoding, so a disconnect that follows this reply closes the
                    // screen instead of resending.
                    dataReceived = true;
                    // The bytes travel in the "recv byte" extra of the broadcast.
                    byte[] buffer = intent.getByteArrayExtra("recv byte");
                    onPacketReceived(buffer);
                    // Cleared only after the reply is handled; this re-enables the floor button,
                    // which a group button press disabled.
                    awaitingResult = false;
            }
        }
    };

    /**
     * Setting the field to null makes a second call do nothing, so onDestroy and sendPacket can
     * both call it without checking.
     */
    private void dismissConnectingDialog() {
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }

    }

    /**
     * Takes a button position 0..17 on the current page, picks that button's view id, then turns
     * the position into an index into floorStates. A selected floor gets a green multiply filter;
     * an unselected one has its filter removed. floorDialog must already exist, because the button
     * is looked up in it.
     */
    private void updateFloorButton(int floorPosition) {
        int buttonId = 0;
        switch (floorPosition) {
            case 0:
                buttonId = R.id.bt_floor1;
                break;
            case 1:
                buttonId = R.id.bt_floor2;
                break;
            case 2:
                buttonId = R.id.bt_floor3;
                break;
            case 3:
                buttonId = R.id.bt_floor4;
                break;
            case 4:
                buttonId = R.id.bt_floor5;
                break;
            case 5:
                buttonId = R.id.bt_floor6;
                break;
            case 6:
                buttonId = R.id.bt_floor7;
                break;
            case 7:
                buttonId = R.id.bt_floor8;
                break;
            case 8:
                buttonId = R.id.bt_floor9;
                break;
            case 9:
                buttonId = R.id.bt_floor10;
                break;
            case 10:
                buttonId = R.id.bt_floor11;
                break;
            case 11:
                buttonId = R.id.bt_floor12;
                break;
            case 12:
                buttonId = R.id.bt_floor13;
                break;
            case 13:
                buttonId = R.id.bt_floor14;
                break;
            case 14:
                buttonId = R.id.bt_floor15;
                break;
            case 15:
                buttonId = R.id.bt_floor16;
                break;
            case 16:
                buttonId = R.id.bt_floor17;
                break;
            case 17:
                buttonId = R.id.bt_floor18;
                break;
        }
        // Example: with selectedArea 2 and position 3, the index is 39, so the button reads "40"
        // and shows floorStates[39].
        floorPosition = floorPosition + selectedArea * 18;
        currentFloorButton = floorDialog.findViewById(buttonId);
        Drawable background = currentFloorButton.getBackground();
        if (floorStates[floorPosition] == 1) {
            background.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        } else
            background.setColorFilter(null);

        // Labels are 1-based global floor numbers, so the same 18 buttons show 1-18, 19-36 or
        // 37-54 depending on the area.
        currentFloorButton.setText(String.valueOf(floorPosition + 1));
    }

    /**
     * Set when a user-group button sends a command and cleared when a reply arrives; while it is
     * set, the floor button does nothing.
     */
    private boolean awaitingResult = false;
    /**
     * Set only just before opening the floor page, so that onPause does not finish the activity;
     * onResume clears it.
     */
    private boolean stayOnScreen = false;

    /**
     * Builds a holo-light dialog with a blue custom title and a progress spinner above the
     * connecting text. It cannot be cancelled by back or by an outside touch, so it stays up until
     * a reply, a failure or onDestroy dismisses it.
     */
    private void showConnectingDialog(String title, String message) {

        connectingDialog = new AlertDialog.Builder(this).create();
        connectingDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        TextView titleView = new TextView(this);
        titleView.setText(getString(R.string.Executing));
        titleView.setBackgroundColor(0xFF0099CC);
        titleView.setPadding(10, 20, 10, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        connectingDialogBuilder.setCustomTitle(titleView);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        connectingText = new TextView(this);
        connectingText.setTextSize(20);
        connectingText.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(this);
        connectingText.setText(R.string.Connecting_Device);
        layout.addView(progressBar);
        layout.addView(connectingText);
        connectingDialogBuilder.setView(layout);
        // show() both creates and displays the dialog, and the displayed one is what the field
        // keeps for later dismissal.
        connectingDialog = connectingDialogBuilder.show();
        connectingDialog.setCancelable(false);
        connectingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Used both for the first send and for each retry. It replaces commandHelper with a new
     * LockBleProtocol, swaps the connecting dialog for a fresh one, resets the reply flag and
     * pre-loads the failure text, then hands the wrapped command to the service.
     */
    private void sendPacket(String cmd, byte[] args) {
        commandHelper = new LockBleProtocol();
        dismissConnectingDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs must be created on the UI thread; this method may run from the service
                // connection or the receiver callback.
                showConnectingDialog("寫入資料", "藍芽準備連線");

            }
        });
        // Stored again so that the disconnect handler resends exactly these bytes.
        packetToSend = args;
        dataReceived = false;
        // Pre-set failure text: if the link drops or the screen closes before any reply clears it,
        // the disconnect handler or onDestroy shows it.
        resultMessage = getString(R.string.Connectting_Fail);
        bluetoothService.sendData(deviceAddress, commandHelper.buildCommand(cmd, systemPassword, args), 1);
    }

    private int retryCount = 0;
    private Dialog faceRegDialog;
    private String faceName = "";
    private String backupCard = "";

    /**
     * Decodes one reply and updates the card list. A 6-byte reply reports a scanned card and its
     * result, a 3-byte reply starting with 0x06 sets the working mode or opens the face wizard,
     * and a 2-byte reply carries a status for the add, password or face-registration flow. Every
     * reply first dismisses the connecting dialog and clears resultMessage, so only branches that
     * set it again leave a toast for onDestroy.
     */
    private void onPacketReceived(byte[] buffer) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectingDialog != null) {
                    connectingDialog.dismiss();
                }
            }
        });
        packet = buffer;
        packetLength = buffer.length;
        resultMessage = "";
        long cardNumber = 0;

        // Logs the reply as hex for tracing.
        Log.i("get packet", LockBleProtocol.bytesToHex(packet));

        switch (packetLength) {
            case 6:
                // The face branch below is used only when the model is "0f" or "10" and the action
                // is face mode. Every other model, or any other action, takes this plain card
                // path.
                if ((!deviceType.equals("0f") && !deviceType.equals("10")) || actionCode != RQ_CODE_FACEID_MODE) {
                    // Builds an unsigned big-endian number from packet[1..4], shifting after each
                    // of the first three bytes. Example: bytes 00 01 E2 40 give 0x0001E240, so
                    // cardCode becomes "123456".
                    for (int i = 1; i < 5; i++) {
                        cardNumber |= (0xFF & packet[i]);
                        if (i < 4) cardNumber <<= 8;
                    }
                    cardCode = String.valueOf(cardNumber);
                    // The helper's result is used only as the padding flag for padWithZeros here
                    // and in the next lines.
                    boolean showPinCode = commandHelper.needsRetry(deviceType);
                    Log.i("display_8D", String.valueOf(showPinCode));
                    String pinCodeV = commandHelper.padWithZeros(cardCode, showPinCode);
                    // The first byte of the model's hex code is used as an index into
                    // SettingKeys.hexCodesLow, and the field is replaced by that entry, so later
                    // comparisons of deviceType see the new value. For example, "0d" gives index
                    // 13.
                    byte[] byteArray = LockBleProtocol.hexToBytes(deviceType);
                    int deviceTypeIndex = byteArray[0];
                    deviceType = SettingKeys.hexCodesLow[deviceTypeIndex];
                    // packet[5] equal to 1 means a success row; any other value gives a Fail row
                    // in every mode.
                    if (packet[5] == 1) {
                        if (mode.equals(getString(R.string.Insert_Mode))) {
                            // Only insert mode pads cardCode itself and labels the row with the
                            // current group; delete and unlock rows show the padded copy with an
                            // empty group.
                            cardCode = commandHelper.padWithZeros(cardCode, showPinCode);
                            String groupName = "";
                            // Group label by card type: "00" gives the unlock label, "01" the
                            // extra label, and anything else ("02") the unlock label plus "&2",
                            // matching the three group buttons.
                            if (cardType.equals("00")) {
                                groupName = getString(R.string.card_type_unlock);
                            } else if (cardType.equals("01")) {
                                groupName = getString(R.string.card_type_extra);
                            } else
                                groupName = getString(R.string.card_type_unlock) + "&2";
                            deviceAdapter.addItem(groupName, cardCode, getString(R.string.success));
                        } else if (mode.equals(getString(R.string.Delete_Mode))) {
                            deviceAdapter.addItem("", pinCodeV, getString(R.string.Success));
                        } else if (mode.equals(getString(R.string.Unlock_Mode))) {
                            deviceAdapter.addItem("", pinCodeV, getString(R.string.success));
                        }
                    } else if (packet[5] != 1) {
                        if (mode.equals(getString(R.string.Insert_Mode))) {
                            deviceAdapter.addItem("", pinCodeV, getString(R.string.Fail));
                        } else if (mode.equals(getString(R.string.Delete_Mode)) || mode.equals(getString(R.string.Unlock_Mode))) {
                            deviceAdapter.addItem("", pinCodeV, getString(R.string.Fail));
                        }
                    }

                } else {

                    // The same 4-byte big-endian card number as the plain path, but here packet[5]
                    // is a face-registration result code instead of a 1-or-other flag.
                    for (int i = 1; i < 5; i++) {
                        cardNumber |= (0xFF & packet[i]);
                        if (i < 4) cardNumber <<= 8;
                    }
                    cardCode = String.valueOf(cardNumber);
                    boolean showPinCode = commandHelper.needsRetry(deviceType);
                    Log.i("感應了卡片", commandHelper.padWithZeros(cardCode, showPinCode));

                    // 0x06 is listed with the success text, 0x07 and 0x09 with the
                    // registered-plus-fail text, and 0x08 with the repeat-registration text. Any
                    // other code adds no row.
                    switch (packet[5]) {
                        case 0x06: {

                            String groupName = "";

                            if (cardType.equals("00")) {
                                groupName = getString(R.string.card_type_unlock);
                            } else if (cardType.equals("01")) {
                                groupName = getString(R.string.card_type_extra);
                            } else
                                groupName = getString(R.string.card_type_unlock) + "&2";
                            deviceAdapter.addItem(groupName, cardCode, getString(R.string.success));
                            break;
                        }
                        case 0x07:
                        case 0x09: {
                            String result, groupName = "";

                            if (cardType.equals("00")) {
                                groupName = getString(R.string.card_type_unlock);

                                result = getString(R.string.Registered) + getString(R.string.Fail);

                            } else if (cardType.equals("01")) {
                                groupName = getString(R.string.card_type_extra);


                                result = getString(R.string.Registered) + getString(R.string.Fail);
                            } else {
                                groupName = getString(R.string.card_type_unlock) + "&2";


                                result = getString(R.string.Registered) + getString(R.string.Fail);
                            }
                            deviceAdapter.addItem(groupName, cardCode, result);
                            break;
                        }
                        case 0x08: {
                            String result, groupName = "";

                            if (cardType.equals("00")) {
                                groupName = getString(R.string.card_type_unlock);
                            } else if (cardType.equals("01")) {
                                groupName = getString(R.string.card_type_extra);
                            } else {
                                groupName = getString(R.string.card_type_unlock) + "&2";
                            }
                            result = getString(R.string.Repeat_Registration);

                            deviceAdapter.addItem(groupName, cardCode, result);
                        }
                    }

                }
                break;
            // A first byte of 0x06 with second byte 0, 1 or 2 selects insert, delete or unlock
            // mode. Code 3 closes the screen and code 4 opens the face wizard in insert mode.
            case 3:
                if (packet[0] == 0x06) {
                    switch (packet[1]) {
                        case 0x00:
                        case 0x01:
                        case 0x02: {
                        }
                        // operationPending lets only the first mode reply of the session set the
                        // mode and show the scan prompt; later mode replies are ignored.
                        if (!operationPending) {
                            operationPending = true;
                            // 1 maps to delete and 2 to unlock; 0 falls to the last else and means
                            // insert.
                            if (packet[1] == 1) {
                                mode = getString(R.string.Delete_Mode);
                            } else if (packet[1] == 2) {
                                mode = getString(R.string.Unlock_Mode);
                            } else {
                                mode = getString(R.string.Insert_Mode);
                            }
                            // Kept in a field so that the UI-thread runnable can read it.
                            scanPrompt = getString(R.string.scan_card);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), scanPrompt, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;
                        // Returning here also skips the list refresh at the end of the method.
                        case 0x03: {
                            finish();
                            return;

                        }
                        // Also guarded by operationPending, so a repeated code 4 does not stack
                        // face dialogs.
                        case 0x04: {
                            if (!operationPending) {
                                operationPending = true;
                                mode = getString(R.string.Insert_Mode);
                                showFaceRegDialog();
                            }
                        }
                    }
                }
                break;
            // Two-byte replies are matched on the first byte as 5, 6 or 40, with a status in the
            // second byte.
            case 2:
                if (packet[0] == 5) {
                    switch (packet[1]) {
                        case 0x00:
                            // The model code is read as hex: for example "05" is 5, giving false,
                            // while "0b" is 11 and "02" is 2, giving true.
                            boolean showPinCode = Integer.parseInt(deviceType, 16) < 4 || Integer.parseInt(deviceType, 16) > 7 ? true : false;
                            cardCode = commandHelper.padWithZeros(cardCode, showPinCode);
                            String groupName = "";
                            if (cardType.equals("00")) {
                                groupName = getString(R.string.card_type_unlock);
                            } else if (cardType.equals("01")) {
                                groupName = getString(R.string.card_type_extra);
                            } else
                                groupName = getString(R.string.card_type_unlock) + "&2";

                            deviceAdapter.addItem(groupName, cardCode, getString(R.string.success));
                            break;
                        // A status of 77 stores the user_full text and closes the screen, so
                        // onDestroy shows it as a toast.
                        case 77:
                            resultMessage = getString(R.string.user_full);
                            finish();
                            break;
                    }
                } else if (packet[0] == 6) {
                    switch (packet[1]) {
                        // A status of 75 after 6 stores the wrong_pass text, and exitScreen closes
                        // the screen so that onDestroy can show it.
                        case 75:
                            resultMessage = getString(R.string.wrong_pass);
                            exitScreen();
                            break;
                    }
                } else if (packet[0] == 40) {
                    // Any 40 reply moves the wizard to its result step. The status picks the text
                    // shown there, and statuses other than 6, 8, 9 and 10 leave resultMessage
                    // empty.
                    faceStep = 3;
                    switch (packet[1]) {
                        case 10:
                            resultMessage = getString(R.string.user_full);
                            break;
                        case 9:
                            resultMessage = getString(R.string.Registered) + getString(R.string.Fail);
                            break;
                        case 8:
                            resultMessage = getString(R.string.Repeat_Registration);
                            break;
                        case 6:
                            resultMessage = getString(R.string.Registered) + getString(R.string.success);
                            // On success, the name typed in step 1 is filed under the padded card
                            // number. Each stored USER entry that equals backupCard is updated,
                            // and if none matched a new record is inserted.
                            String[] storedCards = commandHelper.getCards(RecvActivity.this, "USER");
                            boolean cardStored = false;
                            Log.i("Face_Name", faceName);
                            for (int i = 0; i < storedCards.length; i++) {
                                Log.i("storedCards[i]", storedCards[i]);
                                Log.i("Face_Card_Backup", backupCard);
                                if (storedCards[i].equals(backupCard)) {
                                    commandHelper.updateCustomer(RecvActivity.this, "USER", 1, new String[]{backupCard}, 2, faceName);
                                    cardStored = true;
                                }
                            }
                            if (cardStored == false) {
                                commandHelper.setName(faceName);
                                commandHelper.insertCustomer(RecvActivity.this, "USER", backupCard);
                            }
                            break;
                    }
                    // The wizard's result step is drawn from faceStep and resultMessage. Returning
                    // here skips both list refreshes, because face replies add no list rows.
                    showFaceRegDialog();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardListView.setAdapter(deviceAdapter);
                    }
                });
                break;
        }


        // Reattaching the adapter is how new rows appear. It runs on the UI thread after every
        // branch that does not return early.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cardListView.setAdapter(deviceAdapter);
            }
        });


    }
    /**
     * True only if every character fits in US-ASCII; any exception from the encoder also counts as
     * false.
     */
    private boolean isAsciiText(String str) {
        try {
            return StandardCharsets.US_ASCII.newEncoder().canEncode(str);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Set by the first mode or face reply and by onCreate reset to false. It keeps later replies
     * of the same kind from changing the mode or reopening the face dialog.
     */
    private boolean operationPending = false;
    /**
     * Text shown as a toast when the activity is destroyed, or as the title of the face result
     * step. sendPacket pre-loads a failure text, onPacketReceived clears it, and error branches
     * set it again.
     */
    private String resultMessage = "";

    /**
     * Asks for a name for the card in selectedCard and shows the stored name, if any, as a hint.
     * The dialog does not block, so the returned string is read right after show(); the name is
     * saved in the confirm callback, and only when non-empty.
     */
    private String showUserNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        TextView titleView = new TextView(this);
        titleView.setText(getString(R.string.user_name));
        titleView.setBackgroundColor(0xFF0099CC);
        titleView.setPadding(10, 20, 10, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        builder.setCustomTitle(titleView);
        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);

        builder.setView(input);
        input.requestFocus();
        focusAndShowKeyboard(input);
        // Looks up stored USER records matching selectedCard; the first match becomes the input
        // hint.
        String[] storedNames = commandHelper.queryCustomers(RecvActivity.this, "USER", 1, selectedCard, 2);
        if (storedNames.length > 0) {
            input.setHint(storedNames[0]);
        }
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().length() != 0){
                    saveUserName(selectedCard, input.getText().toString());
                }
            }
        });

        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        return input.getText().toString();
    }

    /**
     * The card number of the list row last tapped in add mode, taken from the row item's address
     * field.
     */
    private String selectedCard = "";

    /**
     * Flips one floor on the current page, then redraws its button. pageStart is the same as
     * selectedArea * 18 for areas 0-2. Example: area 1, position 4 flips floorStates[22] from 0 to
     * 1 (or back), then updateFloorButton(4) redraws it.
     */
    private void toggleFloor(int floorPosition) {
        int pageStart = 0;
        switch (selectedArea) {
            case 0:
                pageStart = 0;
                break;
            case 1:
                pageStart = 18;
                break;
            case 2:
                pageStart = 36;
                break;
        }
        floorPosition = floorPosition + selectedArea * 18;
        floorStates[floorPosition] = (byte) (floorStates[floorPosition] ^ 1);
        updateFloorButton(floorPosition - pageStart);
    }

    /**
     * Stores a user name for a card in the USER records. Every stored entry equal to the card
     * number is updated; if none matched, the name is set on the helper and a new record is
     * inserted for that card.
     */
    private void saveUserName(final String cardNumber, String userName) {

        {
            String[] storedCards = commandHelper.getCards(RecvActivity.this, "USER");
            boolean cardStored = false;
            for (int i = 0; i < storedCards.length; i++) {
                if (storedCards[i].equals(cardNumber)) {
                    commandHelper.updateCustomer(RecvActivity.this, "USER", 1, new String[]{cardNumber}, 2, userName);
                    cardStored = true;
                }
            }
            if (cardStored == false) {
                commandHelper.setName(userName);
                commandHelper.insertCustomer(RecvActivity.this, "USER", cardNumber);
            }
        }
    }

    /**
     * Only finishes; onDestroy then disconnects, unbinds and shows any pending resultMessage.
     */
    private void exitScreen() {
        finish();
    }

    /**
     * Called from each onResume with two paths. On the first start it reads the intent extras,
     * builds the opening payload and sets up the group buttons. After a return from the floor page
     * (floorPending) it loads the saved floor mask and sends the payload again with the current
     * card type. Either way this runs before bindService, so packetToSend is ready when the
     * connection callback sends it.
     */
    private void prepareSession() {
        if (floorPending) {
            floorPending = false;
            // readFloorMask returns hex, and each decoded byte is copied into the 7-byte
            // floorMask; a mask longer than 7 bytes would not fit.
            byte[] floorMaskBytes = LockBleProtocol.hexToBytes(commandHelper.readFloorMask(this));
            for(int p = 0; p < floorMaskBytes.length; p++)
                floorMask[p] = floorMaskBytes[p];

            if(!initSent) {
                packetToSend = new byte[9];
                packetToSend[0] = actionCode;
                // Two 9-byte layouts, both starting with the action code. Models "01" and "03"
                // with a version above 300 (and all other models here) put the card type in byte 1
                // and the mask in bytes 2..8. "01"/"03" at version 300 or below put the mask in
                // bytes 1..7 and the card type in byte 8. For example, version "301" uses the
                // first layout. version must parse as a decimal integer.
                if (deviceType.equals("01") || deviceType.equals("03")){
                    if(Integer.parseInt(version) > 300){
                        for (int i = 0; i < floorMask.length; i++) {
                            packetToSend[i + 2] = floorMask[i];
                        }
                        packetToSend[1] = Byte.valueOf(cardType);
                    }
                    else {
                        for(int o = 0; o < floorMask.length; o++)
                            packetToSend[o+1] = floorMask[o];
                        packetToSend[8] = Byte.valueOf(cardType);
                    }
                } else {
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                    packetToSend[1] = Byte.valueOf(cardType);
                }

                // Sent from a new thread, not through sendPacket, so the connecting dialog and
                // retry state are left as they are. Looper.prepare gives the thread a looper while
                // setPackets runs; quitSafely is requested before loop, so loop returns and the
                // thread ends instead of waiting for messages.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        bluetoothService.setPackets(commandHelper.buildCommand(commandName, systemPassword, packetToSend));
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }.start();
            }
            else
                showFaceRegDialog();

        } else {
            // First-start path: floors begin all clear, so the opening payload carries an all-zero
            // mask and card type 0.
            floorMask = new byte[7];
            for (int b = 0; b < floorMask.length; b++) {
                floorMask[b] = 0;
            }
            // The extras must be present: deviceType, and for some models version, are
            // dereferenced or parsed right below.
            Intent intent = getIntent();
            deviceType = intent.getStringExtra("機型");
            deviceAddress = intent.getStringExtra("位址");
            systemPassword = intent.getStringExtra("系統密碼");
            actionCode = intent.getByteExtra("動作", RQ_CODE_NONE);
            version = intent.getStringExtra("版本");
            commandName = "感應管理";
            deviceAdapter = new DeviceListAdapter(this, R.layout.bond_device, new ArrayList<ScanResultItem>());
            cardListView.setAdapter(deviceAdapter);
            // "01"/"03" uses the version-dependent layout described above. "0b"/"0c" above version
            // 322, "0d"/"0e", and models for which isRangeCode holds use the 9-byte layout with
            // card type in byte 1. Everything else gets the 2-byte action plus card type.
            if (deviceType.equals("01") || deviceType.equals("03")){
                packetToSend = new byte[9];
                packetToSend[0] = actionCode;
                if(Integer.parseInt(version) > 300){
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                    packetToSend[1] = 0;
                }
                else {
                    for(int o = 0; o < floorMask.length; o++)
                        packetToSend[o+1] = floorMask[o];
                    packetToSend[8] = 0;
                }
            } else if ((deviceType.equals("0b") || deviceType.equals("0c"))&& Integer.parseInt(version) > 322){
                packetToSend = new byte[9];
                packetToSend[0] = actionCode;
                for (int i = 0; i < floorMask.length; i++){
                    packetToSend[i+2] = floorMask[i];
                }
                packetToSend[1] = 0;
            } else if ((deviceType.equals("0d") || deviceType.equals("0e"))) {
                packetToSend = new byte[9];
                packetToSend[0] = actionCode;
                for (int i = 0; i < floorMask.length; i++) {
                    packetToSend[i+2] = floorMask[i];
                }
                packetToSend[1] = 0;
            } else {
                // For these models face mode also changes the header text; the payload is the same
                // 9-byte layout.
                if (commandHelper.isRangeCode(deviceType)) {
                    if (actionCode == RQ_CODE_FACEID_MODE) {
                        backText.setText(getString(R.string.Face_Reg));
                    }

                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i+2] = floorMask[i];
                    }
                    packetToSend[1] = 0;
                } else {
                    packetToSend = new byte[]{
                            actionCode,
                            0x00
                    };
                }
            }
            // Insert, delete and face modes hide the group and floor buttons, so the session uses
            // only the opening payload. Add mode (0) shows the groups and shows the floor button
            // only when isAllowedCode accepts this model and version.
            switch (actionCode) {
                case RQ_CODE_INSERT_MODE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userGroup1Text.setVisibility(View.INVISIBLE);
                            userGroup2Text.setVisibility(View.INVISIBLE);
                            userGroup3Text.setVisibility(View.INVISIBLE);
                            setFloorButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case RQ_CODE_DELETE_MODE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userGroup1Text.setVisibility(View.INVISIBLE);
                            userGroup2Text.setVisibility(View.INVISIBLE);
                            userGroup3Text.setVisibility(View.INVISIBLE);
                            setFloorButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case RQ_CODE_FACEID_MODE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userGroup1Text.setVisibility(View.INVISIBLE);
                            userGroup2Text.setVisibility(View.INVISIBLE);
                            userGroup3Text.setVisibility(View.INVISIBLE);
                            setFloorButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case RQ_CODE_ADD:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userGroup1Text.setVisibility(View.VISIBLE);
                            userGroup2Text.setVisibility(View.VISIBLE);
                            userGroup3Text.setVisibility(View.VISIBLE);
                            setFloorButton.setVisibility(commandHelper.isAllowedCode(deviceType, version)? View.VISIBLE : View.INVISIBLE);
                        }
                    });
                    break;
            }
        }

    }


    /**
     * Covers the four GATT actions handled by gattReceiver plus two scan actions that it ignores.
     * The actions are plain strings, so they must match what BluetoothService broadcasts.
     */
    private static IntentFilter buildReceiverFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        intentFilter.addAction("SCAN_DEVICE");
        intentFilter.addAction("SCAN_FAIL");
        return intentFilter;
    }

    /**
     * Reapplies the reduced font scale from ContextUtils after a configuration change or on
     * creation.
     */
    private void applyDisplayCompat() {
        ContextUtils.applyReducedFontScale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context contextToUse =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? ContextUtils.wrapContext(newBase)
                : newBase;
        super.attachBaseContext(contextToUse);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyDisplayCompat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_insert_mode);
        {
            // Resets this activity's resources to the default configuration before the views are
            // filled.
            Resources activityRes = super.getResources();
            Configuration defaultConfig = new Configuration();
            defaultConfig.setToDefaults();
            activityRes.updateConfiguration(defaultConfig, activityRes.getDisplayMetrics());
        }

        LinearLayout backgroundLayout = findViewById(R.id.inset_mode_background);
        backgroundLayout.setBackground(getDrawable(R.drawable.home8));
        backImage = findViewById(R.id.png_back_by_insert);

        backImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp));
        backText = findViewById(R.id.txt_insert_back);
        userGroup1Text = findViewById(R.id.bt_user_group1_insert);
        userGroup2Text = findViewById(R.id.bt_user_group2_insert);
        userGroup3Text = findViewById(R.id.bt_user_group3_insert);
        userGroup1Text.setText(R.string.card_type_unlock);
        userGroup2Text.setText(R.string.card_type_extra);
        userGroup3Text.setText(getString(R.string.card_type_unlock)+"&2");
        setFloorButton = findViewById(R.id.bt_set_floor_insert);
        setFloorButton.setText(R.string.Select_floor);
        backText.setText(getString(R.string.scan_mode));
        backText.setTextSize(30);
        cardListView = findViewById(R.id.list_addcard);
        // Only in add mode does tapping a scanned card open the name dialog; other modes ignore
        // taps.
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(actionCode == RQ_CODE_ADD) {
                    ScanResultItem device = deviceAdapter.getItem(position);
                    selectedCard = device.getAddress();
                    showUserNameDialog();
                }
            }
        });
        // A helper exists from creation on, because prepareSession may use it in onResume before
        // any sendPacket replaces it.
        commandHelper = new LockBleProtocol();
        operationPending = false;
        // Back arrow and back text both disconnect first, then finish. They assume the service is
        // already bound, since bluetoothService is used without a null check.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothService.disconnect();
                exitScreen();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetoothService.disconnect();
                exitScreen();
            }
        });

        // Selecting group 1 highlights it, sets card type "00" and resends the session command
        // with that type. awaitingResult then disables the floor button until a reply arrives.
        userGroup1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGroup2Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup1Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_6));
                userGroup3Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup1Text.setTextColor(Color.WHITE);
                userGroup2Text.setTextColor(0xFF68B3D6);
                userGroup3Text.setTextColor(0xFF68B3D6);
                cardType = "00";
                commandName = "感應管理";
                awaitingResult = true;
                // The same model and version layouts as prepareSession, with card type 0.
                // "0f"/"10" are listed here by name. "0b"/"0c" at version 322 or below fall to the
                // 2-byte form.
                if(deviceType.equals("01") || deviceType.equals("03")) {
                    packetToSend = new byte[9];
                    if (Integer.parseInt(version) > 300) {
                        packetToSend[0] = actionCode;
                        packetToSend[1] = 0;
                        for (int i = 0; i < floorMask.length; i++) {
                            packetToSend[i + 2] = floorMask[i];
                        }
                    } else {
                        packetToSend[0] = actionCode;
                        for (int o = 0; o < floorMask.length; o++)
                            packetToSend[o + 1] = floorMask[o];
                        packetToSend[8] = 0;
                    }
                }else if ((deviceType.equals("0b") || deviceType.equals("0c"))&& Integer.parseInt(version) > 322){
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 0;
                    for (int i = 0; i < floorMask.length; i++){
                        packetToSend[i+2] = floorMask[i];
                    }
                } else if(deviceType.equals("0d") || deviceType.equals("0e")) {
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 0;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                } else if(deviceType.equals("0f") || deviceType.equals("10")) {
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 0;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                } else {
                    packetToSend = new byte[]{
                            actionCode,
                            0x00,
                    };

                }
                // The send happens off the UI thread, in the same pattern as the floor-page return
                // in prepareSession.
                new Thread(){
                    @Override
                    public void run() {
                        Looper.prepare();
                        bluetoothService.setPackets(commandHelper.buildCommand(commandName, systemPassword, packetToSend));
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }.start();


            }
        });

        // Group 2 behaves like group 1 with card type "01". The version test is written the other
        // way round, but it gives the same layouts: at version 300 or below the type goes in byte
        // 8, otherwise in byte 1.
        userGroup2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGroup1Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup3Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup2Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_6));
                userGroup2Text.setTextColor(Color.WHITE);
                userGroup1Text.setTextColor(0xFF68B3D6);
                userGroup3Text.setTextColor(0xFF68B3D6);
                cardType = "01";
                commandName = "感應管理";
                awaitingResult = true;
                if(deviceType.equals("01") || deviceType.equals("03")) {
                    packetToSend = new byte[9];
                    if(Integer.parseInt(version) <= 300) {
                        packetToSend[0] = actionCode;
                        for (int i = 0; i < floorMask.length; i++) {
                            packetToSend[i + 1] = floorMask[i];
                        }
                        packetToSend[8] = 1;
                    }
                    else{
                        packetToSend[0] = actionCode;
                        packetToSend[1] = 1;
                        for (int i = 0; i < floorMask.length; i++) {
                            packetToSend[i + 2] = floorMask[i];
                        }
                    }
                }else if ((deviceType.equals("0b") || deviceType.equals("0c"))&& Integer.parseInt(version) > 322){
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 1;
                    for (int i = 0; i < floorMask.length; i++){
                        packetToSend[i+2] = floorMask[i];
                    }
                } else if(deviceType.equals("0d") || deviceType.equals("0e")) {
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 1;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                } else if(deviceType.equals("0f") || deviceType.equals("10")) {
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 1;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                } else {
                    packetToSend = new byte[]{
                            actionCode,
                            0x01,
                    };
                }
                new Thread(){
                            @Override
                            public void run() {
                                Looper.prepare();
                                bluetoothService.setPackets(commandHelper.buildCommand(commandName, systemPassword, packetToSend));
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        }.start();


            }
        });

        // Group 3 behaves like group 1 with card type "02"; the type byte is 2 in whichever layout
        // the model uses.
        userGroup3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGroup1Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup2Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup3Text.setBackground(RecvActivity.this.getDrawable(R.drawable.button_6));
                userGroup3Text.setTextColor(Color.WHITE);
                userGroup1Text.setTextColor(0xFF68B3D6);
                userGroup2Text.setTextColor(0xFF68B3D6);
                cardType = "02";
                commandName = "感應管理";
                awaitingResult = true;
                if (deviceType.equals("01") || deviceType.equals("03")) {
                    packetToSend = new byte[9];
                    if(Integer.parseInt(version) <= 300) {
                        packetToSend[0] = actionCode;
                        for (int i = 0; i < floorMask.length; i++) {
                            packetToSend[i + 1] = floorMask[i];
                        }
                        packetToSend[8] = 2;
                    }
                    else{
                        packetToSend[0] = actionCode;
                        packetToSend[1] = 2;
                        for (int i = 0; i < floorMask.length; i++) {
                            packetToSend[i + 2] = floorMask[i];
                        }
                    }
                }else if ((deviceType.equals("0b") || deviceType.equals("0c"))&& Integer.parseInt(version) > 322){
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 2;
                    for (int i = 0; i < floorMask.length; i++){
                        packetToSend[i+2] = floorMask[i];
                    }
                } else if (deviceType.equals("0d") || deviceType.equals("0e")) {
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 2;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                } else if (deviceType.equals("0f") || deviceType.equals("10")) {
                    packetToSend = new byte[9];
                    packetToSend[0] = actionCode;
                    packetToSend[1] = 2;
                    for (int i = 0; i < floorMask.length; i++) {
                        packetToSend[i + 2] = floorMask[i];
                    }
                } else {
                    packetToSend = new byte[]{
                            actionCode,
                            0x02
                    };
                }
                new Thread(){
                    @Override
                    public void run() {
                        Looper.prepare();
                        bluetoothService.setPackets(commandHelper.buildCommand(commandName, systemPassword, packetToSend));
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }.start();



            }
        });


        // While a group command waits for its reply the button is ignored. Otherwise stayOnScreen
        // keeps onPause from finishing the activity as FloorActivity opens.
        setFloorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!awaitingResult) {
                    stayOnScreen = true;
                    openFloorPage();
                }
            }
        });
        // Hidden until prepareSession decides the mode; in add mode it makes them visible again.
        userGroup1Text.setVisibility(View.INVISIBLE);
        userGroup2Text.setVisibility(View.INVISIBLE);
        userGroup1Text.setText(R.string.card_type_unlock);
        userGroup2Text.setText(R.string.card_type_extra);
        setFloorButton.setVisibility(View.INVISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            applyDisplayCompat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissConnectingDialog();
        if (bluetoothService != null) bluetoothService.disconnect();
        unbindService(serviceConnection);
        if (!resultMessage.equals(""))
            commandHelper.showToast(this, resultMessage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bluetoothService != null) bluetoothService.disconnect();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * floorPending tells the next onResume to take the floor-page branch of prepareSession. The
     * extra identifies this screen to FloorActivity.
     */
    private void openFloorPage(){
        Intent intent = new Intent(this, FloorActivity.class);
        intent.putExtra("上層", "感應新增");
        floorPending = true;
        startActivity(intent);
    }

    /**
     * An in-dialog floor picker used by the face wizard. It binds the area, floor and action
     * buttons of the floor layout, shows area 0 first and snapshots floorStates so that Back can
     * undo the changes. Confirm only closes it and keeps the edits in floorStates, where face step
     * 2 packs them into its packet.
     */
    private void showFloorDialog(){
        floorDialog = new Dialog(this);
        floorDialog.setContentView(R.layout.activity_floor);
        floorDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        floorDialog.setCancelable(true);
        floorDialog.setCanceledOnTouchOutside(true);
        TextView titleView = floorDialog.findViewById(R.id.title_select_floor);
        area1Button = floorDialog.findViewById(R.id.bt_area1);
        area2Button = floorDialog.findViewById(R.id.bt_area2);
        area3Button = floorDialog.findViewById(R.id.bt_area3);
        floor1Button = floorDialog.findViewById(R.id.bt_floor1);
        floor2Button = floorDialog.findViewById(R.id.bt_floor2);
        floor3Button = floorDialog.findViewById(R.id.bt_floor3);
        floor4Button = floorDialog.findViewById(R.id.bt_floor4);
        floor5Button = floorDialog.findViewById(R.id.bt_floor5);
        floor6Button = floorDialog.findViewById(R.id.bt_floor6);
        floor7Button = floorDialog.findViewById(R.id.bt_floor7);
        floor8Button = floorDialog.findViewById(R.id.bt_floor8);
        floor9Button = floorDialog.findViewById(R.id.bt_floor9);
        floor10Button = floorDialog.findViewById(R.id.bt_floor10);
        floor11Button = floorDialog.findViewById(R.id.bt_floor11);
        floor12Button = floorDialog.findViewById(R.id.bt_floor12);
        floor13Button = floorDialog.findViewById(R.id.bt_floor13);
        floor14Button = floorDialog.findViewById(R.id.bt_floor14);
        floor15Button = floorDialog.findViewById(R.id.bt_floor15);
        floor16Button = floorDialog.findViewById(R.id.bt_floor16);
        floor17Button = floorDialog.findViewById(R.id.bt_floor17);
        floor18Button = floorDialog.findViewById(R.id.bt_floor18);
        backFloorButton = floorDialog.findViewById(R.id.bt_back_floor);
        saveFloorButton = floorDialog.findViewById(R.id.bt_save_floor);
        allFloorButton = floorDialog.findViewById(R.id.bt_all_floor);
        pageAllButton = floorDialog.findViewById(R.id.bt_floor19);
        titleView.setText(getString(R.string.Select_floor));
        area1Button.setText(R.string._1_18);
        area2Button.setText(R.string._19_36);
        area3Button.setText(R.string._36_54);
        backFloorButton.setText(R.string.Back);
        saveFloorButton.setText(R.string.confirm);
        allFloorButton.setText(R.string.Select_floor_all);
        pageAllButton.setText(R.string.page_all_select);
        selectedArea = 0;
        {
            // The snapshot is taken each time the dialog opens, so Back reverts only this dialog's
            // changes.
            for (int i = 0; i < 54; i++) {
                savedFloorStates[i] = floorStates[i];
            }
        }
        for (int i = 0; i < 18; i++) {
            updateFloorButton(i);
        }
        {
            // Selects or clears the whole current page, decided by its first floor: if
            // floorStates[18] is 1 in area 1, floors 18..35 all become 0; otherwise all become 1.
            pageAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPagePosition = 0;
                    switch (selectedArea) {
                        case 0:
                            currentPagePosition = 0;
                            break;
                        case 1:
                            currentPagePosition = 18;
                            break;
                        case 2:
                            currentPagePosition = 36;
                            break;
                    }
                    if (floorStates[currentPagePosition] == 1) {
                        for (int i = currentPagePosition; i < currentPagePosition + 18; i++) {
                            floorStates[i] = 0;
                        }
                    } else {
                        for (int i = currentPagePosition; i < currentPagePosition + 18; i++) {
                            floorStates[i] = 1;
                        }
                    }

                    for (int i = 0; i < 18; i++) {
                        updateFloorButton(i);

                    }
                }
            });

            // Each area button sets selectedArea, highlights itself and redraws all 18 buttons for
            // the new range.
            area1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    selectedArea = 0;
                    area1Button.setBackgroundResource(R.drawable.new_button3);
                    area2Button.setBackgroundResource(R.drawable.new_button4);
                    area3Button.setBackgroundResource(R.drawable.new_button4);
                    for (int i = 0; i < 18; i++) {
                        updateFloorButton(i);
                    }
                }
            });
            area2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    selectedArea = 1;
                    area2Button.setBackgroundResource(R.drawable.new_button3);
                    area1Button.setBackgroundResource(R.drawable.new_button4);
                    area3Button.setBackgroundResource(R.drawable.new_button4);
                    for (int i = 0; i < 18; i++) {
                        updateFloorButton(i);
                    }

                }
            });
            area3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    selectedArea = 2;
                    area3Button.setBackgroundResource(R.drawable.new_button3);
                    area2Button.setBackgroundResource(R.drawable.new_button4);
                    area1Button.setBackgroundResource(R.drawable.new_button4);
                    for (int i = 0; i < 18; i++) {
                        updateFloorButton(i);
                    }
                }
            });

            // Each floor button passes its fixed page position, 0..17, and toggleFloor adds the
            // area offset.
            floor1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(0);
                }
            });
            floor2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(1);
                }
            });
            floor3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(2);
                }
            });

            floor4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(3);
                }
            });

            floor5Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(4);
                }
            });

            floor6Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(5);
                }
            });

            floor7Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(6);
                }
            });

            floor8Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(7);
                }
            });

            floor9Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(8);

                }
            });

            floor10Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(9);

                }
            });

            floor11Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(10);

                }
            });

            floor12Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(11);
                }
            });

            floor13Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(12);
               }
            });

            floor14Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(13);

                }
            });

            floor15Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(14);
                }
            });

            floor16Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(15);
                }
            });

            floor17Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(16);
                }
            });

            floor18Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    toggleFloor(17);
                }
            });
            // Restores the snapshot taken when the dialog opened, then closes it.
            backFloorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    for (int i = 0; i < 54; i++) {
                        floorStates[i] = savedFloorStates[i];
                    }
                    floorDialog.dismiss();
                }
            });
            saveFloorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    floorDialog.dismiss();
                }
            });

            // Sets or clears all 54 floors at once, based on one flag: if floorStates[1] is 0,
            // every entry becomes 1, otherwise every entry becomes 0. Only the visible page is
            // redrawn.
            allFloorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int color_mode = 1;
                    if (floorStates[1] == 0) {
                        color_mode = 1;
                    } else {
                        color_mode = 0;
                    }
                    for (int i = 0; i < 54; i++) {
                        if (color_mode == 1)
                            floorStates[i] = (byte) 1;
                        else
                            floorStates[i] = (byte) 0;
                    }

                    for (int i = 0; i < 18; i++) {
                        updateFloorButton(i);
                    }

                }
            });
        }
        floorDialog.show();
    }

    /**
     * Face wizard step: 1 asks for card number and name, 2 asks the user to face the camera, 3
     * shows the result. Replies set 3, and confirming the result resets it to 1.
     */
    private int faceStep = 1;


    /**
     * Builds a new dialog for the current faceStep each time it is called. Step 1 collects the
     * card number, name, group and floors. Step 2 sends the registration packet when OK is
     * pressed. Step 3 shows resultMessage with an ok or error image. It cannot be cancelled by
     * back or outside touch; the Cancel button disconnects and closes the screen.
     */
    private void showFaceRegDialog() {
        faceRegDialog = new Dialog(this);
        faceRegDialog.setContentView(R.layout.face_reg);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog takes 90% of the screen width: for example, 1080 pixels gives 972.
        int width = (int) (metrics.widthPixels * 0.90);
        faceRegDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        faceRegDialog.setCancelable(false);
        faceRegDialog.setCanceledOnTouchOutside(false);

        final TextView userGroup1Text_face = faceRegDialog.findViewById(R.id.bt_face_group1);
        final TextView userGroup2Text_face = faceRegDialog.findViewById(R.id.bt_face_group2);
        final TextView userGroup3Text_face = faceRegDialog.findViewById(R.id.bt_face_group3);
        final Button setFloorButton_face = faceRegDialog.findViewById(R.id.bt_face_floor1);

        userGroup1Text_face.setText(getString(R.string.card_type_unlock));
        userGroup2Text_face.setText(getString(R.string.card_type_extra));
        userGroup3Text_face.setText(getString(R.string.card_type_unlock)+"&2");
        setFloorButton_face.setText(R.string.Select_floor);

        final TextView textViewTitle = faceRegDialog.findViewById(R.id.txt_face_reg_title);
        final LinearLayout layoutImage = faceRegDialog.findViewById(R.id.layout_face_img);
        final LinearLayout layoutUserInfo = faceRegDialog.findViewById(R.id.layout_face_reg_info);
        final LinearLayout layoutResult = faceRegDialog.findViewById(R.id.layout_face_img2);

        final EditText editCard = faceRegDialog.findViewById(R.id.edit_face_reg_card);
        final EditText editName = faceRegDialog.findViewById(R.id.edit_face_reg_name);
        final Button btnOK = faceRegDialog.findViewById(R.id.btn_face_reg_button);
        final Button btnCancel = faceRegDialog.findViewById(R.id.btn_face_cancel_button);

        final ImageView imageViewImg = faceRegDialog.findViewById(R.id.img_face_reg_img);
        final ImageView imageViewImg2 = faceRegDialog.findViewById(R.id.img_face_reg_img2);

        // The card field accepts digits only; step 2 later pads them to 10 and converts them.
        editCard.setInputType(InputType.TYPE_CLASS_NUMBER);
        editCard.setMaxEms(4);

        if(faceStep == 1) {
            textViewTitle.setText(getString(R.string.User_Info));
            layoutImage.setVisibility(View.INVISIBLE);
            layoutUserInfo.setVisibility(View.VISIBLE);
            layoutResult.setVisibility(View.INVISIBLE);
        }
        else if(faceStep == 2){
            textViewTitle.setText(getString(R.string.Please_face_the_machine_camera));
            imageViewImg.setImageDrawable(imageViewImg.getResources().getDrawable(R.drawable.prox_face));
            layoutImage.setVisibility(View.VISIBLE);
            layoutUserInfo.setVisibility(View.INVISIBLE);
            layoutResult.setVisibility(View.INVISIBLE);
        }
        else{
            btnOK.setText(getString(R.string.confirm));
            textViewTitle.setText(resultMessage);
            // The ok image is shown only for the exact registered-plus-success text that the 40/6
            // reply stores; every other result shows the error image.
            if(resultMessage.equals(getString(R.string.Registered) + getString(R.string.success)))
                imageViewImg2.setImageDrawable(imageViewImg2.getResources().getDrawable(R.drawable.ok));
            else
                imageViewImg2.setImageDrawable(imageViewImg2.getResources().getDrawable(R.drawable.error));
            layoutImage.setVisibility(View.INVISIBLE);
            layoutUserInfo.setVisibility(View.INVISIBLE);
            layoutResult.setVisibility(View.VISIBLE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetoothService.disconnect();
                exitScreen();
            }
        });

        // Step 1 validates and moves on, step 2 builds and sends the registration packet, and step
        // 3 returns to step 1. Steps 1 and 3 end by redrawing the dialog for the new step.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (faceStep == 1) {
                    // An empty card number is refused with an error toast and the wizard stays on
                    // step 1.
                    if (editCard.getText().toString().length() == 0) {
                        commandHelper.showToast(RecvActivity.this, getString(R.string.error));
                        return;
                    } else {
                        cardInput = editCard.getText().toString();
                        faceName = editName.getText().toString();
                        // A name is optional, but when given it must be ASCII and at most 8
                        // characters; either failure keeps the wizard on step 1.
                        if (faceName.length() != 0) {
                            if (!isAsciiText(faceName)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), getString(R.string.name_must_en), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            if (faceName.length() > 8) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), getString(R.string.name_8dit), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                        }
                        layoutImage.setVisibility(View.VISIBLE);
                        layoutUserInfo.setVisibility(View.INVISIBLE);

                        editCard.clearFocus();
                        editName.clearFocus();
                        // The step 1 dialog is closed and showFaceRegDialog below draws step 2.
                        faceRegDialog.dismiss();
                        faceStep = 2;
                        if (faceName.length() == 0) {
                            Log.i("now color", LockBleProtocol.bytesToHex(floorStates));
                        }
                    }
                } else if (faceStep == 2){
                    faceStep = 2;
                    commandName = "註冊人臉2";
                    String tempCode = "";
                    // Left-pad the card number with zeros to 10 digits
                    if (cardInput.length() < 10) {
                        // Example: "1234" gets six zeros and becomes "0000001234"; an input of 10
                        // or more digits is left as it is.
                        for (int i = cardInput.length(); i < 10; i++) {
                            tempCode = tempCode + "0";
                        }
                        cardInput = tempCode + cardInput;
                    }
                    // The padded number is kept for the success reply, which files faceName under
                    // it.
                    backupCard = cardInput;
                    byte[] initByte = new byte[8];
                    byte[] c = LockBleProtocol.hexToBytes(cardInput);
                    byte[] b = commandHelper.bcdToBytes(c);
                    // Layout: the converted card bytes, then eight zero bytes, then card type at
                    // index 12 and the floor mask at 13..19. Writing index 19 needs at least 20
                    // bytes, so bcdToBytes must return at least four. With four, bytes 4..11 are
                    // the zeros.
                    packetToSend = new byte[b.length + initByte.length + 8];
                    for (int i = 0; i < b.length; i++) {
                        packetToSend[i] = b[i];
                    }
                    for (int i = 0; i < initByte.length; i++) {
                        packetToSend[i + b.length] = initByte[i];
                    }
                    // The same "00"/"01"/"02" choice made with the dialog's group buttons.
                    packetToSend[12] = Byte.valueOf(cardType);
                    for (int j = 0; j < 7; j++) {
                        packetToSend[j + 13] = (byte) 0x00;
                    }
                    // Pack the 54 floor flags into a 7-byte bit mask
                    for (int i = 0; i < 7; i++) {
                        byte maskByte = (byte) 0x00;
                        for (int j = 0; j < 8; j++) {
                            // Bit j of mask byte i is floor j + i * 8; positions 54 and 55 do not
                            // exist and stay 0. Example: floor index 9 sets bit 1 of the second
                            // mask byte, packet index 14.
                            if ((j + i * 8) > 53) {
                                continue;
                            }
                            if (floorStates[j + i * 8] == 1) {
                                maskByte |= (byte) (1 << j);
                            }
                        }
                        packetToSend[i + 13] = maskByte;
                    }


                    // The helper's parse state is reset before the send. No reply row is made
                    // here; the 40 reply moves the wizard on, so the method returns without
                    // redrawing.
                    commandHelper.resetParseState();
                    bluetoothService.setPackets(commandHelper.buildCommand(commandName, systemPassword, packetToSend));
                    return;
                } else{
                    faceStep = 1;
                }
                showFaceRegDialog();

            }
        });
        // The face dialog's group buttons only change the highlight and cardType; they send
        // nothing, and the choice is used when step 2 builds its packet.
        userGroup1Text_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGroup2Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup1Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_6));
                userGroup3Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup1Text_face.setTextColor(Color.WHITE);
                userGroup2Text_face.setTextColor(0xFF68B3D6);
                userGroup3Text_face.setTextColor(0xFF68B3D6);
                cardType = "00";
            }
        });

        userGroup2Text_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGroup3Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup1Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup2Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_6));
                userGroup2Text_face.setTextColor(Color.WHITE);
                userGroup1Text_face.setTextColor(0xFF68B3D6);
                userGroup3Text_face.setTextColor(0xFF68B3D6);
                cardType = "01";

            }
        });

        userGroup3Text_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGroup1Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup2Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_5));
                userGroup3Text_face.setBackground(RecvActivity.this.getDrawable(R.drawable.button_6));
                userGroup3Text_face.setTextColor(Color.WHITE);
                userGroup1Text_face.setTextColor(0xFF68B3D6);
                userGroup2Text_face.setTextColor(0xFF68B3D6);
                cardType = "02";
            }
        });

        // Opens the in-dialog floor picker, whose edits go into floorStates for step 2.
        setFloorButton_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFloorDialog();
            }
        });
        faceRegDialog.show();
    }


    /**
     * Focuses the field and shows the keyboard 200 ms later, after the dialog has had time to take
     * focus.
     */
    public void focusAndShowKeyboard(final EditText inputView){
        inputView.requestFocus();
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, 0);
            }
        }, 200);
    }


@Override
protected void onPause() {
    Log.i("recv", "onPause");
    super.onPause();
    // Paired with the registration in onResume, so a return from the floor page does not add a
    // second one.
    unregisterReceiver(gattReceiver);

    if(faceRegDialog != null)
        faceRegDialog.dismiss();
    // finish() here leads to onDestroy, which disconnects, unbinds and shows any pending result
    // text.
    if(!stayOnScreen) {
        finish();
    }
}



@Override
protected void onResume() {
    super.onResume();
    Log.i("recv", "onResume");
    stayOnScreen = false;
    // All 54 floors are cleared on every resume, so the face floor picker starts empty after a
    // return from the floor page.
    for(int i = 0; i < 54; i++)
    {
        floorStates[i] = 0;
    }
    prepareSession();

    // From Android 13 on, the receiver is registered as not exported, so it only gets broadcasts
    // from inside the app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(gattReceiver, buildReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
    } else {
        registerReceiver(gattReceiver, buildReceiverFilter());
    }
    bindService(new Intent(this, BluetoothService.class), serviceConnection, BIND_AUTO_CREATE);

}
}
