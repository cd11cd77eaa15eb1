/*
 * Final step of a forgotten-password flow: onCreate reads the phone number and, at submit, the
 * "code" extra is read. The user enters a new password twice. After local checks, the phone, new
 * password and code are posted to "/user/forgetPwd". A success value of "0" opens LoginActivity
 * and closes this screen; otherwise the server's message is shown and the user can try again.
 */
package com.bribetor.lecare.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.PopTipMsg;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;

public class SysPwdResetActivity extends BaseActivity {

	private LinearLayout backBtn;
	private EditText userPwd, userPwdConfirm;

	private String strUserPwd = "";
	private String strUserPwdConfirm = "";
	private Button btnSubmit;
	private LinearLayout topRight;
	private TextView topTitle;

	/**
	 * Taken from the "phone" extra in onCreate and sent unchanged as "phone".
	 */
	private String cellPhone;// 手机号
	/**
	 * Created once in onCreate and reused by every submit, which puts the same three keys each
	 * time.
	 */
	private RequestParams params;

	/**
	 * 重置密码
	 * 
	 * 1.新密码 2.确认新密码
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.pwd_reset);
			params = new RequestParams();
			activity = this;
			cellPhone = getIntent().getStringExtra("phone");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("重置密码");

		backBtn = (LinearLayout) findViewById(R.id.top_left); // 返回键
		topRight = (LinearLayout) findViewById(R.id.top_right);
		topRight.setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		btnSubmit = (Button) findViewById(R.id.submit);
		userPwd = (EditText) findViewById(R.id.user_pwd);
		userPwdConfirm = (EditText) findViewById(R.id.user_pwd_confirm);

		// 提交
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				strUserPwd = userPwd.getText().toString();
				strUserPwdConfirm = userPwdConfirm.getText().toString();
				/*
				 * 密码校验 1、非空 2、不少于6位 3、判断请求密码和请求确认密码是否一致
				 */
				if (strUserPwd.trim().equals("")) {
					new PopTipMsg(activity).showPopUp(userPwd, "新密码不能为空", 0,
							0, 0, 10);
					userPwd.requestFocus();
				} else if (strUserPwd.length() < 6) {
					new PopTipMsg(activity).showPopUp(userPwd, "请输入6~18新密码",
							0, 0, 0, 10);
					userPwd.requestFocus();
				} else if (strUserPwdConfirm.trim().equals("")) {
					new PopTipMsg(activity).showPopUp(userPwdConfirm,
							"确认密码不能为空", 0, 0, 0, 10);
					userPwdConfirm.requestFocus();
				} else if (!strUserPwdConfirm.equals(strUserPwd)) {
					showToast("两次密码输入不一致");
					userPwdConfirm.requestFocus();
				} else {
					params.put("phone", cellPhone);
					params.put("newPassword", strUserPwd);
					// The verification code is read from the intent at each submit rather than
					// stored in a field.
					params.put("checkChar", getIntent().getStringExtra("code"));
					HttpUtil.post("/user/forgetPwd", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										super.onSuccess(statusCode, headers,
												responseBody);
										ResponseObject resInfo = ProtocolHelper
												.parserRes(new String(
														responseBody));
										// 密码重置成功
										if (resInfo.getSuccess().equals("0")) {
											showToast("重置密码成功");
											// Sends the user back to the login screen to sign in
											// with the new password.
											Intent intent = new Intent(activity, LoginActivity.class);
											startActivity(intent);
											activity.finish();
										} else {
											// On a rejection the user stays on this screen with
											// the server's reason shown.
											btnSubmit.setEnabled(true);
											showToast(resInfo.getMsg());
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
										showToast("重置密码失败");
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									super.onFailure(statusCode, headers,
											responseBody, error);
									showToast("重置密码失败");
								}

								@Override
								public void onFinish() {
									// Runs after both success and failure, so the submit button is
									// enabled again after every request.
									btnSubmit.setEnabled(true);
									super.onFinish();
								}

								@Override
								public void onStart() {
									super.onStart();
								}
							});
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SysPwdResetActivity");
        MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SysPwdResetActivity");
		MobclickAgent.onPause(this);
	}

}
