/*
 * Checks how ReaderAdapter draws reader rows and reports taps. Eleven readers are added, each with
 * a model code, a state and a signal text. Each known code's row must show its picture and name,
 * with the signal text and unlock button shown or hidden as the state and code require. The
 * unknown code gets a text-only row, and taps and long presses on a state 2 row must reach the
 * four listener methods, tagged with the position.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soca_ble.model.ReaderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class ReaderAdapterTest {
    /**
     * Each listener call is logged with its name and the tapped view's tag.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void rowsShowStateAndPictureAndReportTapsWithTheirPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        ReaderAdapter adapter = new ReaderAdapter(activity, R.layout.item_reader, new ArrayList<ReaderItem>(),
                new ReaderAdapter.ReaderListener() {
                    public void click_one(View v) { calls.add("one " + v.getTag()); }
                    public void click_two(View v) { calls.add("two " + v.getTag()); }
                    public void click_three(View v) { calls.add("three " + v.getTag()); }
                    public void click_four(View v) { calls.add("four " + v.getTag()); }
                });
        list.setAdapter(adapter);
        // pictures has one entry fewer than codes: the last code, zz, has no picture and is
        // checked on its own below.
        String[] codes = {"08", "0b", "00", "14", "01", "0a", "12", "0d", "11", "55", "zz"};
        int[] pictures = {R.drawable.bdm_st_520, R.drawable.bdm_st_12, R.drawable.bdm_st_11, R.drawable.sr610,
                R.drawable.bdm_st_160, R.drawable.bdm_sdo_100_1, R.drawable.bdm_st_556, R.drawable.bdm_st52,
                R.drawable.sr610, R.drawable.keyboard};
        // Row 0 is in state 0, row 1 in state 2, the others in state 1.
        for (int i = 0; i < codes.length; i++) adapter.addItem("Reader" + i, "C4:7F:51:23:9A:0" + i, codes[i], i < 2 ? i * 2 : 1, "-6" + i);
        assertEquals(codes.length, list.getCount());

        for (int i = 0; i < pictures.length; i++) {
            View row = adapter.getView(i, null, list);
            // Codes 14 and 11 share a picture, and 55 gets the keyboard picture.
            assertEquals(codes[i], pictures[i], shadowOf(((ImageView) row.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());
            assertEquals("Reader" + i, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
            TextView rssi = row.findViewById(R.id.reader_rssi);
            // Only the state 0 row shows the signal text.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, rssi.getVisibility());
            // "11" and the keyboard code hide the unlock button of a state 1 row.
            assertEquals(codes[i], i == 0 || i >= 8 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.home_unlock).getVisibility());
        }
        assertEquals("-60", ((TextView) adapter.getView(0, null, list).findViewById(R.id.reader_rssi)).getText().toString());

        // For an unknown code the name moves to reader_type, and the name, picture and unlock
        // button are hidden.
        View unknown = adapter.getView(10, null, list);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.reader_type).getVisibility());
        assertEquals("Reader10", ((TextView) unknown.findViewById(R.id.reader_type)).getText().toString());
        for (int id : new int[] {R.id.device_name, R.id.device_img, R.id.home_unlock}) {
            assertEquals(View.INVISIBLE, unknown.findViewById(id).getVisibility());
        }

        View row = adapter.getView(1, null, list);
        // On the state 2 row a tap on the background calls click_two and a tap on the button calls
        // click_one; long presses call click_four and click_three, each tagged 1.
        row.findViewById(R.id.reader_cell_background).performClick();
        row.findViewById(R.id.home_unlock).performClick();
        row.findViewById(R.id.reader_cell_background).performLongClick();
        row.findViewById(R.id.home_unlock).performLongClick();
        // Row 1's view recycled for row 3 (state 1): a long press on the button reports nothing.
        adapter.getView(3, row, list).findViewById(R.id.home_unlock).performLongClick();
        // The recycled row's long press adds nothing, so exactly four calls are logged.
        assertEquals(Arrays.asList("two 1", "one 1", "four 1", "three 1"), calls);
    }
}
