package com.example.soca_ble.model;

/**
 * One row of FunctionAdapter: three icon ids and their labels.
 */
public class FunctionItem {
    private int[] icons;
    private String[] names;

    public FunctionItem(int[] icons, String[] names) {
        this.icons = icons;
        this.names = names;
    }

    public int[] getIcons() {
        return icons;
    }

    public String[] getNames() {
        return names;
    }
}
