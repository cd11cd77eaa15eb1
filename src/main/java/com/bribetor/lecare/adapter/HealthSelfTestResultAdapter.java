/*
 * Lists past self-test results, one row per map in the list it is given. Each row has a name line
 * and a time line: the name comes from StringHelper.codeToName on examParerCode, followed by
 * testScore and 分, and the time is testTime.
 */
package com.bribetor.lecare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;
import com.bribetor.utils.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 健康自测：历史结果列表
 */
public class HealthSelfTestResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<? extends Map<String, ?>> data;

	public HealthSelfTestResultAdapter(Context context, List<? extends Map<String, ?>> data) {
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
		View view = inflater.inflate(R.layout.health_selftest_result_list_item, null);
		Map<String, ?> map = data.get(position);
		TextView name = (TextView) view.findViewById(R.id.selftest_name);
		TextView time = (TextView) view.findViewById(R.id.selftest_time);
		name.setText(StringHelper.codeToName(StringHelper.convertToString(map.get("examParerCode")))
				+ "　" + StringHelper.convertToString(map.get("testScore")) + "分");
		time.setText(StringHelper.convertToString(map.get("testTime")));
		return view;
	}
}
