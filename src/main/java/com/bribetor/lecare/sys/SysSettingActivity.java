/*
 * Settings screen: a back button plus rows whose clicks are dispatched by itemOnclick on the view
 * id. Change-password opens SysUpdatePwdActivity except for one fixed account, which gets a
 * non-cancelable tip dialog instead. "About" opens SysAboutActivity, and logout asks for
 * confirmation before calling the inherited quit(). onResume and onPause report page timing to the
 * analytics.
 */
package com.bribetor.lecare.sys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.Cache;
import com.bribetor.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class SysSettingActivity extends BaseActivity {

	private LinearLayout backBtn;
	/**
	 * Reused for each navigation started from itemOnclick.
	 */
	private Intent intent;
	private LinearLayout topRight;
	private TextView topTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_setting);

		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("设置");

		topRight = (LinearLayout) findViewById(R.id.top_right);
		topRight.setVisibility(View.INVISIBLE);

		backBtn = (LinearLayout) findViewById(R.id.top_left); // 返回键
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public void itemOnclick(View v) {
		// Ids not listed below fall through and do nothing.
		switch (v.getId()) {
		case R.id.change_pwd_tr: // 修改密码
			//体验账号无法修改密码
			if (Cache.userinfo.getAccount().equals("18999999999")) {
				showTipDialog();
			}else{
				intent = new Intent(activity, SysUpdatePwdActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.about_us_tr: // 关于我们
			intent = new Intent(activity, SysAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.logout_tv: // 退出登录
			showLogoutDialog();
			break;

		}
	}

	/**
	 * 体验账号修改密码提示
	 */ 
	public void showTipDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("体验账号不容许修改");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
						dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
		// Not cancelable, so the back key and outside touches do not close it; only the button
		// dismisses it.
		dialog.setCancelable(false);
	}
	
	/**
	 * 退出登录提示
	 */
	public void showLogoutDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("您确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
						// quit() comes from BaseActivity; any exception it throws is logged and
						// the dialog stays on screen.
						quit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Cancelling only closes the dialog and leaves the user on the settings screen.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//此处设置negativeButton按钮的监听
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
		dialog.setCancelable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics record time spent on this page.
		MobclickAgent.onPageStart("SysSettingActivity");
        MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SysSettingActivity");
		MobclickAgent.onPause(this);
	}
	
}
