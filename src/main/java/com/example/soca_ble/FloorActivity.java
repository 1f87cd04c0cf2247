/*
 * Lets a user pick any of 54 floors through 18 grid buttons shown in three pages (floors 1..18,
 * 19..36 and 37..54). The choice is held in floorState, with a bit copy in floorMask. The intent
 * picks the mode. In the standalone mode the states are loaded from and saved to stored "FLOOR"
 * rows through LockBleProtocol. In the multi-function mode the activity binds BluetoothService
 * and, after each change, sends the packet that buildFloorPacket builds. Clicks reach toggleFloor
 * or a bulk change through onClick, and refreshFloorButton repaints the buttons from floorState;
 * replies and disconnects arrive as broadcasts on bleReceiver. onCreate wires the views, each
 * onResume registers the receiver and loads the states, and onPause unregisters it.
 */
package com.example.soca_ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ContextUtils;

import com.example.soca_ble.BLE.BluetoothService;

import soca_bdm.bdmtool_1.R;

/**
 * All 25 buttons share this activity as their click listener, and onClick tells them apart by view
 * id.
 */
public class FloorActivity extends Activity implements View.OnClickListener {

    /**
     * Cleared before each send and set when a reply broadcast arrives or when the activity opens
     * in the "face" mode. While it is false, a GATT disconnect counts as a failed attempt and
     * triggers a retry.
     */
    private boolean dataReceived = false;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private TextView statusText;
    private ProgressBar progressBar;
    private BluetoothService bluetoothService;
    private LockBleProtocol codec;
    /**
     * The 18 floor buttons always show the current page, so button k stands for floor k, k + 18 or
     * k + 36.
     */
    private Button floorButton1, floorButton2, floorButton3, floorButton4, floorButton5,
            floorButton6, floorButton7, floorButton8, floorButton9, floorButton10,
            backFloorButton, saveFloorButton, allFloorButton, floorButton11,
            floorButton12, floorButton13, floorButton14, floorButton15,
            floorButton16, floorButton17, floorButton18, wholePageButton;
    private Button area1Button, area2Button, area3Button;
    /**
     * Holds whichever button refreshFloorButton painted last; it is a scratch reference, not the
     * selection.
     */
    private Button lastButton;
    /**
     * Page shown by the grid: 0, 1 or 2. These map to first floors 1, 19 and 37, and to offsets 0,
     * 18 and 36 in toggleFloor.
     */
    private int areaIndex;
    /**
     * Shared loop cursor reused by onClick, handleResponse and loadFloor. Each user sets it before
     * use, and a repaint run leaves it 18 past the start floor, so no method may rely on its value
     * on entry.
     */
    private int nextFloor;
    private int rangeIndex;
    /**
     * Sent in packet byte 8 only when a change turns floors off. It holds the absolute floor 1..54
     * after a single toggle, 255 after the all-floors button, or 0xAA, 0xBB or 0xCC after the page
     * button.
     */
    private int floorCode;
    /**
     * Filled by the confirm button, where floor k of a page lands in bit k and bit 0 stays 0.
     */
    private int area1Bits, area2Bits, area3Bits;
    /**
     * Scratch flag for the "every floor in the range is on" checks in onClick and handleResponse.
     */
    private boolean flagSet;
    /**
     * Direction of the last change: true when it turned floors on, false when it turned them off.
     * buildFloorPacket reads it to fill bytes 8 and 9.
     */
    private boolean toggleOn;
    private String version = "";
    /**
     * Indexed directly by floor number. Entries 1..54 hold 0x00 (off) or 0x01 (on), and index 0 is
     * not used, hence 55 entries.
     */
    private byte[] floorState = new byte[55];
    /**
     * Floor f is bit (f - 1) % 8 of byte (f - 1) / 8, so floor 23 is bit 6 of byte 2. The 7 bytes
     * give 56 bits, of which floors use 54.
     */
    private byte[] floorMask = new byte[7];
    /**
     * True when the intent asks for the multi-function mode. Each change is then sent over
     * Bluetooth right away, and handleResponse keeps the activity open.
     */
    private boolean multiFunction = false;
    private String password;
    private String failMessage = "";
    private String address = "";
    private String model = "";
    /**
     * Disconnects without a reply since the last send; sendFloorCommand resets it.
     */
    private int retryCount = 0;
    /**
     * Set after the first reply. From then on, models other than "01"/"03" and models "01"/"03"
     * with a version above 300 pass commands to setPackets instead of a new sendData to the
     * address.
     */
    private boolean useDirectSend = false;

