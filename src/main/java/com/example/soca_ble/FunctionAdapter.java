/*
 * A list adapter in which each row offers up to three functions, each shown as an icon with a
 * localized label. addFunctions maps three drawable ids to label strings and appends one
 * FunctionItem row. getView shows or hides each slot using the "0xff" name marker. Clicks on the
 * icons are passed to FunctionListener, with the row position stored as the view's tag. The items
 * list is the same list given to ArrayAdapter, so rows added here are the rows the adapter serves.
 */
package com.example.soca_ble;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.soca_ble.model.FunctionItem;

import java.util.List;

import soca_bdm.bdmtool_1.R;

public class FunctionAdapter  extends ArrayAdapter<FunctionItem> implements View.OnClickListener
{
    /**
     * Receives icon clicks, with one callback per column.
     */
    FunctionListener listener;
    private LayoutInflater inflater;
    private int layoutRes;
    /**
     * The same list handed to super; addFunctions appends to it without calling
     * notifyDataSetChanged, so new rows appear once the adapter next redraws.
     */
    private List<FunctionItem> items;
    private Context context;

    /**
     * Each callback gets the clicked ImageView, whose tag is the Integer row position set in
     * getView.
     */
    interface FunctionListener
    {
        void click_img1(View view);
        void click_img2(View view);
        void click_img3(View view);

    }

