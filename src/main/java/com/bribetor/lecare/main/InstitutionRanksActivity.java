/*
 * Shows the user's ranking within an organization, by sex and by age group, on an animated ring,
 * plus a list of sign readings. onCreate posts userId and type "0" to the ranking endpoint; a
 * successful response stores three sets of rank, head-count and change strings, fills the list
 * data, and starts the ring. The ring fills through a Handler loop that adds one unit every 25 ms
 * until it reaches progressMax. Each ring click plays a hide animation, switches which ranking set
 * is shown and restarts the fill; the animation's end callback plays the show animation.
 */
package com.bribetor.lecare.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.adapter.InstitutionRankAdapter;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomAnimation;
import com.bribetor.view.CustomProgressDialog;
import com.bribetor.view.CustomRoundProgressView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 机构排名主界面
 */
public class InstitutionRanksActivity extends BaseActivity implements Animation.AnimationListener,View.OnClickListener,Handler.Callback{
	private ListView listView;
	private InstitutionRankAdapter adapter;
	
	private LinearLayout noDataLayout;
	
	private CustomProgressDialog progressDialog; // 数据加载框
	
	private CustomRoundProgressView roundProgressView;
	
	private LinearLayout topBack;
	
	private View progress_layout; // 环形进度条显示和隐藏的动画效果布局
	
	private TextView keepRanking; //显示排名变化
	
	private ImageView rankDynamic;
	
	/**
	 * Target for the Handler fill loop, parsed from one of the rank strings; a rank of 37 takes 37
	 * steps of 25 ms, about 0.9 s.
	 */
	private int progressMax = 0;
	
	/**
	 * Backs the adapter; each entry holds img_icon, signFlagName, value and score. Entries are
	 * only added here, and nothing in this class removes them.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	// 定时通知更新进度
	private Handler mHandler = new Handler(this);
	/**
	 * Message code for one fill step; loadProgress removes pending ones before it starts a new
	 * loop.
	 */
	private static final int MSG_WHAT_UPDATE = 1;
	
	//标签变量，用于标记环形显示内容
	private int flag = 1;
	
	/**
	 * The nine strings below default to "0", so a click before any response parses 0 and the ring
	 * stays empty; a non-numeric value would make parseInt throw.
	 */
	private String rankingOrg = "0";
	private String peopleNumOrg = "0";
	private String dynamicRankingOrg = "0";
	
	private String rankingSex = "0";
	private String peopleNumSex = "0";
	private String dynamicRankingSex = "0";
	
