/*
 * Shows a fixed list of five device help entries and opens a detail screen for the tapped one.
 * onCreate fills data first, then finds the views, then attaches the adapter and click handler.
 * initListView therefore depends on both earlier steps having filled data and listView. Each entry
 * is a map holding a numeric FLAG string and a DEVICE_NAME, and the tapped map is passed whole to
 * HelpInfoActivity.
 */
package com.bribetor.lecare.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.adapter.HelpListAdapter;
import com.bribetor.lecare.hute.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends BaseActivity{
	private TextView topTitle;
	private LinearLayout topRight;
	private LinearLayout backBtn;
	private ListView listView;
	private HelpListAdapter adapter;
	private Intent intent;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		// An exception from any setup step is printed and swallowed, leaving the screen with
		// whatever was set up before the failure.
		try {
			super.onCreate(savedInstanceState); 
			setContentView(R.layout.help_list); 

			initData();
			initView(); 
			initListView();
		} catch (Exception e) {
			e.printStackTrace();
		}  		
	}
	
	public void initView() throws Exception {
		topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setText("设备使用说明");
		topRight = (LinearLayout)findViewById(R.id.top_right);
		topRight.setVisibility(View.INVISIBLE);
		backBtn =(LinearLayout)findViewById(R.id.top_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish(); 
			}
		});
		listView = (ListView)findViewById(R.id.help_listView);
	}
	
	public void initListView() {
		adapter = new HelpListAdapter(activity,data);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// The row position indexes data directly because the adapter was built from the
				// same list, so tapping the third row sends the map with FLAG "2".
				Map map = data.get(postion);
				Intent intent = new Intent();
				intent.setClass(activity,HelpInfoActivity.class);
				Bundle bundle = new Bundle();
				// The cast holds because each entry is a HashMap, which implements Serializable;
				// the "MAP" key must match the one HelpInfoActivity reads.
				bundle.putSerializable("MAP", (Serializable) map);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * 电子血压计FLAG		0
	 * 电子健康秤FLAG		1
	 * 血氧仪FLAG			2
	 * 便携式心电计FLAG		3
	 * 温度计FLAG			4
	 */
	private void initData() throws Exception { 
        // FLAG values run 0 to 4 in list order, and HelpInfoActivity parses them to pick a detail
        // layout, so a new entry also needs a matching case there.
        Map<String, String> map1 = new HashMap<String, String>(); 
        map1.put("FLAG", "0");
        map1.put("DEVICE_NAME","电子血压计");
        data.add(map1); 
        Map<String, String> map2 = new HashMap<String, String>(); 
        map2.put("FLAG", "1");
        map2.put("DEVICE_NAME","电子健康秤"); 
        data.add(map2);
        Map<String, String> map3 = new HashMap<String, String>(); 
        map3.put("FLAG", "2");
        map3.put("DEVICE_NAME","血氧仪"); 
        data.add(map3);
        Map<String, String> map4 = new HashMap<String, String>(); 
        map4.put("FLAG", "3");
        map4.put("DEVICE_NAME","便携式心电计"); 
        data.add(map4);
        Map<String, String> map5 = new HashMap<String, String>(); 
        map5.put("FLAG", "4");
        map5.put("DEVICE_NAME","温度计"); 
        data.add(map5);
        
    }


}
