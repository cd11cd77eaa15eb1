/*
 * Registers a new account by phone number. Tapping the code label checks the phone, starts a
 * 60-second countdown and posts to /user/smsCheck; a successful reply stores the phone the server
 * confirmed. The register button then needs that same phone, a non-empty code, matching passwords
 * of at least six characters and a tap within ten minutes of the code request before it posts to
 * /user/regist. A successful registration clears the saved user keys, fills Cache.userinfo, saves
 * a few new keys and opens MainActivity. A Timer thread sends seconds to a Handler, which updates
 * the label on the main thread; a 0 message stops the countdown.
 */
package com.bribetor.lecare.sys;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;

public class RegisterActivity extends BaseActivity {
	private Button btnRegister;
	private LinearLayout btnToLogin;
	private TextView gainPin;
	private EditText userAccount, userPin, userPwd, againPwd;
	private String strUserAccount = "", strUserPwd = "", strAgainPwd = "";
	private String strUserPin;
	private Timer timer;
	private RequestParams params;

	/**
	 * Phone number returned by a successful code request; registration goes ahead only when the
	 * typed phone equals it. Because it is static, it keeps its value across instances of this
	 * activity while the process lives.
	 */
	private static String SERCER_PHONE = "";

	/**
	 * Milliseconds at the last code request; the register tap compares it with the current time
	 * for the ten-minute limit.
	 */
	private long startTimeStamp = 0;
	private long endTimeStamp = 0;

