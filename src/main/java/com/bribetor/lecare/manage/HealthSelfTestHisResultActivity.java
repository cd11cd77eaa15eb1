/*
 * Shows one past self-test result passed in as a map under the "DATA" extra. The test code is
 * turned into a display name for the header and heading, the time is cut to its first 16
 * characters, and score and result text are joined into one sentence. All setup sits in one try
 * block, so a missing extra or a short time string prints a stack trace and leaves only the views
 * set before it filled.
 */
package com.bribetor.lecare.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class HealthSelfTestHisResultActivity  extends  BaseActivity{
	
    private LinearLayout topLeft;
    private TextView topTitle;  
    private TextView testName;
    private TextView testTime;
    private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try{
		setContentView(R.layout.health_selftest_history_result);
		Map<String,String> data = (Map<String, String>)this.getIntent().getSerializableExtra("DATA");
		String selftestNameStr = StringHelper.convertToString(data.get("examParerCode"));
		String selftestResultAbstractStr = StringHelper.convertToString(data.get("testResult"));
		String  selftestTimeStr = StringHelper.convertToString(data.get("testTime"));
		String testScore = StringHelper.convertToString(data.get("testScore"));
		topTitle = (TextView)this.findViewById(R.id.top_title);
		topTitle.setText(StringHelper.codeToName(selftestNameStr));
		topLeft = (LinearLayout)this.findViewById(R.id.top_left);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthSelfTestHisResultActivity.this.finish();			
			}
		});		
		testName = (TextView)this.findViewById(R.id.selftest_name);
		testTime = (TextView)this.findViewById(R.id.selftest_time);
		result = (TextView)this.findViewById(R.id.selftest_result_abstract);
		testName.setText("您的"+ StringHelper.codeToName(selftestNameStr) +"结果");
		// Needs at least 16 characters; for a 19-character value the last 3 are dropped, and a
		// shorter one throws and is caught below.
		testTime.setText(selftestTimeStr.substring(0,16));		
	    // The leading ideographic spaces indent the paragraph.
	    result.setText("　　您的得分是"+testScore+"分，"+selftestResultAbstractStr);	
	    
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HealthSelfTestHisResultActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthSelfTestHisResultActivity");
		MobclickAgent.onPause(this);
	}	
	
	
	

}
