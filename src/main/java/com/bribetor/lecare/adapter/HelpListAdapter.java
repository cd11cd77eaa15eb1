/*
 * Binds each help-list entry to a row. The entry's FLAG string picks the icon from ICONS by index,
 * and DEVICE_NAME fills the label. Rows handed back through convertView are reused and only
 * refilled.
 */
package com.bribetor.lecare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;

import java.util.List;
import java.util.Map;

/**
 * The device help list: each device's icon (by its FLAG) and name.
 */
public class HelpListAdapter extends BaseAdapter {

    /**
     * Indexed by FLAG, so FLAG must be "0" to "4"; for example, "2" picks help_icon_oxy. A value
     * that is not a number throws NumberFormatException, and a number outside 0–4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS = {R.drawable.help_icon_bp, R.drawable.help_icon_scales,
            R.drawable.help_icon_oxy, R.drawable.help_icon_ecg, R.drawable.help_icon_temp};

    private final LayoutInflater inflater;
    private final List<Map<String, String>> data;

    public HelpListAdapter(Context context, List<Map<String, String>> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView has no recycled one. attachToRoot is false
        // because the ListView adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_list_item, parent, false);
        }
        Map<String, String> map = data.get(position);
        ((ImageView) convertView.findViewById(R.id.device_icon))
                .setImageResource(ICONS[Integer.parseInt(map.get("FLAG"))]);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(map.get("DEVICE_NAME"));
        return convertView;
    }
}