    /**
     * Paints one grid button from floorState, with a green multiply filter for on and no filter
     * for off. The label is the absolute floor number, so on the second page the first button
     * reads 19.
     */
    private void refreshFloorButton(int index, int buttonId) {
        lastButton = findViewById(buttonId);
        if (floorState[index] == 0x01) {
            lastButton.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        } else {
            lastButton.getBackground().setColorFilter(null);
        }
        lastButton.setText(String.valueOf(index));
    }

    /**
     * Flips one floor. The button number 1..18 becomes an absolute floor by adding 18 for area 1
     * or 36 for area 2. Example: button 5 with areaIndex 1 is floor 23, so it XORs bit 6 of
     * floorMask[2], flips floorState[23] and stores 23 in floorCode, and toggleOn records which
     * way the floor went.
     */
    private void toggleFloor(int floor, int buttonId, int area) {
        if (area == 1) {
            floor += 18;
        } else if (area == 2) {
            floor += 36;
        }
        floorMask[(floor - 1) / 8] ^= 1 << ((floor - 1) % 8);
        if (floorState[floor] == 0) {
            floorState[floor] = 0x01;
            toggleOn = true;
        } else if (floorState[floor] == 1) {
            floorState[floor] = 0x00;
            toggleOn = false;
        }
        floorCode = floor;
        refreshFloorButton(floor, buttonId);
    }

    /**
     * Sends the current selection with the given command. It opens the progress dialog and resets
     * the reply flag, retry count and failure text, then picks a transport. Models "01"/"03" with
     * a version above 300, and all other models, use sendData to the stored address until a reply
     * sets useDirectSend, then setPackets. Models "01"/"03" with version 300 or below always use
     * sendData.
     */
    private void sendFloorCommand(String command) {
        // A fresh codec for each send; buildCommand combines the command, the password and the
        // 10-byte packet from buildFloorPacket.
        codec = new LockBleProtocol();
        showProgressDialog("寫入資料", "藍芽準備連線");
        dataReceived = false;
        retryCount = 0;
        // The receiver shows this text if three disconnects pass without a reply.
        failMessage = getString(R.string.Connectting_Fail);
        Log.i("版本", version);
        if (model.equals("01") || model.equals("03")) {
            // version must be decimal text for these models, because Integer.parseInt throws
            // NumberFormatException on null, empty or non-numeric text, such as an intent with no
            // version extra.
            if (Integer.parseInt(version) > 300) {
                if (!useDirectSend) {
                    bluetoothService.sendData(address, codec.buildCommand(command, password, buildFloorPacket()), 1);
                } else {
                    bluetoothService.setPackets(codec.buildCommand(command, password, buildFloorPacket()));
                }
            } else {
                bluetoothService.sendData(address, codec.buildCommand(command, password, buildFloorPacket()), 1);
            }
        } else {
            if (!useDirectSend) {
                bluetoothService.sendData(address, codec.buildCommand(command, password, buildFloorPacket()), 1);
            } else {
                bluetoothService.setPackets(codec.buildCommand(command, password, buildFloorPacket()));
            }
        }
    }

