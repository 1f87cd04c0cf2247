package com.example.soca_ble.model;

/**
 * One row of DeviceListAdapter: a name, an address (the card number on the scan screen), a type
 * code and a background colour.
 */
public class ScanResultItem {
    private String name;
    private String address;
    private String type;
    private int color;

    public ScanResultItem(String name, String address, String type, int color) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.color = color;
    }

    public String getCard() {
        return address;
    }

    public String getResult() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public String getAddress() {
        return address;
    }
}
