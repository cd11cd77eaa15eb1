/*
 * Shows one health-information article: its title, source, issue time, a header image and an HTML
 * body in a WebView. The article arrives either whole in the MAP intent extra, or as a MAP_INFO
 * summary. In the second case its ID, TYPE and ISREAD values are posted to the server, and the
 * article is taken from the healthInfo entry of the reply. Both paths end in initData, which fills
 * the views from the shared map field. The back button, the back key and a right swipe all finish
 * the activity; when a postion extra was given, each returns it with result code 100.
 */
package com.bribetor.lecare.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class HealthInfoDetailsActivity extends BaseActivity implements  View.OnTouchListener, GestureDetector.OnGestureListener {
	
	private LinearLayout backBtn; 
	private LinearLayout topRight;
	
	private TextView topTitle; 
	
	private TextView healthInfoTitle;
	private TextView healthInfoIssueAuthor;
	private TextView healthInfoIssueTime;
	private ImageView healthInfoImg;
	private WebView healthInfoWV;
	
	private Map map;
	private Map mapInfo;
	
	DisplayImageOptions options;
	protected String healthInfoUrl = ReadProperties.getPropertyByStr("image.url");
	protected String webUrl = ReadProperties.getPropertyByStr("web.url");
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private RequestParams params;
	
	private GestureDetector mGestureDetector;
	/**
	 * Thresholds for onFling: verticalMinDistance is compared with horizontal travel,
	 * horizontalMinDistance with upward travel, and minVelocity with the x velocity in pixels per
	 * second.
	 */
	private int verticalMinDistance = 320;
	private int horizontalMinDistance = 180;
	private int minVelocity         = 200;
	/**
	 * Stays -1 when the caller passed no postion extra, and then leaving the page sets no result.
	 */
	private int postion = -1;
	
	private void initGesture() {
		mGestureDetector = new GestureDetector(this);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the rightward swipe acts. For example, a swipe from x=100 to x=500 (400 > 320) that
		// rises less than 180 pixels, at over 200 px/s, closes the page with the slide-right
		// animation.
		if ( e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			
			
		} else if ( e2.getX() - e1.getX() > verticalMinDistance 
				 && e1.getY()-e2.getY()< horizontalMinDistance  && Math.abs(velocityX) > minVelocity ) {
			
			if(postion == -1){
				activity.finish();
			}else{
				Intent intent = new Intent();
				intent.putExtra("postion", postion);
				HealthInfoDetailsActivity.this.setResult(100, intent);
				activity.finish();
			}
			
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
		}
		
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;

	}
	@Override
	public void onShowPress(MotionEvent e) {

	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//在dispatchTouchEvent中让得到当前用户触屏事件
		//把触屏事件交给当前监听手势的类处理
		mGestureDetector.onTouchEvent(ev);
		// The detector's result is ignored, so normal dispatch still runs for every touch,
		// including scrolling inside the WebView.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dispatchTouchEvent needs the detector even when the rest of the setup fails.
		initGesture();
		try {
			options = new DisplayImageOptions.Builder()  
		            .showImageOnLoading(R.drawable.jkzx_icon_error)
		            .showImageForEmptyUri(R.drawable.jkzx_icon_error)  
		            .showImageOnFail(R.drawable.jkzx_icon_error)  
		            .cacheInMemory(true)  
		            .cacheOnDisc(true)  
		            .considerExifParams(true)  
		            .build();  
			// The inherited activity field is the context the listeners and HTTP callbacks use to
			// finish the page and to show dialogs and toasts.
			activity = this; 
			setContentView(R.layout.health_info_details);
			params = new RequestParams();
			mapInfo = (Map) this.getIntent().getSerializableExtra("MAP_INFO");
			postion= this.getIntent().getIntExtra("postion", -1);
			if(mapInfo!=null){ //获取资讯详情
				// Cache.userinfo must be non-null here, because its id goes into the request.
				params.add("userId", Cache.userinfo.getId());
				params.add("messageId", StringHelper.convertToString(mapInfo.get("ID")));
				params.add("type", StringHelper.convertToString(mapInfo.get("TYPE"))); 
				params.add("isRead", StringHelper.convertToString(mapInfo.get("ISREAD")));
				// The request runs asynchronously. Its reply is handled after this onCreate has
				// run initView, so the views that initData fills are already set by then.
				getHealhtInfoData(params);
			}else{
				map = (Map)this.getIntent().getSerializableExtra("MAP");
			}
			
			initView();
		} catch (Exception e) {
			// Any exception in the setup above is only printed, and the page stays as far as it
			// got.
			e.printStackTrace();
		}
	}

	public void initView() {
		
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("资讯详情");
		backBtn = (LinearLayout) findViewById(R.id.top_left);
		topRight = (LinearLayout) findViewById(R.id.top_right);
		// INVISIBLE hides the right button but keeps its layout space.
		topRight.setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(postion == -1){
					activity.finish();
				}else{
					Intent intent = new Intent();
					intent.putExtra("postion", postion);
					HealthInfoDetailsActivity.this.setResult(100, intent);
					activity.finish();
				}
				 
			}
		});

		healthInfoTitle = (TextView) findViewById(R.id.hf_title);
		healthInfoIssueAuthor = (TextView) findViewById(R.id.hf_issue_author);
		healthInfoIssueTime = (TextView) findViewById(R.id.hf_issue_time);
		healthInfoImg = (ImageView) findViewById(R.id.health_info_img);
		healthInfoWV = (WebView) findViewById(R.id.health_info_content);
		// When MAP_INFO was given, map is still null at this point, and initData runs later from
		// the server reply instead.
		if(mapInfo==null){
			initData();
		}
	}
	
	public void initData(){
		// For example, a disPic of "a.jpg" gives image.url + "/a.jpg". The loader shows
		// jkzx_icon_error while loading and when loading fails.
		String disPic = StringHelper.convertToString(map.get("disPic"));
		String imageUri = healthInfoUrl + "/" + disPic;
		imageLoader.displayImage(imageUri, healthInfoImg, options);
		
		healthInfoTitle.setText(StringHelper.convertToString(map.get("title")));
		healthInfoIssueAuthor.setText(StringHelper.convertToString(map.get("source")));
		healthInfoIssueTime.setText(StringHelper.convertToString(map.get("issueTime")));
		String content = StringHelper.convertToString(map.get("content"));
		
		// Rewrites that relative prefix to the web.url property so that inline images resolve,
		// since the page is loaded with a null base URL.
		String updateImageUrl = content.replace("/system/res/ueditor/../../..", webUrl);
		// The style adds 1px borders to table cells, and the body tag sets a 25px line height.
		String contentStyle = "<style type=\"text/css\"> table {border-collapse:collapse;} tr, td{   border: 1px solid ;} </style>" ;
		String body = "<html><head>"+contentStyle+"</head><body style=\"LINE-HEIGHT:25px"+"\">"+updateImageUrl+"</body></html>";
		healthInfoWV.loadDataWithBaseURL(null, body, "text/html", Constant.CHAR_SET, null);
		
		healthInfoWV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		WebSettings settings = healthInfoWV.getSettings();
		// SINGLE_COLUMN makes the WebView fit the content to the screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	//获取每条资讯的详细内容
	public void getHealhtInfoData(RequestParams params){
		// onStart shows a progress dialog, and onSuccess or onFailure, followed by onFinish, each
		// dismiss it.
		HttpUtil.post("/healthMessage/getHealthMessageDetails", params, new AsyncHttpResponseHandler() {
			CustomProgressDialog progressDialog;
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseObject resInfo;
				
				try {
					resInfo = ProtocolHelper.parserRes(new String(
							responseBody));
					// "0" marks success; any other value leaves the page empty and shows no
					// message.
					if (resInfo.getSuccess().equals("0")) {
						// The data map of the reply must hold a healthInfo map with the same keys
						// the MAP extra carries.
						map = (Map)resInfo.getData().get("healthInfo");
						initData();
					} 
					
					
				} catch (JSONException e) { 
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure or a missing field ends here and shows the same toast as a
					// network failure.
					MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
				}finally{
					progressDialog.dismiss();
				}
				
			} 

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() { 
				// 相当于finally
				try {
					progressDialog.dismiss();
					// onFinish runs after onSuccess or onFailure, and the try makes any error from
					// the repeated dismiss only printed.
					super.onFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				try {
					progressDialog = CustomProgressDialog.show(
							activity, "", "数据加载中,请稍候...", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves the same way as the back button and a right swipe.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(postion == -1){
				activity.finish();
			}else{
				Intent intent = new Intent();
				intent.putExtra("postion", postion);
				HealthInfoDetailsActivity.this.setResult(100, intent);
				activity.finish();
			}
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent page timing: onPageStart here pairs with onPageEnd in onPause under the
		// same page name.
		MobclickAgent.onPageStart("HealthInfoDetailsActivity");
	    MobclickAgent.onResume(this);
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed in onResume for the page time to be recorded.
		MobclickAgent.onPageEnd("HealthInfoDetailsActivity"); 
	    MobclickAgent.onPause(this);
	}


}
