package com.example.soca_ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.example.soca_ble.BLE.BluetoothService;

import lock.LockStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for tests: the real BluetoothService ready for binding, a lock stand-in attached. */
public final class Host {
    public static final String ADDRESS = "C4:7F:51:23:9A:0E";
    public static final String PASSWORD = "123456";

    private Host() {
    }

    /** Robolectric does not create a bound service: the real one is registered for binding. */
    public static void serveBluetoothService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
    }

    public static LockStandIn attachLock() {
        serveBluetoothService();
        return new LockStandIn(RuntimeEnvironment.getApplication(), ADDRESS, PASSWORD);
    }
}
