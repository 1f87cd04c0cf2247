/*
 * Shows user rows with name, identifier and type, plus a face icon when the item has face data.
 * The label before the identifier is chosen from the face flag and the identifier's length.
 * addItem appends to the list given to the constructor and refreshes the view.
 */
package com.example.soca_ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.soca_ble.model.UserItem;

import java.util.List;

import soca_bdm.bdmtool_1.R;

public class UserListAdapter  extends ArrayAdapter<UserItem > {

    private LayoutInflater inflater;
    private int layoutResId;
    private List<UserItem> items;

    public UserListAdapter(Context context, int layoutResId, List<UserItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String name, String id_num, String type, String operation_permiss, boolean isFaceListNotNull)
    {
        items.add(new UserItem(name,id_num,type,operation_permiss,isFaceListNotNull));
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        UserItem item = this.getItem(position);

        if( convertView == null ){
            convertView = inflater.inflate(
                    layoutResId, null);
        }

        TextView txt_name, txt_id, txt_type;
        ImageView imgFaceShow = null;


        txt_name = convertView.findViewById(R.id.txt_user_name);        //定義用戶名稱
        txt_id   = convertView.findViewById(R.id.txt_user_card);        //定義用戶卡號
        txt_type = convertView.findViewById(R.id.txt_user_type);        //定義用戶類型

        imgFaceShow = convertView.findViewById(R.id.img_user_face);     //有無人臉



        // Set on every bind, so a recycled row never keeps another user's face icon.
        imgFaceShow.setVisibility(item.isFaceListNotNull() ? View.VISIBLE : View.INVISIBLE);


        txt_name.setText(txt_name.getResources().getString(R.string.Name) + ": " + item.getName());
        // Picks the label in order: with face data it is Face_ID; otherwise a 6-character
        // identifier gets Password and any other length gets Card Number. For example, "123456"
        // without face data is shown as Password and "12345678" as Card Number.
        txt_id.setText( ( item.isFaceListNotNull() ? txt_name.getResources().getString(R.string.Face_ID) : item.getIdNum().length()==6 ? txt_name.getResources().getString(R.string.Password) : txt_name.getResources().getString(R.string.Card_Number) ) + ": " + item.getIdNum());
        // The type is shown as stored, with no translation.
        txt_type.setText( txt_name.getResources().getString(R.string.user_type) + ": " + item.getType());

        txt_name.setTextSize(20);
        txt_id.setTextSize(20);
        txt_type.setTextSize(20);


        return convertView;
    }
}
