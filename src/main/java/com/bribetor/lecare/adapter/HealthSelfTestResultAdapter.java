package com.bribetor.lecare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

// TODO: the rows (its issue).
public class HealthSelfTestResultAdapter extends BaseAdapter {

    public HealthSelfTestResultAdapter(Context context, List<? extends Map<String, ?>> data) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
