/*
 * Binds a list of string maps to rows of room_tab_one_item, showing each entry's check date and
 * result. Clicking a row's result view opens HealthReportActivity with that row's whole map. The
 * list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.bribetor.lecare.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.room.HealthReportActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MainRoomTabOneAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;
	public MainRoomTabOneAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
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
		// The position doubles as the id, so ids follow list order rather than staying with an
		// entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call instead of recycling convertView, so no view state
		// carries over between positions.
		View view = inflater.inflate(R.layout.room_tab_one_item, null);
		final Map map = data.get(position);
		TextView check_data = (TextView) view.findViewById(R.id.check_date);
		TextView check_content = (TextView) view.findViewById(R.id.check_content);
		TextView resultBtn = (TextView) view.findViewById(R.id.check_result);
		
		// Both keys must be present with non-null values, because toString() is called on whatever
		// get returns.
		check_data.setText(map.get("checkDate").toString());
		check_content.setText(map.get("checkResult").toString());
	
		resultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,HealthReportActivity.class);
				Bundle bundle = new Bundle();
				// The cast needs the row map to be a Serializable implementation such as HashMap,
				// or it throws ClassCastException.
				bundle.putSerializable("MAP", (Serializable)map);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