    /**
     * Shows a modal dialog with a coloured custom title, a spinner and a status line, and keeps it
     * in dialog. handleResponse, the receiver, onPause and onDestroy can then dismiss it.
     */
    private void showProgressDialog(String title, String message) {
        dialog = new AlertDialog.Builder(FloorActivity.this).create();
        dialogBuilder = new AlertDialog.Builder(FloorActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        TextView titleView = new TextView(FloorActivity.this);
        titleView.setText(getString(R.string.Executing));
        titleView.setBackgroundColor(0xff0099cc);
        titleView.setPadding(10, 20, 10, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        dialogBuilder.setCustomTitle(titleView);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusText = new TextView(this);
        statusText.setTextSize(20);
        statusText.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(this);
        statusText.setText(getString(R.string.Communicating));
        layout.addView(progressBar);
        layout.addView(statusText);
        dialogBuilder.setView(layout);
        dialog = dialogBuilder.show();
        // Neither back nor a touch outside closes it. It goes away only through the dismiss calls
        // in the reply, failure and lifecycle paths.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Handles one reply broadcast. The bytes become one hex string, which the codec decodes with
     * this activity as context. Depending on model, version and the decoded text, the whole
     * selection may then be cleared and the page repainted. In every case the dialog closes, a
     * toast appears and the send mode switches.
     */
    private void handleResponse(byte[] response) {
        String[] responses = new String[]{LockBleProtocol.bytesToHex(response)};
        String decoded = codec.decodeResponse(FloorActivity.this, responses);
        Log.i("接收完畢", decoded);
        boolean isOn = true;
        boolean refresh;

        // an "ff" reply (or an old firmware) leaves the floor buttons unchanged
        if (model.equals("01") || model.equals("03")) {
            // For old firmware of these models, the link is closed here after every reply and the
            // buttons keep their state; sendFloorCommand always uses sendData for it.
            if (Integer.parseInt(version) > 300) {
                refresh = !decoded.equals("ff");
            } else {
                bluetoothService.disconnect();
                refresh = false;
            }
        } else {
            refresh = !decoded.equals("ff");
        }

        // When the decoded text is not "ff" on a supported model, all 54 floor states and the mask
        // are cleared, toggleOn becomes false and floorCode becomes 255.
        if (refresh) {
            flagSet = true;
            if (isOn) {
                toggleOn = false;
                for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                    floorState[nextFloor] = 0x00;
                }
                for (nextFloor = 0; nextFloor < 7; nextFloor++) {
                    floorMask[nextFloor] = 0x00;
                }
            } else {
                toggleOn = true;
                for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                    floorState[nextFloor] = 0x01;
                }
                for (nextFloor = 0; nextFloor < 7; nextFloor++) {
                    floorMask[nextFloor] = (byte) 0xFF;
                }
            }

            // areaIndex picks the first floor of the visible page, so the 18 buttons are repainted
            // with that page's floors.
            switch (areaIndex) {
                case 0:
                    nextFloor = 1;
                    break;
                case 1:
                    nextFloor = 19;
                    break;
                case 2:
                    nextFloor = 37;
                    break;
            }

            floorCode = 255;
            // The post-increment walks nextFloor through the 18 floors of the page, one floor per
            // button.
            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
        }

        // Any reply, even "ff", switches later sends on supported models to setPackets.
        useDirectSend = true;
        dialog.dismiss();
        // A two-byte reply is a status whose message is shown (a wrong password too); a three-byte
        // reply carries a state, and its success is shown.
        Toast.makeText(FloorActivity.this.getBaseContext(), response.length == 2 ? decoded : getString(R.string.success), Toast.LENGTH_SHORT).show();
        // In the standalone mode a reply ends the activity; in the multi-function mode the
        // activity stays open for further changes.
        if (!multiFunction) {
            finish();
        }
    }

    /**
     * Builds the 10-byte packet. Byte 0 is 0x11. Bytes 1..7 hold floors 1..54, eight per byte:
     * floor 1 is in bit 0 of byte 1, and floors 49..54 are in bits 0..5 of byte 7. Byte 8 is
     * floorCode or 0. Byte 9 is 0x00 when the last change turned floors on and 0x01 when it turned
     * them off. Example: selecting floor 3 while only floor 1 is on gives 11 05 00 00 00 00 00 00
     * 00 00.
     */
    private byte[] buildFloorPacket() {
        // Rebuilt on every send and retry from floorState, toggleOn and floorCode; the packet
        // bytes are taken from floorState, not from floorMask.
        byte[] packet = new byte[10];
        packet[0] = 0x11;

        for (int floorGroup = 0; floorGroup < 7; floorGroup++) {
            byte bits = 0x00;
            for (int bit = 1; bit < 9; bit++) {
                int floor = floorGroup * 8 + bit;
                // Group 6 reaches floor 55 at bit 7. The loop stops there after writing the bits
                // of floors 49..54 back into floorMask[6], the one mask byte this method updates.
                if (floor >= 55) {
                    floorMask[floorGroup] = bits;
                    break;
                }
                if (floorState[floor] == 0x01) {
                    bits = (byte) (bits | 1 << (bit - 1));
                }
            }
            packet[floorGroup + 1] = bits;
        }

        // When floors were turned on, byte 8 stays 0 whatever floorCode holds. Example: with
        // floors 19..36 all on, the page button clears them and the packet ends BB 01. With one of
        // them off, it sets all 18 and the packet ends 00 00.
        if (toggleOn) {
            packet[9] = (byte) 0x00;
        } else {
            packet[8] = (byte) floorCode;
            packet[9] = (byte) 0x01;
        }

        // Logs each packet byte as two hex digits, tagged with its index.
        for (int i = 0; i < 10; i++) {
            Log.i("樓層機料" + i, LockBleProtocol.byteToHex(packet[i]));
        }

        return packet;
    }

    /**
     * Bound only in the multi-function mode. Once connected, it keeps the service, ends the
     * activity if Bluetooth cannot be initialised, and starts a scan.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("與服務連線成功", "1");
            bluetoothService = ((BluetoothService.LocalBinder) service).getService();
            if (!bluetoothService.initBluetooth()) finish();
            bluetoothService.startScan();
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so that the back button and onDestroy skip their disconnect call.
            bluetoothService = null;
        }
    };

    /**
     * Floor buttons call toggleFloor with the current page, and the area tabs switch the page and
     * repaint. Confirm saves and closes, back clears and closes, and the all-floors and page
     * buttons change many floors at once. In the multi-function mode, every click except confirm,
     * back and the three area tabs is then sent to the device.
     */
    @Override
    public void onClick(View view) {
        // Button k passes k, and toggleFloor adds the offset of the current page.
        if (view.getId() == R.id.bt_floor1) {
            toggleFloor(1, R.id.bt_floor1, areaIndex);
        } else if (view.getId() == R.id.bt_floor2) {
            toggleFloor(2, R.id.bt_floor2, areaIndex);
        } else if (view.getId() == R.id.bt_floor3) {
            toggleFloor(3, R.id.bt_floor3, areaIndex);
        } else if (view.getId() == R.id.bt_floor4) {
            toggleFloor(4, R.id.bt_floor4, areaIndex);
        } else if (view.getId() == R.id.bt_floor5) {
            toggleFloor(5, R.id.bt_floor5, areaIndex);
        } else if (view.getId() == R.id.bt_floor6) {
            toggleFloor(6, R.id.bt_floor6, areaIndex);
        } else if (view.getId() == R.id.bt_floor7) {
            toggleFloor(7, R.id.bt_floor7, areaIndex);
        } else if (view.getId() == R.id.bt_floor8) {
            toggleFloor(8, R.id.bt_floor8, areaIndex);
        } else if (view.getId() == R.id.bt_floor9) {
            toggleFloor(9, R.id.bt_floor9, areaIndex);
        } else if (view.getId() == R.id.bt_floor10) {
            toggleFloor(10, R.id.bt_floor10, areaIndex);
        } else if (view.getId() == R.id.bt_floor11) {
            toggleFloor(11, R.id.bt_floor11, areaIndex);
        } else if (view.getId() == R.id.bt_floor12) {
            toggleFloor(12, R.id.bt_floor12, areaIndex);
        } else if (view.getId() == R.id.bt_floor13) {
            toggleFloor(13, R.id.bt_floor13, areaIndex);
        } else if (view.getId() == R.id.bt_floor14) {
            toggleFloor(14, R.id.bt_floor14, areaIndex);
        } else if (view.getId() == R.id.bt_floor15) {
            toggleFloor(15, R.id.bt_floor15, areaIndex);
        } else if (view.getId() == R.id.bt_floor16) {
            toggleFloor(16, R.id.bt_floor16, areaIndex);
        } else if (view.getId() == R.id.bt_floor17) {
            toggleFloor(17, R.id.bt_floor17, areaIndex);
        } else if (view.getId() == R.id.bt_floor18) {
            toggleFloor(18, R.id.bt_floor18, areaIndex);
        } else if (view.getId() == R.id.bt_area1) {
            // Switching page changes only the view: floorState is untouched, the chosen tab gets
            // new_button3 and the other two get new_button4.
            areaIndex = 0;
            nextFloor = 1;
            area1Button.setBackgroundResource(R.drawable.new_button3);
            area2Button.setBackgroundResource(R.drawable.new_button4);
            area3Button.setBackgroundResource(R.drawable.new_button4);
            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
        } else if (view.getId() == R.id.bt_area2) {
            areaIndex = 1;
            nextFloor = 19;
            area2Button.setBackgroundResource(R.drawable.new_button3);
            area1Button.setBackgroundResource(R.drawable.new_button4);
            area3Button.setBackgroundResource(R.drawable.new_button4);
            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
        } else if (view.getId() == R.id.bt_area3) {
            areaIndex = 2;
            area3Button.setBackgroundResource(R.drawable.new_button3);
            area1Button.setBackgroundResource(R.drawable.new_button4);
            area2Button.setBackgroundResource(R.drawable.new_button4);
            nextFloor = 37;
            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
        } else if (view.getId() == R.id.bt_save_floor) {
            // Packs each page into an int, from floor 18 down to floor 1, shifting after each OR,
            // so floor k of the page ends at bit k. Example: only floor 19 on gives area2Bits 2,
            // and only floor 36 on gives 1 << 18 = 262144.
            area1Bits = 0;
            for (nextFloor = 18; nextFloor > 0; ) {
                area1Bits |= floorState[nextFloor--];
                area1Bits <<= 1;
            }
            area2Bits = 0;
            for (nextFloor = 18; nextFloor > 0; ) {
                area2Bits |= floorState[nextFloor-- + 18];
                area2Bits <<= 1;
            }
            area3Bits = 0;
            for (nextFloor = 18; nextFloor > 0; ) {
                area3Bits |= floorState[nextFloor-- + 36];
                area3Bits <<= 1;
            }
            // Rewrites the stored "FLOOR" rows. All rows are deleted, then 54 rows are inserted in
            // floor order, each "00" or "01" built from "0" plus the state; loadFloor reads them
            // back as hex.
            codec.deleteCustomers(FloorActivity.this, "FLOOR", "ALL", new String[0]);
            for (int floor = 1; floor < 55; floor++) {
                codec.insertCustomer(FloorActivity.this, "FLOOR", "0" + floorState[floor]);
            }
            // Closes without sending anything, even in the multi-function mode.
            finish();
        } else if (view.getId() == R.id.bt_back_floor) {
            // Leaves without saving. The in-memory states are cleared and page 1 is repainted, but
            // the stored rows are untouched, so the next standalone open loads the last confirmed
            // selection.
            if (bluetoothService != null) bluetoothService.disconnect();
            for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                floorState[nextFloor] = 0x00;
            }
            nextFloor = 1;
            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
            finish();
        } else if (view.getId() == R.id.bt_all_floor) {
            // If all 54 floors are already on, this turns them all off. Otherwise it turns them
            // all on. floorCode 255 is sent as byte 0xFF on a turn-off.
            flagSet = true;
            for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                if (floorState[nextFloor] != 1) flagSet = false;
            }

            if (flagSet) {
                toggleOn = false;
                for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                    floorState[nextFloor] = 0x00;
                }
                for (nextFloor = 0; nextFloor < 7; nextFloor++) {
                    floorMask[nextFloor] = 0x00;
                }
            } else {
                toggleOn = true;
                for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                    floorState[nextFloor] = 0x01;
                }
                for (nextFloor = 0; nextFloor < 7; nextFloor++) {
                    floorMask[nextFloor] = (byte) 0xFF;
                }
            }

            // Repaints the visible page from the new states, starting at its first floor.
            switch (areaIndex) {
                case 0:
                    nextFloor = 1;
                    break;
                case 1:
                    nextFloor = 19;
                    break;
                case 2:
                    nextFloor = 37;
                    break;
            }

            floorCode = 255;
            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
        } else if (view.getId() == R.id.bt_floor19) {
            // This button selects or clears only the 18 floors of the current area, and records
            // the area code 0xAA, 0xBB or 0xCC as floorCode. Unlike the all-floors button, it
            // leaves floorMask unchanged.
            switch (areaIndex) {
                case 0:
                    nextFloor = 1;
                    floorCode = 0xAA;
                    break;
                case 1:
                    nextFloor = 19;
                    floorCode = 0xBB;
                    break;
                case 2:
                    nextFloor = 37;
                    floorCode = 0xCC;
                    break;
            }

            // The direction comes from the 18 floors of this page only: if all are on they are
            // cleared, otherwise all are set. The other two pages keep their states.
            flagSet = true;
            for (rangeIndex = nextFloor; rangeIndex < nextFloor + 18; rangeIndex++) {
                if (floorState[rangeIndex] != 1) flagSet = false;
            }

            if (flagSet) {
                flagSet = false;
                toggleOn = false;
                for (rangeIndex = nextFloor; rangeIndex < nextFloor + 18; rangeIndex++) {
                    if (floorState[rangeIndex] != 0) {
                        floorState[rangeIndex] = 0x00;
                        flagSet = false;
                    }
                }
            } else {
                toggleOn = true;
                for (rangeIndex = nextFloor; rangeIndex < nextFloor + 18; rangeIndex++) {
                    if (floorState[rangeIndex] != 1) {
                        floorState[rangeIndex] = 0x01;
                        flagSet = true;
                    }
                }
            }

            refreshFloorButton(nextFloor++, R.id.bt_floor1);
            refreshFloorButton(nextFloor++, R.id.bt_floor2);
            refreshFloorButton(nextFloor++, R.id.bt_floor3);
            refreshFloorButton(nextFloor++, R.id.bt_floor4);
            refreshFloorButton(nextFloor++, R.id.bt_floor5);
            refreshFloorButton(nextFloor++, R.id.bt_floor6);
            refreshFloorButton(nextFloor++, R.id.bt_floor7);
            refreshFloorButton(nextFloor++, R.id.bt_floor8);
            refreshFloorButton(nextFloor++, R.id.bt_floor9);
            refreshFloorButton(nextFloor++, R.id.bt_floor10);
            refreshFloorButton(nextFloor++, R.id.bt_floor11);
            refreshFloorButton(nextFloor++, R.id.bt_floor12);
            refreshFloorButton(nextFloor++, R.id.bt_floor13);
            refreshFloorButton(nextFloor++, R.id.bt_floor14);
            refreshFloorButton(nextFloor++, R.id.bt_floor15);
            refreshFloorButton(nextFloor++, R.id.bt_floor16);
            refreshFloorButton(nextFloor++, R.id.bt_floor17);
            refreshFloorButton(nextFloor++, R.id.bt_floor18);
        }

        // The change has already been applied in memory, so the packet carries the new states
        // together with the toggleOn and floorCode just set.
        if (multiFunction && view.getId() != R.id.bt_save_floor && view.getId() != R.id.bt_back_floor
                && view.getId() != R.id.bt_area1 && view.getId() != R.id.bt_area2 && view.getId() != R.id.bt_area3) {
            sendFloorCommand("啟動接點");
        }
    }

    /**
     * Builds the screen once: it fixes portrait, resets the resource configuration, sets texts and
     * wires all 25 buttons to onClick. It starts on page 1 with a codec ready for the confirm
     * button; floor states are loaded later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_floor);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Resources res = super.getResources();
        // A new default Configuration replaces the current one before any texts are set from
        // resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        ((TextView) findViewById(R.id.title_select_floor)).setText(R.string.Select_floor);
        findViewById(R.id.floor_background).setBackgroundResource(R.drawable.home8);

        area1Button = findViewById(R.id.bt_area1);
        area2Button = findViewById(R.id.bt_area2);
        area3Button = findViewById(R.id.bt_area3);
        area1Button.setText(R.string._1_18);
        area2Button.setText(R.string._19_36);
        area3Button.setText(R.string._36_54);

        floorButton1 = findViewById(R.id.bt_floor1);
        floorButton2 = findViewById(R.id.bt_floor2);
        floorButton3 = findViewById(R.id.bt_floor3);
        floorButton4 = findViewById(R.id.bt_floor4);
        floorButton5 = findViewById(R.id.bt_floor5);
        floorButton6 = findViewById(R.id.bt_floor6);
        floorButton7 = findViewById(R.id.bt_floor7);
        floorButton8 = findViewById(R.id.bt_floor8);
        floorButton9 = findViewById(R.id.bt_floor9);
        floorButton10 = findViewById(R.id.bt_floor10);
        floorButton11 = findViewById(R.id.bt_floor11);
        floorButton12 = findViewById(R.id.bt_floor12);
        floorButton13 = findViewById(R.id.bt_floor13);
        floorButton14 = findViewById(R.id.bt_floor14);
        floorButton15 = findViewById(R.id.bt_floor15);
        floorButton16 = findViewById(R.id.bt_floor16);
        floorButton17 = findViewById(R.id.bt_floor17);
        floorButton18 = findViewById(R.id.bt_floor18);
        backFloorButton = findViewById(R.id.bt_back_floor);
        saveFloorButton = findViewById(R.id.bt_save_floor);
        allFloorButton = findViewById(R.id.bt_all_floor);
        wholePageButton = findViewById(R.id.bt_floor19);

        backFloorButton.setText(R.string.Back);
        saveFloorButton.setText(R.string.confirm);
        allFloorButton.setText(R.string.Select_floor_all);

        floorButton1.setOnClickListener(this);
        floorButton2.setOnClickListener(this);
        floorButton3.setOnClickListener(this);
        floorButton4.setOnClickListener(this);
        floorButton5.setOnClickListener(this);
        floorButton6.setOnClickListener(this);
        floorButton7.setOnClickListener(this);
        floorButton8.setOnClickListener(this);
        floorButton9.setOnClickListener(this);
        floorButton10.setOnClickListener(this);
        floorButton11.setOnClickListener(this);
        floorButton12.setOnClickListener(this);
        floorButton13.setOnClickListener(this);
        floorButton14.setOnClickListener(this);
        floorButton15.setOnClickListener(this);
        floorButton16.setOnClickListener(this);
        floorButton17.setOnClickListener(this);
        floorButton18.setOnClickListener(this);
        area1Button.setOnClickListener(this);
        area2Button.setOnClickListener(this);
        area3Button.setOnClickListener(this);
        backFloorButton.setOnClickListener(this);
        saveFloorButton.setOnClickListener(this);
        allFloorButton.setOnClickListener(this);
        wholePageButton.setOnClickListener(this);

        // Created here so that the confirm button and loadFloor have a codec before any send
        // replaces it.
        codec = new LockBleProtocol();
        areaIndex = 0;

        // From API 26 the ContextUtils font handling is applied now, and again in
        // onConfigurationChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applyDisplayCompat();
        }

        area1Button.setBackgroundResource(R.drawable.new_button3);
        area2Button.setBackgroundResource(R.drawable.new_button4);
        area3Button.setBackgroundResource(R.drawable.new_button4);
    }

    /**
     * Disconnects if a service is held. Only the multi-function mode bound the service in
     * onResume, so only that mode unbinds.
     */
    @Override
    protected void onDestroy() {
        if (bluetoothService != null) bluetoothService.disconnect();
        if (multiFunction) {
            if (dialog != null) dialog.dismiss();
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Dismissing here keeps the dialog from outliving the window. Unregistering pairs with the
     * registration in every onResume, so replies and disconnects that arrive while paused are not
     * handled.
     */
    @Override
    protected void onPause() {
        Log.i("floor", "onPause");
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        unregisterReceiver(bleReceiver);
    }

    /**
     * Runs on every resume. It registers the receiver, reads the mode and its extras, binds the
     * service in the multi-function mode, clears floorMask and reloads the floors.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        final String mode = intent.getStringExtra("上層");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // send it these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, intentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, intentFilter());
        }
        if (mode != null) {
            Log.i("a", mode);
            // password, address and model come from the intent, and every send and retry uses
            // them.
            if (mode.equals("多功能接點")) {
                multiFunction = true;
                password = intent.getStringExtra("密碼");
                address = intent.getStringExtra("位址");
                model = intent.getStringExtra("機型");
                Intent gattServiceIntent = new Intent(FloorActivity.this, BluetoothService.class);
                Log.i("bindService", "bindService");
                bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else if (mode.equals("face")) {
                multiFunction = false;
                dataReceived = true;
            }
        }

        // floorMask is reset on each resume, while floorState is reloaded below only in the
        // standalone mode.
        for (int f = 0; f < 7; f++) floorMask[f] = 0x00;
        //loadFloor初始化樓層
        loadFloor();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Reads version first, then, in the standalone mode, loads floors 1..54 in order, each from
     * the first hex byte of one stored row; with no rows, all floors start off. It then repaints
     * page 1. In the multi-function mode it returns early, so the in-memory states survive a pause
     * and resume.
     */
    private void loadFloor() {
        version = getIntent().getStringExtra("版本");
        if (multiFunction) return;
        String[] floorRows = codec.getCards(FloorActivity.this, "FLOOR");
        // A non-empty result must hold at least 54 rows; with fewer, the loop throws
        // ArrayIndexOutOfBoundsException.
        if (floorRows.length != 0) {
            for (nextFloor = 0; nextFloor < 54; nextFloor++) {
                byte[] rowBytes = LockBleProtocol.hexToBytes(floorRows[nextFloor]);
                floorState[nextFloor + 1] = rowBytes[0];
            }
        } else {
            for (nextFloor = 1; nextFloor < 55; nextFloor++) {
                floorState[nextFloor] = 0x00;
            }

        }

        // Paints page 1, floors 1..18.
        nextFloor = 1;
        refreshFloorButton(nextFloor++, R.id.bt_floor1);
        refreshFloorButton(nextFloor++, R.id.bt_floor2);
        refreshFloorButton(nextFloor++, R.id.bt_floor3);
        refreshFloorButton(nextFloor++, R.id.bt_floor4);
        refreshFloorButton(nextFloor++, R.id.bt_floor5);
        refreshFloorButton(nextFloor++, R.id.bt_floor6);
        refreshFloorButton(nextFloor++, R.id.bt_floor7);
        refreshFloorButton(nextFloor++, R.id.bt_floor8);
        refreshFloorButton(nextFloor++, R.id.bt_floor9);
        refreshFloorButton(nextFloor++, R.id.bt_floor10);
        refreshFloorButton(nextFloor++, R.id.bt_floor11);
        refreshFloorButton(nextFloor++, R.id.bt_floor12);
        refreshFloorButton(nextFloor++, R.id.bt_floor13);
        refreshFloorButton(nextFloor++, R.id.bt_floor14);
        refreshFloorButton(nextFloor++, R.id.bt_floor15);
        refreshFloorButton(nextFloor++, R.id.bt_floor16);
        refreshFloorButton(nextFloor++, R.id.bt_floor17);
        refreshFloorButton(nextFloor++, R.id.bt_floor18);
        Log.i("prepare floor", "ok");
    }

    /**
     * Handles broadcasts by action name. A data action marks the reply as received and passes its
     * bytes to handleResponse, and a disconnect before any reply counts as a failed attempt. The
     * connected and discovered actions only log, and the other filtered actions match no case.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_DATA_AVAILABLE":
                    dataReceived = true;
                    handleResponse(intent.getByteArrayExtra("recv byte"));
                    break;
                case "ACTION_GATT_CONNECTED":
                    Log.i("服務連線成功", "1");
                    break;
                case "ACTION_GATT_DISCONNECTED":
                    Log.i("裝置斷線", "任務完成" + String.valueOf(dataReceived));
                    // The first and second failed disconnects resend through sendData with a
                    // packet rebuilt from the current state; the third closes the dialog and shows
                    // failMessage. Since sendFloorCommand resets retryCount to 0, one send makes
                    // at most three attempts in all.
                    if (!dataReceived) {
                        retryCount++;
                        if (retryCount < 3) {
                            bluetoothService.sendData(address, codec.buildCommand("啟動接點", password, buildFloorPacket()), 1);
                        } else {
                            dismissDialog();
                            Toast.makeText(FloorActivity.this.getBaseContext(), failMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case "ACTION_GATT_SERVICES_DISCOVERED":
                    Log.i("服務找到", "4");
                    break;
            }
        }
    };

    /**
     * The action strings the receiver listens for; they must equal the literals in its switch for
     * those broadcasts to be handled.
     */
    private static IntentFilter intentFilter() {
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
     * From API 26 the base context is wrapped by ContextUtils.wrapContext before the activity uses
     * it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newBase = ContextUtils.wrapContext(newBase);
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Applies ContextUtils.applyReducedFontScale again after each configuration change this
     * activity handles.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyDisplayCompat();
    }

    private void applyDisplayCompat() {
        ContextUtils.applyReducedFontScale(this);
    }
}
