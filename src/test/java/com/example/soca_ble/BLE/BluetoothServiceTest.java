/*
 * Binds BluetoothService under Robolectric to the simulated lock from Host.attachLock and records
 * every broadcast of the five service actions. It checks scanning and scan stop, and sending a
 * command as masked chunks. It checks that notifications are enabled, that split replies are
 * joined and decoded, and that auto-send paces packets on replies. It also checks disconnect
 * broadcasts, that unbinding closes the GATT client, and that Ble_serial starts sticky and
 * destroys without errors. Most checks wait through lock.await, which polls a condition.
 */
package com.example.soca_ble.BLE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.example.soca_ble.Host;
import com.example.soca_ble.LockBleProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lock.LockStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    /**
     * Every matching broadcast is collected in arrival order; replies() and saw() both read this
     * list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private LockStandIn lock;
    private BluetoothService service;
    private Context context;
    /**
     * The connection takes the service from LocalBinder and calls initBluetooth at once, so every
     * test starts with Bluetooth set up.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BluetoothService.LocalBinder) binder).getService();
            service.initBluetooth();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void bind() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets a freshly attached lock, so users, chunks and connection counts start
        // empty.
        lock = Host.attachLock();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"SCAN_DEVICE", "ACTION_GATT_CONNECTED", "ACTION_GATT_DISCONNECTED",
                "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_DATA_AVAILABLE"}) {
            filter.addAction(action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        context.bindService(new Intent(context, BluetoothService.class), connection, Context.BIND_AUTO_CREATE);
        // Idling the main looper runs the bind and onServiceConnected; without it, service would
        // still be null when a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<byte[]> replies() {
        List<byte[]> out = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Each reply's bytes are carried in the "recv byte" extra of an ACTION_DATA_AVAILABLE
            // broadcast.
            if (intent.getAction().equals("ACTION_DATA_AVAILABLE")) out.add(intent.getByteArrayExtra("recv byte"));
        }
        return out;
    }

    private boolean saw(String action) {
        for (Intent intent : broadcasts) if (intent.getAction().equals(action)) return true;
        return false;
    }

    /** The app's own threads alive now (unnamed, "Thread-N"). */
    private static long appThreads() {
        // Counts live threads whose names start with "Thread-", the default name pattern for
        // unnamed threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Thread-")).count();
    }

    private static byte[] payloadOf(byte[] frame) {
        // Drops the first 4 and the last 2 bytes; for a 20-byte frame this keeps bytes 4 to 17,
        // which is 14 bytes.
        return Arrays.copyOfRange(frame, 4, frame.length - 2);
    }

    @Test
    public void scanReportsTheLockAndStops() {
        service.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saw("SCAN_DEVICE"));
        // The first recorded broadcast is expected to be the scan result, since nothing else has
        // been sent yet.
        ScanResult result = broadcasts.get(0).getParcelableExtra("scan result");
        assertEquals(Host.ADDRESS, result.getDevice().getAddress());

        service.stopScan();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // After stopScan the shadow scanner holds no callbacks.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void sendDataWritesTheMaskedFrameInChunksAndTheReplyComesBack() {
        byte[][] packets = new LockBleProtocol().buildCommand("感應管理", Host.PASSWORD, new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Keeps a copy of the bytes as built, to compare with what the lock receives.
        byte[] frame = packets[0].clone();
        service.sendData(Host.ADDRESS, packets, 1);
        assertTrue(lock.await(() -> replies().size() == 1));

        assertTrue(saw("ACTION_GATT_CONNECTED"));
        assertTrue(saw("ACTION_GATT_SERVICES_DISCOVERED"));
        BluetoothGattDescriptor config = lock.gatt().getService(LockStandIn.SERVICE)
                .getCharacteristic(LockStandIn.NOTIFY).getDescriptor(LockStandIn.CLIENT_CONFIG);
        // The service enabled notifications by writing ENABLE_NOTIFICATION_VALUE to the notify
        // characteristic's client config descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
        // The frame goes out masked, in chunks of at most 20 bytes.
        List<byte[]> chunks = lock.chunks();
        // This is a ceiling division: a 45-byte frame gives (45+19)/20 = 3 chunks.
        assertEquals((frame.length + 19) / 20, chunks.size());
        assertEquals(20, chunks.get(0).length);
        assertEquals(frame[0], chunks.get(0)[0]);
        // The first byte goes out unchanged while the second differs from the built frame, which
        // is what shows the masking.
        assertFalse(frame[1] == chunks.get(0)[1]);
        // After the lock unmasks and joins the chunks, the payload equals the one in the built
        // frame.
        assertArrayEquals(payloadOf(frame), lock.frames().get(0));
        // The mode ack of 感應管理.
        assertArrayEquals(new byte[]{0x06, 0x01, 0x00}, replies().get(0));
    }

    @Test
    public void splitRepliesAreJoinedAndDecoded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockBleProtocol codec = new LockBleProtocol();
        // The lock now splits each reply over several notifications, so the service must join them
        // before broadcasting one reply.
        lock.setSplitReplies(true);
        service.sendData(Host.ADDRESS, codec.buildCommand("寫入使用者", Host.PASSWORD, new byte[]{1, 0, 0, 0x12, 0x34}), 1);
        assertTrue(lock.await(() -> replies().size() == 1));
        // decodeResponse takes hex strings, so the reply bytes are converted first.
        assertEquals(activity.getString(R.string.success),
                codec.decodeResponse(activity, new String[]{LockBleProtocol.bytesToHex(replies().get(0))}));
        BluetoothGatt first = lock.gatt();

        // A different password must make the lock reject the write.
        service.sendData(Host.ADDRESS, codec.buildCommand("寫入使用者", "654321", new byte[]{1, 0, 0, 0x12, 0x35}), 1);
        assertTrue(lock.await(() -> replies().size() == 2));
        assertEquals(activity.getString(R.string.wrong_pass),
                codec.decodeResponse(activity, new String[]{LockBleProtocol.bytesToHex(replies().get(1))}));
        // Only the first write, made with the right password, stored a user.
        assertEquals(1, lock.users().size());
        assertTrue(shadowOf(first).isClosed());       // the second send's connect released the first client
    }

    @Test
    public void autoSendSendsEachPacketAfterTheReplyBefore() {
        // Thread count taken before the send, as a baseline.
        long threads = appThreads();
        LockBleProtocol codec = new LockBleProtocol();
        byte[][] packets = new byte[3][];
        for (int i = 0; i < 3; i++) {
            packets[i] = codec.buildCommand("寫入使用者", Host.PASSWORD, new byte[]{1, 0, 0, 0, (byte) (i + 1)})[0];
        }
        // Auto-send is enabled before sendData, so each packet waits for the reply to the one
        // before it.
        service.enableAutoSend();
        service.sendData(Host.ADDRESS, packets, 3);
        assertTrue(lock.await(() -> replies().size() == 3));
        // The users appear in packet order, so each write landed before the next was sent.
        assertEquals(Arrays.asList("00000001", "00000002", "00000003"), lock.users());
        // The count falls back to the baseline, so the threads the service started have finished.
        assertTrue(lock.await(() -> appThreads() <= threads));     // the service's threads end
    }

    @Test
    public void disconnectIsBroadcastAndUnbindClosesTheGatt() {
        service.connect(Host.ADDRESS);
        assertTrue(lock.await(() -> saw("ACTION_GATT_CONNECTED")));
        // The link is dropped from the lock's side, not by the service.
        lock.disconnect();
        assertTrue(lock.await(() -> saw("ACTION_GATT_DISCONNECTED")));
        service.startScan();                              // a scan runs again once the link is down
        assertTrue(lock.await(() -> saw("SCAN_DEVICE")));

        service.connect(Host.ADDRESS);
        // The second connect makes a new connection, so the count is 2, and its GATT client is
        // connected.
        assertTrue(lock.await(() -> lock.connections() == 2 && shadowOf(lock.gatt()).isConnected()));
        context.unbindService(connection);
        // The system calls onUnbind when the last client unbinds; Robolectric's binding does not.
        service.onUnbind(new Intent(context, BluetoothService.class));
        // onUnbind closed the GATT client that the second connection opened.
        assertTrue(shadowOf(lock.gatt()).isClosed());
    }

    @Test
    public void bleSerialIsStickyAndDestroysCleanly() {
        ServiceController<Ble_serial> controller = Robolectric.buildService(Ble_serial.class).create();
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent(), 0, 1));
        // Destroying right after create must finish without throwing.
        controller.destroy();
    }
}
