/*
 * Shows the details of one notice. It reads the list row map and the row position from the
 * launching intent, then posts the user id, message id, type and read flag to the details
 * endpoint. On success it fills the title, the time and a WebView with the returned HTML content.
 * Leaving through the top-left button or the back key returns result code 100 with the position,
 * if the caller passed one, so the list can update that row.
 */
package com.bribetor.lecare.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.Constant;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.ReadProperties;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class MessageInfoActivity extends BaseActivity {
    private LinearLayout backBtn;
    private TextView topTitle;
    private LinearLayout topRight;

    /**
     * Holds the "healthInfo" object from the details response. It is set only in onSuccess, so
     * initData must not run before a successful response.
     */
    private Map map;
    private RequestParams params;
    /**
     * The row map the list passed in; only its ID, TYPE and ISREAD entries are sent to the server.
     */
    private Map mapInfo;


    private TextView noticeInfoTitle;
    private TextView noticeInfoIssueTime;
    private WebView noticeInfoWV;
    /**
     * Base address that replaces the relative resource prefix in the notice HTML, so embedded
     * images get absolute URLs.
     */
    protected String webUrl = ReadProperties.getPropertyByStr("web.url");

    /**
     * -1 means the caller passed no position; in that case no result is set on exit.
     */
    private int postion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
            activity = this;
            setContentView(R.layout.notice_info_details);

            params = new RequestParams();
            mapInfo = (Map)getIntent().getSerializableExtra("MAP_INFO");
            // The list sends its data index here, not the raw list position, so the value can be
            // handed back unchanged.
            postion = getIntent().getIntExtra("postion",-1);

            params.add("userId", Cache.userinfo.getId());
            params.add("messageId", StringHelper.convertToString(mapInfo.get("ID")));
            params.add("type", StringHelper.convertToString(mapInfo.get("TYPE")));
            params.add("isRead", StringHelper.convertToString(mapInfo.get("ISREAD")));

            initView();
            getNoticInfoData(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void initView(){
		//app title bar
		topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setText("通知详情");

		backBtn = (LinearLayout)findViewById(R.id.top_left);
        topRight = (LinearLayout)findViewById(R.id.top_right);
        topRight.setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Without a position the activity just finishes, and the caller receives its
                // default result with no data.
                if (postion == -1) {
                    activity.finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("postion", postion);
                    // The position goes back in the result intent so the caller can find the row
                    // it opened.
                    MessageInfoActivity.this.setResult(100, intent);
                    activity.finish();
                }
			}
		});

        noticeInfoTitle = (TextView) findViewById(R.id.notice_title);
        noticeInfoIssueTime = (TextView)findViewById(R.id.notice_issue_time);
        noticeInfoWV = (WebView)findViewById(R.id.notice_info_content);
	}

	public void initData(){
		noticeInfoTitle.setText(StringHelper.convertToString(map.get("title")));
		noticeInfoIssueTime.setText(StringHelper.convertToString(map.get("createTime")));

        String content = StringHelper.convertToString(map.get("messageContent"));
        // For example, "/system/res/ueditor/../../../upload/a.jpg" becomes webUrl +
        // "/upload/a.jpg".
        String updateImageUrl = content.replace("/system/res/ueditor/../../..", webUrl);

        // Collapses table borders and draws a 1px border on each cell, so tables in the notice
        // body keep their grid.
        String contentStyle = "<style type=\"text/css\"> table {border-collapse:collapse;} tr, td{   border: 1px solid ;} </style>";
        //设置html字符串参数的详细
        String body = "<html><head>"+contentStyle+"</head>" +
                "<body style=\"LINE-HEIGHT:25px\">"+updateImageUrl+"</body>" +
                "</html>";
        // The base URL is null, so relative links in the body would not resolve; this is why the
        // prefix is rewritten first.
        noticeInfoWV.loadDataWithBaseURL(null, body, "text/html", Constant.CHAR_SET, null);
        noticeInfoWV.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings s = noticeInfoWV.getSettings();
        //自适应屏幕
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

    /**
     * 异步加载通知详情数据
     */
    public void getNoticInfoData(RequestParams params) {
        // The progress dialog is created in onStart and dismissed in onSuccess, onFailure and
        // onFinish. A dismiss on an already-closed dialog therefore has to be harmless.
        HttpUtil.post("/healthMessage/getHealthMessageDetails", params, new AsyncHttpResponseHandler() {
            CustomProgressDialog progressDialog;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));;
                    // "0" is the server's success code. Any other code leaves the detail views
                    // empty and shows no message.
                    if (resInfo.getSuccess().equals("0")) {
                        map = (Map) resInfo.getData().get("healthInfo");
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                try {
                    progressDialog.dismiss();
                    super.onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    progressDialog = CustomProgressDialog.show(activity,
                            "", "数据加载中,请稍候...", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 退出，销毁当前的activity
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if (postion == -1) {
                activity.finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("postion", postion);
                MessageInfoActivity.this.setResult(100, intent);
                activity.finish();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for analytics; each start here is paired with the end call in onPause.
        com.umeng.analytics.MobclickAgent.onPageStart("MessageInfoActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("MessageInfoActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
