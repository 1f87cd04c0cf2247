/*
 * Adds three UserItem rows to a UserListAdapter and checks each row's name, credential label, type
 * label and face icon.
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
public class UserListAdapterTest {
    @Test
    public void credentialLabelFollowsItsKindAndFaceIconOnlyWithFaceData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        UserListAdapter adapter = new UserListAdapter(activity, R.layout.item_user, new ArrayList<UserItem>());
        list.setAdapter(adapter);
        adapter.addItem("Amy", "000123", "Manager", "0", true);
        adapter.addItem("Bob", "123456", "User", "0", false);
        adapter.addItem("Cid", "0012345678", "User", "0", false);
        assertEquals(3, list.getCount());

        // The rows differ in id length, type and face flag. The expected labels are Face ID for
        // Amy, the only user with face data, Password for Bob's six digits, and Card number for
        // Cid's ten digits.
        String[] ids = {"Face ID: 000123", "Password: 123456", "Card number: 0012345678"};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            UserItem item = adapter.getItem(i);
            assertEquals("Name: " + item.getName(), ((TextView) row.findViewById(R.id.txt_user_name)).getText().toString());
            assertEquals(ids[i], ((TextView) row.findViewById(R.id.txt_user_card)).getText().toString());
            assertEquals("User type: " + item.getType(), ((TextView) row.findViewById(R.id.txt_user_type)).getText().toString());
            // Only Amy was added with face data true; the other rows keep the icon INVISIBLE
            // rather than GONE.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.img_user_face).getVisibility());
        }
    }
}
