/*
 * Adds three SettingItem2 rows to a SettingAdapter behind a ListView and checks each row's name,
 * info text, icon and switch.
 */
package com.example.soca_ble.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.soca_ble.model.SettingItem2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class SettingAdapterTest {
    @Test
    public void onOffInfosShowTheSwitchAndOtherInfosShowAsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        SettingAdapter adapter = new SettingAdapter(activity, R.layout.item_setting, new ArrayList<SettingItem2>());
        list.setAdapter(adapter);
        // The info values true and false show as ON and OFF with a visible switch. The info 1.02
        // shows unchanged and its switch is INVISIBLE, even though that row was added with true.
        adapter.addItem("Beep", "true", true, R.drawable.auto_door_beep);
        adapter.addItem("Remote learning", "false", false, R.drawable.auto_door_remote_learn);
        adapter.addItem("Version", "1.02", true, R.drawable.info);
        assertEquals(3, list.getCount());

        String[] infos = {"ON", "OFF", "1.02"};
        int[] icons = {R.drawable.auto_door_beep, R.drawable.auto_door_remote_learn, R.drawable.info};
        // Holds only two entries because the switch state is checked only for rows whose switch is
        // visible.
        boolean[] checked = {true, false};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            // The expected name is read back through getItem, which also checks that row i holds
            // the i-th added item.
            assertEquals(adapter.getItem(i).getSettingName(), ((TextView) row.findViewById(R.id.txt_setting)).getText().toString());
            assertEquals(infos[i], ((TextView) row.findViewById(R.id.txt_setting_info)).getText().toString());
            ImageView icon = row.findViewById(R.id.img_setting);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            Switch sw = row.findViewById(R.id.sw_setting);
            assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, sw.getVisibility());
            if (i < 2) assertEquals(checked[i], sw.isChecked());
        }
    }
}