    public FunctionAdapter(Context context, int layoutRes, List<FunctionItem> items,FunctionListener listener) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Each icon must be 0 for an empty slot or one of the drawables handled below. Any other id
     * leaves that slot's name null, and getView calls equals on that name.
     */
    public void addFunctions(int icon1,int icon2,int icon3)
    {
        int[] icons = new int[3];
        String[] names = new String[3];
        icons[0] = icon1;
        icons[1] = icon2;
        icons[2] = icon3;
        for (int i = 0; i < 3; i++)
        {
            switch (icons[i])
            {
                case R.drawable.open_door:
                    names[i] = context.getString(R.string.door_open);
                    break;
                case R.drawable.close_door:
                    names[i] = context.getString(R.string.door_close);
                    break;
                case R.drawable.door_stay:
                    names[i] = context.getString(R.string.door_opening);
                    break;
                case R.drawable.ble_open_door:
                    names[i] = context.getString(R.string.ble_auto_unlock);
                    break;
                // Both bond_device and mach_no show the same Bond_Set label.
                case R.drawable.bond_device:
                    names[i] = context.getString(R.string.Bond_Set);
                    break;
                case R.drawable.mach_no:
                    names[i] = context.getString(R.string.Bond_Set);
                    break;
                case R.drawable.remove_device:
                    names[i] = context.getString(R.string.remove_device);
                    break;
                case R.drawable.edit_syspass:
                    names[i] = context.getString(R.string.edit_password);
                    break;
                case R.drawable.update:
                    names[i] = context.getString(R.string.up_date_firmware);
                    break;
                case R.drawable.scan_manager:
                    names[i] = context.getString(R.string.scan_mode);
                    break;
                case R.drawable.set_time:
                    names[i] = context.getString(R.string.Set_Time);
                    break;
                case R.drawable.se18:
                    names[i] = context.getString(R.string.SE18_Setting);
                    break;
                case R.drawable.info:
                    names[i] = context.getString(R.string.Reader_Info);
                    break;
                case R.drawable.se18_control:
                    names[i] = context.getString(R.string.se18_control);
                    break;
                case R.drawable.temp_password:
                    names[i] = context.getString(R.string.temp_password);
                    break;
                case R.drawable.setting:
                    names[i] = context.getString(R.string.setting_paramter);
                    break;
                case R.drawable.sec_open:
                    names[i] = context.getString(R.string.sec_open);
                    break;
                case R.drawable.sec_close:
                    names[i] = context.getString(R.string.sec_close);
                    break;
                case R.drawable.edit_device:
                    names[i] = context.getString(R.string.edit_name);
                    break;
                case R.drawable.write_user:
                    Log.i("有圖","1");
                    names[i] = context.getString(R.string.write_user);
                    break;
                case R.drawable.read_user:
                    names[i] = context.getString(R.string.User_list);
                    break;
                case R.drawable.face_reg:
                    names[i] = context.getString(R.string.Face_Reg);
                    break;
                case R.drawable.history:
                    names[i] = context.getString(R.string.history);
                    break;
                case 0:
                    // marks an empty slot
                    names[i] = "0xff";
                    break;
            }
        }
        // One call adds exactly one row of three slots, in the order icon1, icon2, icon3.
        items.add(new FunctionItem(icons,names));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FunctionItem item = getItem(position);
        // Rows are recycled, so every slot's image, text, visibility, tag and listener is set
        // again on each call rather than relying on the previous row.
        if (view == null)
            view = inflater.inflate(layoutRes,null);

        ImageView function_img1 = view.findViewById(R.id.function_img1);
        ImageView function_img2 = view.findViewById(R.id.function_img2);
        ImageView function_img3 = view.findViewById(R.id.function_img3);
        TextView function_text1 = view.findViewById(R.id.function_text1);
        TextView function_text2 = view.findViewById(R.id.function_text2);
        TextView function_text3 = view.findViewById(R.id.function_text3);
        String name[] = item.getNames();
        int icons[] = item.getIcons();
        // INVISIBLE rather than GONE keeps the empty slot's space, so the columns stay aligned
        // across rows.
        if (!name[0].equals("0xff"))
        {
            function_img1.setImageDrawable(function_img1.getResources().getDrawable(icons[0]));
            function_text1.setText(name[0]);
            function_text1.setVisibility(View.VISIBLE);
            function_img1.setVisibility(View.VISIBLE);
        }
        else
        {
            function_text1.setVisibility(View.INVISIBLE);
            function_img1.setVisibility(View.INVISIBLE);
        }
        if (!name[1].equals("0xff"))
        {
            function_img2.setImageDrawable(function_img2.getResources().getDrawable(icons[1]));
            function_text2.setText(name[1]);
            function_text2.setVisibility(View.VISIBLE);
            function_img2.setVisibility(View.VISIBLE);
        }
        else
        {
            function_text2.setVisibility(View.INVISIBLE);
            function_img2.setVisibility(View.INVISIBLE);
        }
        if (!name[2].equals("0xff"))
        {
            function_img3.setImageDrawable(function_img3.getResources().getDrawable(icons[2]));
            function_text3.setText(name[2]);
            function_text3.setVisibility(View.VISIBLE);
            function_img3.setVisibility(View.VISIBLE);
        }
        else
        {
            function_text3.setVisibility(View.INVISIBLE);
            function_img3.setVisibility(View.INVISIBLE);
        }
        // The position tag is how the listener tells which row was clicked, since one listener
        // serves all rows.
        function_img1.setTag(position);
        function_img2.setTag(position);
        function_img3.setTag(position);
        function_text1.setTag(position);
        function_text2.setTag(position);
        function_text3.setTag(position);
        // setTextSize with one float argument is in scaled pixels.
        function_text1.setTextSize(15);
        function_text2.setTextSize(15);
        function_text3.setTextSize(15);
        // Only the three images get click listeners; the labels carry tags but forward no clicks
        // through this adapter.
        function_img1.setOnClickListener(this);
        function_img2.setOnClickListener(this);
        function_img3.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id: column one goes to click_img1, and so on. Views with other ids
        // are ignored.
        switch (view.getId())
        {
            case R.id.function_img1:
                Log.i("按","1");
                listener.click_img1(view);
                break;
            case R.id.function_img2:
                Log.i("按","2");
                listener.click_img2(view);
                break;
            case R.id.function_img3:
                Log.i("按","3");
                listener.click_img3(view);
                break;

        }
    }
}
