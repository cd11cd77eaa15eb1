/*
 * Shows the About screen. It sets the title bar text, hides the right-hand button and makes the
 * left-hand button finish the activity. It then appends the installed app's version name and
 * version code to the version label.
 */
package com.bribetor.lecare.sys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.umeng.analytics.MobclickAgent;

public class SysAboutActivity extends BaseActivity {

	private TextView topTitle,vsersion;
	private LinearLayout backBtn,topRight;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_about);
		// 头部标题栏加载标题
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("关于我们");
		topRight = (LinearLayout)findViewById(R.id.top_right);
		// INVISIBLE hides the button but keeps its space in the layout.
		topRight.setVisibility(View.INVISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.top_left);
		vsersion = (TextView) findViewById(R.id.about_sys_version);
		// 头部标题栏返回按钮监听
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					activity.finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// 除公共部分以外实现个性化功能
		ininView();
	}

	public void ininView() {
		PackageManager pm = getApplicationContext().getPackageManager();
		PackageInfo pi = null;
		try {
			 // Flags of 0 ask for basic package information only, which includes the version
			 // fields read below.
			 pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		} 
		// append keeps whatever text the layout already holds; versionName "1.2" with versionCode
		// 5 adds "1.2(5)".
		vsersion.append(pi.versionName+"("+pi.versionCode+")");
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟页面统计
		MobclickAgent.onPageStart("SysAboutActivity");
		//友盟事件统计
		MobclickAgent.onResume(this);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Page end pairs with the page start in onResume.
		MobclickAgent.onPageEnd("SysAboutActivity");
		MobclickAgent.onPause(this);
	}
}
