/*
 * Holds one reader row, with every value fixed in the constructor and read back through getters;
 * nothing changes after construction.
 */
package com.example.soca_ble.model;

/**
 * One row of ReaderAdapter: a reader's name, address, type code, state and signal strength.
 */
public class ReaderItem {
    private String deviceName;
    private String deviceAddress;
    private String readerType;
    private int state;
    /**
     * The signal strength is kept as a String, exactly as the caller formatted it, so no number is
     * parsed here.
     */
    private String rssi;

    public ReaderItem(String deviceName, String deviceAddress, String readerType, int state, String rssi) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.readerType = readerType;
        this.state = state;
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns the same field as getDeviceName.
     */
    public String getReaderName() {
        return deviceName;
    }

    /**
     * The type code is the readerType value passed to the constructor.
     */
    public String getTypeCode() {
        return readerType;
    }

    public int getState() {
        return state;
    }

    public String getRssi() {
        return rssi;
    }
}
