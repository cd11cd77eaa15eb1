/*
 * First step of password recovery. It takes a phone number (prefilled from the USER_ACCOUNT
 * extra), checks it, and asks the /user/smsCheck endpoint, with type 1, to handle it. On success
 * it opens SysBackPwdPinActivity with the phone and the current time as START_TIME_STAMP, then
 * finishes itself. The OK button is disabled for the length of each attempt. It is turned back on
 * after a validation error or in the request callbacks. onResume and onPause report page start and
 * end to the analytics agent.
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
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.PopTipMsg;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;

/**
 *<p>Description: 获取验证码页面</p>
 */


public class SysBackPwdActivity extends BaseActivity {
    // 返回按钮
    private LinearLayout backBtn;
    // 标题
    private TextView topTitle;
    // 右上角按钮
    private LinearLayout topRight;
    // okButton
    private Button btnOk;
    // 输入的手机号
    private EditText cellPhone;

    /**
     * Starts as the USER_ACCOUNT extra for prefilling, then is overwritten with the typed text on
     * each OK click.
     */
    private String phone;
    //网络请求参数
    private RequestParams params;
    //存放服务器端的手机号
    private static String SERCER_PHONE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one thrown by initView, is only printed, and the
        // activity stays open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.back_pwd);
            params = new RequestParams();
            // activity and intent are not declared in this class; the listeners below use them.
            // intent is replaced later when moving to the next step.
            activity = this;
            intent = getIntent();
            phone = intent.getStringExtra("USER_ACCOUNT");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() throws Exception {
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("忘记密码");
        backBtn = (LinearLayout) findViewById(R.id.top_left);
        topRight = (LinearLayout) findViewById(R.id.top_right);
        // The right toolbar slot is hidden but still takes up its layout space.
        topRight.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        btnOk = (Button) findViewById(R.id.btn_ok);
        cellPhone = (EditText) findViewById(R.id.cell_phone_pwd_first);
        cellPhone.setText(phone);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first to block repeated taps. Each validation failure below turns it
                // back on, and the request path turns it back on in onFailure and onFinish.
                btnOk.setEnabled(false);
                phone = cellPhone.getText().toString();
                if (phone.equals("")) {
                    new PopTipMsg(activity).showPopUp(cellPhone, "手机号码不能为空", 20, 0, 40, 10);
                    btnOk.setEnabled(true);
                } else if (!StringHelper.checkCellphone(phone)) {
                    new PopTipMsg(activity).showPopUp(cellPhone, "手机号不合法", 20, 0, 40, 10);
                    btnOk.setEnabled(true);
                } else {
                    // The same phone and type "1" are posted to the same endpoint by
                    // SysBackPwdPinActivity when it asks for a new code.
                    params.put("phone", phone);
                    params.put("type", "1");
                    HttpUtil.post("/user/smsCheck", params, new AsyncHttpResponseHandler() {
                        CustomProgressDialog progressDialog;

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                super.onSuccess(statusCode, headers, responseBody);
                                ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
                                // On "0", the server's phone value is kept in the static
                                // SERCER_PHONE. The next screen receives the typed phone and the
                                // current time in milliseconds, which it checks against a
                                // ten-minute limit.
                                if (resInfo.getSuccess().equals("0")) {
                                    btnOk.setEnabled(true);
                                    SERCER_PHONE = resInfo.getString("phone");
                                    intent = new Intent(activity, SysBackPwdPinActivity.class);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("START_TIME_STAMP", new Date().getTime());
                                    startActivity(intent);
                                    // Finishing here takes this screen off the back stack, so back
                                    // on the code screen does not return here.
                                    activity.finish();
                                } else {
                                    showToast(resInfo.getMsg());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Any other error, including a parse failure that is not a
                                // JSONException, shows a network error toast; a JSONException is
                                // only printed.
                                e.printStackTrace();
                                showToast("网络异常");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            showToast("网络异常");
                            btnOk.setEnabled(true);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish runs after either outcome, so the button comes back on even
                            // on the paths that only print an exception.
                            btnOk.setEnabled(true);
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
        MobclickAgent.onPageStart("SysBackPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SysBackPwdActivity");
        MobclickAgent.onPause(this);
    }

}
