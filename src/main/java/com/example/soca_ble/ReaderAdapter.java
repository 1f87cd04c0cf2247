/*
 * A list adapter for nearby readers. Each row shows the device name, a picture chosen by a
 * two-character type code, and either the signal strength or an unlock button, depending on the
 * item's state. Clicks and long clicks on the row background and on the unlock button are passed
 * to ReaderListener's four callbacks. Each view's tag carries the row position.
 */
package com.example.soca_ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.soca_ble.model.ReaderItem;

import java.util.List;

import soca_bdm.bdmtool_1.R;

public class ReaderAdapter extends ArrayAdapter<ReaderItem> implements View.OnClickListener,View.OnLongClickListener
{
    ReaderListener listener;

    private LayoutInflater inflater;
    private int layoutRes;
    private List<ReaderItem> items;

    /**
     * Reassigned on every getView call, so it only refers to the most recently bound row's
     * background.
     */
    private LinearLayout cellBackground;

    /**
     * click_one is a button tap, click_two a row tap, click_three a button long press and
     * click_four a row long press.
     */
    interface ReaderListener
    {
        void click_one(View view);
        void click_two(View view);
        void click_three(View view);
        void click_four(View view);
    }

    public ReaderAdapter(Context context, int layoutRes, List<ReaderItem> items, ReaderListener listener) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * Appends and notifies at once, so the list redraws with the new reader.
     */
    public void addItem(String deviceName,String deviceAddress,String reader_type,int reader_state,String rssi)
    {
        items.add(new ReaderItem(deviceName,deviceAddress,reader_type,reader_state,rssi));
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ReaderItem item = getItem(position);
        if (view == null)
            view = inflater.inflate(layoutRes,null);

        TextView reader_name = view.findViewById(R.id.reader_type);

        TextView reader_rssi = view.findViewById(R.id.reader_rssi);
        ImageButton home_unlock = (ImageButton)view.findViewById(R.id.home_unlock) ;
        ImageView device_img = view.findViewById(R.id.device_img);
        cellBackground = view.findViewById(R.id.reader_cell_background);
        TextView device_name = view.findViewById(R.id.device_name);
        TextView device_model = view.findViewById(R.id.device_model);
        device_name.setText(item.getDeviceName());
        home_unlock.setBackgroundResource(R.drawable.open_door_button);

        // State 0 shows the RSSI text and hides the button. State 1 shows the button with tap
        // only, removing any long-press listener left on a recycled view. State 2 also enables
        // long press. Any other state leaves the button's visibility and long-press listener as
        // the recycled view had them.
        if (item.getState() == 0)
        {
            home_unlock.setVisibility(View.INVISIBLE);
            reader_rssi.setVisibility(View.VISIBLE);
            reader_rssi.setText(item.getRssi());
        }
        else
        {
            if (item.getState() == 1) {
                home_unlock.setVisibility(View.VISIBLE);
                home_unlock.setOnLongClickListener(null);
            }
            else if (item.getState() == 2) {
                home_unlock.setVisibility(View.VISIBLE);
                home_unlock.setOnLongClickListener(this);
            }
            reader_rssi.setVisibility(View.INVISIBLE);
        }
        // These defaults are reset on every bind because the switch below overrides only some of
        // them for each type code.
        device_name.setVisibility(View.VISIBLE);
        device_img.setVisibility(View.VISIBLE);
        reader_name.setVisibility(View.INVISIBLE);
        cellBackground.setBackgroundResource(R.color.color_White);
        device_model.setText("");
        // Device type code selects the picture; unknown codes show the reader name only
        switch (item.getTypeCode())
        {
            case "08":
            case "09":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_st_520));
                break;
            case "0b":
            case "0c":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_st_12));
                break;
            case "00":
            case "02":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_st_11));
                break;
            // Code "11" has no break and falls through: it hides the button and then gets the same
            // sr610 picture as "14" and "15".
            case "11":
                home_unlock.setVisibility(View.INVISIBLE);
            case "14":
            case "15":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.sr610));
                break;
            case "01":
            case "03":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_st_160));
                break;
            case "0a":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_sdo_100_1));
                break;
            case "12":
            case "13":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_st_556));
                break;
            case "10":
            case "0d":
            case "0e":
            case "0f":
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.bdm_st52));
                break;
            // Keyboard codes never show the unlock button, whatever the state set above.
            case "55":
            case "66":
                home_unlock.setVisibility(View.INVISIBLE);
                device_model.setText("KeyBoard");
                device_img.setImageDrawable(device_img.getResources().getDrawable(R.drawable.keyboard));
                break;
            // An unknown code shows only the reader name text and hides the name, picture and
            // button. Resource 0 clears the row background.
            default:
                reader_name.setVisibility(View.VISIBLE);
                device_name.setVisibility(View.INVISIBLE);
                home_unlock.setVisibility(View.INVISIBLE);
                device_img.setVisibility(View.INVISIBLE);
                cellBackground.setBackgroundResource(0);
                reader_name.setText(item.getReaderName());
                break;

        }
        home_unlock.setTag(position);
        cellBackground.setTag(position);
        // The row background always takes taps and long presses. The button's long press is wired
        // only for state 2, above.
        cellBackground.setOnLongClickListener(this);
        cellBackground.setOnClickListener(this);
        home_unlock.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.reader_cell_background:
            case R.id.device_name:
            case R.id.device_address:
            case R.id.reader_rssi:
            case R.id.device_img:
                listener.click_two(view);
                break;
            case R.id.home_unlock:
                listener.click_one(view);
                break;


        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click fires after it. A long press on
     * the button plays the fade-in on that button before click_three runs.
     */
    @Override
    public boolean onLongClick(View view)
    {
        switch (view.getId())
        {
            case R.id.reader_cell_background:
            case R.id.device_name:
            case R.id.device_address:
            case R.id.reader_rssi:
            case R.id.device_img:
                listener.click_four(view);
                break;
            case R.id.home_unlock:
                Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                view.startAnimation(fadeIn);

                listener.click_three(view);


                break;
        }
        return true;
    }
}
