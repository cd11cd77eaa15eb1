/*
 * Fills ranking rows from a list of maps, reusing recycled row views. Each map gives a drawable id
 * and three strings. All four views are set on every call, so a reused row never keeps a previous
 * row's values.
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
 * The ranking rows InstitutionRanksActivity builds: icon (img_icon, a drawable id), signFlagName,
 * value and score.
 */
public class InstitutionRankAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<? extends Map<String, ?>> data;

    public InstitutionRankAdapter(Context context, List<? extends Map<String, ?>> data) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.institution_ranks_item, parent, false);
        }
        Map<String, ?> map = data.get(position);
        // A missing img_icon sets resource 0, which clears the image so a recycled row shows no
        // old icon. A value that is not an Integer throws ClassCastException.
        Object icon = map.get("img_icon");
        ((ImageView) convertView.findViewById(R.id.item_image)).setImageResource(icon == null ? 0 : (Integer) icon);
        ((TextView) convertView.findViewById(R.id.item_name)).setText((String) map.get("signFlagName"));
        ((TextView) convertView.findViewById(R.id.item_value)).setText((String) map.get("value"));
        ((TextView) convertView.findViewById(R.id.item_score)).setText((String) map.get("score"));
        return convertView;
    }
}
