/*
 * Runs a bound Android service that scans for BLE devices advertising the fff0 service, connects
 * to one, writes a batch of byte packets to characteristic fff2 and listens for notifications on
 * fff1. Callers get the instance through LocalBinder and need initBluetooth to succeed first,
 * since startScan uses bluetoothAdapter without a null check. connect or sendData opens the GATT
 * client, service discovery runs on a fresh thread, and onServicesDiscovered enables notifications
 * and writes the packet at packetIndex. Each frame completed by codec.feedFrame is broadcast as
 * ACTION_DATA_AVAILABLE. In auto-send mode each reply also sends the next packet until packetCount
 * replies have arrived. The GATT callbacks, the caller and short-lived writer threads all read and
 * write the packet fields, codec and the flags.
 */
package com.example.soca_ble.BLE;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.example.soca_ble.LockBleProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothService extends Service {

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the peripheral to send notifications.
     */
    public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private List<ScanFilter> scanFilters;
    private ScanFilter serviceFilter;
    private BluetoothGatt gatt;

    /**
     * Makes startWriting send the first packet of a batch only once; setPackets and sendData clear
     * it.
     */
    private boolean writeStarted;
    /**
     * Guards startScan against a second start; it is also true while a connection is up.
     */
    private boolean scanning;
    private String deviceAddress;
    /**
     * Replies still awaited in auto-send mode, taken from sendData's replyCount and counted down
     * in notifyAndSendNext.
     */
    private int packetCount = 0;
    /**
     * Index into packets of the packet currently being written.
     */
    private int packetIndex = 0;
    private byte[][] packets;
    /**
     * Assembles incoming frames and prepares outgoing packets; sendData replaces it with a fresh
     * instance for each batch.
     */
    private LockBleProtocol codec = new LockBleProtocol();
    private byte[] receivedData;
    /**
     * connect sets CONNECTING and the GATT callback sets CONNECTED or DISCONNECTED; sendData reads
     * it to decide whether to connect.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Limits notification setup and the first write to one run per sendData, even if
     * onServicesDiscovered fires again.
     */
    private boolean discovered ;
    private boolean autoSend = false;

    // GATT type callback
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // 每次收到資料時，進來這裡
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // A payload is read only when feedFrame returns true; any other chunk produces no
            // broadcast.
            if (characteristic.getValue() != null) {
                if (codec.feedFrame(characteristic.getValue())) {
                    receivedData = codec.getPayload();

                    // In auto-send mode notifyAndSendNext broadcasts the same intent and then
                    // queues the next packet.
                    if(autoSend)
                        notifyAndSendNext();
                    else
                    {
                        // Receivers read the payload bytes from the "recv byte" extra.
                        Intent intent = new Intent("ACTION_DATA_AVAILABLE");
                        intent.putExtra("recv byte", receivedData);
                        sendBroadcast(intent);
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {
            // 連接狀態顯示
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = BluetoothProfile.STATE_CONNECTED;
                // Marking scanning here makes startScan return early while a connection is up;
                // the disconnect clears it.
                scanning = true;
                // 連接到 ble server 後，試著 discover service
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // quitSafely lets loop() run what the work posted here, then end the thread.
                        Looper.prepare();
                        gatt.discoverServices();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                };
                thread.start();
                // Sent right after the discovery thread starts, so receivers may see it before
                // ACTION_GATT_SERVICES_DISCOVERED.
                broadcast("ACTION_GATT_CONNECTED");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing scanning here lets startScan run again once the link is down.
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                scanning = false;
                broadcast("ACTION_GATT_DISCONNECTED");
                BluetoothService.this.gatt.close();
            }
        }

        // 在呼叫 discoverService 後會執行這裡
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Every discovered service is checked, but only fff0 triggers the broadcast and the
            // notification and write setup.
            for (BluetoothGattService gattService : gatt.getServices()) {
                // 我們對 fff0 的 service 有興趣…
                if (gattService.getUuid().toString().equalsIgnoreCase("0000fff0-0000-1000-8000-00805f9b34fb")) {
                    // 成功取得，就發送廣播
                    broadcast("ACTION_GATT_SERVICES_DISCOVERED");

                    // 這個 uuid 指的是 ble 那邊的 characteristic
                    String notifyUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
                    // fff1 is the characteristic whose notifications arrive in
                    // onCharacteristicChanged.
                    BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(notifyUuid));

                    if(!discovered)
                    {
                        discovered = true;
                        // Notifications are enabled before the first packet goes out, so the reply
                        // to that packet can be delivered.
                        setNotification(gattCharacteristic, true);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                startWriting();
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        };
                        thread.start();
                    }
                }
            }
        }
    };

    /**
     * Every filtered match is rebroadcast as SCAN_DEVICE with the ScanResult under the "scan
     * result" extra. A failure becomes SCAN_FAIL.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // With a report delay of 0, results arrive one by one through onScanResult, so batches
            // add nothing here.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            broadcast("SCAN_FAIL");
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Intent intent = new Intent("SCAN_DEVICE");
            intent.putExtra("scan result", result);
            sendBroadcast(intent);
        }
    };

    /**
     * Copies packets[packetIndex] into a new array, loads the key for deviceAddress, passes the
     * copy to codec.decryptPacket and writes it in 20-byte chunks. Example with 45 bytes: chunks
     * of 20, 20 and 5, with offset going 0, 20, 40 and size going 45, 25, 5, and the loop breaks
     * after the 5-byte write. When writeCharacteristic returns false, the same chunk is retried on
     * the next pass, so the method returns only after the last chunk is accepted. A packetSize of
     * 0 writes nothing.
     */
    private void writePacket(BluetoothGattCharacteristic gattCharacteristic, int packetSize, int packetIndex) {
        codec.loadKey(deviceAddress);
        int size = packetSize;
        int offset = 0;
        byte[] packet = new byte[packetSize];
        for (int v = 0; v < packetSize; v++) {
            packet[v] = packets[packetIndex][v];
        }

        codec.decryptPacket(packetSize, packet);

        // 每次最多寫入 20 bytes，寫入成功才往下一段
        while (size > 0) {
            // 20 bytes is the largest write payload at the default ATT MTU of 23 (3 bytes go to
            // the header).
            if (size >= 20) {
                gattCharacteristic.setValue(codec.copyOfRange(packet, offset, offset + 20));
                if (gatt.writeCharacteristic(gattCharacteristic)) {
                    offset += 20;
                    size -= 20;
                }
            } else {
                gattCharacteristic.setValue(codec.copyOfRange(packet, offset, offset + size));
                if (gatt.writeCharacteristic(gattCharacteristic)) {
                    break;
                }
            }
        }
    }

    /**
     * 發送廣播，不用多說
     */
    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Broadcasts the latest reply and, if more replies are awaited, writes the next packet on a
     * new thread.
     */
    private void notifyAndSendNext() {
        Intent intent = new Intent("ACTION_DATA_AVAILABLE");
        intent.putExtra("recv byte", receivedData);
        sendBroadcast(intent);
        // packetCount counts the replies still awaited. With replyCount 3, the first reply leaves 2
        // and sends index 1; the third leaves 0 and sending stops.
        packetCount--;
        if (packetCount > 0) {
            packetIndex++;
            BluetoothGattService gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            final BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    // packetIndex is read when the thread runs, not when it is created.
                    writePacket(characteristic, packets[packetIndex].length, packetIndex);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            thread.start();
        }
    }

    /**
     * Resets the codec's parse state and returns silently if the client, the fff0 service or the
     * fff2 characteristic is missing. Otherwise it writes only the packet at packetIndex; later
     * packets come from notifyAndSendNext.
     */
    private void startWriting() {
        codec.resetParseState();
// 取得 characteristic，我們要確保他存在
        if (gatt == null) {
            return;
        }
        BluetoothGattService gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        if (gattService == null) {
            return;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
        if (gattCharacteristic == null) {
            return;
        }

        // 設定 write type
        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (!writeStarted) {
            writeStarted = true;
            // With a null or empty batch nothing is written, but writeStarted stays true until the
            // next setPackets or sendData.
            if (packets != null && packets.length != 0) {
                writePacket(gattCharacteristic, packets[packetIndex].length, packetIndex);
            }
        }
    }

    /**
     * Releases the client and nulls the field, so disconnect and setNotification become no-ops
     * until the next connect.
     */
    public void closeGatt() {
        if(gatt==null)
            return;
        gatt.close();
        gatt = null;
    }

    /**
     * Turns on local notification delivery and, when the characteristic has a configuration
     * descriptor, writes the enable value to it. Without the descriptor only the local side is
     * set.
     */
    public void setNotification(BluetoothGattCharacteristic gattCharacteristic, boolean enable) {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        gatt.setCharacteristicNotification(gattCharacteristic, enable);

        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));

        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Starts a new batch at index 0 and tries to write its first packet at once on the caller's
     * thread. Unlike sendData, it keeps the codec, packetCount and discovered.
     */
    public void setPackets(byte[][] packets) {
        packetIndex = 0;
        writeStarted = false;
        this.packets = packets;

        startWriting();
    }

    /**
     * Returns false only for a missing adapter, a null address or no device. True means the
     * connection attempt has started, and the result arrives in onConnectionStateChange.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // The previous client, if any, is released first. autoConnect false means a direct
        // connection attempt. TRANSPORT_LE forces LE on dual-mode devices.
        closeGatt();
        gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        deviceAddress = address;
        connectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /**
     * Resets the batch state and a new codec, then connects unless the state is CONNECTING, which
     * includes reconnecting when already CONNECTED. In that case writing starts after service
     * discovery. While CONNECTING, startWriting is tried at once on a new thread. Always returns
     * true.
     */
    public boolean sendData(String address, final byte[][] data, int replyCount)
    {
        codec = new LockBleProtocol();
        discovered = false;
        writeStarted = false;
        packets = data;
        // replyCount is the number of replies to wait for in auto-send mode, not a byte count.
        packetCount = replyCount;
        packetIndex = 0;
        deviceAddress = address;
        if(connectionState != BluetoothProfile.STATE_CONNECTING)
            connect(address);
        else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    startWriting();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            thread.start();
        }
        return true;
    }

    /**
     * Only requests the disconnect; the callback then broadcasts ACTION_GATT_DISCONNECTED and
     * closes the client.
     */
    public void disconnect()
    {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        gatt.disconnect();
    }

    /**
     * Caches the manager and fetches the adapter. This must return true before startScan or
     * connect can work.
     */
    public boolean initBluetooth() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    // scan ble device
    public void startScan() {

        if (scanning)
            return;

        scanning = true;

        scanner = bluetoothAdapter.getBluetoothLeScanner();

        if (scanner == null)
            return;

        ScanSettings.Builder builder = new ScanSettings.Builder();

        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        // A delay of 0 delivers each result right away instead of in batches.
        builder.setReportDelay(0);


        scanFilters = new ArrayList<>();
        // Only devices advertising the fff0 service are reported.
        serviceFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).build();
        scanFilters.add(serviceFilter);

        scanner.startScan(scanFilters, builder.build(), scanCallback);
    }

    /**
     * Clears the flag first. It stops the scan when Bluetooth is on and requests Bluetooth to be
     * turned on when it is off. It does nothing in the turning-on and turning-off states.
     */
    public void stopScan() {

        scanning = false;
        if (bluetoothAdapter == null)
            return;
        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            if (scanner != null)
                scanner.stopScan(scanCallback);
        } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
            bluetoothAdapter.enable();

    }

    public void enableAutoSend() {
        autoSend = true;
    }

    /**
     * Lets in-process clients that bind get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops a running scan, releases the GATT client and clears the field.
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) stopScan();
        closeGatt();
        return super.onUnbind(intent);
    }

    private final IBinder binder = new LocalBinder();
}
