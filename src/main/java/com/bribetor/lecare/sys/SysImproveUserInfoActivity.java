/*
 * Lets the logged-in user fill in their name, ID card number and phone number, checks them on the
 * device and posts them to "/user/updateUserInfo". onCreate reads the "telephone" and "proofNum"
 * extras before initView, which uses them with the cached user record to prefill the fields and
 * wires the back and submit buttons. When the server returns success code "0", the callback writes
 * the submitted values into Cache.userinfo and passes them to savaInitParams. It may then start
 * StartKYMH with the account details and closes the screen. onResume and onPause pair the
 * analytics page start and end calls.
 */
package com.bribetor.lecare.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.PopTipMsg;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomProgressDialog;
import com.kingyee.kymh.StartKYMH;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class SysImproveUserInfoActivity extends BaseActivity {

	private EditText userName;      //用户姓名
	private EditText userIdcard;    //用户身份证号
	private EditText userPhone;     //用户手机号
	private LinearLayout backBtn;   //返回
	/**
	 * Raw field text captured at each submit click; the response callback reads these same fields
	 * later to update the cache, so the cache gets exactly what was sent.
	 */
	private String userNameStr, userIdcardStr, userPhoneStr ;
	/**
	 * Intent extras read in onCreate and used only to prefill the ID card and phone fields.
	 */
	private String telStr,proofNum;
	private LinearLayout btnOk; // 提交按钮
	private TextView topTitle;
	private LinearLayout syncTelephoneLL;
	private CheckBox isSyncTelephone; //更新软电话
	/**
	 * Set to "1" or "0" from the checkbox at each submit, sent as "flag", and checked again after
	 * a successful save to decide whether StartKYMH is launched.
	 */
	private String syncTelephoneCheck = "0"; //软电话

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.sys_improve_user_info);
			// Assigned before initView because every listener and callback below uses activity as
			// its context.
			activity = this;
			Intent intent = getIntent();
			telStr = intent.getStringExtra("telephone");
			proofNum = intent.getStringExtra("proofNum"); 
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	public void initView() {
		backBtn = (LinearLayout) findViewById(R.id.top_left); // 返回键
		btnOk = (LinearLayout) findViewById(R.id.btn_ok); // 提交按钮
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("个人信息维护");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		
		//姓名
		userName = (EditText) findViewById(R.id.user_name);
		userName.setText(Cache.userinfo.getName());
		
		//身份证号
		userIdcard = (EditText) findViewById(R.id.user_idcard);
		userIdcard.setText(proofNum);
		
		//手机号
		userPhone = (EditText) findViewById(R.id.user_telephone);
		userPhone.setText(telStr);
		
		//隐藏软电话
		syncTelephoneLL = (LinearLayout) findViewById(R.id.sync_telephone_ll);
		isSyncTelephone = (CheckBox)findViewById(R.id.is_sync_telephone);
		// The sync row is hidden when the account name itself passes the cellphone check; the
		// success branch then treats a hidden row as "always sync".
		if(StringHelper.checkCellphone(Cache.userinfo.getAccount())){
			syncTelephoneLL.setVisibility(View.GONE);
		}else{
			syncTelephoneLL.setVisibility(View.VISIBLE);
		}

		//************************** 提交 ******************************************
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameStr = userName.getText().toString();
				userIdcardStr = userIdcard.getText().toString();
				userPhoneStr = userPhone.getText().toString();

				// The checkbox is read even when its row is hidden; the hidden case is handled
				// later through the row's visibility rather than this value.
				if(isSyncTelephone.isChecked()){
					syncTelephoneCheck = "1";
				}else{
					syncTelephoneCheck = "0";
				}
				//如果姓名为空
				if (userNameStr.trim().equals("")) {
					new PopTipMsg(activity)
							.showPopUp(userName, "姓名不能为空", 4, 0, 8, 10);
					userName.requestFocus();
				//如果身份证号为空  
				} else if (userIdcardStr.trim().equals("")) {
					new PopTipMsg(activity).showPopUp(userIdcard, "身份证号不能为空",
							4, 0, 8, 10);
					userIdcard.requestFocus();
				//身份证号格式不正确
				} else if (!StringHelper.checkIDCard(userIdcardStr)) {
					new PopTipMsg(activity).showPopUp(userIdcard, "身份证号不合法",
							4, 0, 8, 10);
					userIdcard.requestFocus();
				//手机号为空  
				} else if (userPhoneStr.trim().equals("")) {
					new PopTipMsg(activity).showPopUp(userPhone, "手机号不能为空",
							4, 0, 8, 10);
					userPhone.requestFocus();
				//手机号格式不正确  
				} else if (!StringHelper.checkCellphone(userPhoneStr)) {
					new PopTipMsg(activity).showPopUp(userPhone, "手机号不合法",
							4, 0, 8, 10);
					userPhone.requestFocus();
				//上传信息
				} else {
					// Only reached when every check passed; the user id comes from the cached
					// record, not from the form.
					RequestParams params = new RequestParams();
					params.put("userId", Cache.userinfo.getId());
					params.put("name", userNameStr); 
					params.put("telephone", userPhoneStr);
					params.put("proofNum", userIdcardStr);
					params.put("flag", syncTelephoneCheck);
					
					HttpUtil.post("/user/updateUserInfo", params, new AsyncHttpResponseHandler() {
						// Created in onStart and dismissed in onFinish, which the handler calls
						// around the success or failure callback.
						CustomProgressDialog progressDialog = null;
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								super.onSuccess(statusCode, headers, responseBody);
								// The body is decoded with the platform default charset; a success
								// value of "0" means the update was accepted.
								ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
								if (resInfo.getSuccess().equals("0")) {
									MsgTools.toast(activity, "信息完善成功", Toast.LENGTH_SHORT);
									// The cache is changed only after the server confirmed, so a
									// failed request leaves the old values in place.
									Cache.userinfo.setName(userNameStr);
									Cache.userinfo.setTelephone(userPhoneStr);
									Cache.userinfo.setProofNum(userIdcardStr);
									
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("USER_NAME",
											Cache.userinfo.getName());
									map.put("USER_TEL",
											Cache.userinfo.getTelephone());// 用户电话
									map.put("USER_PROOF_NUM",
											Cache.userinfo
													.getProofNum());// 用户证件
									savaInitParams(map);
									
									//更新软电话号码：勾选框显示时只在勾选后更新
									if (syncTelephoneLL.getVisibility() == View.GONE || syncTelephoneCheck.equals("1")) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										// Slots 0 to 5 are filled and slots 6 and 7 stay null;
										// slot 5 takes the telephone just written to the cache.
										String[] thirdPartyParamsArray = new String[8];
										thirdPartyParamsArray[0] = "YOUR_THIRD_PARTY_ID";
										thirdPartyParamsArray[1] = "YOUR_THIRD_PARTY_PASSWORD";
										thirdPartyParamsArray[2] = "5";
										thirdPartyParamsArray[3] = Cache.userinfo.getAccount();
										thirdPartyParamsArray[4] = Cache.userinfo.getPassword();
										thirdPartyParamsArray[5] = Cache.userinfo.getTelephone();
										bundle.putStringArray("thirdPartyParamsArray",thirdPartyParamsArray);
										intent.putExtras(bundle);
										intent.setClass(activity, StartKYMH.class);
										startActivity(intent);
									}
									// Closes the screen after any successful save, whether or not
									// StartKYMH was started.
									activity.finish();
								} else {
									// A non-"0" result shows the server's message and keeps the
									// form open so the user can correct it and submit again.
									showToast(resInfo.getMsg());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								showToast("修改失败");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// Network or HTTP errors show the generic failure toast and leave the
							// form open.
							showToast("修改失败");
						}
						
						@Override
						public void onFinish() {
							progressDialog.dismiss();
							super.onFinish();
						}
						
						@Override
						public void onStart() {
							super.onStart();
							progressDialog = CustomProgressDialog.show(activity, "", "密码修改中,请稍候...");
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics record how long this page is in front.
		MobclickAgent.onPageStart("SysImproveUserInfoActivity");
        MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SysImproveUserInfoActivity");
		MobclickAgent.onPause(this);
	}
	
}
