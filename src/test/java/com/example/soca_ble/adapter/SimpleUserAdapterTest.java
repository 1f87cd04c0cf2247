/*
 * Adds two users to a SimpleUserAdapter, replaces the first with setItem, and checks that each row
 * shows the prefixed name and card number.
 */
package com.example.soca_ble.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soca_ble.model.UserItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class SimpleUserAdapterTest {
    @Test
    public void rowsShowNameAndCardAndSetItemReplacesARow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        SimpleUserAdapter adapter = new SimpleUserAdapter(activity, R.layout.item_simple_user, new ArrayList<UserItem>());
        list.setAdapter(adapter);
        adapter.addItem("Amy", "0012345678", "1", "0");
        adapter.addItem("Bob", "0087654321", "1", "0");
        // setItem replaces row 0 in place: the count stays 2 and Bob stays at row 1.
        adapter.setItem(0, "Cid", "0011112222", "1", "0");
        assertEquals(2, list.getCount());

        // Only the name and card are asserted; the type and permission passed to addItem and
        // setItem appear in no checked view.
        String[][] shown = {{"Name: Cid", "Card number: 0011112222"}, {"Name: Bob", "Card number: 0087654321"}};
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.txt_user_name2)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.txt_user_card2)).getText().toString());
        }
    }
}
