/*
 * Feeds a settings list with rows built from one shared row layout that holds ten alternative
 * panels: getView collapses all of them to zero height, then picks one by comparing the item's
 * title with localized string resources, and fills it from the item's value and texts. Rows are
 * appended by addItem, while updateItem replaces the row whose position matches a name in a
 * SettingKeys table, chosen by the mode given to setMode and by the current list size. Taps and
 * switch toggles on the panels reach onClick and onCheckedChanged, which forward them to the
 * ClickListener given at construction. Each clickable view carries its row position as a tag, so
 * the listener can find the item behind the event.
 */
package com.example.soca_ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.SettingKeys;
import com.example.soca_ble.model.SettingItem;
import soca_bdm.bdmtool_1.R;

/**
 * The adapter is also the single click and checked-change listener for every view in every row, so
 * one instance decides, from the view id alone, which ClickListener callback handles an event.
 */
public class DoorSettingAdapter extends ArrayAdapter<SettingItem> implements  View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row layout inflated for every row. It must contain every view id used in getView, because
     * each call looks up all ten panels no matter which one it ends up showing.
     */
    private int layoutId;
    /**
     * Same list object handed to the ArrayAdapter superclass, so adds and sets here change what
     * getItem and getCount return. updateItem uses an index into a SettingKeys name table directly
     * as a position in this list.
     */
    private List<SettingItem> items;
    /**
     * Read only by updateItem to choose the name tables: up to 100, 101 to 126, or above 126. It
     * stays 0, which is the first range, until setMode is called. It is separate from the per-item
     * mode passed into addItem and updateItem.
     */
    private int mode;
    private LayoutInflater inflater;
    /**
     * Receives every forwarded event. onClick and onCheckedChanged call it without a null check,
     * so it has to be set before any row can be tapped.
     */
    ClickListener listener;

    /**
     * The list goes to super and is also kept in items, so both refer to one list. The inflater is
     * fetched once here and reused by getView whenever no recycled row is offered.
     */
    public DoorSettingAdapter(Context context, int layoutId, ArrayList<SettingItem> items, ClickListener listener) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * Call this before updateItem so the name lookup uses the tables that match the list now
     * shown. Changing it does not refresh any row by itself.
     */
    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * Appends one row built from the given name, texts and item mode, then notifies so the list
     * asks getView for rows again. Which panel the new row shows is decided later in getView from
     * the item's title.
     */
    public void addItem(String name,String value,String value1 , String value2 , String value3 , String value4,int mode){
        SettingItem item = new SettingItem(name,value,value1,value2,value3,value4,mode);
        items.add(item);
        notifyDataSetChanged();
    }



    /**
     * Replaces entries and never appends. name only picks the position: the new SettingItem is
     * built from value through value5 plus the item mode, so name itself is not passed into it.
     * When no table entry equals name, the list is unchanged and no notify happens.
     */
    public void updateItem(String name,String value,String value1,String value2,String value3,String value4 , String value5,int mode){

        // the mode range and the current list size select the parameter name table
        if (this.mode <= 100){
            // A list whose size equals the basic table's length is taken to be the basic list, and
            // any other size falls to the remote table. Example: with mode 50 and a list as long
            // as paramNamesBasic, a name equal to paramNamesBasic[2] replaces the item at position
            // 2.
            if (items.size() == SettingKeys.paramNamesBasic.length){
                for(int i = 0; i< SettingKeys.paramNamesBasic.length ; i++){
                    // The first matching index wins, and break ends the scan, so a name listed
                    // twice in one table only ever updates the earlier position.
                    if (name.equals(SettingKeys.paramNamesBasic[i])){
                        items.set(i,new SettingItem(value,value1,value2,value3,value4,value5,mode));
                        // Notify only after a real replacement, so the changed row is rebuilt
                        // through getView.
                        notifyDataSetChanged();
                        break;
                    }
                }
            }else {
                // Used for every list size other than the basic table's length, an empty list
                // included. The matched index is used directly as the list position.
                for(int i = 0; i< SettingKeys.paramNamesRemoteType.length ; i++){
                    if (name.equals(SettingKeys.paramNamesRemoteType[i])){
                        items.set(i,new SettingItem(value,value1,value2,value3,value4,value5,mode));
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }else if(this.mode <= 126){
            // Mode 101 to 126 lands here. For example, mode 110 compares the list size with
            // paramNamesMemoryDoor, and uses paramNamesRemoteMemory for any other size.
            if (items.size() == SettingKeys.paramNamesMemoryDoor.length){
                for(int i = 0; i< SettingKeys.paramNamesMemoryDoor.length ; i++){
                    if (name.equals(SettingKeys.paramNamesMemoryDoor[i])){
                        items.set(i,new SettingItem(value,value1,value2,value3,value4,value5,mode));
                        notifyDataSetChanged();
                        break;
                    }
                }
            }else {
                // Same lookup as above, but over the remote memory names; the first exact match
                // decides the replaced position.
                for(int i = 0; i< SettingKeys.paramNamesRemoteMemory.length ; i++){
                    if (name.equals(SettingKeys.paramNamesRemoteMemory[i])){
                        items.set(i,new SettingItem(value,value1,value2,value3,value4,value5,mode));
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }else {
            // Any mode above 126 falls here, for example 127 or 200. The same size test picks the
            // hit-split table or its remote variant.
            if (items.size() == SettingKeys.paramNamesHitSplit.length) {
                for (int i = 0; i < SettingKeys.paramNamesHitSplit.length; i++) {
                    if (name.equals(SettingKeys.paramNamesHitSplit[i])) {
                        items.set(i, new SettingItem(value, value1, value2, value3, value4, value5, mode));
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                // Remote hit-split names, used whenever the list size differs from the hit-split
                // table's length.
                for (int i = 0; i < SettingKeys.paramNamesHitSplitRemote.length; i++) {
                    if (name.equals(SettingKeys.paramNamesHitSplitRemote[i])) {
                        items.set(i, new SettingItem(value, value1, value2, value3, value4, value5, mode));
                        notifyDataSetChanged();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Builds one row: collapse every panel, then choose exactly one from the item's title, fill it
     * and attach this adapter to its clickable views. Branches that return early set their own
     * position tags; the rest fall through to the end, where layout_door_setting5 is tagged.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position , View convertView, ViewGroup parent) {

        final SettingItem item = getItem(position);
        // A recycled row keeps the heights, texts, colors, drawables and listeners of whatever
        // item it last showed, so each branch below resets the views it uses before filling them.
        if(convertView == null){
            // A fresh row is inflated from layoutId only when the list offers no recycled one.
            convertView = inflater.inflate(layoutId,null);
        }
        // All ten panels are looked up on every call, even though at most one is shown afterwards.
        LinearLayout layout_button_set = (LinearLayout) convertView.findViewById(R.id.layout_button_set);
        LinearLayout layout_seekbar = (LinearLayout) convertView.findViewById(R.id.layout_seekbar);
        LinearLayout layout_mode_set = (LinearLayout) convertView.findViewById(R.id.layout_mode_set);
        LinearLayout layout_door_setting4 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting4);
        LinearLayout layout_door_setting5 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting5);
        LinearLayout layout_door_setting6 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting6);
        LinearLayout layout_door_setting7 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting7);
        LinearLayout layout_door_setting8 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting8);
        LinearLayout layout_door_setting9 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting9);
        LinearLayout layout_door_setting10 = (LinearLayout) convertView.findViewById(R.id.layout_door_setting10);

        // Height zero hides a panel while keeping it in the row. A recycled row may still have
        // another row type's panel expanded, and without this reset two panels could be visible at
        // once.
        layout_door_setting4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_door_setting6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_mode_set.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_button_set.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_seekbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_door_setting7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_door_setting8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_door_setting9.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        layout_door_setting10.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));

        Log.i("item get title",item.getTitle());

        // Titles are compared with equals against strings read from resources, so item titles must
        // come from the same string resources in the current locale. A title that matches no
        // branch reaches the seekbar branch at the end.
        if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.shunt_time)) || item.getTitle().equals(layout_button_set.getResources().getString(R.string.door_holding_time))){
            //button type set

            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // applyDimension converts 100 dp into pixels by the screen density: at density 2.0
            // that is 200 px, and the int cast drops any fraction, so 262.5 at density 2.625
            // becomes 262.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            // Panel 5 is shared by several row types. Each branch sets its own icon, so a recycled
            // row does not keep the previous one.
            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);
            image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_opentime));

            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_value = (TextView) convertView.findViewById(R.id.txt_door_setting_value);

            txt_title.setText(item.getTitle());
            // Shows the item's first text with the seconds label on the line below it.
            txt_value.setText(item.getFirstText() + "\n" + layout_button_set.getResources().getString(R.string.seconed));

            // The position tag for this panel is set at the end of getView, which this branch
            // reaches because it does not return early.
            layout_door_setting5.setOnClickListener(this);
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Double_Door_Setting))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // Double door setting reuses panel 5 at the same 100 dp height as the time rows above.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);
            image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.two_door));

            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_value = (TextView) convertView.findViewById(R.id.txt_door_setting_value);

            txt_title.setText(item.getTitle());
            // Starts from the raw number, so any value other than 0 or 1 still shows as digits;
            // for example, 2 shows "2". Only 0 and 1 are replaced by the Asynchronous and
            // Synchronous labels.
            String value = String.valueOf(item.getValue());
            switch (item.getValue()){
                case 0:
                    value = layout_button_set.getResources().getString(R.string.Asynchronous);
                    break;
                case 1:
                    value = layout_button_set.getResources().getString(R.string.Synchronous);
                    break;
            }
            txt_value.setText(value);
            Log.i("item get title",item.getTitle());
            Log.i("item get value",value);

            layout_door_setting5.setOnClickListener(this);
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.collision_strength_detection_open)) || item.getTitle().equals(layout_button_set.getResources().getString(R.string.collision_strength_detection_close))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // Open and close collision strength share panel 5 and differ only in the icon chosen
            // just below.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);

            // The outer condition already limits the title to these two strings, so one of the two
            // icons is always set here.
            if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.collision_strength_detection_open))) {
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.open_hit_power));
            }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.collision_strength_detection_close))){
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.close_hit_power));
            }


            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_value = (TextView) convertView.findViewById(R.id.txt_door_setting_value);

            txt_title.setText(item.getTitle());
            // Values 1 through 10 become "level1" to "level10". 0, or anything outside that range,
            // falls back to the plain number: 0 shows "0" and 11 shows "11".
            String value = String.valueOf(item.getValue());
            switch (item.getValue()){
                case 1:
                    value = "level1";
                    break;
                case 2:
                    value = "level2";
                    break;
                case 3:
                    value = "level3";
                    break;
                case 4:
                    value = "level4";
                    break;
                case 5:
                    value = "level5";
                    break;
                case 6:
                    value = "level6";
                    break;
                case 7:
                    value = "level7";
                    break;
                case 8:
                    value = "level8";
                    break;
                case 9:
                    value = "level9";
                    break;
                case 10:
                    value = "level10";
                    break;
            }
            txt_value.setText(value);
            Log.i("item get title",item.getTitle());
            Log.i("item get value",value);

            layout_door_setting5.setOnClickListener(this);

        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Reverse_Time))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // Reverse time is another panel 5 row at 100 dp, with its own icon.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);
            image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_reverse_time));

            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_value = (TextView) convertView.findViewById(R.id.txt_door_setting_value);

            txt_title.setText(item.getTitle());
            // Defaults to "0", so a value outside 0 to 9 shows 0 seconds rather than its own
            // number. Each step is one tenth of a second: value 7 shows "0.7" above the seconds
            // label.
            String value = "0";
            switch (item.getValue()){
                case 0:
                    value = "0";
                    break;
                case 1:
                    value = "0.1";
                    break;
                case 2:
                    value = "0.2";
                    break;
                case 3:
                    value = "0.3";
                    break;
                case 4:
                    value = "0.4";
                    break;
                case 5:
                    value = "0.5";
                    break;
                case 6:
                    value = "0.6";
                    break;
                case 7:
                    value = "0.7";
                    break;
                case 8:
                    value = "0.8";
                    break;
                case 9:
                    value = "0.9";
                    break;
            }

            txt_value.setText(value + "\n" + layout_button_set.getResources().getString(R.string.seconed));

            // Like the other panel 5 rows, its tag is set only at the end of getView.
            layout_door_setting5.setOnClickListener(this);
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.reader_function))){

            // This row uses panel 7, which is 150 dp tall, taller than the 100 dp single-value
            // rows.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, layout_button_set.getResources().getDisplayMetrics());

            layout_door_setting7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_userlist);
            ImageView image2 = (ImageView) convertView.findViewById(R.id.img_door_setting_history);

            LinearLayout door_setting_function1 = (LinearLayout) convertView.findViewById(R.id.door_setting_function1);
            LinearLayout door_setting_function2 = (LinearLayout) convertView.findViewById(R.id.door_setting_function2);
            // Both function areas get a white background again, because a recycled row may still
            // carry another background.
            door_setting_function1.setBackground(door_setting_function2.getResources().getDrawable(R.color.color_White));
            door_setting_function2.setBackground(door_setting_function2.getResources().getDrawable(R.color.color_White));

            // Both icons are made visible on every bind, whatever an earlier use of this row left
            // behind.
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            // Icons follow the texts: the first text picks image2 and the second text picks
            // image1. A text equal to none of the checked labels leaves that image as it was. The
            // Door_Learn check runs last, but it only applies when the first text equals
            // Door_Learn.
            if (item.getFirstText().equals(layout_button_set.getResources().getString(R.string.User_list))) {
                image2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_userlist));
            }
            if (item.getFirstText().equals(layout_button_set.getResources().getString(R.string.Set_Time))){
                image2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_settime));
            }
            if (item.getSecondText().equals(layout_button_set.getResources().getString(R.string.history))){
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_record));
            }
            if (item.getSecondText().equals(layout_button_set.getResources().getString(R.string.remove_device))){
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_remove));
            }
            if (item.getFirstText().equals(layout_button_set.getResources().getString(R.string.Door_Learn))) {
                image2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_open_learn));
            }

            TextView txt_1= (TextView) convertView.findViewById(R.id.txt_door_setting_userlist);
            TextView txt_2= (TextView) convertView.findViewById(R.id.txt_door_setting_history);

            // txt_2 pairs with image2 and the first text, and txt_1 pairs with image1 and the
            // second text.
            txt_2.setText(item.getFirstText());
            txt_1.setText(item.getSecondText());

            // In onClick, function1 is routed to click_function2 and function2 to click_function.
            // Both carry the row position as their tag.
            door_setting_function1.setOnClickListener(this);
            door_setting_function2.setOnClickListener(this);
            door_setting_function1.setTag(position);
            door_setting_function2.setTag(position);
            // Returns early, so the panel 5 tag at the end of getView is not applied to this row.
            return convertView;
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.System_Password))) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // System password shows its value as plain text in panel 5.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);
            image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_syspass));

            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_value = (TextView) convertView.findViewById(R.id.txt_door_setting_value);

            txt_title.setText(item.getTitle());
            // The first text is shown exactly as stored, with no unit label.
            txt_value.setText(item.getFirstText());

            layout_door_setting5.setOnClickListener(this);
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Beep_Event))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // Beep event is a panel 5 row whose value picks one of two labels.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);
            image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_beep_event));


            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_set = (TextView) convertView.findViewById(R.id.txt_door_setting_value);
            txt_title.setText(item.getTitle());

            Log.i("讀到",String.valueOf(item.getValue()));

            String value;
            // Only 0 maps to All_Event. Every other value, negatives included, shows
            // Before_Close_Door.
            if (item.getValue() == 0){
                value = txt_title.getResources().getString(R.string.All_Event);
            }else {
                value = txt_title.getResources().getString(R.string.Before_Close_Door);
            }
            txt_set.setText(value);
            layout_door_setting5.setOnClickListener(this);
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Push_or_slice)) || item.getTitle().equals(layout_button_set.getResources().getString(R.string.defen_wind))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // Push or slice, and the defen_wind setting, share panel 9 with two option buttons,
            // each paired with a picture.
            layout_door_setting9.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            Button bt1 = (Button) convertView.findViewById(R.id.but_mode1);
            Button bt2 = (Button) convertView.findViewById(R.id.but_mode2);
            // setTextSize with a bare number is in scaled pixels, so both buttons become 18 sp on
            // every bind.
            bt1.setTextSize(18);
            bt2.setTextSize(18);
            ImageView img_mode1 = (ImageView) convertView.findViewById(R.id.img_door_setting_mode1);
            ImageView img_mode2 = (ImageView) convertView.findViewById(R.id.img_door_setting_mode2);

            // Button labels come from the title: Push and slice for one setting, and defen_wind
            // and push_and_go for the other.
            if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Push_or_slice))){
                bt1.setText(layout_button_set.getResources().getString(R.string.Push));
                bt2.setText(layout_button_set.getResources().getString(R.string.slice));
            }else {
                bt1.setText(layout_button_set.getResources().getString(R.string.defen_wind));
                bt2.setText(layout_button_set.getResources().getString(R.string.push_and_go));
            }
            Log.i(item.getTitle(),String.valueOf(item.getValue()));

            // Value 1 selects the first option: bt1 gets the highlight color 0xff0099CC, bt2 the
            // dimmed 0xffC9C9C9, and both pictures switch to their other drawable. Any other
            // value, such as 0 or 2, selects the second option the opposite way.
            if (item.getValue() == 1){
                bt2.setTextColor(0xffC9C9C9);
                if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Push_or_slice))){
                    img_mode2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.sliding1));
                    img_mode1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.push_arm2));
                }else {
                    img_mode2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.push_and_go1));
                    img_mode1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.defen_wind2));
                }
                bt1.setTextColor(0xff0099CC);
            }else {
                if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Push_or_slice))){
                    img_mode2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.sliding2));
                    img_mode1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.push_arm1));
                }else {
                    img_mode2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.push_and_go2));
                    img_mode1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.defen_wind1));
                }
                bt1.setTextColor(0xffC9C9C9);
                bt2.setTextColor(0xff0099CC);
            }

            // Buttons and pictures all report to this adapter. onClick sends but_mode1 and
            // img_door_setting_mode1 to set_mode_1, and the mode2 pair to set_mode_2, so tapping
            // the label or the picture has the same effect.
            bt2.setOnClickListener(this);
            img_mode1.setOnClickListener(this);
            img_mode1.setTag(position);
            bt2.setTag(position);
            bt1.setOnClickListener(this);
            img_mode2.setOnClickListener(this);
            img_mode2.setTag(position);
            bt1.setTag(position);
            return convertView;
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Beep)) || item.getTitle().equals(layout_button_set.getResources().getString(R.string.Remote_Learn)) || item.getTitle().equals(layout_button_set.getResources().getString(R.string.Memory_door_position))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // Beep, remote learn and memory door position rows share panel 6, which holds an
            // on/off switch.
            layout_door_setting6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_beep);
            // The icon follows the title. The final else covers Memory_door_position, since the
            // outer test allows only these three titles.
            if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Beep))) {
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_beep));
            }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Remote_Learn))){
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_remote_learn));
            }else {
                image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.door_memory));
            }
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_door_setting_title2);
            txt_title.setText(item.getTitle());

            Switch value_switch = (Switch) convertView.findViewById(R.id.txt_door_setting_value2);
            // Only the value 1 turns the switch on; every other value turns it off. The listener is
            // detached first, so a recycled row's switch does not report this as a change.
            value_switch.setOnCheckedChangeListener(null);
            if (item.getValue() == 1){
                value_switch.setChecked(true);
            }else{
                value_switch.setChecked(false);
            }
            value_switch.setOnCheckedChangeListener(this);
            // The position tag lets the switch callback find which item was toggled.
            value_switch.setTag(position);
            return convertView;
        }else if(item.getTitle().equals(layout_button_set.getResources().getString(R.string.RF_Hopping))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, layout_button_set.getResources().getDisplayMetrics());

            // This title is shown in panel 5 under the Remote_Type heading.
            layout_door_setting5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            ImageView image1 = (ImageView) convertView.findViewById(R.id.img_door_setting_syspass);
            image1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.auto_door_remote));


            TextView txt_title= (TextView) convertView.findViewById(R.id.txt_door_setting_title);
            TextView txt_set = (TextView) convertView.findViewById(R.id.txt_door_setting_value);

            // The row heading is the Remote_Type string, not the item's own title.
            txt_title.setText(txt_title.getResources().getString(R.string.Remote_Type));

            String set;
            // Exactly 85 shows New_Hopping; every other value shows Old_Hopping.
            if (item.getValue() == 85){
                set = txt_title.getResources().getString(R.string.New_Hopping);
            }else {
                set = txt_title.getResources().getString(R.string.Old_Hopping);
            }
            txt_set.setText(set);
            layout_door_setting5.setOnClickListener(this);
        }else if(item.getTitle().equals(layout_button_set.getResources().getString(R.string.Open_Mode))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, layout_button_set.getResources().getDisplayMetrics());

            // Open mode uses its own 150 dp panel with four selectable labels.
            layout_mode_set.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));
            TextView text_mode1 = (TextView) convertView.findViewById(R.id.txt_mode1);
            TextView text_mode2 = (TextView) convertView.findViewById(R.id.txt_mode2);
            TextView text_mode3 = (TextView) convertView.findViewById(R.id.txt_mode3);
            TextView text_mode4 = (TextView) convertView.findViewById(R.id.txt_mode4);

            // The four labels come from the item's first to fourth texts, so their wording depends
            // on how the item was built.
            text_mode1.setText(item.getFirstText());
            text_mode2.setText(item.getSecondText());
            text_mode3.setText(item.getThirdText());
            text_mode4.setText(item.getFourthText());

            // All four labels are first reset to the normal color and the normal_button
            // background, so a recycled row does not keep an old selection. The switch below then
            // highlights at most one.
            text_mode1.setTextColor(0xff68B3D6);
            text_mode2.setTextColor(0xff68B3D6);
            text_mode3.setTextColor(0xff68B3D6);
            text_mode4.setTextColor(0xff68B3D6);

            text_mode1.setBackground(layout_button_set.getResources().getDrawable(R.drawable.normal_button));
            text_mode2.setBackground(layout_button_set.getResources().getDrawable(R.drawable.normal_button));
            text_mode3.setBackground(layout_button_set.getResources().getDrawable(R.drawable.normal_button));
            text_mode4.setBackground(layout_button_set.getResources().getDrawable(R.drawable.normal_button));


            // Values 0 to 3 highlight txt_mode1 to txt_mode4 in order, with white text on button3;
            // any other value leaves all four in the normal look. Example: value 2 highlights
            // txt_mode3.
            switch (item.getValue()){
                case 0:
                    text_mode1.setTextColor(Color.WHITE);
                    text_mode1.setBackground(layout_button_set.getResources().getDrawable(R.drawable.button3));
                    break;
                case 1:
                    text_mode2.setTextColor(Color.WHITE);
                    text_mode2.setBackground(layout_button_set.getResources().getDrawable(R.drawable.button3));
                    break;
                case 2:
                    text_mode3.setTextColor(Color.WHITE);
                    text_mode3.setBackground(layout_button_set.getResources().getDrawable(R.drawable.button3));
                    break;
                case 3:
                    text_mode4.setTextColor(Color.WHITE);
                    text_mode4.setBackground(layout_button_set.getResources().getDrawable(R.drawable.button3));

                    break;
            }

            // In onClick, txt_mode1 to txt_mode4 map to mode_1 through mode_4, and the tag tells
            // the host which row changed.
            text_mode1.setOnClickListener(this);
            text_mode2.setOnClickListener(this);
            text_mode3.setOnClickListener(this);
            text_mode4.setOnClickListener(this);

            text_mode1.setTag(position);
            text_mode2.setTag(position);
            text_mode3.setTag(position);
            text_mode4.setTag(position);
            return convertView;

        }else if(item.getTitle().equals(layout_button_set.getResources().getString(R.string.Reader_Info))){

            // Panel 4 wraps its content instead of taking a fixed height, so the info text sets
            // the row height. It gets no click listener and no tag.
            layout_door_setting4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView mach_info = (TextView)convertView.findViewById(R.id.txt_mach_info);

            mach_info.setText(item.getFirstText());
            // setPadding takes pixels, so the 10 above and below do not scale with screen density.
            mach_info.setPadding(0,10,0,10);
            mach_info.setTextSize(15);
            return convertView;
        }else if(item.getTitle().equals(layout_button_set.getResources().getString(R.string.Reset))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, layout_button_set.getResources().getDisplayMetrics());

            // The reset row is a 50 dp panel 8, shorter than the value rows.
            layout_door_setting8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));

            TextView reset = (TextView) convertView.findViewById(R.id.txt_door_setting_reset);
            reset.setText(layout_button_set.getResources().getString(R.string.Reset_System_Paramter));
            // Taps on it reach clickinview_reset through onClick.
            layout_door_setting8.setOnClickListener(this);
            layout_door_setting8.setTag(position);
            return convertView;
        }else if (item.getTitle().equals(layout_button_set.getResources().getString(R.string.Operiation_Mode))){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, layout_button_set.getResources().getDisplayMetrics());

            // Operation mode uses panel 10 at 130 dp, with four picture-and-label pairs.
            layout_door_setting10.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_door_setting_opmode);
            TextView txt_mode1 = (TextView) convertView.findViewById(R.id.txt_door_setting_mode1);
            TextView txt_mode2 = (TextView) convertView.findViewById(R.id.txt_door_setting_mode2);
            TextView txt_mode3 = (TextView) convertView.findViewById(R.id.txt_door_setting_mode3);
            TextView txt_mode4 = (TextView) convertView.findViewById(R.id.txt_door_setting_mode4);

            txt_title.setText(layout_button_set.getResources().getString(R.string.Operiation_Mode));
            txt_title.setTextSize(20);
            // The labels are fixed strings written here rather than taken from the item; only the
            // item's value decides which one is highlighted.
            txt_mode2.setText(layout_button_set.getResources().getString(R.string.One_Way));
            txt_mode1.setTextSize(18);
            txt_mode1.setText(layout_button_set.getResources().getString(R.string.Standard));
            txt_mode2.setTextSize(18);
            txt_mode3.setText(layout_button_set.getResources().getString(R.string.NO));
            txt_mode3.setTextSize(18);
            txt_mode4.setText(layout_button_set.getResources().getString(R.string.NC));
            txt_mode4.setTextSize(18);

            ImageView img_mode1 = (ImageView) convertView.findViewById(R.id.img_door_setting_mode11);
            ImageView img_mode2 = (ImageView) convertView.findViewById(R.id.img_door_setting_mode22);
            ImageView img_mode3 = (ImageView) convertView.findViewById(R.id.img_door_setting_mode33);
            ImageView img_mode4 = (ImageView) convertView.findViewById(R.id.img_door_setting_mode44);

            // Every picture starts as its _2 drawable and every label dimmed. The switch below
            // then swaps at most one picture to its _1 drawable and its label to the highlight
            // color.
            img_mode1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode1_2));
            img_mode2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode2_2));
            img_mode3.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode3_2));
            img_mode4.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode4_2));

            txt_mode1.setTextColor(0xffC9C9C9);
            txt_mode2.setTextColor(0xffC9C9C9);
            txt_mode3.setTextColor(0xffC9C9C9);
            txt_mode4.setTextColor(0xffC9C9C9);

            // The value order is not the on-screen order: 0 marks mode2 (One_Way), 1 marks mode1
            // (Standard), 2 marks mode4 (NC) and 3 marks mode3 (NO), and any other value marks
            // none. Example: value 2 sets img_mode4 to mode4_1 and colors txt_mode4.
            switch (item.getValue()){
                case 0:
                    img_mode2.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode2_1));
                    txt_mode2.setTextColor(0xff0099CC);
                    break;
                case 1:
                    img_mode1.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode1_1));
                    txt_mode1.setTextColor(0xff0099CC);
                    break;
                case 2:
                    img_mode4.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode4_1));
                    txt_mode4.setTextColor(0xff0099CC);
                    break;
                case 3:
                    img_mode3.setImageDrawable(layout_button_set.getResources().getDrawable(R.drawable.mode3_1));
                    txt_mode3.setTextColor(0xff0099CC);
                    break;
            }

            // In onClick, the pictures, not the labels, are clickable: mode11 to mode44 map to
            // set_mode_11 through set_mode_44.
            img_mode1.setOnClickListener(this);
            img_mode2.setOnClickListener(this);
            img_mode3.setOnClickListener(this);
            img_mode4.setOnClickListener(this);

            img_mode1.setTag(position);
            img_mode2.setTag(position);
            img_mode3.setTag(position);
            img_mode4.setTag(position);
            return convertView;

        }else {  //seekbar type set

            // Fallback for every title not matched above, so a setting with an unlisted title
            // shows as a five-level bar at 120 dp.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, layout_seekbar.getResources().getDisplayMetrics());

            layout_seekbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)px));
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_door_setting_open_time);
            txt_title.setText(item.getTitle());
            txt_title.setTextSize(20);
            Button bt1 = (Button) convertView.findViewById(R.id.txt_speed_slow);
            Button bt2 = (Button) convertView.findViewById(R.id.txt_speed_quick);
            LinearLayout level1 = (LinearLayout)convertView.findViewById(R.id.level1);
            LinearLayout level2 = (LinearLayout)convertView.findViewById(R.id.level2);
            LinearLayout level3 = (LinearLayout)convertView.findViewById(R.id.level3);
            LinearLayout level4 = (LinearLayout)convertView.findViewById(R.id.level4);
            LinearLayout level5 = (LinearLayout)convertView.findViewById(R.id.level5);
            // All five bars are reset to gray before coloring, because a recycled row may still
            // show another item's levels.
            level1.setBackground(level2.getResources().getDrawable(R.color.color_gray));
            level2.setBackground(level2.getResources().getDrawable(R.color.color_gray));
            level3.setBackground(level3.getResources().getDrawable(R.color.color_gray));
            level4.setBackground(level4.getResources().getDrawable(R.color.color_gray));
            level5.setBackground(level5.getResources().getDrawable(R.color.color_gray));

            // values 0 and 1 both light only the first level
            switch (item.getValue()){
                // The color depends on the title group: opening or closing speed is green, buffer
                // speed blue, buffer angle orange, and Close_Strength, Reverse_Strength or
                // collision strength red. A title in none of these groups keeps every bar gray,
                // whatever its value.
                case 0:
                    if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_speed)) ||item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_angle)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_angle))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.Close_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.Reverse_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.collision_strength_detection))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_red));
                    }
                    break;
                case 1:
                    if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_angle)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_angle))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.Close_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.Reverse_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.collision_strength_detection))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_red));
                    }
                    break;
                // Value n lights bars 1 to n. Example: value 3 on door_opening_speed turns level1
                // to level3 colorGreen and leaves level4 and level5 gray.
                case 2:
                    if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level2.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_angle)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_angle))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.Close_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.Reverse_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.collision_strength_detection))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_red));
                    }
                    break;
                case 3:
                    if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level2.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level3.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_angle)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_angle))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.Close_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.Reverse_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.collision_strength_detection))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_red));
                    }
                    break;
                case 4:
                    if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level2.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level3.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level4.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level4.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_angle)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_angle))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level4.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.Close_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.Reverse_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.collision_strength_detection))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level4.setBackground(level1.getResources().getDrawable(R.color.color_red));
                    }
                    break;
                // 5 is the top step, with every bar lit. Values above 5 or below 0 match no case
                // and leave all bars gray.
                case 5:
                    if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level2.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level3.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level4.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                        level5.setBackground(level1.getResources().getDrawable(R.color.colorGreen));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_speed)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_speed))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level4.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                        level5.setBackground(level1.getResources().getDrawable(R.color.color_blue));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.door_opening_buffer_angle)) || item.getTitle().equals(level1.getResources().getString(R.string.door_closeing_buffer_angle))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level4.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                        level5.setBackground(level1.getResources().getDrawable(R.color.color_orange));
                    }else if (item.getTitle().equals(level1.getResources().getString(R.string.Close_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.Reverse_Strength)) || item.getTitle().equals(level1.getResources().getString(R.string.collision_strength_detection))){
                        level1.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level2.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level3.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level4.setBackground(level1.getResources().getDrawable(R.color.color_red));
                        level5.setBackground(level1.getResources().getDrawable(R.color.color_red));
                    }
                    break;
            }

            // In onClick, bt1 goes to click_bt6 and bt2 to click_bt7, and the tag tells the
            // listener which row's level to change.
            bt1.setOnClickListener(this);
            bt2.setOnClickListener(this);

            bt1.setTag(position);
            bt2.setTag(position);
            return convertView;


        }
        // Reached only by branches that do not return early, and each of them uses panel 5, so the
        // position tag is set once here for all of them.
        layout_door_setting5.setTag(position);
        return convertView;
    }

    /**
     * Dispatches on view id rather than on row, because the same ids repeat in every row; the
     * listener reads the view's tag to find the position.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.i("onclick",String.valueOf(v.getId()));
        switch (id){
            // The two function areas, circle5 and ids with no case return without animating. Every
            // other handled id breaks out of the switch and plays fade_in on the tapped view.
            case R.id.door_setting_function1:
                listener.click_function2(v);
                return;
            case R.id.door_setting_function2:
                listener.click_function(v);
                return;
            case R.id.txt_speed_slow:
                listener.click_bt6(v);
                break;
            case R.id.txt_speed_quick:
                listener.click_bt7(v);
                break;
            case R.id.circle5:
                listener.click_bt5(v);
                return;
            // Panel 5 taps from all the single-value rows share this one callback, so the host
            // tells them apart through the tag's position.
            case R.id.layout_door_setting5:
                listener.clickinview_param(v);
                break;
            case R.id.layout_door_setting8:
                listener.clickinview_reset(v);
                break;
            case R.id.txt_mode1:
                listener.mode_1(v);
                break;
            case R.id.txt_mode2:
                listener.mode_2(v);
                break;
            case R.id.txt_mode3:
                listener.mode_3(v);
                break;
            case R.id.txt_mode4:
                listener.mode_4(v);
                break;
            case R.id.img_door_setting_mode11:
                listener.set_mode_11(v);
                break;
            // The option button and its picture fall through to one callback, so both give the
            // same result.
            case R.id.but_mode1:
            case R.id.img_door_setting_mode1:
                listener.set_mode_1(v);
                break;
            case R.id.img_door_setting_mode22:
                listener.set_mode_22(v);
                break;
            case R.id.but_mode2:
            case R.id.img_door_setting_mode2:
                listener.set_mode_2(v);
                break;
            case R.id.img_door_setting_mode33:
                listener.set_mode_33(v);
                break;
            case R.id.img_door_setting_mode44:
                listener.set_mode_44(v);
                break;
            // Ids with no case return without animating and without calling the listener.
            default:
                return;
        }
        // Runs only after a case that breaks, and animates the tapped view itself.
        Animation animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.fade_in);
        v.startAnimation(animation);
    }

    /**
     * Only the switches in the Beep, Remote_Learn and Memory_door_position rows register this.
     * Because getView removes the listener while it sets the switch state, events arrive here only
     * for changes made after the row is bound.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onSwitchChanged(buttonView,isChecked);
    }

    /**
     * Implemented by the host screen. Each method receives the source view, whose tag holds the
     * row position set in getView, so the host can map the event back to an item in the adapter.
     */
    interface ClickListener {
        void click_function(View v);
        void click_function2(View v);
        void click_bt6(View v);
        void click_bt7(View v);
        void click_bt5(View v);
        void clickinview_param(View v);
        void clickinview_reset(View v);
        void onSwitchChanged(CompoundButton v,boolean b);
        void mode_1(View v);
        void mode_2(View v);
        void mode_3(View v);
        void mode_4(View v);
        void set_mode_1(View v);
        void set_mode_2(View v);
        void set_mode_11(View v);
        void set_mode_22(View v);
        void set_mode_33(View v);
        void set_mode_44(View v);
    }
}
