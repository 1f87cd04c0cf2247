package com.example.soca_ble.model;

/**
 * One row of SettingAdapter: a setting name, its info text, the switch state and an icon.
 */
public class SettingItem2 {
    private String settingName;
    private String settingInfo;
    private boolean switchChecked;
    private int iconId;

    public SettingItem2(String settingName, String settingInfo, boolean switchChecked, int iconId) {
        this.settingName = settingName;
        this.settingInfo = settingInfo;
        this.switchChecked = switchChecked;
        this.iconId = iconId;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingInfo() {
        return settingInfo;
    }

    public boolean isSwitchChecked() {
        return switchChecked;
    }

    public int getIconId() {
        return iconId;
    }
}
