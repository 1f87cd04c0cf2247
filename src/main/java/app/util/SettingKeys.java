/*
 * Holds lookup tables as public static final arrays: two lists of code strings and eight lists of
 * parameter names. The name lists share one base order and end with the same four Info_ entries.
 * Each variant inserts remote_type, Memory_door_position, the split hit_st_open/hit_st_close pair
 * or Double_Door_Setting at set places. So an entry's index depends on which list it is read from.
 */
package app.util;

public class SettingKeys {

    /**
     * 22 entries. The value "00" sits at both index 0 and index 2, so a search by value can't tell
     * the two apart. Indexes 4 to 7 are string literals spelling dotted names rather than
     * two-character codes, and they are compared as that text.
     */
    public static final String[] hexCodesLow = {
            "00", "01", "00", "02",
            "BleUuid.MACH_SERIAL_M", "BleUuid.MACH_SERIAL_EM", "BleUuid.MACH_SERIAL_MX", "BleUuid.MACH_SERIAL_EMX",
            "08", "09",
            "0a", "0b", "0c", "0d", "0e", "0f", "10", "11", "12", "13", "14", "15"
    };

    /**
     * Nine two-character entries, with no value shared with hexCodesLow.
     */
    public static final String[] hexCodesHigh = {
            "5b", "5c", "5d", "5e", "5f", "60", "61", "62", "63"
    };

    /**
     * Base order of 24 names with a single hit_st at index 7. The other lists match this one up to
     * their first inserted entry. push_arm sits at index 16 here.
     */
    public static final String[] paramNamesBasic = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag", "hit_st", "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "buzzer_event", "remote_learning", "buzzer",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Base list plus remote_type at index 13, after reverse_time, for 25 names. Every later entry
     * shifts by one, so push_arm is at index 17.
     */
    public static final String[] paramNamesRemoteType = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag", "hit_st", "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "remote_type",
            "buzzer_event", "remote_learning", "buzzer",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Base list plus Memory_door_position at index 16, after buzzer, for 25 names.
     */
    public static final String[] paramNamesMemoryDoor = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag", "hit_st", "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "buzzer_event", "remote_learning", "buzzer",
            "Memory_door_position",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Carries both remote_type at index 13 and Memory_door_position at index 17, for 26 names.
     */
    public static final String[] paramNamesRemoteMemory = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag", "hit_st", "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "remote_type",
            "buzzer_event", "remote_learning", "buzzer",
            "Memory_door_position",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Drops the single hit_st, so close_st moves up to index 7. Memory_door_position is at 15, and
     * hit_st_open and hit_st_close follow at 16 and 17, for 26 names.
     */
    public static final String[] paramNamesHitSplit = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag",
            "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "buzzer_event", "remote_learning", "buzzer",
            "Memory_door_position",
            "hit_st_open", "hit_st_close",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Same as paramNamesHitSplit with remote_type inserted at index 12, after reverse_time, giving
     * 27 names.
     */
    public static final String[] paramNamesHitSplitRemote = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag",
            "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "remote_type",
            "buzzer_event", "remote_learning", "buzzer",
            "Memory_door_position",
            "hit_st_open", "hit_st_close",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Same as paramNamesHitSplit with Double_Door_Setting at index 18, after hit_st_close, giving
     * 27 names.
     */
    public static final String[] paramNamesDoubleDoor = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag",
            "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "buzzer_event", "remote_learning", "buzzer",
            "Memory_door_position",
            "hit_st_open", "hit_st_close",
            "Double_Door_Setting",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

    /**
     * Adds both remote_type at index 12 and Double_Door_Setting at index 19, making this the
     * longest list at 28 names.
     */
    public static final String[] paramNamesDoubleDoorRemote = {
            "Op_mode", "open_sp", "close_sp",
            "open_bufer_sp", "close_bufer_sp",
            "open_ag", "close_ag",
            "close_st", "revers_st", "syspass",
            "open_time", "reverse_time",
            "remote_type",
            "buzzer_event", "remote_learning", "buzzer",
            "Memory_door_position",
            "hit_st_open", "hit_st_close",
            "Double_Door_Setting",
            "push_arm",
            "defen_wind",
            "function_list", "function_learning",
            "Info_ver", "Info_serial_number", "Info_time", "Info_door"};

}
