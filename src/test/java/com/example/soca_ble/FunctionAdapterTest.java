/*
 * Checks that FunctionAdapter lays out each added row as three icon slots with labels and passes
 * slot taps to its FunctionListener. The test fills an adapter attached to a ListView and inflates
 * each row with getView. It compares every slot's visibility, drawable and text with the expected
 * tables, then taps three slots and checks the order and row tags the listener recorded.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soca_ble.model.FunctionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class FunctionAdapterTest {
    /**
     * These are the slot ids in slot order; IMAGES[s] and TEXTS[s] belong to the same slot s, and
     * the loops below rely on that pairing.
     */
    private static final int[] IMAGES = {R.id.function_img1, R.id.function_img2, R.id.function_img3};
    private static final int[] TEXTS = {R.id.function_text1, R.id.function_text2, R.id.function_text3};
    /**
     * Each listener call appends the slot name and the tapped view's tag, which the assertions
     * expect to be the row position.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void slotsShowIconsWithLabelsAndReportTapsWithTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        FunctionAdapter adapter = new FunctionAdapter(activity, R.layout.item_function, new ArrayList<FunctionItem>(),
                new FunctionAdapter.FunctionListener() {
                    public void click_img1(View v) { calls.add("img1 " + v.getTag()); }
                    public void click_img2(View v) { calls.add("img2 " + v.getTag()); }
                    public void click_img3(View v) { calls.add("img3 " + v.getTag()); }
                });
        list.setAdapter(adapter);
        // A zero drawable id marks an empty slot; later slots keep their places, so History still
        // sits in slot 2.
        adapter.addFunctions(R.drawable.open_door, 0, R.drawable.history);
        adapter.addFunctions(R.drawable.set_time, R.drawable.face_reg, R.drawable.mach_no);
        // addFunctions alone leaves the list's count at zero; the rows appear only after
        // notifyDataSetChanged.
        assertEquals(0, list.getCount());
        adapter.notifyDataSetChanged();
        assertEquals(2, list.getCount());

        int[][] icons = {{R.drawable.open_door, 0, R.drawable.history},
                {R.drawable.set_time, R.drawable.face_reg, R.drawable.mach_no}};
        String[][] labels = {{"Open door", null, "History"}, {"Set time", "Face registration", "Bond setting"}};
        // A null convertView makes getView inflate a fresh row for each position.
        View[] rows = {adapter.getView(0, null, list), adapter.getView(1, null, list)};
        for (int r = 0; r < 2; r++) {
            for (int s = 0; s < 3; s++) {
                ImageView image = rows[r].findViewById(IMAGES[s]);
                TextView text = rows[r].findViewById(TEXTS[s]);
                // An empty slot hides both its icon and its label as INVISIBLE, so the other slots
                // keep their layout positions.
                int visibility = labels[r][s] == null ? View.INVISIBLE : View.VISIBLE;
                assertEquals(visibility, image.getVisibility());
                assertEquals(visibility, text.getVisibility());
                // Empty slots have no drawable or text to compare.
                if (labels[r][s] == null) continue;
                assertEquals(icons[r][s], shadowOf(image.getDrawable()).getCreatedFromResId());
                assertEquals(labels[r][s], text.getText().toString());
            }
        }
        rows[1].findViewById(R.id.function_img1).performClick();
        rows[1].findViewById(R.id.function_img2).performClick();
        rows[0].findViewById(R.id.function_img3).performClick();
        // Calls arrive in tap order, each tagged with the row it came from: 1, 1, then 0.
        assertEquals(Arrays.asList("img1 1", "img2 1", "img3 0"), calls);
    }
}
