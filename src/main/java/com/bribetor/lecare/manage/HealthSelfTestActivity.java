/*
 * Shows a web self-test page in a WebView and lets the page's script call back into the screen.
 * onCreate reads a map from the "DATA" extra, builds the page address from the configured server
 * URL, the map's "address" and the cached user id, and puts the map's "title" in the header.
 * Script can show a message dialog through "androidmsg" or close the screen through "android".
 * Resume and pause report the page to the analytics agent.
 */
package com.bribetor.lecare.manage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.Cache;
import com.bribetor.utils.ReadProperties;
import com.bribetor.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 健康自测
 */
@SuppressLint("JavascriptInterface")
public class HealthSelfTestActivity extends BaseActivity {
	private WebView webView;

	/**
	 * Created while the activity is constructed on the main thread, so work posted to it runs on
	 * the main thread's looper.
	 */
	private Handler mHandler = new Handler();
	protected String serverUrl = ReadProperties.getPropertyByStr("server.url");
	private LinearLayout topLeft;
	private TextView topTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_selftest_view);
		Map<String,String> data = (Map<String, String>)this.getIntent().getSerializableExtra("DATA");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);//启用js支持
		webView.addJavascriptInterface(new JavaScripdtTipMsg(), "androidmsg");
		webView.addJavascriptInterface(new JavaScripdtObject(), "android");
		webView.setWebChromeClient(new WebChromeClient());//设置JS的解释器
		// String.replace removes every "lehealth" from the server URL to form the base, the
		// address is appended to that, and the unchanged server URL goes in the path parameter.
		webView.loadUrl(serverUrl.replace("lehealth", "")+data.get("address").toString()+"?userId="+Cache.userinfo.getId()+"&path="+serverUrl);//加载url地址
		
		topLeft = (LinearLayout)findViewById(R.id.top_left);
		topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setText(data.get("title").toString());
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthSelfTestActivity.this.finish();
			}
		});
	}

	public class JavaScripdtTipMsg {
		@JavascriptInterface
		public void tipMsg(final String msg) {
			// Page script calls come on the WebView's own thread; the dialog is built on the main one.
			mHandler.post(new Runnable() {
				public void run() {
					showTipDialog(msg);
				}
			});
		}
	}
	/**
	 * The only button dismisses the dialog, and setCancelable(false) stops back presses or outside
	 * touches from closing it.
	 */
	public void showTipDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog=builder.create();
		dialog.show();
		dialog.setCancelable(false);
	}
	
	public class JavaScripdtObject {
		@JavascriptInterface
		public void goBack() {
			HealthSelfTestActivity.this.finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HealthSelfTestActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthSelfTestActivity");
		MobclickAgent.onPause(this);
	}
}