	// 倒计时剩余秒数
	int jishi = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.register);
			// One RequestParams object serves both requests, so the phone and type put for the
			// code request are still present when registration adds password and checkChar.
			params = new RequestParams();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() throws Exception {
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnToLogin = (LinearLayout) findViewById(R.id.btn_register_to_login);

		userAccount = (EditText) findViewById(R.id.user_accountET);
		userPin = (EditText) findViewById(R.id.user_pinET);
		userPwd = (EditText) findViewById(R.id.user_pwdET);
		againPwd = (EditText) findViewById(R.id.user_pwdAgainET);
		gainPin = (TextView) findViewById(R.id.gain_pinTV);

		// Finishing this activity after starting login means Back does not return to registration.
		btnToLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		// 获取验证码，1分钟倒计时
		gainPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				strUserAccount = userAccount.getText().toString();

				// Only this check trims the input; the register button's empty check does not, so
				// a phone of spaces gets past that check.
				if (strUserAccount.trim().equals("")) {
					showPopUp(userAccount, "注册手机号不能为空！");
					userAccount.requestFocus();
				} else if (!StringHelper.checkCellphone(strUserAccount)) {
					showPopUp(userAccount, "手机号不合法！");
				} else {
					// The time is taken before the request is sent, so the ten-minute window
					// counts from the tap, not from the server reply.
					startTimeStamp = new Date().getTime();
					// The countdown starts before the reply arrives; a refusal or network failure
					// sends 0 to the handler, which cancels it and re-enables the label.
					clickGetPin();
					params.put("phone", strUserAccount);
					params.put("type", "0");
					HttpUtil.post("/user/smsCheck", params,
							new AsyncHttpResponseHandler() {
								CustomProgressDialog progressDialog;

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										super.onSuccess(statusCode, headers,
												responseBody);
										ResponseObject resInfo = ProtocolHelper
												.parserRes(new String(
														responseBody));
										// A success flag of "0" stores the phone as the server
										// returns it, not the typed text; that value gates
										// registration.
										if (resInfo.getSuccess().equals("0")) {
											SERCER_PHONE = resInfo
													.getString("phone");
										} else {
											// Message 0 resets the label and cancels the timer at
											// once instead of letting the countdown run out.
											handler.sendEmptyMessage(0);
											btnRegister.setEnabled(true);
											showToast(resInfo.getMsg());
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									super.onFailure(statusCode, headers,
											responseBody, error);
									handler.sendEmptyMessage(0);
									btnRegister.setEnabled(true);
									showToast("获取失败");

								}

								@Override
								public void onFinish() {
									btnRegister.setEnabled(true);
									// onStart runs before onFinish, so the dialog created there is
									// the one closed here.
									progressDialog.dismiss();
									super.onFinish();
								}

								@Override
								public void onStart() {
									super.onStart();
									progressDialog = CustomProgressDialog
											.show(activity, "", "获取验证,请稍候...");

								}
							});

				}

			}
		});

		// 注册方法
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				strUserAccount = userAccount.getText().toString();
				strUserPwd = userPwd.getText().toString();
				strAgainPwd = againPwd.getText().toString();
				strUserPin = userPin.getText().toString();

				// Checks run in order: phone, code, a phone matching the confirmed one, then the
				// password rules. A phone that differs from the confirmed one falls through to the
				// last branch, which asks for a new code.
				if (strUserAccount.equals("")) {
					showPopUp(userAccount, "注册手机号不能为空！");
					userAccount.requestFocus();
				} else if (strUserPin.equals("")) {
					showPopUp(userPin, "验证码不能为空！");
					userPin.requestFocus();
				} else if (strUserAccount.equals(SERCER_PHONE)) {
					// 验证码由服务器在注册时核对
					if (strUserPwd.trim().equals("")) {
						showPopUp(userPwd, "密码不能为空！");
						userPwd.requestFocus();
					} else if (strUserPwd.length() < 6) {
						// Length counts the untrimmed text, so spaces count toward the six
						// characters; for example, "abcde" (5) shows this popup.
						showPopUp(userPwd, "密码长度6~18位");
						userPwd.requestFocus();
					} else if (strAgainPwd.trim().equals("")) {
						showPopUp(againPwd, "确认密码不能为空！");
						againPwd.requestFocus();
					} else if (!strAgainPwd.equals(strUserPwd)) {
						// The comparison is exact, so a difference in case or whitespace fails it.
						showToast("两次密码输入不一致");
					} else {
						// 距获取验证码超过10分钟则需重新获取
						// 否则提交
						endTimeStamp = new Date().getTime();
						// The limit is 10 × 60 × 1000 = 600000 ms. A code requested at time t
						// passes at t+599 s; at t+601 s only the toast shows and nothing is sent.
						if (endTimeStamp - startTimeStamp > 10 * 60 * 1000) {
							showToast("验证码已过期，请重新获取");
						} else {
							// put replaces the phone stored by the code request, and the type key
							// from that request is sent again.
							params.put("phone", strUserAccount);
							params.put("password", strUserPwd);
							// The code is trimmed before sending; the password is sent as typed.
							params.put("checkChar", strUserPin.trim());
							HttpUtil.post("/user/regist", params,
									new AsyncHttpResponseHandler() {
										CustomProgressDialog progressDialog;

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											try {
												super.onSuccess(statusCode,
														headers, responseBody);
												ResponseObject resInfo = ProtocolHelper
														.parserRes(new String(
																responseBody));
												if (resInfo.getSuccess().equals(
														"0")) {
													// 删除原usinfo表相应数据
													removeInitParams("USER_ID");
													// Every saved field of the earlier user is removed
													// before the new account's few keys are written, so
													// values such as unit or photo do not carry over.
													removeInitParams("USER_NAME");
													removeInitParams("USER_BIRTHDAY");
													removeInitParams("USER_TEL");
													removeInitParams("USER_SEX");
													removeInitParams("USER_ADDRESS");
													removeInitParams("USER_ACCOUNT");
													removeInitParams("USER_PWD");
													removeInitParams("USER_UNIT_CODE");
													removeInitParams("USER_UNIT_NAME");
													removeInitParams("USER_TYPE");
													removeInitParams("USER_PHOTO");
													removeInitParams("USER_JOB");
													removeInitParams("USER_CREATE_TIME");
													removeInitParams("USER_LOCAL_PHOTO");

													// 将最新登录信息存入userinfo
													Cache.userinfo
															.setId(resInfo
																	.getString("id"));
													Cache.userinfo
															.setName(resInfo
																	.getString("name"));
													Cache.userinfo
															.setAccount(resInfo
																	.getString("account"));
													Cache.userinfo
															.setPassword(resInfo
																	.getString("password"));
													// 重置
													Cache.userinfo
															.setLocalPhoto(null);
													// 放入集合
													Map<String, Object> map = new HashMap<String, Object>();
													// Only id, name and account are saved from the
													// reply. The typed password is saved under
													// USER_EXPRESS_PWD, while USER_PWD stays removed and
													// Cache.userinfo holds the password the server
													// returned.
													map.put("USER_ID",
															Cache.userinfo
																	.getId());
													map.put("USER_NAME",
															Cache.userinfo
																	.getName());
													map.put("USER_ACCOUNT",
															Cache.userinfo
																	.getAccount());
													map.put("USER_EXPRESS_PWD",
															strUserPwd);
													// The map is handed to the save method inherited
													// from BaseActivity.
													savaInitParams(map);
													// do jump to main
													Intent intent = new Intent(
															activity,
															MainActivity.class);
													startActivity(intent);
													// Finishing here keeps Back from returning to the
													// registration form after signup.
													activity.finish();
												} else {
													// A refusal from the server re-enables the button
													// and shows its message; onFinish re-enables it as
													// well.
													btnRegister
															.setEnabled(true);
													Toast.makeText(activity,
															resInfo.getMsg(), Toast.LENGTH_SHORT)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											super.onFailure(statusCode,
													headers, responseBody,
													error);
											// A network failure only shows a toast; the form stays
											// filled so the user can retry.
											showToast("注册失败");

										}

										@Override
										public void onFinish() {
											// onFinish runs after both success and failure, so the
											// button is re-enabled and the dialog closed either
											// way.
											btnRegister.setEnabled(true);
											progressDialog.dismiss();
											super.onFinish();
										}

										@Override
										public void onStart() {
											super.onStart();
											progressDialog = CustomProgressDialog
													.show(activity, "",
															"正在注册,请稍候...");

										}
									});

						}
					}
				} else {
					showToast("请重新获取验证码");
				}
			}

		});
	}

	// 计时器方法
	public void clickGetPin() {

		// Each call resets to 60 seconds and creates a new Timer; the label is disabled so it
		// cannot be tapped again while the countdown runs.
		jishi = 60;
		gainPin.setEnabled(false);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// With post-decrement and zero delay, 60 is sent at once, then 59 and so on, one
				// per second, until 0 stops it, which is 61 messages. They come from the timer
				// thread, and the Handler applies them on the main thread.
				handler.sendEmptyMessage(jishi--);
			}
		}, 0, 1000);
	}

	// 倒计时显示处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 is the stop signal both when the countdown ends and when a code request fails; it
			// re-enables the label and cancels the timer.
			if (msg.what == 0) {
				gainPin.setEnabled(true);
				gainPin.setText("发送验证码");
				timer.cancel();
			} else {
				// For example, what = 45 shows "45秒" on the label.
				gainPin.setText("" + msg.what + "秒");
			}
		}
	};

	@Override
	public void onDestroy() {
		// The timer is null when no code was ever requested; cancelling stops its thread from
		// sending messages after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void showPopUp(View v, String msg) {
		// Builds a colored text tip, lays it over view v and dismisses it after 1000 ms.
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.GRAY);

		TextView tv = new TextView(this);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(layoutParams);

		tv.setText(msg);
		tv.setPadding(0, 0, 0, 0);
		Color color = new Color();
		tv.setTextColor(color.rgb(249, 148, 93));
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		layout.addView(tv);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		color = new Color();
		layout.setBackgroundColor(color.rgb(255, 221, 131));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		final PopupWindow popupWindow = new PopupWindow(layout,
				v.getWidth() - 20, v.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.poptip_anim_style);
		// A y offset of minus the view height puts the popup over the field instead of below it.
		popupWindow.showAsDropDown(v, 0, -v.getHeight());
		popupWindow.update();
		// A Handler created here runs on the main thread and closes the tip one second later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		// The analytics page start here pairs with the page end in onPause.
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onPageStart("RegisterActivity");
		// 友盟事件统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
}
