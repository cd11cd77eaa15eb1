/*
 * Shows one health check report for a house id taken from the launching intent, and lets the user
 * send that report to be printed. onCreate builds the shared query params from the cached user id
 * and the house id, binds the views, then posts the query to the reportInfo endpoint. A successful
 * reply keeps its raw body in reportContent and passes its data map through dataHandler to
 * loadData. loadData fills the header and appends one inflated section per entry whose sign flag
 * is listed in equList. Confirming the print dialog posts userId, houseId and reportContent to
 * printReport, which closes the screen when the server reports success.
 */
package com.zxing.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomDialog;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Each section View field holds only the section of that kind most recently inflated by
 * viewSwitchAdd; the earlier ones remain in contentInfo but lose their field reference.
 */
public class ReportScanPrintActivity extends BaseActivity {
	/** 顶部标题 */
	private TextView topTitle;
	/** 顶部菜单布局 */
	private LinearLayout topRight;
	/** 顶部菜单返回按钮 */
	private LinearLayout backBtn;
	
	/** 姓名 */
	private TextView name;
	/** 性别 */
	private TextView sex;
	/** 年龄 */
	private TextView age;
	/** 打印时间 */
	private TextView printDate;
	/** 查询参数 */
	private RequestParams params;
	/** 打印按钮布局 */
	private LinearLayout printLL;
	/** 返回按钮 */
	private TextView btnBack;
	/** 打印按钮 */
	private TextView btnPrint;
	/** houseId */
	private String houseId = "";
	/** 查询报告内容 */
	private String reportContent = "";
	/** 动态显示布局 */
	private LinearLayout contentInfo;
	/** 无数据布局 */
	private LinearLayout noDataLayout;
	/** 血压检测数据显示 */
	private View sign_blood_pressure_ll;
	/** 血糖检测数据显示 */
	private View sign_blood_glucose_ll;
	/** 血氧检测数据显示 */
	private View sign_blood_oxygen_ll;
	/** 体身信息检测数据显示 */
	private View sign_heigh_weight_ll;
	/** 脂肪信息 */
	private View body_fat_info;
	/** 肺功能检测数据显示 */
	private View sign_lung_ll;
	/** 体态检测数据显示 */
	private View body_detail_info;
	/** 心电检测数据显示 */
	private  View sign_ecg_ll;
	/** 骨骼检测数据显示 */
	private View body_bone_info;
	/** 三围数据检测数据显示 */
	private View body_bust_info;
	/** 血脂检测数据显示 */
	private View body_blood_info;
	/** 视力检测数据显示 */
	private View body_eye_info;
	/** 中医体质辨识数据显示 */
	private View sign_zybs_ll;
	/** 身体结实度分析数据显示 */
	private View body_splitinfo_info;
	/** 体温检测数据显示 */
	private View body_warm_info;
	/** 心功能血管弹性波检测数据显示 */
	private  View sign_cardiovascular_ll;
	/** 尿液检测数据显示 */
	private View body_urine_info;
	/** 布局加载对象 */
	private LayoutInflater inflater;
	
