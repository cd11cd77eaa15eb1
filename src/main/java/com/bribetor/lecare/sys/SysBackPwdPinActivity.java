/*
 * Second step of password recovery. It shows the phone number passed from SysBackPwdActivity and
 * takes the code the user types. If no more than ten minutes have passed since START_TIME_STAMP,
 * it forwards the phone and code to SysPwdResetActivity. Tapping the resend label restarts that
 * clock, starts a 60-second countdown through clickGetPin and posts to /user/smsCheck again. The
 * countdown runs on a Timer thread and passes each second to the main-thread handler, which
 * updates the label; at zero, the handler turns the label back on and cancels the timer.
 */
package com.bribetor.lecare.sys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;

/**
 *<p>Description: 忘记密码第二步,重新获取验证码的界面</p>
 *
 */

public class SysBackPwdPinActivity extends BaseActivity {
    // 返回按钮
    private LinearLayout backBtn;
    // 标题
    private TextView topTitle;
    // 右上角按钮
    private LinearLayout topRight;
    // 用户手机号
    private TextView displayCellPhone;
    // 获取验证码
    private TextView gainPinTV;
    // 用户输入
    private EditText userPinET;
    //第二步
    private Button nextStep;
    //用来计时的变量
    private Timer timer;
    //通过getIntent传递过来的手机号变量
    private String cellPhone = "";
    //输入的验证码
    private String userPin;
    //开始的时间戳
    private long startTimeStamp = 0;
    //结束的时间戳
    private long endTimeStamp = 0;
    //重新获取按钮秒数
    int jishi = 60;
    //网络请求参数
    private RequestParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pwd_back_pin);
            params = new RequestParams();
            activity = this;
            Intent intent = getIntent();
            cellPhone = intent.getStringExtra("phone");//获取手机号
            // A missing extra gives 0, so any code entered counts as expired until a resend sets a
            // new start time.
            startTimeStamp = intent.getLongExtra("START_TIME_STAMP", 0);//获取开始时间戳
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面
     */
    public void initView() {
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("忘记密码");
        backBtn = (LinearLayout) findViewById(R.id.top_left);
        topRight = (LinearLayout) findViewById(R.id.top_right);
        topRight.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        displayCellPhone = (TextView) findViewById(R.id.display_cellPhone);
        displayCellPhone.setText(cellPhone);
        gainPinTV = (TextView) findViewById(R.id.gain_pinTV);
        userPinET = (EditText) findViewById(R.id.user_pinET);
        nextStep = (Button) findViewById(R.id.pwd_back_second_step);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPin = userPinET.getText().toString();
                // Only emptiness is checked here; nothing on this screen compares the code with
                // anything.
                if (userPin.equals("")) {
                    new PopTipMsg(activity).showPopUp(userPinET, "验证码不能为空", 20, 0, 40, 10);
                } else {
                    endTimeStamp = new Date().getTime();//结束时间戳
                    long interTime = endTimeStamp - startTimeStamp;
                    // 10 * 60 * 1000 = 600000 ms, which is ten minutes. For example, a start at
                    // 1,000,000 and a tap at 1,700,000 give 700000 > 600000, so the code is
                    // reported as expired and the user must ask for a new one.
                    if (interTime > 10 * 60 * 1000) {
                        showToast("验证码已过期，请重新获取");
                    } else {
                        intent = new Intent(activity, SysPwdResetActivity.class);
                        intent.putExtra("phone", cellPhone);
                        intent.putExtra("code", userPin);//验证码由服务器在重置时核对
                        startActivity(intent);
                        // This screen closes, so the reset screen takes its place in the back
                        // stack.
                        activity.finish();
                    }
                }
            }
        });
        /**
         * 处理点击的方法
         */
        gainPinTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start time is reset before the request is sent, so the ten-minute window
                // counts from the resend tap, not from the server's reply.
                startTimeStamp = new Date().getTime();//开始时间戳
                getPinAgain();//获取服务器的验证码
            }
        });
    }

    /**
     * 链接网络获取服务器的验证码
     */
    public void getPinAgain() {
        // The countdown starts before the request, so the resend label stays locked for the full
        // minute even if the request fails.
        clickGetPin();
        params.put("phone", cellPhone);
        params.put("type", "1");
        HttpUtil.post("/user/smsCheck", params, new AsyncHttpResponseHandler() {
            CustomProgressDialog progressDialog;
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    super.onSuccess(statusCode, headers, responseBody);
                    ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
                    if (resInfo.getSuccess().equals("0")) {
                        // On success, cellPhone takes the server's phone value, and that value is
                        // what the next-step button later forwards to the reset screen.
                        cellPhone = resInfo.getString("phone");
                    } else {
                        nextStep.setEnabled(true);
                        showToast(resInfo.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取失败");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                showToast("获取失败");
            }

            @Override
            public void onFinish() {
                nextStep.setEnabled(true);
                // The dialog is created in onStart, which the handler runs before the request, so
                // it exists by the time onFinish runs.
                progressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = CustomProgressDialog.show(activity, "", "获取验证,请稍候...");
            }
        });
    }

    /**
     * 处理UI界面
     */
    public void clickGetPin() {
        // Resetting the count to 60 before each new timer makes every resend count down the full
        // minute.
        jishi = 60;
        gainPinTV.setEnabled(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The post-decrement sends the current value, then lowers it. The first tick, with
                // no delay, sends 60; later ticks send 59, 58 and so on, and the tick about 60
                // seconds later sends 0. The Timer runs on a background thread, so the view update
                // goes through the handler instead of being done here.
                handler.sendEmptyMessage(jishi--);
            }
        }, 0L, 1000L);
    }

    /**
     * Created during construction on the main thread, so it handles messages there and can touch
     * views. A value of 0 ends the countdown; any other value is shown as the seconds left, on a
     * gray background.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                gainPinTV.setEnabled(true);
                gainPinTV.setText("发送验证码");
                gainPinTV.setBackgroundResource(R.drawable.orange_gain_pin_btn);
                // Cancelling here stops the ticks after 0; otherwise the Timer would keep sending
                // negative counts.
                timer.cancel();
            } else {
                gainPinTV.setText("" + msg.what + "秒后重新获取");
                gainPinTV.setBackgroundResource(R.drawable.gray_gain_pin_btn);
            }
        }

        ;
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SysBackPwdPinActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SysBackPwdPinActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // timer stays null until the first resend, hence the check. Cancelling stops ticks from
        // reaching the handler after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
