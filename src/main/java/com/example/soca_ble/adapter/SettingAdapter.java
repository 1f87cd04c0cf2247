/*
 * Fills settings rows with a name, an icon and an info field. Info that is the literal "true" or
 * "false" is shown as the localized ON or OFF label with a visible switch set from
 * isSwitchChecked. Any other info is shown as is and the switch is hidden. addItem appends to the
 * list given to the constructor and refreshes the view.
 */
package com.example.soca_ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.soca_ble.model.SettingItem2;

import java.util.List;

import soca_bdm.bdmtool_1.R;

public class SettingAdapter extends ArrayAdapter<SettingItem2>
{
    private LayoutInflater inflater;
    private int layoutResId;
    private List<SettingItem2> items;

    public SettingAdapter(Context context, int layoutResId, List<SettingItem2> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String settingName, String settingInfo, boolean switchIfsetting, int iconId )
    {
        this.items.add(new SettingItem2(settingName,settingInfo,switchIfsetting,iconId));
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem2 item = this.getItem(position);
        if( convertView == null ){
            convertView = inflater.inflate(
                    layoutResId, null);
        }

        TextView textViewShowData;
        TextView textViewShowName;
        Switch switchIfSetting;
        ImageView imageViewIcon;

        textViewShowData  = convertView.findViewById(R.id.txt_setting_info);
        textViewShowName  = convertView.findViewById(R.id.txt_setting);
        switchIfSetting   = convertView.findViewById(R.id.sw_setting);
        imageViewIcon     = convertView.findViewById(R.id.img_setting);

        textViewShowName.setText(item.getSettingName());
        // The icon is loaded from the item's drawable resource id on each bind.
        imageViewIcon.setImageDrawable(imageViewIcon.getResources().getDrawable(item.getIconId()));

        if (item.getSettingInfo()=="true")                            //true的情形
        {
            textViewShowData.setText(imageViewIcon.getResources().getString(R.string.ON));
            switchIfSetting.setVisibility(View.VISIBLE);
            // The switch is set both ways because a recycled row may keep the previous item's
            // checked state.
            if (item.isSwitchChecked())switchIfSetting.setChecked(true);
            else switchIfSetting.setChecked(false);
        }
        else if (item.getSettingInfo()=="false")                      //false的情形
        {
            textViewShowData.setText(imageViewIcon.getResources().getString(R.string.OFF));
            switchIfSetting.setVisibility(View.VISIBLE);
            if (item.isSwitchChecked())switchIfSetting.setChecked(true);
            else switchIfSetting.setChecked(false);
        }
        else                                                       //正常設置的情形
        {
            textViewShowData.setText(item.getSettingInfo());
            // INVISIBLE rather than GONE keeps the switch's space, so rows stay aligned.
            switchIfSetting.setVisibility(View.INVISIBLE);
        }
        textViewShowName.setTextSize(18);
        textViewShowData.setTextSize(18);

        return convertView;
    }
}
