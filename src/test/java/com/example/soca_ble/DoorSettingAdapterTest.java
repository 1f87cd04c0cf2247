/*
 * Checks DoorSettingAdapter row by row. Each title added with addItem decides which one of ten
 * section layouts gets height, and what the texts, pictures, colours and switch show. It also
 * decides which ClickListener method a tap reports. A dynamic proxy takes the listener's place and
 * writes every call into calls, so a test taps a view and compares the newest entry. Rows are
 * appended in order, so the position a tap reports equals the row's index within the test. The
 * last test checks that updateItem finds its row through a name table chosen by setMode and the
 * list size.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.soca_ble.model.SettingItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class DoorSettingAdapterTest {
    /**
     * The ten sections of one row; a row built for any title should open exactly one of them.
     */
    private static final int[] SECTIONS = {R.id.layout_button_set, R.id.layout_seekbar, R.id.layout_mode_set,
            R.id.layout_door_setting4, R.id.layout_door_setting5, R.id.layout_door_setting6, R.id.layout_door_setting7,
            R.id.layout_door_setting8, R.id.layout_door_setting9, R.id.layout_door_setting10};
    /**
     * Filled by the proxy in setUp and read by tap and the switch checks; JUnit builds a new test
     * object per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private ListView list;
    private DoorSettingAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        // The ListView holds the adapter and is also the parent given to getView.
        activity.setContentView(list);
        // Every ClickListener call is noted as "method tag[ checked]".
        DoorSettingAdapter.ClickListener listener = (DoorSettingAdapter.ClickListener) Proxy.newProxyInstance(
                DoorSettingAdapter.ClickListener.class.getClassLoader(), new Class<?>[] {DoorSettingAdapter.ClickListener.class},
                (proxy, method, args) -> {
                    // The first argument is the tapped view, whose tag holds the row position. A
                    // second argument, the switch state, is appended when present, as in
                    // "onSwitchChanged 5 false".
                    calls.add(method.getName() + " " + ((View) args[0]).getTag() + (args.length > 1 ? " " + args[1] : ""));
                    return null;
                });
        adapter = new DoorSettingAdapter(activity, R.layout.item_door_setting, new ArrayList<SettingItem>(), listener);
        list.setAdapter(adapter);
    }

    /**
     * The three later text slots stay empty. With no view to reuse, getView inflates a fresh row
     * for the item just added.
     */
    private View add(int title, String first, String second, int value) {
        adapter.addItem(activity.getString(title), first, second, "", "", "", value);
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** The one section the row has given height to. */
    private static int section(View row) {
        int open = 0;
        for (int id : SECTIONS) {
            // Zero height means closed. A second open section fails the assert, and 0 comes back
            // when none is open.
            if (row.findViewById(id).getLayoutParams().height == 0) continue;
            assertEquals(0, open);
            open = id;
        }
        return open;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int picture(Drawable drawable) {
        // The Robolectric shadow keeps the resource id a drawable was loaded from, so pictures
        // compare as drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int picture(View row, int id) {
        return picture(((ImageView) row.findViewById(id)).getDrawable());
    }

    private void tap(View row, int id, String call) {
        row.findViewById(id).performClick();
        // The expected text holds both method name and row position, so the tap must reach the
        // listener for the right row.
        assertEquals(call, calls.get(calls.size() - 1));
    }

    @Test
    public void valueTitlesShowIconTitleAndValueAndReportTaps() {
        // Each row holds title, first text, value, expected picture, title text and value text.
        // The value text depends on the title: 5 becomes "5\nseconds", double door 0 and 1 pick
        // Asynchronous and Synchronous, and opening collision 3 shows "level3" while closing shows
        // 12 as is. Reverse time 7 shows 0.7 seconds, and remote type 85 shows New hopping while 0
        // shows Old hopping.
        Object[][] rows = {
                {R.string.shunt_time, "5", 0, R.drawable.auto_door_opentime, "Shunt time", "5\nseconds"},
                {R.string.door_holding_time, "8", 0, R.drawable.auto_door_opentime, "Door holding time", "8\nseconds"},
                {R.string.Double_Door_Setting, "", 0, R.drawable.two_door, "Double door setting", "Asynchronous"},
                {R.string.Double_Door_Setting, "", 1, R.drawable.two_door, "Double door setting", "Synchronous"},
                {R.string.collision_strength_detection_open, "", 3, R.drawable.open_hit_power, "Collision detection (opening)", "level3"},
                {R.string.collision_strength_detection_close, "", 12, R.drawable.close_hit_power, "Collision detection (closing)", "12"},
                {R.string.Reverse_Time, "", 7, R.drawable.auto_door_reverse_time, "Reverse time", "0.7\nseconds"},
                {R.string.System_Password, "123456", 0, R.drawable.auto_door_syspass, "System password", "123456"},
                {R.string.Beep_Event, "", 0, R.drawable.auto_door_beep_event, "Beep event", "All events"},
                {R.string.Beep_Event, "", 2, R.drawable.auto_door_beep_event, "Beep event", "Before closing door"},
                {R.string.RF_Hopping, "", 85, R.drawable.auto_door_remote, "Remote type", "New hopping"},
                {R.string.RF_Hopping, "", 0, R.drawable.auto_door_remote, "Remote type", "Old hopping"}};
        for (int i = 0; i < rows.length; i++) {
            Object[] r = rows[i];
            View row = add((Integer) r[0], (String) r[1], "", (Integer) r[2]);
            // Every one of these titles opens section 5; the value text doubles as the failure
            // message.
            assertEquals(r[5].toString(), R.id.layout_door_setting5, section(row));
            assertEquals(r[3], picture(row, R.id.img_door_setting_syspass));
            assertEquals(r[4], text(row, R.id.txt_door_setting_title));
            assertEquals(r[5], text(row, R.id.txt_door_setting_value));
            // Row i sits at position i, and the whole section 5 layout is the tap target.
            tap(row, R.id.layout_door_setting5, "clickinview_param " + i);
        }
    }

    @Test
    public void choiceTitlesShowTheirChoicesAndReportTapsAndSwitches() {
        // Reader functions: the first text (left half) and the second, each with its picture.
        String[][] functions = {{"User list", "History"}, {"Set time", "Remove device"}, {"Door learning", "History"}};
        int[][] functionPictures = {{R.drawable.auto_door_userlist, R.drawable.auto_door_record},
                {R.drawable.auto_door_settime, R.drawable.auto_door_remove}, {R.drawable.auto_door_open_learn, R.drawable.auto_door_record}};
        for (int i = 0; i < functions.length; i++) {
            // The first text lands in the history text view and the second in the userlist one.
            View row = add(R.string.reader_function, functions[i][0], functions[i][1], 0);
            assertEquals(R.id.layout_door_setting7, section(row));
            assertEquals(functions[i][0], text(row, R.id.txt_door_setting_history));
            assertEquals(functions[i][1], text(row, R.id.txt_door_setting_userlist));
            assertEquals(functionPictures[i][0], picture(row, R.id.img_door_setting_history));
            assertEquals(functionPictures[i][1], picture(row, R.id.img_door_setting_userlist));
            // The names cross over: function2 reports click_function and function1 reports
            // click_function2.
            tap(row, R.id.door_setting_function2, "click_function " + i);
            tap(row, R.id.door_setting_function1, "click_function2 " + i);
        }

        // Push/slide and windproof: value 1 picks the first button, any other the second.
        View push = add(R.string.Push_or_slice, "", "", 1);
        View wind = add(R.string.defen_wind, "", "", 0);
        assertEquals(R.id.layout_door_setting9, section(push));
        assertEquals(R.id.layout_door_setting9, section(wind));
        assertEquals(Arrays.asList("Push", "Slide", "Wind defence", "Push and go"), Arrays.asList(text(push, R.id.but_mode1),
                text(push, R.id.but_mode2), text(wind, R.id.but_mode1), text(wind, R.id.but_mode2)));
        // The chosen button gets 0099CC text and the other C9C9C9. The push row, value 1, chose
        // its first button; the windproof row, value 0, chose its second.
        assertEquals(0xff0099CC, ((TextView) push.findViewById(R.id.but_mode1)).getCurrentTextColor());
        assertEquals(0xffC9C9C9, ((TextView) push.findViewById(R.id.but_mode2)).getCurrentTextColor());
        assertEquals(0xffC9C9C9, ((TextView) wind.findViewById(R.id.but_mode1)).getCurrentTextColor());
        assertEquals(0xff0099CC, ((TextView) wind.findViewById(R.id.but_mode2)).getCurrentTextColor());
        // The chosen side shows the drawable ending in 2, the other side the one ending in 1.
        assertEquals(R.drawable.push_arm2, picture(push, R.id.img_door_setting_mode1));
        assertEquals(R.drawable.sliding1, picture(push, R.id.img_door_setting_mode2));
        assertEquals(R.drawable.defen_wind1, picture(wind, R.id.img_door_setting_mode1));
        assertEquals(R.drawable.push_and_go2, picture(wind, R.id.img_door_setting_mode2));
        // Button and picture on one side report the same call, with push at row 3 and windproof at
        // row 4.
        tap(push, R.id.but_mode1, "set_mode_1 3");
        tap(push, R.id.img_door_setting_mode1, "set_mode_1 3");
        tap(wind, R.id.but_mode2, "set_mode_2 4");
        tap(wind, R.id.img_door_setting_mode2, "set_mode_2 4");

        // Beep, remote learning and memory: a switch on only for value 1.
        int[] titles = {R.string.Beep, R.string.Remote_Learn, R.string.Memory_door_position};
        int[] pictures = {R.drawable.auto_door_beep, R.drawable.auto_door_remote_learn, R.drawable.door_memory};
        for (int i = 0; i < 3; i++) {
            View row = add(titles[i], "", "", i == 0 ? 1 : 0);
            assertEquals(R.id.layout_door_setting6, section(row));
            assertEquals(pictures[i], picture(row, R.id.img_door_setting_beep));
            assertEquals(activity.getString(titles[i]), text(row, R.id.txt_door_setting_title2));
            Switch sw = row.findViewById(R.id.txt_door_setting_value2);
            assertEquals(i == 0, sw.isChecked());
            // toggle flips the bound state, so beep at position 5 reports false while the rows at
            // 6 and 7 report true.
            sw.toggle();
            assertEquals("onSwitchChanged " + (5 + i) + " " + (i != 0), calls.get(calls.size() - 1));
        }
        // The beep row's view, recycled for the learning row, reports no switch change.
        int seen = calls.size();
        // Binding position 6 into the beep row's view unchecks its switch; the unchanged count
        // shows the adapter does not report that rebinding as a change.
        adapter.getView(6, adapter.getView(5, null, list), list);
        assertEquals(seen, calls.size());
    }

    @Test
    public void modeTitlesHighlightTheChosenModeAndInfoAndResetRowsShow() {
        // Open mode uses the four text slots as button labels; value 2 picks the third.
        adapter.addItem(activity.getString(R.string.Open_Mode), "Auto", "Exit", "Hold", "Lock", "", 2);
        View open = adapter.getView(0, null, list);
        assertEquals(R.id.layout_mode_set, section(open));
        int[] modes = {R.id.txt_mode1, R.id.txt_mode2, R.id.txt_mode3, R.id.txt_mode4};
        String[] labels = {"Auto", "Exit", "Hold", "Lock"};
        for (int i = 0; i < 4; i++) {
            TextView mode = open.findViewById(modes[i]);
            assertEquals(labels[i], mode.getText().toString());
            // The chosen mode gets white text on button3, and the rest get 68B3D6 text on
            // normal_button.
            assertEquals(i == 2 ? 0xffffffff : 0xff68B3D6, mode.getCurrentTextColor());
            assertEquals(i == 2 ? R.drawable.button3 : R.drawable.normal_button, picture(mode.getBackground()));
            // Every mode button reports row 0, whichever mode is chosen.
            tap(open, modes[i], "mode_" + (i + 1) + " 0");
        }

        // Operation mode: value 0 picks the second slot (One way), 2 the fourth (NC).
        int[] images = {R.id.img_door_setting_mode11, R.id.img_door_setting_mode22, R.id.img_door_setting_mode33, R.id.img_door_setting_mode44};
        int[] texts = {R.id.txt_door_setting_mode1, R.id.txt_door_setting_mode2, R.id.txt_door_setting_mode3, R.id.txt_door_setting_mode4};
        int[][] pictures = {{R.drawable.mode1_2, R.drawable.mode2_1, R.drawable.mode3_2, R.drawable.mode4_2},
                {R.drawable.mode1_2, R.drawable.mode2_2, R.drawable.mode3_2, R.drawable.mode4_1}};
        String[] opLabels = {"Standard", "One way", "NO", "NC"};
        for (int v = 0; v < 2; v++) {
            View row = add(R.string.Operiation_Mode, "", "", v * 2);
            assertEquals(R.id.layout_door_setting10, section(row));
            assertEquals("Operation mode", text(row, R.id.txt_door_setting_opmode));
            for (int i = 0; i < 4; i++) {
                assertEquals(opLabels[i], text(row, texts[i]));
                assertEquals(pictures[v][i], picture(row, images[i]));
                // The chosen slot is the one whose picture ends in _1, and only it gets 0099CC
                // text.
                boolean chosen = pictures[v][i] == R.drawable.mode2_1 || pictures[v][i] == R.drawable.mode4_1;
                assertEquals(chosen ? 0xff0099CC : 0xffC9C9C9, ((TextView) row.findViewById(texts[i])).getCurrentTextColor());
            }
        }
        String[] setModes = {"set_mode_11", "set_mode_22", "set_mode_33", "set_mode_44"};
        // Position 1 is the first operation-mode row; each picture reports its own set_mode call
        // with that position.
        View op = adapter.getView(1, null, list);
        for (int i = 0; i < 4; i++) tap(op, images[i], setModes[i] + " 1");

        View info = add(R.string.Reader_Info, "Version 1.02", "", 0);
        assertEquals(R.id.layout_door_setting4, section(info));
        // Unlike the other sections checked, the info section takes the height of its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, info.findViewById(R.id.layout_door_setting4).getLayoutParams().height);
        assertEquals("Version 1.02", text(info, R.id.txt_mach_info));

        View reset = add(R.string.Reset, "", "", 0);
        assertEquals(R.id.layout_door_setting8, section(reset));
        assertEquals("Reset system parameters", text(reset, R.id.txt_door_setting_reset));
        // Reset is row 4, and the whole section 8 layout takes the tap.
        tap(reset, R.id.layout_door_setting8, "clickinview_reset 4");
    }

    @Test
    public void levelTitlesLightTheirLevelsInTheirColourAndReportTaps() {
        // Each row holds title, value, expected count of lit levels and the colour they take. The
        // lit count equals the value, except for opening buffer angle, where 0 still lights one
        // level.
        Object[][] rows = {
                {R.string.door_opening_speed, 3, 3, R.color.colorGreen},
                {R.string.door_closeing_buffer_speed, 5, 5, R.color.color_blue},
                {R.string.door_opening_buffer_angle, 0, 1, R.color.color_orange},
                {R.string.Reverse_Strength, 2, 2, R.color.color_red},
                {R.string.collision_strength_detection, 4, 4, R.color.color_red}};
        int[] levels = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5};
        for (int i = 0; i < rows.length; i++) {
            View row = add((Integer) rows[i][0], "", "", (Integer) rows[i][1]);
            assertEquals(R.id.layout_seekbar, section(row));
            assertEquals(activity.getString((Integer) rows[i][0]), text(row, R.id.txt_door_setting_open_time));
            for (int l = 0; l < 5; l++) {
                // Levels below the lit count take the row's colour and the rest take gray; "i/l"
                // names the failing row and level.
                int colour = l < (Integer) rows[i][2] ? (Integer) rows[i][3] : R.color.color_gray;
                assertEquals(i + "/" + l, activity.getColor(colour), ((ColorDrawable) row.findViewById(levels[l]).getBackground()).getColor());
            }
            // Both ends of the speed bar report for the row: slow as click_bt6 and quick as
            // click_bt7.
            tap(row, R.id.txt_speed_slow, "click_bt6 " + i);
            tap(row, R.id.txt_speed_quick, "click_bt7 " + i);
        }
    }

    @Test
    public void updateItemReplacesTheRowItsModeTableNames() {
        // {mode, list size, key, the key's place in the table that mode and size choose}
        Object[][] cases = {
                {100, 24, "buzzer", 15},        // paramNamesBasic
                {0, 25, "buzzer", 16},          // paramNamesRemoteType
                {101, 25, "push_arm", 17},      // paramNamesMemoryDoor
                {126, 26, "push_arm", 18},      // paramNamesRemoteMemory
                {127, 26, "close_st", 7},       // paramNamesHitSplit
                {200, 27, "hit_st_close", 18}}; // paramNamesHitSplitRemote
        String beep = activity.getString(R.string.Beep);
        for (Object[] c : cases) {
            // The list is rebuilt for each case, since the table depends on both the mode and the
            // item count.
            adapter.clear();
            // Titles row0, row1 and so on let the loop below show which single row was replaced.
            for (int i = 0; i < (Integer) c[1]; i++) adapter.addItem("row" + i, "", "", "", "", "", 0);
            adapter.setMode((Integer) c[0]);
            // Beep with value 1 replaces the row the key names: mode 100 with 24 rows puts buzzer
            // at 15, mode 0 with 25 rows at 16. Modes 126 and 127 both have 26 rows yet use
            // different tables, so the mode alone can switch the table.
            adapter.updateItem((String) c[2], beep, "", "", "", "", "", 1);
            for (int i = 0; i < adapter.getCount(); i++) {
                assertEquals(c[2] + " " + i, i == (Integer) c[3] ? beep : "row" + i, adapter.getItem(i).getTitle());
            }
            // Building the replaced row through the ListView's adapter shows getView binds the new
            // item, whose switch is on for value 1.
            View row = list.getAdapter().getView((Integer) c[3], null, list);
            assertTrue(((Switch) row.findViewById(R.id.txt_door_setting_value2)).isChecked());
        }
    }
}
