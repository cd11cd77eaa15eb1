/*
 * Fetches one ECG record by the ecgId passed in the DATAID extra and draws its leads as WaveView
 * strips in columns of three, beside a panel of the record's measurements. onCreate measures the
 * display, stores its pixels-per-millimetre in DeviceAttr, then posts the request. On success,
 * initWave builds all the views on the UI thread, and onDestroy later releases each WaveView it
 * placed. The lead count sets how many columns exist: one column for 1–3 leads, up to four columns
 * for 10–12 leads.
 */
package com.bribetor.lecare.elediogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.MsgTools;
import com.bribetor.view.CustomProgressDialog;
import com.bribetor.view.WaveView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class ElectrocardiogramActivity extends BaseActivity{
	private Activity activity;
	private final float hPercent = 0.5f;
	/**
	 * Evaluated when the activity is constructed, before init updates DeviceAttr, so it uses
	 * whatever X scale is set at that moment, 10 by default: 10*10*5+1 = 501 pixels. initWave
	 * replaces it before any strip is sized.
	 */
	private int height = (int)(DeviceAttr.getInstance().xpxEachMM*10*5+1);
	private int width = 0;
	private int nSize = 0;
	/**
	 * Each column holds up to three WaveViews. Only as many columns are created as the lead count
	 * needs; the rest stay null, which onDestroy checks.
	 */
	private LinearLayout fitstLayout = null;    //第一个view布局
	private LinearLayout secondLayout = null;   //第二个view布局
	private LinearLayout thirdLayout = null;    //第三个view布局
	private LinearLayout fourLayout = null;     //第四个view布局
	private LinearLayout fiveLayout = null;     //第五个view布局
	
	private Handler mainHandler;
	private Handler handler;
	private LayoutInflater inflater;
	private DisplayMetrics dm;
	//定义一个View当用户信息
	private View userInfoView;
	private View buttonView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.elediogram_wave_show);
			activity = this;
			// init
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			inflater=LayoutInflater.from(this);
			init();
			// May be null when the list screen had no records; it is sent unchanged as ecgId.
			String strId = getIntent().getStringExtra("DATAID");
			RequestParams params = new RequestParams();
			params.put("ecgId",strId);
			getData(params);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Converts the display's dots per inch into pixels per millimetre (25.4 mm to the inch) and
	 * stores them in DeviceAttr's static fields, which initWave reads through getInstance. For
	 * example, an xdpi of 320 gives 320/25.4 ≈ 12.6 px per mm.
	 */
	public void init() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float xpxEachMM=dm.xdpi/25.4f;
		float ypxEachMM=dm.ydpi/25.4f;
		DeviceAttr deviceAttr=new DeviceAttr();
		DeviceAttr.setXpxEachMM(xpxEachMM);
		DeviceAttr.setYpxEachMM(ypxEachMM);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.5 gives
	 * (int)15.5 = 15, and at density 2.75 gives (int)28.0 = 28.
	 */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@SuppressLint("NewApi")
	private void initWave(List<Map> infos,Map mapInfo) {
		// Passed unchanged to every WaveView's initDraw.
		String ecgFlag = (String)mapInfo.get("ecgFlag");
		int screenH=dm.heightPixels;
		// The default strip height fits three strips in a column: on a 1920-pixel-tall screen at
		// density 3, that is 640 - 30 = 610 pixels.
		height=screenH/3-dip2px(this,10);
		// Width covers 17*5 = 85 mm on the Y scale plus WaveView's start offset; at 12.6 px/mm
		// that is about 1071 pixels plus START_POS. The columns sit inside a HorizontalScrollView.
		width=(int) (DeviceAttr.getInstance().ypxEachMM*17*5+WaveView.START_POS);
		//获取存放波形图的容器
		LinearLayout waveContainer = (LinearLayout)this.findViewById(R.id.wave_container);
		//用户信息显示到波形图的上面
		userInfoView=inflater.inflate(R.layout.electrocart_user_info, null);
		TextView userName = (TextView)userInfoView.findViewById(R.id.userName);
		TextView dateInfo = (TextView)userInfoView.findViewById(R.id.dataInfo);
		// Missing name or time shows as empty text, while the measurement fields below show "-".
		userName.setText(mapInfo.get("name")==null?"":String.valueOf(mapInfo.get("name")));
		dateInfo.setText(mapInfo.get("checkTime")==null?"":String.valueOf(mapInfo.get("checkTime")));
		
		//心率
		TextView heartDataView = (TextView)userInfoView.findViewById(R.id.heartValue);
		heartDataView.setText(mapInfo.get("heartValue")==null?"-":String.valueOf(mapInfo.get("heartValue")));
		//pr
		TextView prDataView = (TextView)userInfoView.findViewById(R.id.prValue);
		prDataView.setText(mapInfo.get("pr")==null?"-":String.valueOf(mapInfo.get("pr")));
		//QRS
		TextView orsdataView = (TextView)userInfoView.findViewById(R.id.qrsValue);
		// QRS is always shown as "-"; the response is not read for it.
		orsdataView.setText("-");
		//QT
		TextView qtcDataView = (TextView)userInfoView.findViewById(R.id.qtIValue);
		String qt =  mapInfo.get("qt") != null ?String.valueOf(mapInfo.get("qt")):"-";
		String rr = mapInfo.get("rr") != null ?String.valueOf(mapInfo.get("rr")):"-";
		// Each side falls back to "-" on its own, so a missing rr shows as, for example, 380/-.
		qtcDataView.setText(qt+"/"+rr);
		//P/R/T波
		TextView pDataView = (TextView)userInfoView.findViewById(R.id.pValueinfo);
		String pWave = mapInfo.get("pwave") == null ? "-":String.valueOf(mapInfo.get("pwave"));
		String rWave = mapInfo.get("rwave") == null ? "-":String.valueOf(mapInfo.get("rwave"));
		String tWave = mapInfo.get("twave") == null ? "-":String.valueOf(mapInfo.get("twave"));
		pDataView.setText(pWave+"/"+rWave+"/"+tWave);
		//信息
		TextView presultView = (TextView)userInfoView.findViewById(R.id.resultInfo);
		presultView.setText(mapInfo.get("ecgResult") == null ?"没有分析结果":String.valueOf(mapInfo.get("ecgResult")));
		
		//用户界面
		waveContainer.addView(userInfoView);
		
		//用户信息右侧的白色间隔
		LinearLayout.LayoutParams  maginParams = new LinearLayout.LayoutParams(dip2px(this, 20), LinearLayout.LayoutParams.MATCH_PARENT);
		View marginInfo = new View(this);
		marginInfo.setLayoutParams(maginParams);
		marginInfo.setBackgroundColor(getResources().getColor(R.color.white));
		waveContainer.addView(marginInfo);
		nSize = infos.size();
		
		LinearLayout.LayoutParams f_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Creates one vertical column per three leads, rounding up: 7 leads give three columns
		// holding 3, 3 and 1 strips. No column is created for an empty list, and these branches
		// stop at 12 leads.
		if(nSize>9&&nSize<=12)
		{
			//第一个目录内容
			fitstLayout = new LinearLayout(this);
			fitstLayout.setOrientation(LinearLayout.VERTICAL);
			fitstLayout.setLayoutParams(f_params);
			//第二个目录内容
			secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.VERTICAL);
			secondLayout.setLayoutParams(f_params);
			//第三个目录内容
			thirdLayout = new LinearLayout(this);
			thirdLayout.setOrientation(LinearLayout.VERTICAL);
			thirdLayout.setLayoutParams(f_params);
			//第四个目录内容
			fourLayout = new LinearLayout(this);
			fourLayout.setOrientation(LinearLayout.VERTICAL);
			fourLayout.setLayoutParams(f_params);
			
		}else if(nSize>6&&nSize<=9)
		{
			//第一个目录内容
			fitstLayout = new LinearLayout(this);
			fitstLayout.setOrientation(LinearLayout.VERTICAL);
			fitstLayout.setLayoutParams(f_params);
			//第二个目录内容
			secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.VERTICAL);
			secondLayout.setLayoutParams(f_params);
			//第三个目录内容
			thirdLayout = new LinearLayout(this);
			thirdLayout.setOrientation(LinearLayout.VERTICAL);
			thirdLayout.setLayoutParams(f_params);
			
		}else if(nSize>3&&nSize<=6)
		{
			//第一个目录内容
			fitstLayout = new LinearLayout(this);
			fitstLayout.setOrientation(LinearLayout.VERTICAL);
			fitstLayout.setLayoutParams(f_params);
			//第二个目录内容
			secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.VERTICAL);
			secondLayout.setLayoutParams(f_params);
			
		}else if(nSize>0&&nSize<=3)
		{
			//第一个目录内容
			fitstLayout = new LinearLayout(this);
			fitstLayout.setOrientation(LinearLayout.VERTICAL);
			fitstLayout.setLayoutParams(f_params);			
		}
		
		// Each lead's sample strings are parsed with Short.valueOf, so every value must be an
		// integer in -32768..32767, or a NumberFormatException stops the build.
		for(int i=0;i<infos.size();i++){
			Map map = infos.get(i);
			List<String> waveDataInfo = (List<String>)map.get("ecgLead");
			String strName =(String)map.get("name")==null?"":(String)map.get("name");
			List<Short> waveData = new ArrayList<Short>();
			for(int j=0;j<waveDataInfo.size();j++){
				waveData.add(Short.valueOf(waveDataInfo.get(j)));
			}
			// The lead index picks the column in groups of three, so index 4 goes to secondLayout
			// and index 9 to fourLayout.
			if(i>=0&&i<3)
			{
				// With three or fewer leads the single column fills the screen height: 1 lead
				// takes the full height minus 30 dp, 2 leads take half minus 15 dp each, and 3
				// leads a third minus 10 dp. With more leads the default height set above is kept.
				if(nSize==1){
					height = dm.heightPixels - dip2px(this,30);
				}else if(nSize==2){
					height = dm.heightPixels/2 - dip2px(this,15);
				}else if(nSize==3){
					height = dm.heightPixels/3 - dip2px(this,10);
				}
				//判断在第几个容器里面
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				WaveView waveView = new WaveView(this);
				waveView.setLineName(strName);
				waveView.setBitmapSize(width, height);
				waveView.setLayoutParams(params);
				waveView.initDraw(waveData,ecgFlag);
				fitstLayout.addView(waveView);
			}else if(i>=3&&i<6)
			{
				//判断在第几个容器里面
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				WaveView waveView = new WaveView(this);
				waveView.setLineName(strName);
				waveView.setBitmapSize(width, height);
				waveView.setLayoutParams(params);
				waveView.initDraw(waveData,ecgFlag);
				secondLayout.addView(waveView);
				
			}else if(i>=6&&i<9)
			{
				//判断在第几个容器里面
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				WaveView waveView = new WaveView(this);
				waveView.setLineName(strName);
				waveView.setBitmapSize(width, height);
				waveView.setLayoutParams(params);
				waveView.initDraw(waveData,ecgFlag);
				thirdLayout.addView(waveView);
			
			}
			else if(i>=9&&i<12)
			{
				//判断在第几个容器里面
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				WaveView waveView = new WaveView(this);
				waveView.setLineName(strName);
				waveView.setBitmapSize(width, height);
				waveView.setLayoutParams(params);
				waveView.initDraw(waveData,ecgFlag);
				fourLayout.addView(waveView);
			}
		}
		//添加到根节点上
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(dip2px(this, 1), LinearLayout.LayoutParams.MATCH_PARENT);
		// Adds exactly the columns created above, in order, so these ranges must match the
		// creation branches or a null column would be added.
		if(nSize>9&&nSize<=12){
			waveContainer.addView(fitstLayout);
			View lineInfo = new View(this);
			lineInfo.setLayoutParams(lineParams);
			lineInfo.setBackgroundColor(getResources().getColor(R.color.white));
			waveContainer.addView(lineInfo);
			
			waveContainer.addView(secondLayout);
			View lineInfos = new View(this);
			lineInfos.setLayoutParams(lineParams);
			lineInfos.setBackgroundColor(getResources().getColor(R.color.white));
			waveContainer.addView(lineInfos);
			
			waveContainer.addView(thirdLayout);
			View lineInfot = new View(this);
			lineInfot.setLayoutParams(lineParams);
			lineInfot.setBackgroundColor(getResources().getColor(R.color.white));
			waveContainer.addView(lineInfot);
			
			waveContainer.addView(fourLayout);
			
		}else if(nSize>6&&nSize<=9){
			waveContainer.addView(fitstLayout);
			View lineInfo = new View(this);
			lineInfo.setLayoutParams(lineParams);
			lineInfo.setBackgroundColor(getResources().getColor(R.color.white));
			waveContainer.addView(lineInfo);
			
			waveContainer.addView(secondLayout);
			View lineInfos = new View(this);
			lineInfos.setLayoutParams(lineParams);
			lineInfos.setBackgroundColor(getResources().getColor(R.color.white));
			waveContainer.addView(lineInfos);
			
			waveContainer.addView(thirdLayout);
			
		}else if(nSize>3&&nSize<=6){
			waveContainer.addView(fitstLayout);
			View lineInfo = new View(this);
			lineInfo.setLayoutParams(lineParams);
			lineInfo.setBackgroundColor(getResources().getColor(R.color.white));
			waveContainer.addView(lineInfo);
			
			waveContainer.addView(secondLayout);
			
		}else if(nSize>0&&nSize<=3){
			waveContainer.addView(fitstLayout);
		}
		
		HorizontalScrollView scroller = (HorizontalScrollView)this.findViewById(R.id.hscroll_view);
		// 这句话表示关闭当前View的硬件加速功能
		try {
			// Calls setLayerType(View.LAYER_TYPE_SOFTWARE, null) through reflection, so the class
			// still loads where that method is absent. A failure here is only printed.
			Class[] cls = { int.class, Paint.class };
			Object[] arg = { View.LAYER_TYPE_SOFTWARE, null };
			Method method = scroller.getClass().getMethod("setLayerType", cls);
			method.invoke(scroller, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Posts ecgId to getEcgImg. On a success code of "0", it hands the ecgData list and the result
	 * map to initWave. Other codes and parse errors are only printed, leaving the screen without
	 * waves; a failed request shows the network toast.
	 */
	public void getData(RequestParams params){
		HttpUtil.post("/healthManager/getEcgImg", params, new AsyncHttpResponseHandler() {		
		CustomProgressDialog progressDialog;

			@SuppressWarnings("unused")
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					if(resInfo.getSuccess().equals("0")){
						Map<String, Object> map = resInfo.getData();
						// Declared final so the Runnable below can capture them.
						final List<Map> infos = (List<Map>)map.get("ecgData");
						final Map mapInfo = (Map)map.get("result");
						// runOnUiThread runs the Runnable at once when already on the UI thread
						// and otherwise posts it, so the views are only touched from that thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initWave(infos, mapInfo);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
			    }  finally	{
				    // Dismissing in finally closes the dialog whether or not parsing succeeded;
				    // onFinish dismisses it again afterwards.
				    progressDialog.dismiss();
			    }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				MsgTools.toast(activity,"网络不给力",Toast.LENGTH_SHORT);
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
				try{
				    // Kept in the handler's field so the success, failure and finish callbacks can
				    // dismiss it.
				    progressDialog = CustomProgressDialog.show(activity,"","数据加载中,请稍候...",false);
				} catch(Exception e){
			        e.printStackTrace();
			    }
			}
		  });
	}
	

	
	@Override
	protected void onDestroy() {
		// Releases every WaveView that initWave placed. A column holds at most three strips, so
		// indices 0..2 cover them all. getChildAt returns null past the last child, which the null
		// check skips, and columns that were never created are skipped by their own null checks.
		super.onDestroy();
		WaveView waveview;
		if(fitstLayout != null){
			for(int i=0;i<3;i++){
				waveview = (WaveView) fitstLayout.getChildAt(i);
				if(waveview == null){
					continue;
				}else {
					waveview.release();
					waveview = null;
				}
			}
		}
		if(secondLayout != null){
			for(int i=0;i<3;i++){
				waveview = (WaveView) secondLayout.getChildAt(i);
				if(waveview == null){
					continue;
				}else{
					waveview.release();
					waveview = null;
				}
			}
		}
		if(thirdLayout != null){
			for(int i=0;i<3;i++){
				waveview = (WaveView) thirdLayout.getChildAt(i);
				if(waveview == null){
					continue;
				}else{
					waveview.release();
					waveview = null;
				}
			}
		}
		if(fourLayout != null){
			for(int i=0;i<3;i++){
				waveview = (WaveView) fourLayout.getChildAt(i);
				if(waveview == null){
					continue;
				}else{
					waveview.release();
					waveview = null;
				}
			}
		}
		
	}
}
