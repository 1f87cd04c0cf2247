/*
 * Shows user rows as localized "Name: …" and "Card Number: …" lines. setItem replaces an entry in
 * place and addItem appends one, and both build items with the face flag set to false and then
 * refresh the list.
 */
package com.example.soca_ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.soca_ble.model.UserItem;

import java.util.List;

import soca_bdm.bdmtool_1.R;

public class SimpleUserAdapter extends ArrayAdapter<UserItem> {

    private LayoutInflater inflater;
    private int layoutResId;
    private List<UserItem> items;

    public SimpleUserAdapter(Context context, int layoutResId, List<UserItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItem(int index, String name, String id_num, String type, String operation_permiss)
    {
        // The list's set method throws if index is outside 0 to size minus 1, so the entry must
        // already exist.
        this.items.set(index, new UserItem(name,id_num,type,operation_permiss,false));
        this.notifyDataSetChanged();
    }

    public void addItem(String name, String id_num, String type, String operation_permiss)
    {
        this.items.add(new UserItem(name,id_num,type,operation_permiss,false));
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        UserItem item = this.getItem(position);

        // A row is inflated only when no recycled view is offered.
        if( convertView == null ){
            convertView = inflater.inflate(
                    layoutResId, null);
        }

        TextView name, card;
        name = convertView.findViewById(R.id.txt_user_name2);
        card = convertView.findViewById(R.id.txt_user_card2);

        // The label strings come from resources, so they follow the device language.
        name.setText(name.getResources().getString(R.string.Name) + ": " + item.getName());
        card.setText(name.getResources().getString(R.string.Card_Number) + ": " + item.getIdNum());

        name.setTextSize(20);
        card.setTextSize(20);
        return convertView;
    }
}
