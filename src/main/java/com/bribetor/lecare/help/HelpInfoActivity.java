/*
 * Displays the help detail for one device from the map passed under the "MAP" extra. The
 * DEVICE_NAME entry becomes the title. The FLAG entry is parsed to an integer, and setContainer
 * maps it onto one of five detail layouts, which it inflates into the content container. onCreate
 * obtains the inflater before initView runs because setContainer needs it.
 */
package com.bribetor.lecare.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpInfoActivity extends BaseActivity {
	private TextView topTitle;
	private LinearLayout topRight;
	private LinearLayout backBtn;
	private LinearLayout container;
	private Map map;
	private LayoutInflater inflater;
	private View content1;
	private View rootView;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extra (null map) or a non-numeric FLAG throws inside initView and ends up
		// here, leaving the title or content unfilled from that point on.
		try {
			super.onCreate(savedInstanceState);
			inflater = LayoutInflater.from(HelpInfoActivity.this);
			setContentView(R.layout.help_detail);
			map = (Map) getIntent().getSerializableExtra("MAP");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() throws Exception {
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(StringHelper.convertToString(map.get("DEVICE_NAME")));
		topRight = (LinearLayout) findViewById(R.id.top_right);
		topRight.setVisibility(View.INVISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.top_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		container = (LinearLayout) findViewById(R.id.content);
		
		String falg = StringHelper.convertToString(map.get("FLAG"));
		int falgNum = Integer.parseInt(falg);
		
		setContainer(falgNum);
	}
	
	public void setContainer(int falgNum) {
		  // Inflating with attachToRoot false lets the container's layout params apply when
		  // addView attaches the view. Each call appends a view and never clears the container,
		  // and values outside 0 to 4 add nothing.
		  switch (falgNum) {
	        case 0:
	        	content1 = inflater.inflate(R.layout.help_ebpg_detail, container, false);
				container.addView(content1);
	            break;
	        case 1:
	        	content1 = inflater.inflate(R.layout.help_ews_detail, container, false);
				container.addView(content1);
	            break;
	        case 2:
	        	content1 = inflater.inflate(R.layout.help_oximeter_detail, container, false);
				container.addView(content1);
	            break;
	        case 3:
	        	content1 = inflater.inflate(R.layout.help_ecg_detail, container, false);
				container.addView(content1);
	            break;
	        case 4:
	        	content1 = inflater.inflate(R.layout.help_temp_detail, container, false);
				container.addView(content1);
	            break;
	        default:
	        	break;
		  }
	}
}
