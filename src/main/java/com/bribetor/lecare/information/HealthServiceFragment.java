/*
 * Builds a two-tab health services screen inside MainActivity. The jkzx tab shows a fixed grid of
 * health-info categories that open HealthInfoListActivity. The qyy tab shows hospital coverage for
 * the user's city and a registration button. A location listener registered in onCreate writes the
 * current city into the shared Cache.userinfo, and the qyy tab later sends that city to the server
 * and prints it. Both tab bodies are rebuilt from scratch into the same content container on each
 * tab click, and registration may first ask the server for the user's details.
 */
package com.bribetor.lecare.information;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bribetor.lecare.LecareApplication;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.lecare.sys.SysImproveUserInfoActivity;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.ReadProperties;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomDialog;
import com.kingyee.kymh.StartKYMH;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Holds view references and request state. Each tab's views are recreated whenever that tab is
 * chosen, so fields such as qyyHospitalInfo point at the most recently inflated qyy layout.
 */
public class HealthServiceFragment extends Fragment {

	private TextView topTitle;
	private GridView gridview;
	/**
	 * Kept from onCreateView so the tab builders can inflate their layouts later, from click
	 * handlers.
	 */
	private LayoutInflater inflater;
    /**
     * The single container for whichever tab body is showing; the tab listener empties it before
     * adding the new body.
     */
    private LinearLayout content;  
	private LinearLayout tabQyy,tabJkzx;
	private TextView qyyTitle,jkzxTitle;
	private View qyyLine,jkzxLine;
	private View tabQyyContent,tabJkzxContent;
	private LinearLayout noDataLayout;
	private View rootView;
	
	private TextView qyyHospitalInfo;
	private TextView qyyHospitalDesc;
	private ImageView qyyRegistration;
	
	private Intent intent;
	private MainActivity activity;
	
	/**
	 * Category maps filled by getHealthInfoCategory; existing entries are replaced only when the
	 * server returns a non-empty list.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Backing list of the jkzx grid adapter. Each entry maps ItemImage to a drawable id, ItemText
	 * to a label and code to a category code, and the clicked entry is passed on whole.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String,Object>>();
	protected String imageUrl = ReadProperties.getPropertyByStr("image.url");
	/**
	 * qyyParams is reused for every coverage request and carries the cityName taken from the
	 * cached user location.
	 */
	private RequestParams jkzxParams,qyyParams;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host is MainActivity; activity then serves as the context for
		// intents, toasts and dialogs.
		activity = (MainActivity)getActivity();
		((LecareApplication) activity.getApplication()).mLocationClient.registerLocationListener(new MyLocationListener());
		jkzxParams = new RequestParams();
		qyyParams = new RequestParams();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			this.inflater =inflater;
			rootView = inflater.inflate(R.layout.main_health_service, container, false);
			topTitle = (TextView)rootView.findViewById(R.id.top_title);
			topTitle.setText("健康服务");
			
