/*
 * Holds one settings row: a title, up to five texts and an int, all set once in the constructor
 * and exposed through getters only, so a row never changes after it is built.
 */
package com.example.soca_ble.model;

/**
 * One row of DoorSettingAdapter: a title, the texts after it and an int value.
 */
public class SettingItem {
    private String title;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private int value;

    /**
     * The arguments follow the field order, from title through the five texts to value, so
     * swapping two String arguments compiles but shows the texts in the wrong slots.
     */
    public SettingItem(String title, String firstText, String secondText, String thirdText,
                       String fourthText, String fifthText, int value) {
        this.title = title;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        // The value is kept as an int and nothing here checks its range.
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public int getValue() {
        return value;
    }
}
