/*
 * Renders sign-check results as rows of name, measured value and standard value, marking values
 * whose status flags them. Status "1" and "2" append a down or up arrow and colour the value red.
 * The last row also shows or hides its right arrow depending on whether it holds a value.
 */
package com.bribetor.lecare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;
import com.bribetor.utils.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 健康管理（tabThree）：体征检测结果列表
 *         
 */
public class MainHealthManageTabThreeAdapter extends BaseAdapter {

	//定义Context
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;
	
	public MainHealthManageTabThreeAdapter(Context context, List<Map<String, String>> data) {
		super();
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.data=data;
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

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.health_tab_three_item, null);
		Map<String, String> map = data.get(position);
		
		TextView item_name = (TextView) view.findViewById(R.id.item_name);//名称
		TextView item_check_value = (TextView) view.findViewById(R.id.item_check_value);//检测结果值
		TextView item_standard_value = (TextView) view.findViewById(R.id.item_standard_value);//标准值
		ImageView rightArrow = (ImageView) view.findViewById(R.id.right_arrow);//右箭头
		
		String name = StringHelper.convertToString(map.get("signTitle"));
		String checkValue = StringHelper.convertToString(map.get("signResult"));
		String signStandard = StringHelper.convertToString(map.get("signStandard"));
		String status = StringHelper.convertToString(map.get("status"));
		item_name.setText(name);
		// Statuses are compared as strings. "1" appends a full-width space and "↓", and "2" a
		// full-width space and "↑", both coloured #e94925. Anything else, including blank, appends
		// only the full-width space and keeps the layout's colour.
		if (status.equals("1")) {
			item_check_value.setText(new StringBuilder(checkValue).append("　↓"));
			item_check_value.setTextColor(Color.parseColor("#e94925"));
		}else if (status.equals("2")) {
			item_check_value.setText(new StringBuilder(checkValue).append("　↑"));
			item_check_value.setTextColor(Color.parseColor("#e94925"));
		}else{
			item_check_value.setText(new StringBuilder(checkValue).append("　"));
		} 
		item_standard_value.setText(signStandard);
		
		// Only the last row touches the arrow: it is hidden when the value is "--" and shown
		// otherwise. E.g. with 5 rows only position 4 is checked, and positions 0–3 keep the arrow
		// as the layout declares it.
		if (position == data.size() - 1) {
			if(checkValue.equals("--")){
				rightArrow.setVisibility(View.GONE);
			}else{
				rightArrow.setVisibility(View.VISIBLE);
			}
			
		}
		return view;
	}

}