			tabQyy = (LinearLayout)rootView.findViewById(R.id.tab_qyy);
			tabQyy.setOnClickListener(tabOnClickListener);
			tabJkzx = (LinearLayout)rootView.findViewById(R.id.tab_jkzx);
			tabJkzx.setOnClickListener(tabOnClickListener);
			// The jkzx tab is built first below, so its tab is made unclickable to stop it being
			// rebuilt on top of itself; the tab listener swaps clickability on each switch.
			tabJkzx.setClickable(false);
			content = (LinearLayout)rootView.findViewById(R.id.content);
			qyyTitle = (TextView)rootView.findViewById(R.id.tab_qyy_title);
			jkzxTitle = (TextView)rootView.findViewById(R.id.tab_jkzx_title);
			qyyLine = rootView.findViewById(R.id.tab_qyy_line);
			jkzxLine = rootView.findViewById(R.id.tab_jkzx_line);
			initJkzxView();
		} catch (Exception e) {
			// A failure while wiring views is only printed, and the possibly partly set up
			// rootView is still returned.
			e.printStackTrace();
		}
		return rootView;
	}
	
    public void initQyyView(){
    	// Inflated with attachToRoot false and then added by hand, so after the listener clears
    	// content it holds exactly this body.
    	tabQyyContent = inflater.inflate(R.layout.health_service_qyy, content,false);
    	content.addView(tabQyyContent);
		
    	qyyHospitalDesc = (TextView)tabQyyContent.findViewById(R.id.qyy_desc);
    	qyyHospitalInfo = (TextView)tabQyyContent.findViewById(R.id.qyy_hospital_info);
    	// Must run after qyyHospitalDesc is looked up, because it writes the styled text into that
    	// view.
    	initQyyInfo();
    	qyyRegistration = (ImageView)tabQyyContent.findViewById(R.id.qyy_registration);
    	qyyRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	String telephone =Cache.userinfo.getTelephone();
		    	// A cached cellphone that passes the format check skips the server round trip and
		    	// opens StartKYMH at once.
		    	if(StringHelper.isNotBlank(telephone)&&StringHelper.checkCellphone(telephone)){
		    		
		    		Intent intent = new Intent();  
		            Bundle bundle = new Bundle();  
		            // Only the first six of the eight slots are filled; the last two stay null.
		            // The receiving activity gets the array under the thirdPartyParamsArray key.
		            String[] array = new String[8];  
		            array[0] = "LeJianKang620100";  
		            array[1] = " LJK21620100"; 
		            array[2] = "5"; 
		            array[3] = Cache.userinfo.getAccount();
		            array[4] = Cache.userinfo.getPassword(); 
		            array[5] = Cache.userinfo.getTelephone();
		            bundle.putStringArray("thirdPartyParamsArray", array);
		            intent.putExtras(bundle);   
		            intent.setClass(activity,StartKYMH.class);
		            startActivity(intent);
		            
		    	}else{
		    		// Disabled so repeated taps don't start several checks; getCheckUserInfo turns
		    		// it back on when the request ends.
		    		qyyRegistration.setClickable(false);
		    		RequestParams para = new RequestParams();  
		    		para.put("userId", Cache.userinfo.getId());
		    		getCheckUserInfo(para);
		    	}
			}
		});
    	// Sends the city cached by MyLocationListener; the count that comes back fills
    	// qyyHospitalInfo through initQyyServiceInfo.
    	qyyParams.put("cityName", Cache.userinfo.getLocation());
		getCityCoverHospitalNum(qyyParams);
	}
    
    /**
     * Called with the data map from the checkUserInfo response. Here the telephone comes from the
     * server rather than the cache, and it fills slot five of the same array the registration
     * button builds.
     */
    protected void checkUserInfo(Map<String, Object> map){
    	String telephone =(String)map.get("telephone");
    	String proofNum = (String)map.get("proofNum");
    	if(StringHelper.isNotBlank(telephone)&&StringHelper.checkCellphone(telephone)){
    		
    		Intent intent = new Intent();  
            Bundle bundle = new Bundle();  
            String[] array = new String[8];  
            array[0] = "LeJianKang620100";  
            array[1] = " LJK21620100"; 
            array[2] = "5"; 
            array[3] = Cache.userinfo.getAccount();
            array[4] = Cache.userinfo.getPassword(); 
            array[5] = telephone;
            bundle.putStringArray("thirdPartyParamsArray", array);
            intent.putExtras(bundle);   
            intent.setClass(activity,StartKYMH.class);
            startActivity(intent);
    	}else{
    		// Without a valid phone, the user is offered the profile completion screen; an empty
    		// telephone and the returned proofNum are passed along.
    		showNoticeDialog("",proofNum);
    	}
    }
    
    /**
     * Builds the coverage line from the cached city and the server count, and colours it in four
     * spans whose offsets follow the fixed wording.
     */
    public void initQyyServiceInfo(String coverHospitalNum){
    	String loc = Cache.userinfo.getLocation();
    	String tempStr;
    	int type;
    	// A blank count and a count of "0" both take the "not yet open" wording (type 1).
    	if(StringHelper.isBlank(coverHospitalNum)||"0".equals(coverHospitalNum)){
    		tempStr = loc+"暂未开放，敬请期待";
    		type = 1;
    	}else{
    		tempStr = loc+"约有"+coverHospitalNum+"家医院提供服务";
    		type = 2;
    	}
    	SpannableStringBuilder builder = new SpannableStringBuilder(tempStr);
    	// Although named yellowSpan, this span uses the qyy_tv_red colour, the same colour as
    	// redSpan.
    	ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_red)); 
    	ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_green)); 
    	ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_red)); 
    	ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_green)); 
    	if(type==1){
    		// Type 1 colours the city, then the next two characters, then the two after those,
    		// then the rest. With a three-character city the text is twelve characters long, and
    		// the spans are 0..3, 3..5, 5..7 and 7..12.
    		builder.setSpan(yellowSpan, 0, loc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.setSpan(greenSpan, loc.length(), loc.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.setSpan(redSpan, loc.length()+2, loc.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.setSpan(greenSpan2, loc.length()+4, tempStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		
    	}else{
    		// Type 2 colours the city, the two characters before the number, the number itself and
    		// the rest. With a three-character city and count "12", the spans are 0..3, 3..5, 5..7
    		// and 7 to the end, so only the number gets redSpan.
    		builder.setSpan(yellowSpan, 0, loc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.setSpan(greenSpan, loc.length(), loc.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.setSpan(redSpan, loc.length()+2, loc.length()+2+coverHospitalNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.setSpan(greenSpan2, loc.length()+2+coverHospitalNum.length(), tempStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	qyyHospitalInfo.setText(builder);
    }
    
    /**
     * Colours the fixed description in three ranges with hard-coded offsets, starting at 2 so the
     * two leading full-width spaces stay uncoloured.
     */
    public void initQyyInfo(){
    	String qyyInfo = "　　提供便捷的预约挂号、排班查询、报告查询、手机支付、叫号查询、医院导航、满意度、医患互动、住院费用查询、自我诊断等服务，帮助用户省心、省时、省力地去医院就医。";
    	SpannableStringBuilder builder = new SpannableStringBuilder(qyyInfo);  
    	ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_green)); 
    	ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_red)); 
    	ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.qyy_tv_green)); 
    	// These offsets are tied to the literal text above. Changing the wording means recomputing
    	// them, and any end past the text length makes setSpan throw.
    	builder.setSpan(greenSpan, 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	builder.setSpan(redSpan, 7,57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	builder.setSpan(greenSpan2, 57,80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	qyyHospitalDesc.setText(builder);
    }
    
    /**
     * Refills the six fixed categories first, then inflates the grid layout into content and binds
     * it to lstImageItem.
     */
    public void initJkzxView(){
    	initJkzxData();
    	tabJkzxContent = inflater.inflate(R.layout.health_info_classify, content, false);
    	content.addView(tabJkzxContent);
    	gridview = (GridView) tabJkzxContent.findViewById(R.id.gridview);
    	// SimpleAdapter binds ItemImage to item_img and ItemText to item_text for each entry; the
    	// code key is never shown in the grid.
    	SimpleAdapter saImageItems = new SimpleAdapter(activity,
                lstImageItem,//数据来源
                R.layout.jkzx_gridview_item,
                  
                //动态数组与ImageItem对应的子项        
                new String[] {"ItemImage","ItemText"}, 
                  
                //ImageItem的XML文件里面的一个ImageView,一个TextView ID
                new int[] {R.id.item_img,R.id.item_text});
    	//添加并且显示
        gridview.setAdapter(saImageItems);
        //添加消息处理
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                                    View view,//The view within the AdapterView that was clicked
                                    int position,//The position of the view in the adapter
                                    long id//The row id of the item that was clicked
            ) {
            	//获得点击项的信息
				Map<String, Object> map= lstImageItem.get(position);
				// The whole entry map, including its code, is passed under MAP. The cast to
				// Serializable holds because initJkzxData only adds HashMap entries.
				Intent intent = new Intent(activity,HealthInfoListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MAP", (Serializable) map);
				intent.putExtras(bundle);
				startActivity(intent);
            }

        });

    }
    
    public void initJkzxData(){
    	// Clearing first keeps the list at six entries however often the jkzx tab is rebuilt.
    	if(lstImageItem != null&&lstImageItem.size()>0)lstImageItem.clear();
    	HashMap<String, Object> map = new HashMap<String, Object>();  
        map.put("ItemImage", R.drawable.jkzx_health_hot );//加入图片 
        map.put("ItemText", "健康Hot");
        // The code values 1006 to 1011 travel in the map to HealthInfoListActivity; the grid
        // itself does not display them.
        map.put("code", "1006"); 
        lstImageItem.add(map);
        map = new HashMap<String, Object>();  
        map.put("ItemImage", R.drawable.jkzx_chronic_disease );//加入图片 
        map.put("ItemText", "慢病");
        map.put("code", "1007"); 
        lstImageItem.add(map);
        map = new HashMap<String, Object>();  
        map.put("ItemImage", R.drawable.jkzx_health_preserving );//加入图片 
        map.put("ItemText", "保健养生");
        map.put("code", "1008"); 
        lstImageItem.add(map);
        map = new HashMap<String, Object>();  
        map.put("ItemImage", R.drawable.jkzx_heart_preface );//加入图片 
        map.put("ItemText", "心理前沿");
        map.put("code", "1009"); 
        lstImageItem.add(map);
        map = new HashMap<String, Object>(); 
        map.put("ItemImage", R.drawable.jkzx_female_health );//加入图片 
        map.put("ItemText", "女性健康");
        map.put("code", "1010"); 
        lstImageItem.add(map);
        map = new HashMap<String, Object>();  
        map.put("ItemImage", R.drawable.jkzx_common_disease );//加入图片 
        map.put("ItemText", "常见病");
        map.put("code", "1011"); 
        lstImageItem.add(map);
    }
    
    /** Tab切换 */
    public View.OnClickListener tabOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Emptying content first leaves the chosen tab's body as the only one shown. Making
			// the current tab unclickable and the other clickable lets each click swap tabs.
			content.removeAllViews();
			switch (v.getId()) {
				case R.id.tab_qyy:
					setPanSel(1);
					tabQyy.setClickable(false);
					tabJkzx.setClickable(true);
					initQyyView();
					break;
				case R.id.tab_jkzx:
					setPanSel(2);
					tabQyy.setClickable(true);
					tabJkzx.setClickable(false);
					initJkzxView();
					break;
			}
		
		}
    };
    
	/** 设置选中后的效果 */
	public void setPanSel(int type){
		// Type 1 highlights the qyy title and underline and dims jkzx; type 2 does the reverse;
		// any other value changes nothing.
		switch (type) {
		case 1:
			qyyTitle.setTextColor(getResources().getColor(R.color.top_tab_text_pressed));
			jkzxTitle.setTextColor(getResources().getColor(R.color.top_tab_text_normal));
			qyyLine.setVisibility(View.VISIBLE);
			jkzxLine.setVisibility(View.INVISIBLE);
			break;
		case 2:
			qyyTitle.setTextColor(getResources().getColor(R.color.top_tab_text_normal));
			jkzxTitle.setTextColor(getResources().getColor(R.color.top_tab_text_pressed));
			qyyLine.setVisibility(View.INVISIBLE);
			jkzxLine.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void getCityCoverHospitalNum(RequestParams params){
		// The body is parsed as text. A success code of "0" passes COVER_HOSPITAL_NUM to
		// initQyyServiceInfo, any other code is ignored, and parse or view errors are only
		// printed.
		HttpUtil.post("/quYiYuan/getCityCoverHospitalNum", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {						
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					if(resInfo.getSuccess().equals("0")){
						String coverHospitalNum = resInfo.getString("COVER_HOSPITAL_NUM");	
						initQyyServiceInfo(coverHospitalNum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network failure a toast is shown and the coverage line is left unchanged.
				MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
			}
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
	
	
	/**
	 * Posts params to the category endpoint; only a success code of "0" is acted on, and any
	 * errors are printed.
	 */
	public void getHealthInfoCategory(RequestParams params){
		HttpUtil.post("/healthInfo/getHealthInfoCategory", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {						
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					if(resInfo.getSuccess().equals("0")){
						// Only a non-empty categoryList replaces data. A missing or empty list
						// keeps the previous entries and noDataLayout's visibility.
						List<Map<String,String>> ls = resInfo.getList("categoryList");
						if(ls!=null && !ls.isEmpty()){
							data.clear();
							data.addAll(ls);
							if(data.size()>0){
								noDataLayout.setVisibility(View.GONE);
							}
						}		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
			}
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
	
	
	public void getCheckUserInfo(RequestParams params){
		// Asks the server for the user's stored details. A success code of "0" hands the data map
		// to checkUserInfo; other codes toast the server message.
		HttpUtil.post("/user/checkUserInfo", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {	
					// Re-enabled before parsing so a parse error can't leave the button disabled;
					// onFailure and onFinish re-enable it as well.
					qyyRegistration.setClickable(true);
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					if(resInfo.getSuccess().equals("0")){
						Map<String, Object> map = resInfo.getData();
						checkUserInfo(map);
					}else{
						MsgTools.toast(activity, resInfo.getMsg(), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
				qyyRegistration.setClickable(true);
			}
			@Override
			public void onFinish() {
				try {
					super.onFinish();
					// onFinish runs after either outcome, so the button is clickable again after
					// success or failure.
					qyyRegistration.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
     * 弹出提示框
     */
	public void showNoticeDialog(final String telephone,final String proofNum) {
		// 构造对话框
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		// The only way forward from this dialog is opening SysImproveUserInfoActivity with the
		// given telephone and proofNum; cancelling just closes it.
		builder.setMessage("您还没有完善个人信息，请先完善！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(activity,SysImproveUserInfoActivity.class);
					intent.putExtra("telephone", telephone);
					intent.putExtra("proofNum", proofNum);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismissed in finally so the dialog closes even when starting the activity
					// throws.
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}); // 建立对话框
		CustomDialog noticeDialog = builder.create(); // 对话框显示在Activity上
		noticeDialog.show();
		// Set after show so that only the two buttons close the dialog; back presses and outside
		// taps are ignored.
		noticeDialog.setCancelable(false);// 禁止用户点后退键或者点击外部来取消对限框
	}
	
	/**
	 * 保存上一次的定位结果
	 */
	public class MyLocationListener implements BDLocationListener {

	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        // Receive Location
	        StringBuffer sb = new StringBuffer(256);
	        // A fix without a city keeps the location cached before.
	        if (location.getCity() == null) {
	            return;
	        }
	        sb.append(location.getCity());
	        // Writes into the shared Cache.userinfo, which initQyyView sends as cityName and
	        // initQyyServiceInfo prints.
	        Cache.userinfo.setLocation(sb.toString());
	        Log.i("BaiduLocationApiDem", sb.toString());
	    }

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics times each visit to this page under the
		// same name.
		MobclickAgent.onPageStart("HealthServiceFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthServiceFragment");
	}
}
