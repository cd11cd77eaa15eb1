/*
 * Signs a user in and sends them on. initView wires the buttons and, when the preferences hold a
 * saved USER_ID, refills the fields and calls loginSync after a short delay. loginSync posts the
 * credentials to "/user/login". On a "0" result it fills Cache.userinfo, saves or clears the
 * remembered credentials, sets the user's id as a JPush alias and opens PerfectUserInfo or
 * MainActivity. Pressing Back twice within two seconds quits the app.
 */
package com.bribetor.lecare;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.lecare.sys.PerfectUserInfo;
import com.bribetor.lecare.sys.RegisterActivity;
import com.bribetor.lecare.sys.SysBackPwdActivity;
import com.bribetor.utils.Cache;
import com.bribetor.utils.CurrentVersion;
import com.bribetor.utils.FileHelper;
import com.bribetor.utils.NetWorkTools;
import com.bribetor.utils.StringHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText userAccount, userPwd;
    private Button btnLogin, btnRegister;
    private CheckBox remPwd;
    // 退出时间
    private long mExitTime;
    private TextView backPwd, tiYan;
    private LinearLayout progressDialog;
    /**
     * The click handlers or the saved preferences set accout and pwd just before each loginSync
     * call, which sends them; from holds the "FROM" extra.
     */
    private String accout, pwd, from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mExitTime = 0;
            from = "";
            activity = this;
            intent = getIntent();
            // getStringExtra returns null when the extra is absent, so from may be null; initView
            // checks it with isNotBlank before calling equals.
            from = intent.getStringExtra("FROM");
            setContentView(R.layout.login);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The what code under which mHandlerJpush receives alias requests, both the first one and the
     * 60-second retries.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Reads the id that loginSync has just stored in Cache.userinfo, so it is meaningful only
     * after a successful login; an empty or rejected id means no alias is set.
     */
    private void setAlias() {
        String alias = Cache.userinfo.getId();
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!isValidTagAndAlias(alias)) {
            return;
        }
        //调用JPush API设置Alias
        mHandlerJpush.sendMessage(mHandlerJpush.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * 验证是否为有效字符
     */
    public static boolean isValidTagAndAlias(String s) {
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Code 0 ends the process and 6002 queues the same alias again; any other code stops without a
     * retry, so only timeouts are retried, and they repeat for as long as 6002 keeps returning.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 超时，60秒后重新设置
                    mHandlerJpush.sendMessageDelayed(mHandlerJpush.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    /**
     * Built without a Looper argument during activity construction, so its messages run on the
     * main thread; both setAlias and the retry path go through it.
     */
    private final Handler mHandlerJpush = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //调用JPush API设置Alias
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };


    /**
     * 初始化视图信息
     *
     * @throws Exception
     */
    private void initView() throws Exception {
        backPwd = (TextView) findViewById(R.id.back_pwd);
        progressDialog = (LinearLayout) findViewById(R.id.progress_bar);
        backPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the account as typed, possibly empty, to the password recovery screen;
                // this activity stays open underneath.
                accout = userAccount.getText().toString();
                intent = new Intent(activity, SysBackPwdActivity.class);
                intent.putExtra("USER_ACCOUNT", accout);
                activity.startActivity(intent);
            }
        });
        btnRegister = (Button) findViewById(R.id.btn_register_inlogin);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(activity, RegisterActivity.class);
                activity.startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from the
                // register screen does not return to it.
                activity.finish();
            }
        });

        tiYan = (TextView) findViewById(R.id.ti_yan);
        tiYan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed account and password replace the field contents for this request, and
                // the fields themselves stay unchanged; if the remember box is checked, loginSync
                // saves these values as the remembered login.
                accout = "18999999999";
                pwd = "111111";
                loginSync();
            }
        });

        remPwd = (CheckBox) findViewById(R.id.cb_rember_pwd);
        userAccount = (EditText) findViewById(R.id.user_account);
        // Only a launch with FROM "main" fills in the account from Cache.userinfo; the password
        // field stays empty.
        if (StringHelper.isNotBlank(from) && from.equals("main")) {
            userAccount.setText(Cache.userinfo.getAccount());
        }

        userPwd = (EditText) findViewById(R.id.user_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accout = userAccount.getText().toString();
                pwd = userPwd.getText().toString();
                // The account is checked first, so with both fields empty only the account tip
                // appears; text made only of spaces passes both checks.
                if (accout.equals("")) {
                    userAccount.requestFocus();
                    showPopUp(userAccount, "登录用户名不能为空！");
                } else if (pwd.equals("")) {
                    showPopUp(userPwd, "登录密码不能为空！");
                    userPwd.requestFocus();
                } else {
                    loginSync();
                }
            }
        });
        // USER_ID is written only after a login that succeeds with the remember box checked, and
        // it is removed after one that succeeds unchecked. So its presence means the last login
        // asked to be remembered, and the stored account and password sign in again without a tap.
        SharedPreferences settings = this.getSharedPreferences("WALK_SETTING", Context.MODE_PRIVATE);
        if (!settings.getString("USER_ID", "").equals("")) {
            accout = settings.getString("USER_ACCOUNT", null);
            pwd = settings.getString("USER_EXPRESS_PWD", null);
            userAccount.setText(accout);
            userPwd.setText(pwd);
            remPwd.setChecked(true);
            // The 100 ms delay lets onCreate return before loginSync runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginSync();
                }
            }, 100);
        }
    }

    /**
     * 用户登录并保存用户信息到缓存中
     */
    public void loginSync() {
        // Without a network only a toast appears; no request is sent and the progress view is not
        // shown.
        if (!NetWorkTools.isNetAvailable(activity)) {
            showToast("网络连接异常,请检查网络连接!");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone",accout);
        params.put("password",pwd);
        params.put("phone_os",  "Android");
        params.put("current_version", CurrentVersion.getVersionName(activity));
        HttpUtil.post("/user/login",params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                // Every transport or HTTP failure shows the same toast; onFinish still hides the
                // progress view.
                showToast("网络不给力");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                super.onSuccess(i, headers, responseString);
                try {
                    ResponseObject resInfo = ProtocolHelper.parserRes(responseString);
                    // A success value of "0" means the login was accepted; any other value shows
                    // the server's message and leaves the user here.
                    if (resInfo.getSuccess().equals("0")) {
                        // Each profile field goes into the shared Cache.userinfo, which setAlias
                        // and later launches with FROM "main" read; the keys keep the response's
                        // mixed casing, such as id, UNIT_CODE and telePhone.
                        Cache.userinfo.setId(resInfo.getString("id"));
                        Cache.userinfo.setName(resInfo.getString("name"));
                        Cache.userinfo.setBirthday(resInfo.getString("birthday"));
                        Cache.userinfo.setAccount(resInfo.getString("account"));
                        Cache.userinfo.setPassword(resInfo.getString("password"));
                        Cache.userinfo.setUnitCode(resInfo.getString("UNIT_CODE"));
                        Cache.userinfo.setUnitName(resInfo.getString("UNIT_NAME"));
                        Cache.userinfo.setUserType(resInfo.getString("USER_TYPE"));
                        Cache.userinfo.setSex(resInfo.getString("sex"));
                        Cache.userinfo.setPhoto(resInfo.getString("PHOTO"));
                        Cache.userinfo.setTelephone(resInfo.getString("telePhone"));
                        Cache.userinfo.setUserJob(resInfo.getString("USER_JOB"));
                        Cache.userinfo.setAddress(resInfo.getString("ADDRESS"));
                        Cache.userinfo.setProofNum(resInfo.getString("idCard"));// 证件号码
                        Cache.userinfo.setCreateTime(resInfo.getString("CREATE_TIME"));// 创建时间

                        // A local photo file left from an earlier session is deleted and its path
                        // cleared, so only the PHOTO value from the response remains.
                        if (Cache.userinfo.getLocalPhoto() != null && FileHelper.existFile(Cache.userinfo.getLocalPhoto())) {
                            // 删除本地自定义照片路径中的照片
                            File f = new File(Cache.userinfo.getLocalPhoto());
                            f.delete();
                        }
                        Cache.userinfo.setLocalPhoto(null);
                        Cache.userinfo.setPerfectInfo(resInfo.getString("addInfo"));

                        // When checked, this saves the id, the account and the password as typed
                        // (pwd, not the response's password). When unchecked, it removes every
                        // remembered key, so the next launch does not sign in on its own.
                        if (remPwd.isChecked()) {
                            // 把用户信息保存到SharePerfernce中
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("USER_ID", Cache.userinfo.getId());
                            map.put("USER_ACCOUNT", Cache.userinfo.getAccount());
                            map.put("USER_EXPRESS_PWD", pwd);
                            removeInitParams("USER_LOCAL_PHOTO");
                            savaInitParams(map);
                        } else {
                            removeInitParams("USER_ID");
                            removeInitParams("USER_ACCOUNT");
                            removeInitParams("USER_EXPRESS_PWD");
                            removeInitParams("USER_LOCAL_PHOTO");
                        }

                        // Must follow the Cache.userinfo update, because setAlias reads the new
                        // id.
                        setAlias();
                        // An addInfo of "1" leads to PerfectUserInfo and any other value leads to
                        // MainActivity, and both paths finish this screen. If the value is null,
                        // equals throws, the catch below only prints the error and the user stays
                        // here.
                        if (Cache.userinfo.getPerfectInfo().equals("1")) {
                            intent = new Intent(activity, PerfectUserInfo.class);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        showToast(resInfo.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart and onFinish bracket the request, so the progress view stays visible
                // from sending until success or failure has been handled.
                progressDialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 监动退出Activity，按两次返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mExitTime starts at 0, so the first Back only records the time. Example: Back at 10000
        // ms stores 10000, and a second Back at 11500 ms gives 1500, which is not above 2000, so
        // quit runs. A second Back at 12500 ms instead would store 12500 and wait again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                mExitTime = System.currentTimeMillis();

            } else {
                quit();
            }
        }
        return false;
    }


    @SuppressLint("NewApi")
    private void showPopUp(View v, String content) {

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.GRAY);
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        tv.setText(content);
        tv.setPadding(0, 0, 0, 0);
        Color c = new Color();

        tv.setTextColor(Color.rgb(249, 148, 93));
        tv.setGravity(Gravity.CENTER);

        layout.addView(tv);

        layout.setGravity(Gravity.CENTER_VERTICAL);
        c = new Color();
        layout.setBackgroundColor(Color.rgb(255, 221, 131));

        int text_msg_location[] = new int[2];
        v.getLocationOnScreen(text_msg_location);
        final PopupWindow window = new PopupWindow(layout, v.getWidth() - 20,
                v.getHeight());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.poptip_anim_style);
        // The negative y offset of one field height moves the popup up from below the field onto
        // it, covering the field while the tip shows.
        window.showAsDropDown(v, 0, -v.getHeight());
        window.update();
        new Handler().postDelayed(new Runnable() {// 1秒后关闭对话框
            @Override
            public void run() {
                window.dismiss();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking and the analytics and push session calls pair with the matching calls in
        // onPause, so each visit is bounded by resume and pause.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
}
