package com.example.soca_ble.BLE;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that keeps a GATT reference only to disconnect it when the service is destroyed.
 */
public class Ble_serial extends Service {

    public Ble_serial() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private BluetoothGatt gatt;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: the system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("service","ondestroy");
        // Disconnects only when a connection was set; with none, destruction just logs.
        if (gatt != null) {
            Log.i("自己斷的","3");
            gatt.disconnect();
        }
        super.onDestroy();
    }
}
