/*
 * Fills a DeviceListAdapter behind a ListView with nine rows whose type codes differ. It then
 * inflates rows through getView and checks which of each row's picture and text views is shown,
 * what they hold, and the highlight colour.
 */
package com.example.soca_ble.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soca_ble.model.ScanResultItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {
    @Test
    public void typeCodesChoosePicturesAndUnknownTypesShowTheirText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        DeviceListAdapter adapter = new DeviceListAdapter(activity, R.layout.bond_device, new ArrayList<ScanResultItem>());
        list.setAdapter(adapter);
        // Only the first six types have an entry in pictures: 00 and 02 share st_11, 01 and 03
        // share st_160, and 08 and 09 share st_520. 06, Success and List are checked one by one
        // further down.
        String[] types = {"00", "02", "01", "03", "08", "09", "06", "Success", "List"};
        int[] pictures = {R.drawable.st_11, R.drawable.st_11, R.drawable.st_160, R.drawable.st_160,
                R.drawable.st_520, R.drawable.st_520};
        // Appending the index keeps each row's card text distinct, for example 00012340 for row 0.
        for (int i = 0; i < types.length; i++) adapter.addItem("Amy", "0001234" + i, types[i]);
        // addItem refreshes: the ListView has taken in every row.
        assertEquals(types.length, list.getCount());

        for (int i = 0; i < pictures.length; i++) {
            View row = adapter.getView(i, null, list);
            ImageView image = row.findViewById(R.id.txt_addimg1);
            // The type is the failure message, so a mismatch names the type code that failed.
            assertEquals(types[i], pictures[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, image.getVisibility());
            // The text view is INVISIBLE, not GONE, while a picture is shown.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.txt_addimg).getVisibility());
            assertEquals("0001234" + i, ((TextView) row.findViewById(R.id.txt_addcard)).getText().toString());
            assertEquals("Amy", ((TextView) row.findViewById(R.id.txt_addresult)).getText().toString());
        }
        // 06 has no picture: the recycled "08" row's is cleared.
        View row = adapter.getView(6, adapter.getView(4, null, list), list);
        ImageView image = row.findViewById(R.id.txt_addimg1);
        assertNull(image.getDrawable());
        assertEquals(View.VISIBLE, image.getVisibility());

        // Row 7 reuses the row just bound to 06, so the picture must be hidden again for a text
        // type.
        row = adapter.getView(7, row, list);
        TextView text = row.findViewById(R.id.txt_addimg);
        assertEquals("Success", text.getText().toString());
        assertEquals(2, text.getMaxLines());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.txt_addimg1).getVisibility());
        // The list type's row is highlighted.
        row = adapter.getView(8, null, list);
        assertEquals(0xFF3CCB87, ((ColorDrawable) row.findViewById(R.id.line_addlist).getBackground()).getColor());
    }
}
