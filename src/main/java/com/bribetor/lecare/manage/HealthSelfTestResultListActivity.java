/*
 * Pages through the user's past results for one test code taken from the "EXAM_PAPER_CODE" extra,
 * and opens a tapped row in the result detail screen. One shared RequestParams carries pageSize,
 * pageNum, userId and testCode; refresh and load-more rewrite its pageNum and call
 * getSelfTestResultList, which posts to the history endpoint and fills the data list behind the
 * adapter. The lock flag keeps refresh and load-more from overlapping a running request.
 */
package com.bribetor.lecare.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.adapter.HealthSelfTestResultAdapter;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.ReadProperties;
import com.bribetor.view.CustomProgressDialog;
import com.bribetor.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class HealthSelfTestResultListActivity extends BaseActivity {
    private LinearLayout topLeft;
    private TextView topTitle;
    private Intent intent;	
	private List<Map<String, String>> data = new ArrayList<Map<String,String>>();
	private HealthSelfTestResultAdapter adapter;
	private XListView listView;
	private LinearLayout noDataLayout;
	/**
	 * True from a request's onStart to its onFinish; only the refresh and load-more callbacks
	 * check it, so those gestures are ignored while a request is running.
	 */
	private boolean lock;
	// params
	private RequestParams params;
	/**
	 * Read once when the activity is constructed; a non-numeric property makes Integer.valueOf
	 * throw before onCreate runs.
	 */
	protected int pageSize = Integer.valueOf(ReadProperties.getPropertyByStr("list.pagesize"));
	private int pageNum = 0;
	private String examTestCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		    // Pages are counted from 1, and this is set before the params are built so the first
		    // request asks for page 1.
		    pageNum = 1;
		    intent = this.getIntent();
		    examTestCode = intent.getStringExtra("EXAM_PAPER_CODE");
		    setContentView(R.layout.health_selftest_result_list);
			params = new RequestParams();
			params.add("pageSize", String.valueOf(pageSize));
			params.add("pageNum", String.valueOf(pageNum));
			params.add("userId", Cache.userinfo.getId());
			params.add("testCode", examTestCode);
		    initView();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void initView(){
        topLeft = (LinearLayout)this.findViewById(R.id.top_left);
        topTitle = (TextView)this.findViewById(R.id.top_title);
        topTitle.setText("健康自检");
        topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthSelfTestResultListActivity.this.finish();			
			}
		});
        // 设置 listView
        this.listView = (XListView) this.findViewById(R.id.selftest_result_listview);
        this.noDataLayout = (LinearLayout) this.findViewById(R.id.no_data_layout);
		// Touching the empty-list placeholder resends the shared params as they stand; returning
		// false leaves the touch unconsumed.
		this.noDataLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				getSelfTestResultList(params);
				return false;
			}
		});
        initData();
        initListView();
        getSelfTestResultList(this.params);

	}	
    private void initData() {
		this.adapter = new HealthSelfTestResultAdapter(activity, data);
		listView.setAdapter(adapter);
	}
    /**
     * 初始化ListView listener
     */
    public void initListView() {
		this.listView.setPullLoadEnable(true);
		this.listView.setDividerHeight(0);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// List positions are offset by one from data: tapping position 1 opens data[0].
				// The row map is passed on as "DATA", the key HealthSelfTestHisResultActivity
				// reads.
				Map<String, String> map = data.get(postion - 1);
				Intent mintent = new Intent(activity,
						HealthSelfTestHisResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("DATA", (Serializable) map);
				mintent.putExtras(mBundle);
				startActivity(mintent);
			}
		});

		this.listView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				if (!lock) {
					// Refresh restarts at page 1; the old pageNum is removed before adding so the
					// shared params hold a single value.
					pageNum = 1;
					params.remove("pageNum");
					params.add("pageNum",String.valueOf(pageNum));			
					getSelfTestResultList(params);
				}
			}

			public void onLoadMore() {
				if (!lock) {
					// The page number advances before the request is sent. For example, with
					// pageNum 2, load-more asks for page 3. A failed request steps it back.
					pageNum++;
					params.remove("pageNum");
					params.add("pageNum",String.valueOf(pageNum));
					getSelfTestResultList(params);
				}
			}
		});

	}
    /**
     * Ends both the pull and load-more animations and labels the refresh time as just now; called
     * from onFinish after every request.
     */
    private void onLoad() {
		this.listView.stopRefresh();
		this.listView.stopLoadMore();
		this.listView.setRefreshTime("刚刚");

	}
    public void getSelfTestResultList(RequestParams params) {
		 // The async client calls onStart, then onSuccess or onFailure, then onFinish; the
		 // progress dialog field lives in this handler, is shown in onStart and is dismissed in
		 // the later callbacks.
		 HttpUtil.post("/healthManager/getHistoryTestResultList",params, new AsyncHttpResponseHandler(){
			 CustomProgressDialog progressDialog;
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						ResponseObject resInfo = ProtocolHelper
								.parserRes(new String(responseBody));
						// A success value of "0" means the list is usable; anything else shows the
						// server message and steps the page back.
						if (resInfo.getSuccess().equals("0")) {
							List<Map<String, String>> ls = resInfo
									.getList("selfTestResult");
							if (ls != null && !ls.isEmpty()) {
								// With pageSize 10, a page of 7 rows turns load-more off and a
								// page of 10 keeps it on. A null or empty list skips this block,
								// leaving the list and the load-more setting as they were.
								if (ls == null || ls.size() < pageSize) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
								// Page 1 replaces the whole list, as after a refresh; later pages
								// append.
								if(ls!=null && ls.size() > 0 && (pageNum == 1)){
								 data.clear();	
								 data.addAll(ls);
								 adapter.notifyDataSetChanged();
								}
								if(ls!=null && ls.size() > 0 && (pageNum != 1)){
								 data.addAll(ls);
								 adapter.notifyDataSetChanged();
								}
							}
							// Only hides the placeholder; nothing in this class shows it again.
							if(data.size() > 0){
								noDataLayout.setVisibility(View.GONE);
							}
						} else {
							MsgTools.toast(activity, resInfo.getMsg(), Toast.LENGTH_SHORT);
							if (pageNum > 1) pageNum--; // 未加载的页下次重新请求
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
					MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
					// On a network failure the advanced page number is also stepped back, so
					// load-more asks for the same page again.
					if (pageNum > 1) pageNum--;
				}
				
				@Override
				public void onFinish() {
					try {
						progressDialog.dismiss();
						super.onFinish();
						onLoad();
						// Cleared last, after the list animations stop, so the next refresh or
						// load-more is accepted.
						lock = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onStart() {
					super.onStart();
					try {
						lock = true;
						progressDialog = CustomProgressDialog.show(activity,
								"", "数据加载中,请稍候...", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			}); 
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HealthSelfTestResultListActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthSelfTestResultListActivity");
		MobclickAgent.onPause(this);
	}	
	
}
