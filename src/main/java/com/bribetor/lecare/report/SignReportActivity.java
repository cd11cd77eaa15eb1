/*
 * Shows one single-item test result in a WebView. onCreate reads a map from the "MAP" extra, uses
 * its signFlag to pick the title and its address to build the page URL, and then loads that URL
 * with JavaScript on. Resume and pause report the screen to Umeng analytics.
 */
package com.bribetor.lecare.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.Cache;
import com.bribetor.utils.ReadProperties;
import com.bribetor.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * <单项检测结果>
 */
public class SignReportActivity extends BaseActivity {

	
	private LinearLayout topLeft;
	private TextView topTitle;
	private WebView webView;
	protected String serverUrl = ReadProperties.getPropertyByStr("server.url");
	private Map map= null;
	private int signFlag = 0; // app单项检查标志  6：肺功能  16：心血管  17：尿常规
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure here, such as a missing map or a signFlag that is not an integer, is only
		// printed. initView is then skipped, so no title is set and no page loads.
		try {
			setContentView(R.layout.sign_report);
			activity = this;
			map = (Map)this.getIntent().getSerializableExtra("MAP");
			signFlag = Integer.parseInt(StringHelper.convertToString(map.get("signFlag")));  //app单项检查

			initView();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void initView() {
		topLeft = (LinearLayout) findViewById(R.id.top_left);
		topTitle = (TextView) findViewById(R.id.top_title);
			
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignReportActivity.this.finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		
		// Flags other than 6, 16 and 17 leave the layout's own title text in place.
		if(signFlag == 6) {
			topTitle.setText("肺功能检测结果");
		}else if(signFlag == 16) {
			topTitle.setText("心血管检测结果");
		} else if(signFlag == 17){
			topTitle.setText("尿常规检测结果");
		}
		
		loadView(StringHelper.convertToString(map.get("address"))); 
	}

	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadView(String address) {
		// Follows the same scheme as the multi-page reports but without reportDate: the server URL
		// with "lehealth" removed, then the address, userId and the full server URL as path.
		String url_ = serverUrl.replace("lehealth", "")+address+"?userId="+Cache.userinfo.getId()+"&path="+serverUrl;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url_);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SignReportActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignReportActivity");
		MobclickAgent.onPause(this);
	}

}