	/**
	 * Sets up the screen and starts the first query; the query result arrives later, through the
	 * callbacks built in reportInfo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception below is only printed and leaves the screen partly set up: for example, a
		// missing "houseId" extra makes getStringExtra return null and replace throw before the
		// layout is set.
		try {
			// String.replace removes every occurrence, not just a leading one; "lecare_report_123"
			// becomes "123".
			houseId = this.getIntent().getStringExtra("houseId").replace(
					"lecare_report_", "");
        	// Kept in a field because tapping the no-data layout re-sends this same query.
        	params = new RequestParams();
        	params.put("userId", Cache.userinfo.getId());
        	params.put("houseId", houseId);
			
			// 设置视图
			setContentView(R.layout.report_scan_print);
			
			// 布局加载器
			inflater = LayoutInflater.from(this);
			
			// -- 标题栏标题
			topTitle = (TextView) findViewById(R.id.top_title);
			topTitle.setText("健康检测报告");
			// -- 标题栏右边
			topRight = (LinearLayout) findViewById(R.id.top_right);
			topRight.setVisibility(LinearLayout.INVISIBLE);
			// -- 标题栏左边返回按钮
			backBtn = (LinearLayout) findViewById(R.id.top_left);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Container that viewSwitchAdd appends report sections to; it has to be bound before
			// any reply reaches loadData.
			contentInfo = (LinearLayout) findViewById(R.id.contentInfo);
			
			// Binds the views that loadData writes to and hides from, so it runs before the query
			// is started.
			ininView();
			reportInfo(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 加载控件 */
	public void ininView() {
		name = (TextView) findViewById(R.id.nameTv);
		sex = (TextView) findViewById(R.id.sexTv);
		age = (TextView) findViewById(R.id.ageTv);
		printDate = (TextView) findViewById(R.id.print_dateTv);
		printLL = (LinearLayout) findViewById(R.id.print_ll);

		btnBack = (TextView) findViewById(R.id.btn_back_Tv);
		btnPrint = (TextView) findViewById(R.id.btn_print_Tv);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Printing always goes through the confirmation dialog first and is never sent
				// straight from the button.
				showNoticeDialog();
			}
		});
		
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		// The layout stays visible until loadData hides it, so it works as a retry: a tap re-posts
		// the stored query params.
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reportInfo(params);
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(Map map) {
		// Hidden first, so the retry tap can no longer fire once data is being shown.
		noDataLayout.setVisibility(View.GONE);
		// The data map must hold a non-empty "report" list (onSuccess passes no other). Only its
		// first element is shown.
		List<Map<String, String>> infosList = (List<Map<String, String>>) map.get("report");
		Map mapInfo = infosList.get(0);

		// Sign flags allowed on this report; each entry is compared through toString() and
		// Integer.valueOf, so entries may be numbers or numeric strings.
		List reflectInfo = (List) mapInfo.get("equList");
		List<Map<String, String>> resultInfos = (List<Map<String, String>>) mapInfo.get("reportData");
		
		Map userInfo = (Map) mapInfo.get("userInfo");
		
    	// String.valueOf turns a missing key into the text "null" instead of throwing.
    	name.setText(String.valueOf(userInfo.get("name")));
    	sex.setText(String.valueOf(userInfo.get("sex")));
    	age.setText(String.valueOf(userInfo.get("age")));
    	printDate.setText(String.valueOf(userInfo.get("printDate")));
    	int nSizeInfo = reflectInfo.size();
    	
    	// Section order follows reportData, not equList: signFlags [3, 1, 9] with equList [1, 3]
    	// add the blood oxygen section, then blood pressure, and skip 9.
    	for (Map<String, String> resultInfo : resultInfos) {
    		// A missing or non-numeric signFlag throws NumberFormatException, and loadData has no
    		// catch of its own.
    		int nValue = Integer.valueOf(resultInfo.get("signFlag"));
    		for (int k = 0; k < nSizeInfo; k++) {
				// The break stops at the first match, so a flag listed twice in equList still adds
				// its section only once.
				if (nValue == Integer.valueOf(reflectInfo.get(k).toString())) {
					viewSwitchAdd(nValue, resultInfo);
	    			break;
				}
			}
		}
    	
		// The print and back row appears only after a report has been loaded.
		printLL.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * 根据参数动态组装显示
	 * @param nValue
	 * @param resultInfo
	 */
	private void viewSwitchAdd(int nValue, Map resultInfo) {
		switch (nValue) {
		case 1:
			// 血压检测数据显示
			sign_blood_pressure_ll = inflater.inflate(R.layout.sign_blood_pressure_ll, null);
			TextView sbp = (TextView) sign_blood_pressure_ll.findViewById(R.id.sbpTv);
			TextView dbp = (TextView) sign_blood_pressure_ll.findViewById(R.id.dbpTv);
	        TextView pulse = (TextView) sign_blood_pressure_ll.findViewById(R.id.pulseTv);
	        
			String sbpStr = StringHelper.convertToString(resultInfo.get("sbp"));
	        String dbpStr = StringHelper.convertToString(resultInfo.get("dbp"));
	        // Reads the same "pulseRate" key that the blood oxygen case reads.
	        String pulseRateStr = StringHelper.convertToString(resultInfo.get("pulseRate"));
	        
	        sbp.setText(sbpStr);
	        dbp.setText(dbpStr);
	        pulse.setText(pulseRateStr);
		    
		    contentInfo.addView(sign_blood_pressure_ll);
			break;
		case 2:
			// 血糖检测数据显示
			sign_blood_glucose_ll = inflater.inflate(R.layout.sign_blood_glucose_ll, null);
			TextView empty_stomach = (TextView) sign_blood_glucose_ll.findViewById(R.id.empty_stomachTv);
	        TextView after_meal = (TextView) sign_blood_glucose_ll.findViewById(R.id.after_mealTv);
	        
	        String bloodGlucose = StringHelper.convertToString(resultInfo.get("bloodGlucose"));
	        // Only one of the two glucose fields is filled per entry, and the other keeps its
	        // layout text: type "0" with bloodGlucose "5.6" shows 5.6 as fasting, and any other
	        // type shows it as after meal.
	        String typeInfo = StringHelper.convertToString(resultInfo.get("type"));
	        if ("0".equals(typeInfo) && typeInfo != null) {
		        empty_stomach.setText(bloodGlucose);
			} else {
				after_meal.setText(bloodGlucose);
			}
		    
		    contentInfo.addView(sign_blood_glucose_ll);
			break;
		case 3:
			// 血氧检测数据显示
			sign_blood_oxygen_ll = inflater.inflate(R.layout.sign_blood_oxygen_ll, null);
			TextView oxyegen = (TextView) sign_blood_oxygen_ll.findViewById(R.id.oxygenTv);
	        TextView oxyPulse = (TextView) sign_blood_oxygen_ll.findViewById(R.id.oxy_pulseTv);
	        
	        // Key "pulseRate" again, shown here in the oxygen section.
	        String bloodOxygen = StringHelper.convertToString(resultInfo.get("bloodOxygen"));
	        String pulseRateInfo = StringHelper.convertToString(resultInfo.get("pulseRate"));
	        
            oxyegen.setText(bloodOxygen);
            oxyPulse.setText(pulseRateInfo);
		    
		    contentInfo.addView(sign_blood_oxygen_ll);
			break;
		case 4:
			// 体身信息检测数据显示
			sign_heigh_weight_ll = inflater.inflate(R.layout.sign_heigh_weight_ll, null);
			TextView height = (TextView) sign_heigh_weight_ll.findViewById(R.id.heightTv);
			TextView weight = (TextView) sign_heigh_weight_ll.findViewById(R.id.weightTv);
			TextView bmi = (TextView) sign_heigh_weight_ll.findViewById(R.id.bmiTv);
	        
	        String heightStr = StringHelper.convertToString(resultInfo.get("height"));
	        String weihtStr = StringHelper.convertToString(resultInfo.get("weight"));
	        // The BMI comes from the "bmi" key as given and is not computed from height and
	        // weight.
	        String bmiStr = StringHelper.convertToString(resultInfo.get("bmi"));
	        height.setText(heightStr);
	        weight.setText(weihtStr);
	        bmi.setText(bmiStr);
		    
		    contentInfo.addView(sign_heigh_weight_ll);
			break;
		case 5:
			// 脂肪信息检测数据显示
			body_fat_info = inflater.inflate(R.layout.body_fat_info, null);
			TextView fatContentView = (TextView) body_fat_info.findViewById(R.id.fatContent);
			TextView bodyFatIndexView = (TextView) body_fat_info.findViewById(R.id.bodyFatIndex);
			TextView basalMetabolicView = (TextView) body_fat_info.findViewById(R.id.basalMetabolic);
			
	        String fatContent = StringHelper.convertToString(resultInfo.get("fatContent"));
	        String bodyFatIndex = StringHelper.convertToString(resultInfo.get("bodyFatIndex"));
	        String basalMetabolic = StringHelper.convertToString(resultInfo.get("basalMetabolic"));

			fatContentView.setText(fatContent);
			bodyFatIndexView.setText(bodyFatIndex);
			basalMetabolicView.setText(basalMetabolic);
		    contentInfo.addView(body_fat_info);
			break;
		case 6:
			// 肺功能检测数据显示
			sign_lung_ll = inflater.inflate(R.layout.sign_lung_ll, null);
			TextView erv = (TextView) sign_lung_ll.findViewById(R.id.ervTv);
	        TextView irv = (TextView) sign_lung_ll.findViewById(R.id.irvTv);
	        TextView tv = (TextView) sign_lung_ll.findViewById(R.id.tvTv);
	        TextView fvc = (TextView) sign_lung_ll.findViewById(R.id.fvcTv);
	        TextView fevOne = (TextView) sign_lung_ll.findViewById(R.id.fevOneTv);
	        // The "pef" key is written to the view whose id is preTv.
	        TextView pef = (TextView) sign_lung_ll.findViewById(R.id.preTv);
	        TextView meffifty = (TextView) sign_lung_ll.findViewById(R.id.meffiftyTv);
	        TextView meftwentyfive = (TextView) sign_lung_ll.findViewById(R.id.meftwentyfiveTv);
	        TextView mv = (TextView) sign_lung_ll.findViewById(R.id.mvTv);
	        TextView mvv = (TextView) sign_lung_ll.findViewById(R.id.mvvTv);
	        
	        String ervStr = StringHelper.convertToString(resultInfo.get("erv"));
	        String irvStr = StringHelper.convertToString(resultInfo.get("irv"));
	        String tvStr = StringHelper.convertToString(resultInfo.get("tv"));
	        String fvcStr = StringHelper.convertToString(resultInfo.get("fvc"));
	        String fevOneStr = StringHelper.convertToString(resultInfo.get("fevOne"));
	        String pefStr = StringHelper.convertToString(resultInfo.get("pef"));
	        String meffiftyStr = StringHelper.convertToString(resultInfo.get("meffifty"));
	        String meftwentyfiveStr = StringHelper.convertToString(resultInfo.get("meftwentyfive"));
	        String mvStr = StringHelper.convertToString(resultInfo.get("mv"));
	        String mvvStr = StringHelper.convertToString(resultInfo.get("mvv"));
	        
	        erv.setText(ervStr);
	        irv.setText(irvStr);
	        tv.setText(tvStr);
	        fvc.setText(fvcStr);
	        fevOne.setText(fevOneStr);
	        pef.setText(pefStr);
	        meffifty.setText(meffiftyStr);
	        meftwentyfive.setText(meftwentyfiveStr);
	        mv.setText(mvStr);
	        mvv.setText(mvvStr);
		    
		    contentInfo.addView(sign_lung_ll);
			break;
		case 7:
			// 体态信息检测数据显示
			body_detail_info = inflater.inflate(R.layout.body_detail_info, null);
			TextView fatValueView = (TextView) body_detail_info.findViewById(R.id.fatValue);
			TextView boneQualityView = (TextView) body_detail_info.findViewById(R.id.boneQuality);
			TextView fatRatioView = (TextView) body_detail_info.findViewById(R.id.fatRatio);
			TextView leanMuscleMassView = (TextView) body_detail_info.findViewById(R.id.leanMuscleMass);
			TextView baseMetabolismView = (TextView) body_detail_info.findViewById(R.id.baseMetabolism);
			TextView visceralFatView = (TextView) body_detail_info.findViewById(R.id.visceralFat);
			TextView bodyAgeView = (TextView) body_detail_info.findViewById(R.id.bodyAge);
			TextView proteinView = (TextView) body_detail_info.findViewById(R.id.protein);
			
	        // The lookup keys must match the map's keys exactly, letter case included.
	        String fatValue = StringHelper.convertToString(resultInfo.get("fatValue"));
			String boneQuality = StringHelper.convertToString(resultInfo.get("boneQuality"));
			String fatRatio = StringHelper.convertToString(resultInfo.get("fatRatio"));
			String leanMuscleMass = StringHelper.convertToString(resultInfo.get("leanMuscleMass"));
			String baseMetabolism = StringHelper.convertToString(resultInfo.get("baseMetabolism"));
			String visceralFat = StringHelper.convertToString(resultInfo.get("visceralFat"));
			String bodyAge = StringHelper.convertToString(resultInfo.get("bodyAge"));
			String protein = StringHelper.convertToString(resultInfo.get("protein"));

			fatValueView.setText(fatValue);
			boneQualityView.setText(boneQuality);
			fatRatioView.setText(fatRatio);
			leanMuscleMassView.setText(leanMuscleMass);
			baseMetabolismView.setText(baseMetabolism);
			visceralFatView.setText(visceralFat);
			bodyAgeView.setText(bodyAge);
			proteinView.setText(protein);
		    contentInfo.addView(body_detail_info);
			break;
		case 8:
			// 心电检测数据显示
			sign_ecg_ll = inflater.inflate(R.layout.sign_ecg_ll, null);
			TextView heartRate = (TextView) sign_ecg_ll.findViewById(R.id.heart_rateTv);
			
			String heartVal = StringHelper.convertToString(resultInfo.get("heartVal"));
			
			heartRate.setText(heartVal);
		    
		    contentInfo.addView(sign_ecg_ll);
			break;
		case 9:
			//骨骼检测数据显示
			body_bone_info = inflater.inflate(R.layout.body_bone_info, null);
			TextView sosView = (TextView) body_bone_info.findViewById(R.id.sos);
			TextView bqiView = (TextView) body_bone_info.findViewById(R.id.bqi);
			TextView buaView = (TextView) body_bone_info.findViewById(R.id.bua);
			TextView oiView = (TextView) body_bone_info.findViewById(R.id.oi);
			TextView ZScoreView = (TextView) body_bone_info.findViewById(R.id.ZScore);
			TextView TScoreView = (TextView) body_bone_info.findViewById(R.id.TScore);
			String sos = StringHelper.convertToString(resultInfo.get("sos"));
			String bqi = StringHelper.convertToString(resultInfo.get("bqi"));
			String bua = StringHelper.convertToString(resultInfo.get("bua"));
			String oi = StringHelper.convertToString(resultInfo.get("oi"));
			// Key names are case-sensitive: "ZScore" and "TScore" start with capitals.
			String ZScore = StringHelper.convertToString(resultInfo.get("ZScore"));
			String TScore = StringHelper.convertToString(resultInfo.get("TScore"));
			sosView.setText(sos);
			bqiView.setText(bqi);
			buaView.setText(bua);
			oiView.setText(oi);
			ZScoreView.setText(ZScore);
			TScoreView.setText(TScore);
		    
		    contentInfo.addView(body_bone_info);
			break;
		case 10:
			// 三围数据检测数据显示
			body_bust_info = inflater.inflate(R.layout.body_bust_info, null);
			TextView bust = (TextView) body_bust_info.findViewById(R.id.bust);
			TextView waist = (TextView) body_bust_info.findViewById(R.id.waist);
			TextView hip = (TextView) body_bust_info.findViewById(R.id.hip);
			TextView rate = (TextView) body_bust_info.findViewById(R.id.rate);
	        
	        String bustStr = StringHelper.convertToString(resultInfo.get("bust"));
	        String waistStr = StringHelper.convertToString(resultInfo.get("waist"));
	        String hipStr = StringHelper.convertToString(resultInfo.get("hip"));
	        String rateStr = StringHelper.convertToString(resultInfo.get("rate"));
	        
	        bust.setText(bustStr);
	        waist.setText(waistStr);
	        hip.setText(hipStr);
	        rate.setText(rateStr);   
	        contentInfo.addView(body_bust_info);
			break;
		case 11:
			//血脂信息检测数据显示
			body_blood_info = inflater.inflate(R.layout.body_blood_info, null);
			TextView cholesterol = (TextView) body_blood_info.findViewById(R.id.cholesterol);
			TextView triglyceride = (TextView) body_blood_info.findViewById(R.id.triglyceride);
			TextView hdl = (TextView) body_blood_info.findViewById(R.id.hdl);
			TextView ldl = (TextView) body_blood_info.findViewById(R.id.ldl);
	        
	        String cholesterolStr = StringHelper.convertToString(resultInfo.get("cholesterol"));
	        String triglycerideStr = StringHelper.convertToString(resultInfo.get("triglyceride"));
	        String hdlStr = StringHelper.convertToString(resultInfo.get("hdl"));
	        String ldlStr = StringHelper.convertToString(resultInfo.get("ldl"));

	        cholesterol.setText(cholesterolStr);
	        triglyceride.setText(triglycerideStr);
	        hdl.setText(hdlStr);
	        ldl.setText(ldlStr);
	        contentInfo.addView(body_blood_info);
			break;
		case 12:
			//视力信息检测数据显示
			body_eye_info = inflater.inflate(R.layout.body_eye_info, null);
			TextView liftEyeSightView = (TextView) body_eye_info.findViewById(R.id.lifteyesight);
			TextView correctedLiftView = (TextView) body_eye_info.findViewById(R.id.correctlift);
			TextView rightEyeSightView = (TextView) body_eye_info.findViewById(R.id.righteyesight);
			TextView correctedRightView = (TextView) body_eye_info.findViewById(R.id.correctright);
			
	        // Keys such as "liftEyeSight" and "correctedLift" are looked up exactly as written; a
	        // different spelling in the map leaves the field with whatever convertToString returns
	        // for a missing value.
	        String liftEyeSight = StringHelper.convertToString(resultInfo.get("liftEyeSight"));
	        String correctedLift = StringHelper.convertToString(resultInfo.get("correctedLift"));
	        String rightEyeSight = StringHelper.convertToString(resultInfo.get("rightEyeSight"));
	        String correctedRight = StringHelper.convertToString(resultInfo.get("correctedRight"));

	        liftEyeSightView.setText(liftEyeSight);
	        correctedLiftView.setText(correctedLift);
	        rightEyeSightView.setText(rightEyeSight);
	        correctedRightView.setText(correctedRight);
	        contentInfo.addView(body_eye_info);
			break;
		case 13:
			//中医体质辨识数据显示
			sign_zybs_ll = inflater.inflate(R.layout.sign_zybs_ll, null);
			TextView somatotypes = (TextView) sign_zybs_ll.findViewById(R.id.somatotypesTv);
	        
	        // Cases 13 and 14 both read the key "result"; what it means depends only on the
	        // entry's signFlag.
	        String zytzbs = StringHelper.convertToString(resultInfo.get("result"));

	        somatotypes.setText(zytzbs);
	        contentInfo.addView(sign_zybs_ll);
			break;
		case 14:
			//身体结实度分析数据显示
			body_splitinfo_info = inflater.inflate(R.layout.body_splitinfo_info, null);
			TextView jsylfxView = (TextView) body_splitinfo_info.findViewById(R.id.splitinfo);
			
	        String jsylfx = StringHelper.convertToString(resultInfo.get("result"));

	        jsylfxView.setText(jsylfx);
	        contentInfo.addView(body_splitinfo_info);
			break;
		case 15:
			//体温检测数据显示
			body_warm_info = inflater.inflate(R.layout.body_warm_info, null);
			TextView warmInfo = (TextView) body_warm_info.findViewById(R.id.warmInfo);
			
	        // The temperature is read from the "thermometer" key.
	        String temperature = StringHelper.convertToString(resultInfo.get("thermometer"));

	        warmInfo.setText(temperature);
	        contentInfo.addView(body_warm_info);
			break;
		case 16:
			// 心功能血管弹性波检测数据显示
			sign_cardiovascular_ll = inflater.inflate(R.layout.sign_cardiovascular_ll, null);
			// This section fills 18 fields in two groups of nine, each group first looked up and
			// then assigned.
			TextView sv = (TextView) sign_cardiovascular_ll.findViewById(R.id.svTv);
			TextView co = (TextView) sign_cardiovascular_ll.findViewById(R.id.coTv);
			TextView si = (TextView) sign_cardiovascular_ll.findViewById(R.id.siTv);
			TextView ci = (TextView) sign_cardiovascular_ll.findViewById(R.id.ciTv);
			TextView hoi = (TextView) sign_cardiovascular_ll.findViewById(R.id.hoiTv);
			TextView hov = (TextView) sign_cardiovascular_ll.findViewById(R.id.hovTv);
			TextView cmbr = (TextView) sign_cardiovascular_ll.findViewById(R.id.cmbrTv);
			TextView cmbv = (TextView) sign_cardiovascular_ll.findViewById(R.id.cmbvTv);
			TextView cmbn = (TextView) sign_cardiovascular_ll.findViewById(R.id.cmbnTv);
			
			TextView ac = (TextView) sign_cardiovascular_ll.findViewById(R.id.acTv);
			TextView ccp = (TextView) sign_cardiovascular_ll.findViewById(R.id.ccpTv);
			TextView blk = (TextView) sign_cardiovascular_ll.findViewById(R.id.blkTv);
			TextView fek = (TextView) sign_cardiovascular_ll.findViewById(R.id.fekTv);
			TextView pap = (TextView) sign_cardiovascular_ll.findViewById(R.id.papTv);
			TextView bv = (TextView) sign_cardiovascular_ll.findViewById(R.id.bvTv);
			TextView n = (TextView) sign_cardiovascular_ll.findViewById(R.id.nTv);
			TextView nr = (TextView) sign_cardiovascular_ll.findViewById(R.id.nrTv);
			TextView mhr = (TextView) sign_cardiovascular_ll.findViewById(R.id.mhrTv);
	        
	        String svStr = StringHelper.convertToString(resultInfo.get("sv"));
	        String coStr = StringHelper.convertToString(resultInfo.get("co"));
	        String siStr = StringHelper.convertToString(resultInfo.get("si"));
	        String ciStr = StringHelper.convertToString(resultInfo.get("ci"));
	        String hoiStr = StringHelper.convertToString(resultInfo.get("hoi"));
	        String hovStr = StringHelper.convertToString(resultInfo.get("hov"));
	        String cmbrStr = StringHelper.convertToString(resultInfo.get("cmbr"));
	        String cmbvStr = StringHelper.convertToString(resultInfo.get("cmbv"));
	        String cmbnStr = StringHelper.convertToString(resultInfo.get("cmbn"));
	        
	        sv.setText(svStr);
	        co.setText(coStr);
	        si.setText(siStr);
	        ci.setText(ciStr);
	        hoi.setText(hoiStr);
	        hov.setText(hovStr);
	        cmbr.setText(cmbrStr);
	        cmbv.setText(cmbvStr);
	        cmbn.setText(cmbnStr);
	        
	        String acStr = StringHelper.convertToString(resultInfo.get("ac"));
	        String ccpStr = StringHelper.convertToString(resultInfo.get("ccp"));
	        String blkStr = StringHelper.convertToString(resultInfo.get("blk"));
	        String fekStr = StringHelper.convertToString(resultInfo.get("fek"));
	        String papStr = StringHelper.convertToString(resultInfo.get("pap"));
	        String bvStr = StringHelper.convertToString(resultInfo.get("bv"));
	        String nStr = StringHelper.convertToString(resultInfo.get("n"));
	        String nrStr = StringHelper.convertToString(resultInfo.get("nr"));
	        String mhrStr = StringHelper.convertToString(resultInfo.get("mhr"));

	        ac.setText(acStr);
	        ccp.setText(ccpStr);
	        blk.setText(blkStr);
	        fek.setText(fekStr);
	        pap.setText(papStr);
	        bv.setText(bvStr);
	        n.setText(nStr);
	        nr.setText(nrStr);
	        mhr.setText(mhrStr);
		    
		    contentInfo.addView(sign_cardiovascular_ll);
			break;
		case 17:
			// 尿液检测数据显示
			body_urine_info = inflater.inflate(R.layout.body_urine_info, null);
			TextView leuView = (TextView) body_urine_info.findViewById(R.id.leu);
			TextView phView = (TextView) body_urine_info.findViewById(R.id.ph);
			TextView nitView = (TextView) body_urine_info.findViewById(R.id.nit);
			TextView gluView = (TextView) body_urine_info.findViewById(R.id.glu);
			TextView proView = (TextView) body_urine_info.findViewById(R.id.pro);
			TextView vcView = (TextView) body_urine_info.findViewById(R.id.vc);
			TextView sgView = (TextView) body_urine_info.findViewById(R.id.sg);
			TextView ubgView = (TextView) body_urine_info.findViewById(R.id.ubg);
			TextView lryView = (TextView) body_urine_info.findViewById(R.id.lry);
			TextView ketView = (TextView) body_urine_info.findViewById(R.id.ket);
			TextView buView = (TextView) body_urine_info.findViewById(R.id.bu);
	        
	        // Eleven urine fields, each read from the key of the same name.
	        String leu = StringHelper.convertToString(resultInfo.get("leu"));
	        String ph = StringHelper.convertToString(resultInfo.get("ph"));
	        String nit = StringHelper.convertToString(resultInfo.get("nit"));
	        String glu = StringHelper.convertToString(resultInfo.get("glu"));
	        String pro = StringHelper.convertToString(resultInfo.get("pro"));
	        String vc = StringHelper.convertToString(resultInfo.get("vc"));
	        String sg = StringHelper.convertToString(resultInfo.get("sg"));
	        String ubg = StringHelper.convertToString(resultInfo.get("ubg"));
	        String lry = StringHelper.convertToString(resultInfo.get("lry"));
	        String ket = StringHelper.convertToString(resultInfo.get("ket"));
	        String bu = StringHelper.convertToString(resultInfo.get("bu"));

	        leuView.setText(leu);
	        phView.setText(ph);
	        nitView.setText(nit);
	        gluView.setText(glu);
	        proView.setText(pro);
	        vcView.setText(vc);
	        sgView.setText(sg);
	        ubgView.setText(ubg);
	        lryView.setText(lry);
	        ketView.setText(ket);
	        buView.setText(bu);
	        contentInfo.addView(body_urine_info);
			break;
		// A flag outside 1 to 17 that passed the equList check adds no section.
		default:
			break;
		}
	}
	
	/**
	 * 显示提示框
	 */
	public void showNoticeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this.activity);
		// 设置提示信息
		builder.setMessage("您确定要打印该报告吗？");
		// 设置标题
		builder.setTitle("提示");
		// 设置确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A fresh params object, so that reportContent is never added to the stored
					// query params that the retry tap re-sends.
					RequestParams pparams = new RequestParams();

		        	pparams.put("userId", Cache.userinfo.getId());
					pparams.put("houseId", houseId);
					// The whole raw body of the last successful report query is sent back as-is;
					// until such a reply arrives, the field keeps its initial value.
					pparams.put("reportContent", reportContent);
					
					printReport(pparams);
					// The post is asynchronous, so the dialog closes right away and does not wait
					// for the server's reply.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 设置取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		CustomDialog dialog = builder.create();
		dialog.show();
		// Set after show; from then on back presses and outside touches do not close the dialog,
		// only its two buttons do.
		dialog.setCancelable(false);

	}
	
	/**
	 * 打印报告
	 * @param params
	 */
	public void printReport(RequestParams params) {
		HttpUtil.post("/healthReport/printReport", params,
				new AsyncHttpResponseHandler() {
					// Each handler has its own progress dialog, created in onStart; onSuccess or
					// onFailure dismiss it, and onFinish may dismiss it a second time.
					CustomProgressDialog progressDialog;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
							// This code treats success "0" as accepted and any other value as a
							// failure whose message is shown.
							if (resInfo.getSuccess().equals("0")) {
								showToast("打印成功");
								// Closes the screen only after a print the server accepted.
								activity.finish();
							} else {
								showToast(resInfo.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(Exception e2){
							e2.printStackTrace();
						} finally {
							// In finally, so the progress dialog is closed even when parsing
							// fails.
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP failure: the dialog is closed and a generic toast is
						// shown, with no retry.
						progressDialog.dismiss();
						MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
					}

					@Override
					public void onFinish() {
						// onFinish also dismisses, so it is wrapped in case the dialog was never
						// created or was already closed.
						try {
							super.onFinish();
							progressDialog.dismiss();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						try {
							// Shown when the request starts; if creating it throws, progressDialog
							// stays null for the later dismiss calls.
							progressDialog = CustomProgressDialog.show(
									activity, "", "数据加载中,请稍候...", false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 检测报告信息
	 * @param params
	 */
	public void reportInfo(RequestParams params) {
		HttpUtil.post("/healthReport/reportInfo", params,
				new AsyncHttpResponseHandler() {
					CustomProgressDialog progressDialog;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// The body is decoded with the platform default charset before
							// parsing.
							ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
							if (resInfo.getSuccess().equals("0")) {
								// Stored before the data is checked, so a successful but empty
								// report still replaces what print would send.
								reportContent = new String(responseBody);
								Map<String, Object> map = resInfo.getData();
								// An empty data map or report list renders nothing and leaves the
								// no-data layout in place.
								if (!map.isEmpty() && !((List) map.get("report")).isEmpty()) {
				 					// loadData runs in dataHandler.handleMessage, on the looper of
				 					// the thread that built the activity, rather than inside this
				 					// callback.
				 					Message message = dataHandler.obtainMessage();
									message.what = 1;
									message.obj = map;
									dataHandler.sendMessage(message);
								}
							} else {
								// Failure reported by the server: show its message and keep the
								// no-data layout for a retry.
								showToast(resInfo.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(Exception e2){
							e2.printStackTrace();
						} finally {
							// Closes the progress dialog whether or not the reply could be parsed.
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// onFinish runs after this too and dismisses the same dialog again.
						progressDialog.dismiss();
						MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
					}

					@Override
					public void onFinish() {
						try {
							super.onFinish();
							// A second dismiss after onSuccess or onFailure; the try guards the
							// case where the dialog was never created.
							progressDialog.dismiss();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						try {
							// Opened as each query starts, including each retry from the no-data
							// layout.
							progressDialog = CustomProgressDialog.show(
									activity, "", "数据加载中,请稍候...", false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/** 使用Handler在主线程加载检测报告数据 */
	private Handler dataHandler = new Handler() {

		// Only what == 1, sent by reportInfo with the data map as obj, is handled; any other
		// message is ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Map map = (Map) msg.obj;
				loadData(map);
				break;
			}
		}
	};
	
	/**
	 * Page tracking for analytics; the page name must match the one passed to onPageEnd in
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReportScanPrintActivity");
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Closes the page session that onResume opened, under the same name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReportScanPrintActivity");
		MobclickAgent.onPause(this);
	}
	
}
