/*
 * Builds rows for a list of self-test entries, each a map read for its "title" and "code", and
 * gives every row two click targets that open other screens. One target passes the whole entry map
 * to HealthSelfTestActivity. The other passes only the entry's code to
 * HealthSelfTestResultListActivity.
 */
package com.bribetor.lecare.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.manage.HealthSelfTestActivity;
import com.bribetor.lecare.manage.HealthSelfTestResultListActivity;
import com.bribetor.utils.StringHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 
 * 健康管理（tabOne）：健康自测列表
 */
public class MainHealthManageTabOneAdapter extends BaseAdapter {

	// 定义Context
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;

	public MainHealthManageTabOneAdapter(Context context,
			List<Map<String, String>> data) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; both click listeners capture this row's final map,
		// so each row launches with its own entry.
		View view = inflater.inflate(R.layout.health_tab_one_item, null);
		final Map<String, String> map = data.get(position);
		TextView item_name = (TextView) view.findViewById(R.id.item_name);// 名称
		item_name.setText(map.get("title").toString());

		LinearLayout check = (LinearLayout) view
				.findViewById(R.id.item_current_check);
		LinearLayout result = (LinearLayout) view
				.findViewById(R.id.item_history_result);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,
						HealthSelfTestActivity.class);
				Bundle mBundle = new Bundle();
				// The whole map goes into the Bundle as a single Serializable under "DATA"; the
				// cast succeeds only if the list holds a serializable Map implementation.
				mBundle.putSerializable("DATA", (Serializable) map);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, HealthSelfTestResultListActivity.class);
				// Only "code" is forwarded, under the extra "EXAM_PAPER_CODE", for the history
				// list.
				mIntent.putExtra("EXAM_PAPER_CODE", StringHelper.convertToString(map.get("code")));
				context.startActivity(mIntent);
			}
		});
		return view;
	}
}
