/*
 * Runs the app's main screen: a bottom panel switches four tab fragments in one container, and a
 * sliding side menu scales the menu and the content as it opens. onCreate sets up location, a
 * connectivity receiver and the views, then schedules an update check 3 seconds later; a positive
 * update type triggers showTips through a Handler supplied from outside with setHandler. The
 * static fragIndex is read in onResume to jump back to the home tab. Two back presses within 2
 * seconds close every activity through CompleteQuit, and helpers write to or remove from the
 * "WALK_SETTING" preferences.
 */
package com.bribetor.lecare.main;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bribetor.lecare.ConnectionChangeReceiver;
import com.bribetor.lecare.LecareApplication;
import com.bribetor.lecare.UpdateManger;
import com.bribetor.lecare.home.HomeFragment;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.information.HealthServiceFragment;
import com.bribetor.lecare.manage.HealthManageFragment;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.lecare.room.RoomFragment;
import com.bribetor.lecare.slidingmenu.SlidingFragmentActivity;
import com.bribetor.lecare.slidingmenu.SlidingMenu;
import com.bribetor.utils.CompleteQuit;
import com.bribetor.utils.CurrentVersion;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.StringHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class MainActivity extends SlidingFragmentActivity{

	/** fragment索引 **/
	public static int fragIndex = 0;
	/**
	 * Assigned only through setHandler; showTips uses it without a null check, so a handler must
	 * be set before an update response with a positive type arrives.
	 */
	private Handler mHandler;
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Sends what=1 with obj "show" to the registered handler; what is shown is up to whoever owns
	 * that handler.
	 */
	public void showTips(){
		Message msg = new Message();
		msg.obj = "show";
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	private LinearLayout menuHome; // 首页
	private LinearLayout menuRoom;// 房间
	private LinearLayout menuManage;// 健康管理
	private LinearLayout menuInformation;// 便民服务
	private Activity mContext;
	private SlidingMenu slidingMenu;
	private ConnectionChangeReceiver myReceiver;// 网络
	private RequestParams updateParams;
	/**
	 * The four fragments are created once per activity instance, so each panel tap re-attaches the
	 * same instance rather than building a new one.
	 */
	private HomeFragment homeFragment = new HomeFragment();
	private RoomFragment roomFragent = new RoomFragment();
	private HealthManageFragment healthManageFragent = new HealthManageFragment();
	private HealthServiceFragment healthServiceFragment = new HealthServiceFragment();
	
	private ImageView tipUpdate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole setup is inside one try: an exception is only printed, so later steps may
		// never run, for example slidingMenu stays null and toggleMenu would then fail.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			mContext = this;
			// Registering here is what lets quit() close this activity together with the others
			// CompleteQuit tracks.
			CompleteQuit.getInstance().pushActivity(this);
			// Built once and reused by the delayed check: it carries the installed version name
			// and a fixed osType of "android".
			updateParams = new RequestParams();
			updateParams.add("version", CurrentVersion.getVersionName(mContext));
			updateParams.add("osType", "android");
			InitLocation();
			registerReceiver();
			initView();
			// Without a menu_frame view in the main layout, the menu layout is supplied as the
			// behind view and edge swiping is enabled; otherwise a blank behind view is used and
			// sliding is turned off.
			if (findViewById(R.id.menu_frame) == null) {
				setBehindContentView(R.layout.menu_frame);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else {
				setBehindContentView(new View(this));
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
			
			try{
				// Selects the home tab at start; failures here are printed so the menu setup below
				// still runs.
				panelOnclick(menuHome);
			}catch(Exception e){
				e.printStackTrace();
			}
			

			// 设置左侧滑动菜单
			getFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			
			// 设置显示模式
			slidingMenu = getSlidingMenu();
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeEnabled(false);
			slidingMenu.setBehindScrollScale(0.25f);
			slidingMenu.setFadeDegree(0.25f);
			slidingMenu.setBackgroundImage(R.drawable.frame_bg);

			// 设置菜单滑动时的放大缩小效果
			slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
					// Scales the menu from 0.75 when closed to 1.0 when fully open, e.g.
					// percentOpen 0.5 gives 0.875; the pivot sits half a width left of the canvas
					// at mid-height, so it grows in from the left.
					float scale = (float) (percentOpen * 0.25 + 0.75);
					canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
				}
			});

			slidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
					// Shrinks the content from 1.0 closed to 0.75 fully open, pivoting on its left
					// edge at mid-height.
					float scale = (float) (1 - percentOpen * 0.25);
					canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
				}
			});
			
			
			
			// This Handler is created on the main thread in onCreate, so the check runs there
			// after 3000 ms with type 0.
			new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						checkUpdate(updateParams,0);
					}
			}, 3000);

		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Each panel is used by panelOnclick as an icon at child 0 and a TextView at child 1.
	 */
	private void initView() throws Exception{
		menuHome = (LinearLayout) findViewById(R.id.menu_home);
		menuRoom = (LinearLayout) findViewById(R.id.menu_room);
		menuManage = (LinearLayout) findViewById(R.id.menu_manage);
		menuInformation = (LinearLayout) findViewById(R.id.menu_information);
	}

	/**
	 * 控制左侧菜单的打开关闭
	 * 
	 * @param view
	 */
	public void toggleMenu(View view) {
		slidingMenu.toggle();
	}

	/**
	 * 底部点击事件
	 * 
	 * @param view
	 * @throws Exception 
	 */
	public void panelOnclick(View view) throws Exception {
		// Each case puts its fragment into the container and marks only the tapped panel with its
		// press drawable and press colour, resetting the other three to normal; e.g. tapping
		// menu_room shows roomFragent with only menuRoom highlighted. Unknown ids do nothing.
		switch (view.getId()) {
		case R.id.menu_home:
			getFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();
			menuHome.getChildAt(0).setBackgroundResource(R.drawable.menu_home_press);
			menuRoom.getChildAt(0).setBackgroundResource(R.drawable.menu_room_normal);
			menuManage.getChildAt(0).setBackgroundResource(R.drawable.menu_manage_normal);
			menuInformation.getChildAt(0).setBackgroundResource(R.drawable.menu_health_service_normal);
			((TextView) menuHome.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_press));
			((TextView) menuRoom.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuManage.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuInformation.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			break;
		case R.id.menu_room:
			getFragmentManager().beginTransaction().replace(R.id.container, roomFragent).commit();
			menuHome.getChildAt(0).setBackgroundResource(R.drawable.menu_home_normal);
			menuRoom.getChildAt(0).setBackgroundResource(R.drawable.menu_room_press);
			menuManage.getChildAt(0).setBackgroundResource(R.drawable.menu_manage_normal);
			menuInformation.getChildAt(0).setBackgroundResource(R.drawable.menu_health_service_normal);
			((TextView) menuHome.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuRoom.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_press));
			((TextView) menuManage.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuInformation.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			break;
		case R.id.menu_manage:
			getFragmentManager().beginTransaction().replace(R.id.container, healthManageFragent).commit();
			menuHome.getChildAt(0).setBackgroundResource(R.drawable.menu_home_normal);
			menuRoom.getChildAt(0).setBackgroundResource(R.drawable.menu_room_normal);
			menuManage.getChildAt(0).setBackgroundResource(R.drawable.menu_manage_press);
			menuInformation.getChildAt(0).setBackgroundResource(R.drawable.menu_health_service_normal);
			((TextView) menuHome.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuRoom.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuManage.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_press));
			((TextView) menuInformation.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			break;
		case R.id.menu_information:
			getFragmentManager().beginTransaction().replace(R.id.container, healthServiceFragment).commit();
			menuHome.getChildAt(0).setBackgroundResource(R.drawable.menu_home_normal);
			menuRoom.getChildAt(0).setBackgroundResource(R.drawable.menu_room_normal);
			menuManage.getChildAt(0).setBackgroundResource(R.drawable.menu_manage_normal);
			menuInformation.getChildAt(0).setBackgroundResource(R.drawable.menu_health_service_press);
			((TextView) menuHome.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuRoom.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuManage.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_normal));
			((TextView) menuInformation.getChildAt(1)).setTextColor(getResources().getColor(R.color.main_panel_press));
			break;
		default:
			break;
		}

	}

	/**
	 * 注册网络监听事件
	 */
	private void registerReceiver() {
		// The receiver is kept in myReceiver so onDestroy can unregister the same instance.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 取消注册网络监听事件
	 */
	private void unregisterReceiver() {
		// Private no-argument overload of Activity.unregisterReceiver, called from onDestroy.
		unregisterReceiver(myReceiver);
	}
	
	/**
	 * 监听手机回退按钮，按两次（2秒内）退出程序
	 */
	private long mExitTime = 0L;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mExitTime starts at 0, so the first back press always shows the toast and records the
		// time; a second press within 2000 ms calls quit, while a later one shows the toast again
		// and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				showToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				quit();
			}
		}
		// Returns false for every key and never calls the superclass handler.
		return false;
	}

	/**
	 * Holds the data map from the update response; kept as a field so the finally block in
	 * onSuccess can read it.
	 */
	private Map updateInfo = null;

	/**
	 * 检查更新
	 */
	public void checkUpdate(RequestParams params, final int type) {
		HttpUtil.post("/sys/checkUpdates", params, new AsyncHttpResponseHandler() {
			/** 获取数据开始 */
			@Override
			public void onStart() {
				super.onStart();
			}

			/** 获取数据成功会调用这里 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					// A success value of "0" is treated as a usable response; android_update_type
					// is parsed as an int and any value above 0 calls showTips.
					if (resInfo.getSuccess().equals("0")) {
						updateInfo = resInfo.getData();

						if (updateInfo != null) {
							int androidUpdateType = Integer.parseInt(StringHelper.convertToString(updateInfo.get("android_update_type")));
							if(androidUpdateType>0){
								showTips();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (updateInfo != null) {
						UpdateManger mUpdateManger = new UpdateManger(mContext);
						mUpdateManger.checkUpdateInfo(updateInfo, type);
					}
				}
			}

			/** 数据获取失败会调用这里 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any failed request only shows a short toast; no retry is made.
				showToast("网络不给力");
			}

			/** 请求成功或失败都会调用 */
			@Override
			public void onFinish() {
				try {
					super.onFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override  
    public void onResume() {  
        super.onResume();
		// fragIndex is static, so another screen can set it to 1 to bring the home tab back on
		// resume; it is reset to 0 first so this happens once per request.
		if(fragIndex == 1){
			try {
				fragIndex = 0;
				panelOnclick(menuHome);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
        // Umeng page tracking and session stats plus JPush are paired with the matching calls in
        // onPause.
        MobclickAgent.onPageStart("MainActivity"); 
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    // 数据统计
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPageEnd("MainActivity"); 
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Releases the receiver registered in onCreate.
    	unregisterReceiver();
    }
    
    public LocationClient mLocationClient=null;
    private void InitLocation() { 
    	// Takes the location client held by LecareApplication and starts it with high accuracy,
    	// bd09ll coordinates, a 5000 ms interval and address lookup.
    	mLocationClient =((LecareApplication) mContext.getApplication()).mLocationClient;
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
    
    /**
     * 退出程序
     */
    protected void quit() {
    	try{
    		// exitAll(true) closes the activities CompleteQuit has collected; an exception is only
    		// printed.
    		CompleteQuit.getInstance().exitAll(true);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
    /**
	 * 保存数据
	 * @param map
	 */
	public void savaInitParams(final Map<String, Object> map) {
		// A null or empty map writes nothing. Only String, Boolean, Integer and Float values are
		// stored; other types and null values are skipped, e.g. {"a":"x","b":3L} stores only "a".
		// commit writes synchronously.
		if(map != null && !map.isEmpty()){
			SharedPreferences settings = getSharedPreferences("WALK_SETTING", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				Object o = map.get(key);
				if (o instanceof String) {// 保存string类型数据
					edit.putString(key, o.toString());
				} else if (o instanceof Boolean) {
					edit.putBoolean(key, (Boolean) o);
				} else if (o instanceof Integer) {
					edit.putInt(key, (Integer) o);
				} else if (o instanceof Float) {
					edit.putFloat(key, (Float) o);
				}
			}
			edit.commit();
		}
	}

	/**
	 * 删除数据
	 * @param key
	 */
	public void removeInitParams(final String key) {
		// A null or empty key is ignored; otherwise that one key is removed and committed.
		if(key != null && !"".equals(key)){
			SharedPreferences settings = getSharedPreferences("WALK_SETTING", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.remove(key);
			edit.commit();
		}
	}
	
	/**
	 * 提示信息
	 */
	public void showToast(final String msg) {
		// Uses mContext, which is only set in onCreate.
		MsgTools.toast(mContext, msg, Toast.LENGTH_SHORT);
	}
}