	private String rankingAge = "0";
	private String peopleNumAge = "0";
	private String dynamicRankingAge = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.institution_ranks);
		
		topBack = (LinearLayout) findViewById(R.id.top_back);
		rankDynamic = (ImageView) findViewById(R.id.rank_dynamic);
		keepRanking = (TextView) findViewById(R.id.keep_ranking);
		
		// 检测没有数据时进行布局
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);

        // 环形进度条
		roundProgressView = (CustomRoundProgressView) findViewById(R.id.round_progress_view);
		// Clicks go to this activity's onClick, which cycles the ranking set shown.
		roundProgressView.setOnClickListener(this);
		roundProgressView.setText("当前排名");
		// The maximum stays 100 while progress counts up to the raw rank number.
		roundProgressView.setMax(100);
		roundProgressView.setBottomText("单位总人数0人");
		roundProgressView.setProgress(0);
		
		topBack.setOnClickListener ( new View.OnClickListener() {
			public void onClick(View v) {
				InstitutionRanksActivity.this.finish();
			}
		});
		
		// Retries the request on touch events, not only clicks, and returns false so the touch is
		// not consumed.
		noDataLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RequestParams params = new RequestParams();
				params.put("userId", Cache.userinfo.getId());
				params.put("type", "0");
				getInstitutionRank(params);
				return false;
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		
		adapter = new InstitutionRankAdapter(activity,data);
		listView.setAdapter(adapter);
		progress_layout = findViewById(R.id.progress_layout);
		
		// First load; the same params are rebuilt for the retry above.
		RequestParams params = new RequestParams();
		params.put("userId", Cache.userinfo.getId());
		params.put("type", "0");
		getInstitutionRank(params);
	}
	
	
	/**
	 * 加载环形进度条
	 */
	private void loadProgress() {
		// Drops any pending fill step so two loops never run at once and fill at double speed.
		mHandler.removeMessages(MSG_WHAT_UPDATE);
		
		// 通知加载动画
		roundProgressView.setProgress(0);
		// Progress was reset to 0 just above, so the fill always starts from empty.
		mHandler.sendEmptyMessage(MSG_WHAT_UPDATE);
	}
	
	/** 环形动画隐藏后重新开始加载环形动画 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the hide animation created in onClick has this listener, so showing it again here
		// does not call back and loop.
		progress_layout.setVisibility(View.VISIBLE);
		progress_layout.startAnimation(new CustomAnimation(false));
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	
	/**
	 * 点击环形图开始加载加载环形动画
	 * 每点一次切换一次显示内容，依次循环
	 */
	@Override
	public void onClick(View v) {
		// The content is switched while the hide animation plays. flag starts at 1, so clicks show
		// sex, then age, then (after flag passes 2 and resets to 0) the organization, and repeat.
		CustomAnimation cus = new CustomAnimation(true);
		cus.setAnimationListener(this);
		progress_layout.startAnimation(cus);
		
		//切换时判断
		if(flag > 2){
			flag = 0;
		}
		if(flag == 0){//0为单位排名
			progressMax = Integer.parseInt(rankingOrg);
			roundProgressView.setBottomText("单位总人数"+peopleNumOrg+"人");
			setTextView(dynamicRankingOrg);
		}else if(flag == 1){//1为同性别排名
			progressMax = Integer.parseInt(rankingSex);
			roundProgressView.setBottomText("同性别人数"+peopleNumSex+"人");
			setTextView(dynamicRankingSex);
		}else if(flag == 2){//2为同年龄段排名
			progressMax = Integer.parseInt(rankingAge);
			roundProgressView.setBottomText("同年龄段人数"+peopleNumAge+"人");
			setTextView(dynamicRankingAge);
		}
		flag+=1;
		loadProgress();
	}
	
	/**
	 * 获取机构排名接口
	 */
	public void getInstitutionRank(RequestParams params) {
		// onStart opens the loading dialog; onSuccess, onFailure and onFinish all dismiss it.
		HttpUtil.post("/healthScore/getOrgRanking", params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					//解析返回的Json字符串
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					//获取是否成功
					if(resInfo.getSuccess().equals("0")){
						//判断获取的数据是否为空
						Map map = resInfo.getData();
						// An empty data map updates nothing and shows no message.
						if(!map.isEmpty()){
							
							
							//解析返回的数据
							progressMax = Integer.parseInt(map.get("rankingOrg").toString());
							rankingOrg = map.get("rankingOrg").toString();
							peopleNumOrg = map.get("peopleNumOrg").toString();
							dynamicRankingOrg = map.get("dynamicRankingOrg").toString();
							rankingSex = map.get("rankingSex").toString();
							peopleNumSex = map.get("peopleNumSex").toString();
							dynamicRankingSex = map.get("dynamicRankingSex").toString();
							rankingAge = map.get("rankingAge").toString();
							peopleNumAge = map.get("peopleNumAge").toString();
							dynamicRankingAge = map.get("dynamicRankingAge").toString();
							
							roundProgressView.setBottomText("单位总人数"+map.get("peopleNumOrg").toString()+"人");
							setTextView(dynamicRankingOrg);
							
							//给签到项赋值
							List<Map<String, String>> jsonArray = (List<Map<String, String>>) map.get("signList");
							for(int i=0;i<jsonArray.size();i++){
								Map<String, String> dataObject = jsonArray.get(i);
								setItemValue(dataObject);
							}
							
							// The no-data layout is hidden once rows exist; nothing here shows it
							// again.
							if(data.size()>0){
								noDataLayout.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
							
							// Starts the fill only after progressMax and the texts are set.
							loadProgress();
							
						}
						}else{
						MsgTools.toast(activity,resInfo.getMsg(), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit from onSuccess, including parse errors, so the dialog
					// cannot stay open.
					progressDialog.dismiss();
				}
			}
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				progressDialog.dismiss();
				MsgTools.toast(activity,"网络不给力",Toast.LENGTH_SHORT );
			};
			public void onFinish() {
				// Dismisses again after success or failure; wrapped in try so a dialog that failed
				// to open in onStart only logs an error.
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
					// Not cancelable, so the user waits for the request to end.
					progressDialog =CustomProgressDialog.show(activity, "","数据加载中,请稍候...", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 环形进度条
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Each step adds 1 and reschedules itself 25 ms later; when progress already equals or
		// exceeds progressMax no new message is sent and the loop ends. With progressMax 3:
		// 0→1→2→3, then stop.
		switch (msg.what) {
	      case MSG_WHAT_UPDATE:
	    	 
	    	// 刷新界面
			if(roundProgressView.getProgress() < progressMax) {
				roundProgressView.setProgress((roundProgressView.getProgress()+1));
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE, 25);
			}
			break;
		}
		// Returning false lets Handler.handleMessage also run after this callback.
		return false;
	}

	
	/**
	 * 设置排名上升下降的显示
	 */
	private void setTextView(String dynamicRanking) {
		// Positive values mean a rise and negative a fall; for example -3 shows "下降了3名" with the
		// down icon, while 0 shows "排名未变化" with the up icon.
		rankDynamic.setVisibility(View.VISIBLE);
		int drank = Integer.parseInt(dynamicRanking);
		if(drank > 0){
			keepRanking.setText("上升了"+drank+"名");
			rankDynamic.setBackgroundResource(R.drawable.rank_dynamic_up);
		}else if(drank < 0){
			keepRanking.setText("下降了"+Math.abs(drank)+"名");
			rankDynamic.setBackgroundResource(R.drawable.rank_dynamic_down);
		}else{
			keepRanking.setText("排名未变化");
			rankDynamic.setBackgroundResource(R.drawable.rank_dynamic_up);
		}
	}

	/**
	 * listView加载填充值
	 */
	private void setItemValue(Map<String, String> dataObject) throws JSONException {
		// signFlag 1–15 picks the icon, name and formatted value; any other flag falls through the
		// switch, and the row is still added with only a score.
		int signFlag = Integer.parseInt(StringHelper.convertToString(dataObject.get("signFlag")));
		Map<String, Object> newMap = new HashMap<String, Object>();
		switch(signFlag){
			case 1://血压
				newMap.put("img_icon",R.drawable.rank_item_xueya);
				newMap.put("signFlagName", "血压");
				// Systolic and diastolic are joined as "sbp/dbp" before the unit, e.g. 120/80mmHg.
				newMap.put("value", StringHelper.convertToString(dataObject.get("sbp"))
						+"/"+StringHelper.convertToString(dataObject.get("dbp"))+"mmHg");
				break;
			case 2://血糖
				newMap.put("img_icon",R.drawable.rank_item_xuetang);
				newMap.put("signFlagName", "血糖");
				newMap.put("value", StringHelper.convertToString(dataObject.get("bloodGlucose"))+"mmol/L");
				break;
			case 3://血氧
				newMap.put("img_icon",R.drawable.rank_item_xueyang);
				newMap.put("signFlagName", "血氧");
				newMap.put("value", StringHelper.convertToString(dataObject.get("bloodOxygen"))+"%");
				break;
			case 4://身高体重
				newMap.put("img_icon",R.drawable.rank_item_tizhong);
				newMap.put("signFlagName", "身高体重(BMI)");
				newMap.put("value", StringHelper.convertToString(dataObject.get("bmi")));
				break;
			case 5://体脂
				newMap.put("img_icon",R.drawable.rank_item_tizhi);
				newMap.put("signFlagName", "体脂");
				newMap.put("value", StringHelper.convertToString(dataObject.get("fatContent")));
				break;
			case 6:
				newMap.put("img_icon",R.drawable.rank_item_feigongn);
				newMap.put("signFlagName", "肺功能");
				// Lung function, body composition and ECG rows show an empty value and only their
				// score.
				newMap.put("value", "");
				break;
			case 7:
				newMap.put("img_icon",R.drawable.rank_item_renticf);
				newMap.put("signFlagName", "人体成份");
				newMap.put("value", "");
				break;
			case 8:
				newMap.put("img_icon",R.drawable.rank_item_xindian);
				newMap.put("signFlagName", "心电");
				newMap.put("value", "");
				break;
			case 9:
				newMap.put("img_icon",R.drawable.rank_item_gumidu);
				newMap.put("signFlagName", "骨密度");
				newMap.put("value", StringHelper.convertToString(dataObject.get("result")));
				break;
			case 10:
				newMap.put("img_icon",R.drawable.rank_item_sanwei);
				newMap.put("signFlagName", "三围");
				newMap.put("value", StringHelper.convertToString(dataObject.get("bust"))
						+"/"+StringHelper.convertToString(dataObject.get("waist"))
						+"/"+StringHelper.convertToString(dataObject.get("hip")));
				break;
			case 11:
				newMap.put("img_icon",R.drawable.rank_item_xuezhi);
				newMap.put("signFlagName", "血脂");
				// Four lipid readings joined by "/" in the order triglyceride, cholesterol, hdl,
				// ldl.
				newMap.put("value", StringHelper.convertToString(dataObject.get("triglyceride"))
						+"/"+StringHelper.convertToString(dataObject.get("cholesterol"))
						+"/"+StringHelper.convertToString(dataObject.get("hdl"))
						+"/"+StringHelper.convertToString(dataObject.get("ldl")));
				break;
			case 12://视力
				newMap.put("img_icon",R.drawable.rank_item_shili);
				newMap.put("signFlagName", "视力");
				newMap.put("value", StringHelper.convertToString(dataObject.get("rightEyeSight"))
						+"/"+StringHelper.convertToString(dataObject.get("liftEyeSight")));
				break;
			case 13://中医体质
				newMap.put("img_icon",R.drawable.rank_item_zhongyitz);
				newMap.put("signFlagName", "中医辨识体质");
				newMap.put("value", StringHelper.convertToString(dataObject.get("result")));
				break;
			case 14://精神压力分析
				newMap.put("img_icon",R.drawable.rank_item_jingshenyl);
				newMap.put("signFlagName", "精神压力分析");
				newMap.put("value", StringHelper.convertToString(dataObject.get("result")));
				break;
			case 15://体温
				newMap.put("img_icon",R.drawable.rank_item_tiwen);
				newMap.put("signFlagName", "体温");
				newMap.put("value", StringHelper.convertToString(dataObject.get("thermometer"))+"℃");
				break;
		}
		// Added for every row whatever the flag; a missing score still goes through
		// convertToString before "分" is appended.
		newMap.put("score", StringHelper.convertToString(dataObject.get("score")) + "分");
		
		data.add(newMap);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is opened here and closed in onPause so each visit is recorded as one page
		// view.
		MobclickAgent.onPageStart("InstitutionRanksActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InstitutionRanksActivity");
		MobclickAgent.onPause(this);	
	}
}
