/*
 * Collects feedback text and a contact phone number, checks them, and posts them with the app name
 * and version to the /sys/feedback endpoint. onCreate binds the views and installs two click
 * handlers. The submit handler checks the input in a fixed order (content, then empty phone, then
 * phone format) and builds the request only after all three pass. The top-left button and the
 * hardware back key share one rule: if either field has text, showNoticeDialog asks before
 * leaving; otherwise the screen closes at once. onResume and onPause report page start and end to
 * the analytics agent.
 */
package com.bribetor.lecare.sys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.bribetor.utils.Cache;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;

/**
 *<p>Description:添加意见反馈活动类</p>
 *
 */

public class SysAdviceEditActivity extends BaseActivity {

    private LinearLayout backBtn;
    private TextView topTitle;
    private EditText suggestText;
    private EditText cellPhone;
    private Button btnOk;
    /**
     * Copies of the two inputs taken when submit is clicked; the request is built from these
     * copies, not from the views.
     */
    private String adviceContent;
    private String cellPhoneStr;
    /**
     * Read from Cache.userinfo at submit time, so the cached user must already be set when the
     * request is built.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_feedback);
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("意见反馈");

        backBtn = (LinearLayout) findViewById(R.id.top_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same leave rule as onKeyDown, so the toolbar back button and the hardware back
                // key behave alike.
                try {
                    String str = suggestText.getText().toString();
                    String phoneStr = cellPhone.getText().toString();
                    if (StringHelper.isNotBlank(str) ||
                            StringHelper.isNotBlank(phoneStr)) {
                        showNoticeDialog();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // These views are found after the back listener is installed. This works because the
        // listener reads them only when clicked, and by then onCreate has finished.
        suggestText = (EditText) findViewById(R.id.feedBack_content);
        cellPhone = (EditText) findViewById(R.id.cell_phone);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adviceContent = suggestText.getText().toString();
                cellPhoneStr = cellPhone.getText().toString();
                // The content is trimmed before the empty check, so spaces alone are rejected. The
                // phone is compared untrimmed, so a phone made only of spaces passes this check
                // and is left to checkCellphone.
                if (adviceContent.trim().equals("")) {
                    showToast("反馈内容不能为空");
                } else if (cellPhoneStr.equals("")) {
                    showToast("手机号不能为空");
                } else if (!StringHelper.checkCellphone(cellPhoneStr)) {
                    showToast("您的手机号不合法");
                } else {
                    // The package version feeds the p_name field. For example, a versionName of
                    // "2.1" and a versionCode of 15 give the app name followed by "2.115", joined
                    // with no separator.
                    PackageManager pm = getApplicationContext().getPackageManager();
                    PackageInfo pi = null;
                    try {
                        pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    userId = Cache.userinfo.getId();
                    RequestParams params = new RequestParams();
                    params.put("userId", userId);
                    params.put("content", adviceContent);
                    params.put("contact", cellPhoneStr);
                    params.put("p_type", "android");
                    params.put("p_name", getResources().getString(R.string.app_name) + pi.versionName + pi.versionCode);
                    // Sent asynchronously; the click handler returns first, and the callbacks
                    // below run later. The handler calls onStart before the request and onFinish
                    // after either outcome.
                    HttpUtil.post("/sys/feedback", params, new JsonHttpResponseHandler() {
                        ProgressDialog progressDialog;

                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                super.onSuccess(statusCode, headers, responseBody);
                                ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
                                // A success value of "0" marks the feedback as accepted. Both
                                // inputs are then cleared, so a later back press closes the screen
                                // without the discard prompt. Any other value shows the server's
                                // message and keeps the input.
                                if (resInfo.getSuccess().equals("0")) {
                                    showToast("意见反馈成功");
                                    suggestText.setText("");
                                    cellPhone.setText("");
                                } else {
                                    showToast(resInfo.getMsg());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            showToast("网络异常");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                            super.onFinish();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Created here and dismissed in onFinish, which runs after success or
                            // failure.
                            progressDialog = ProgressDialog.show(activity, "", "信息保存中,请稍候...");
                        }
                    });
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false in every case, so the key event is not reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String str = suggestText.getText().toString();
            String phoneStr = cellPhone.getText().toString();
            if (StringHelper.isNotBlank(str) ||
                    StringHelper.isNotBlank(phoneStr)) {
                showNoticeDialog();
            } else {
                finish();
            }
        }
        return false;

    }

    /**
     * Asks before discarding typed input: confirm finishes the activity, and cancel only closes
     * the dialog. setCancelable(false) stops the dialog from closing on the back key, so one of
     * the two buttons must be chosen.
     */
    public void showNoticeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage("离开后您填写的数据将会丢弃，你确定要离开吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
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
        // Page tracking is paired: onPageStart here and onPageEnd in onPause, both with the same
        // page name.
        MobclickAgent.onPageStart("SysAdviceEditActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SysAdviceEditActivity");
        MobclickAgent.onPause(this);
    }
}
