/*
 * Lets a logged-in user change their password. The confirm button reads the three fields and
 * validates them in a fixed order. The old password is checked locally by comparing its MD5
 * against the password cached in Cache.userinfo, and only then is a POST sent to /user/modifyPwd.
 * When the server returns success code "0", the cached profile and the stored init params are
 * cleared and the login screen replaces this one; any other code shows the server's message. One
 * focus listener, shared by all three fields, swaps the background of each field's wrapper layout,
 * and analytics page tracking follows onResume/onPause.
 */
package com.bribetor.lecare.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MD5;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.PopTipMsg;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;

public class SysUpdatePwdActivity extends BaseActivity {

    private LinearLayout backBtn;
    private Button btnOk;
    private LinearLayout topRight;
    private TextView topTitle;
    private EditText userPwd;//旧密码
    private EditText newPwd;//新密码
    private EditText newPwdAgain;//确认密码
    /**
     * Raw text of the three fields, refreshed from the EditTexts on every confirm click, so they
     * always reflect the latest input.
     */
    private String pwd;
    private String strnewpwd;
    private String strnewpwdAgain;
    /**
     * Wrapper layouts behind the three fields; only onFocusChangeListener changes their
     * background.
     */
    private LinearLayout oldPwdLayout,newPwdLayout,newPwdAgainLayout;//密码背景布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from inflating or wiring the layout is printed and not rethrown, so the
        // activity still opens.
        try {
            setContentView(R.layout.sys_update_pwd);
            // Set before initView because the click listeners created there call activity.finish()
            // and pass activity to popups and toasts.
            activity = this;
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        backBtn = (LinearLayout) findViewById(R.id.top_left);
        btnOk = (Button) findViewById(R.id.finish_update);
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("修改密码");
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        oldPwdLayout = (LinearLayout)findViewById(R.id.user_old_pwd_layout);
        newPwdLayout = (LinearLayout)findViewById(R.id.user_new_pwd_layout);
        newPwdAgainLayout = (LinearLayout)findViewById(R.id.user_new_pwd_again_layout);

        userPwd = (EditText) findViewById(R.id.user_old_pwd);
        // The same listener instance is attached to all three fields; it tells them apart by view
        // id.
        userPwd.setOnFocusChangeListener(onFocusChangeListener);
        newPwd = (EditText) findViewById(R.id.user_new_pwd);
        newPwd.setOnFocusChangeListener(onFocusChangeListener);
        newPwdAgain = (EditText) findViewById(R.id.user_new_pwd_again);
        newPwdAgain.setOnFocusChangeListener(onFocusChangeListener);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = userPwd.getText().toString();
                strnewpwd = newPwd.getText().toString();
                strnewpwdAgain = newPwdAgain.getText().toString();
                // Checks run top to bottom and stop at the first failure; the field checks anchor
                // a popup to the offending field and move focus there. Emptiness is tested on
                // trimmed text, so "   " counts as empty.
                if (pwd.trim().equals("")) {
                    new PopTipMsg(activity).showPopUp(userPwd, "旧密码不能为空", 4, 0, 8, 10);
                    userPwd.requestFocus();
                }else if(strnewpwd.trim().equals("")){
                    new PopTipMsg(activity).showPopUp(newPwd, "新密码不能为空", 4, 0, 8, 10);
                    newPwd.requestFocus();
                } else if (strnewpwd.length() < 6) {
                    new PopTipMsg(activity).showPopUp(newPwd, "请输入6~18新密码", 4, 0, 8, 10);
                    newPwd.requestFocus();
                } else if (strnewpwdAgain.trim().equals("")) {
                    new PopTipMsg(activity).showPopUp(newPwdAgain, "确认密码不能为空", 4, 0, 8, 10);
                    newPwdAgain.requestFocus();
                } else if (!new MD5().getMD5ofStr(pwd).equals(Cache.userinfo.getPassword())){
                    showToast("原密码输入错误");
                }else if(pwd.equals(strnewpwd)){
                    showToast("新密码不能与旧密码相同");
                }else{
                    // Exact match is required; the confirmation is not trimmed, so a trailing
                    // space makes it differ.
                    if (!strnewpwdAgain.equals(strnewpwd)) {
                        showToast("两次密码输入不一致");
                    } else {
                        // The request carries the user id plus the typed old and new passwords as
                        // entered, not their hashes.
                        RequestParams params = new RequestParams();
                        params.put("userId", Cache.userinfo.getId());
                        params.put("oldPassword", pwd);
                        params.put("newPassword", strnewpwd);
                        HttpUtil.post("/user/modifyPwd", params, new AsyncHttpResponseHandler() {
                            // Created in onStart and dismissed in onFinish, so it depends on the
                            // library calling onStart before onFinish.
                            CustomProgressDialog progressDialog;

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                try {
                                    super.onSuccess(statusCode, headers, responseBody);
                                    // The body is decoded with the platform default charset and
                                    // parsed into a ResponseObject; success is signalled by the
                                    // string "0".
                                    ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
                                    if (resInfo.getSuccess().equals("0")) {//0-密码修改成功
                                        MsgTools.toast(activity, "密码修改成功 重新登录", Toast.LENGTH_SHORT);

                                        //清除储存的userinfo和InitParams参数
                                        Cache.userinfo.setId(null);
                                        Cache.userinfo.setName(null);
                                        Cache.userinfo.setBirthday(null);
                                        Cache.userinfo.setAccount(null);
                                        Cache.userinfo.setPassword(null);
                                        Cache.userinfo.setUnitCode(null);
                                        Cache.userinfo.setUnitName(null);
                                        Cache.userinfo.setUserType(null);
                                        Cache.userinfo.setSex(null);
                                        Cache.userinfo.setPhoto(null);
                                        Cache.userinfo.setTelephone(null);
                                        Cache.userinfo.setUserJob(null);
                                        Cache.userinfo.setAddress(null);
                                        Cache.userinfo.setCreateTime(null);
                                        Cache.userinfo.setLocalPhoto(null);
                                        // The matching persisted keys are removed as well, so a
                                        // restart cannot rebuild the session from stored values.
                                        removeInitParams("USER_ID");
                                        removeInitParams("USER_NAME");
                                        removeInitParams("USER_BIRTHDAY");
                                        removeInitParams("USER_TEL");
                                        removeInitParams("USER_SEX");
                                        removeInitParams("USER_ADDRESS");
                                        removeInitParams("USER_ACCOUNT");
                                        removeInitParams("USER_UNIT_CODE");
                                        removeInitParams("USER_UNIT_NAME");
                                        removeInitParams("USER_TYPE");
                                        removeInitParams("USER_PHOTO");
                                        removeInitParams("USER_HEIGHT");
                                        removeInitParams("USER_JOB");
                                        removeInitParams("USER_CREATE_TIME");
                                        removeInitParams("USER_LOCAL_PHOTO");

                                        // The user must sign in again with the new password.
                                        // Finishing removes this screen so Back does not return to
                                        // it; intent is an inherited field.
                                        intent = new Intent(activity, LoginActivity.class);
                                        activity.startActivity(intent);
                                        activity.finish();

                                    } else {
                                        // Any non-"0" code shows the server's message and leaves
                                        // the fields as typed, so the user can retry.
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
                                // Reached on transport errors or non-2xx HTTP status; the server
                                // body is ignored.
                                showToast("修改失败");
                            }

                            @Override
                            public void onFinish() {
                                // onFinish follows both success and failure, so the progress
                                // dialog closes on either path.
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
            }
        });
    }


    public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Ids other than the three password fields fall through with no change.
            switch (v.getId()){
                case R.id.user_old_pwd:
                    if (hasFocus) {
                        oldPwdLayout.setBackgroundResource(R.drawable.text_input_shape_focus);
                    } else {
                        oldPwdLayout.setBackgroundResource(R.drawable.text_input_shape_normal);
                    }
                    break;
                case R.id.user_new_pwd:
                    if (hasFocus) {
                        newPwdLayout.setBackgroundResource(R.drawable.text_input_shape_focus);
                    } else {
                        newPwdLayout.setBackgroundResource(R.drawable.text_input_shape_normal);
                    }
                    break;
                case R.id.user_new_pwd_again:
                    if (hasFocus) {
                        newPwdAgainLayout.setBackgroundResource(R.drawable.text_input_shape_focus);
                    } else {
                        newPwdAgainLayout.setBackgroundResource(R.drawable.text_input_shape_normal);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page start here is paired with page end in onPause under the same name.
        MobclickAgent.onPageStart("SysUpdatePwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SysUpdatePwdActivity");
        MobclickAgent.onPause(this);
    }

}
