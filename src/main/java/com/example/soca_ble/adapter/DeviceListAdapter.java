/*
 * Fills list rows from ScanResultItem entries. Each row shows an icon chosen by the item's
 * two-character type code, or the code itself as text when it is unknown, plus card and result
 * text and a background color. Rows are recycled through convertView, so getView resets visibility
 * and images on every call. addItem appends to the backing list passed to the constructor and
 * refreshes the list.
 */
package com.example.soca_ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.soca_ble.model.ScanResultItem;

import java.util.List;

import soca_bdm.bdmtool_1.R;

public class DeviceListAdapter extends ArrayAdapter<ScanResultItem>
{
    private LayoutInflater inflater;
    private int layoutResId;
    private List<ScanResultItem> items;



    public DeviceListAdapter(
            Context context, int layoutResId, List<ScanResultItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String name, String address, String type )
    {
        // The color is always 0, a fully transparent ARGB value, so such rows show no background
        // unless their type matches the list_type string.
        this.items.add(new ScanResultItem(name, address,type,0));
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
       ScanResultItem item = this.getItem(position);

        // A row is inflated only when no recycled view is offered.
        if( convertView == null ){
            convertView = inflater.inflate(
                    layoutResId, null);
        }

        ImageView image = convertView.findViewById(R.id.txt_addimg1);
        TextView text   = convertView.findViewById(R.id.txt_addimg);
        // Reset on every call, because a recycled row may still show the text from the default
        // branch.
        text.setVisibility(View.INVISIBLE);
        image.setVisibility(View.VISIBLE);
        //資訊顯示

        // 依類型代碼選擇圖示，未知代碼改以文字顯示
        switch (item.getType())
        {
            case "00" :
            case "02" :
                image.setImageResource(R.drawable.st_11);
                break;
            case "03" :
            case "01" :
                image.setImageResource(R.drawable.st_160);
                break;
            // Types 04 to 07 have no picture: the image a recycled row still holds is cleared.
            case "07" :
            case "06" :
            case "05" :
            case "04" :
                image.setImageDrawable(null);
                break;

            case "09" :
            case "08" :
                image.setImageResource(R.drawable.st_520);
                break;

            // Unknown codes hide the icon and show the raw code on two lines.
            default:
                text.setText(item.getType());
                text.setLines(2);
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.INVISIBLE);
        }

        TextView addcard = convertView.findViewById(R.id.txt_addcard);
        addcard.setText( item.getCard());

        TextView addresult = convertView.findViewById(R.id.txt_addresult);
        addresult.setText( item.getResult());

        LinearLayout line  = convertView.findViewById(R.id.line_addlist);
        // A type equal to the list_type string resource gets a fixed opaque color; any other type
        // uses the item's own color.
        line.setBackgroundColor(item.getType().equals(line.getResources().getString(R.string.list_type)) ? 0xFF3CCB87 : item.getColor());


        text.setTextSize(15);
        addcard.setTextSize(15);
        addresult.setTextSize(15);

        return convertView;
    }
}
