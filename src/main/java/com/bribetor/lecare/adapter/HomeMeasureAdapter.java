/*
 * Turns each measurement record (a map of string values keyed by field name) into a list row whose
 * layout and content depend on its numeric "signFlag". getView first picks one of three layouts,
 * inflates it and looks up the views that this layout variant needs. It then fills the views
 * shared by every row: time, icon, name and result tag. Finally a switch on the same flag writes
 * the type-specific values. The two steps must agree, because each switch case writes only the
 * TextViews that the first step looked up for that flag, and the rest stay null. Any exception
 * inside getView is printed, and the row is returned in whatever state it reached.
 */
package com.bribetor.lecare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;
import com.bribetor.utils.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 主页检测适配器
 *
 */
public class HomeMeasureAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list read directly by getCount, getItem and getView; each map is one record whose
	 * values are all strings, including numbers and the status code.
	 */
	private List<Map<String, String>> data;

	public HomeMeasureAdapter(Context context,
			List<Map<String, String>> data) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row id is simply the position, so an id follows the slot, not the record, if the list is
	 * reordered.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * signFlag：测量类型编号(1 血压，2 血糖，3 血氧，4 身高/体重/BMI，5 体脂：脂肪含量/基础代谢，6 肺活量，
	 * <br>
	 * 7 人体成分，8 心率，9 骨密度，10 三围，11 血脂，12 视力，13 中医体质辨识，14 精神压力分析，15 体温，16 心血管，17 尿常规)
	 */
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// 根据测量类型加载不同的样式
		Map<String, String> map = data.get(position);
		int signFlag;
		// Parameter views start as null and are assigned only for layouts that contain them; e.g.
		// for flag 10 measureTypeValue stays null, and this works because case 10 never writes it.
		TextView measureTypeName, measureTypeValue = null, parameterOneName = null,
				parameterTwoName = null, parameterThreeName = null, parameterFourName = null, parameterOneValue = null, parameterTwoValue = null, parameterThreeValue = null, parameterFourValue = null,parameterOne = null,parameterTwo = null;

		try {
			// The flag is parsed from its string value; a non-numeric flag throws before any
			// layout is inflated, so the catch below leads to the incoming convertView being
			// returned unchanged.
			signFlag = Integer.parseInt(StringHelper
					.convertToString(map.get("signFlag")));
			if (signFlag == 10 || signFlag == 11||signFlag==12) {// 三围、血脂、视力：各含四项参数
				// A new row is inflated on every call and convertView is overwritten, so recycled
				// views are never reused; with a null root the inflated layout's own layout params
				// are not resolved against the list.
				convertView = inflater.inflate(R.layout.home_list_item_xz, null);
				parameterOneName = (TextView) convertView
						.findViewById(R.id.parameter_one_name);
				parameterTwoName = (TextView) convertView
						.findViewById(R.id.parameter_two_name);
				parameterThreeName = (TextView) convertView
						.findViewById(R.id.parameter_three_name);
				parameterFourName = (TextView) convertView
						.findViewById(R.id.parameter_four_name);
				parameterOneValue = (TextView) convertView
						.findViewById(R.id.parameter_one_value);
				parameterTwoValue = (TextView) convertView
						.findViewById(R.id.parameter_two_value);
				parameterThreeValue = (TextView) convertView
						.findViewById(R.id.parameter_three_value);
				parameterFourValue = (TextView) convertView
						.findViewById(R.id.parameter_four_value);
			} else if (signFlag == 4) {// 身高/体重/BMI
				String bmi = StringHelper.convertToString(map.get("bmi"));
				// BMI counts as present unless its string is exactly "0" or "0.0"; e.g. "22.5"
				// takes the two-parameter variant and "0.0" takes the single-value variant. Case 4
				// of the switch repeats this test, and the two must stay identical or case 4
				// writes into a view that was never looked up.
				if (!bmi.equals("0") && !bmi.equals("0.0")) {//包含体重、身高、BMI值
					convertView = inflater
							.inflate(R.layout.home_list_item_tz, null);
					parameterOne = (TextView) convertView
							.findViewById(R.id.parameter_one);
					parameterTwo = (TextView) convertView
							.findViewById(R.id.parameter_two);
				} else {// BMI为零：只显示身高、体重
					// Same layout file as the branch above, but only measure_type_value is looked
					// up here, so parameterOne and parameterTwo stay null.
					convertView = inflater
							.inflate(R.layout.home_list_item_tz, null);
					measureTypeValue = (TextView) convertView
							.findViewById(R.id.measure_type_value);
				}
			} else if (signFlag == 5) {// 体脂：脂肪含量、基础代谢
				convertView = inflater.inflate(R.layout.home_list_item_tz, null);
				parameterOne = (TextView) convertView
						.findViewById(R.id.parameter_one);
				parameterTwo = (TextView) convertView
						.findViewById(R.id.parameter_two);
			} else {// 其它
				// Covers flags 1–3, 6–9 and 13–17, and also any other number; a flag outside 1–17
				// gets this layout and the common part, then matches no switch case, leaving icon,
				// name and value as the layout declares them.
				convertView = inflater.inflate(R.layout.home_list_item, null);
				measureTypeValue = (TextView) convertView
						.findViewById(R.id.measure_type_value);
			}

			//公共部分
			View lineTop = convertView.findViewById(R.id.list_line_top);

			TextView measureDateTime = (TextView) convertView
					.findViewById(R.id.measure_date_time);

			ImageView measureTypeIcon = (ImageView) convertView
					.findViewById(R.id.measure_type_icon);

			measureTypeName = (TextView) convertView
					.findViewById(R.id.measure_type_name);
			LinearLayout measureResultLL = (LinearLayout) convertView
					.findViewById(R.id.measure_type_result_ll);

			TextView measureResult = (TextView) convertView
					.findViewById(R.id.measure_type_result);
			//公共数据处理
			String checkTime = StringHelper.convertToString(map
					.get("checkTime"));
			// Keeps characters 5 to 15 of the time string; for a value shaped "yyyy-MM-dd
			// HH:mm:ss" that leaves "MM-dd HH:mm". Blank or shorter strings are shown unchanged.
			if (StringHelper.isNotBlank(checkTime) && checkTime.length() >= 16) {
				// 去掉年份和秒，只保留 月-日 时:分
				checkTime = checkTime.substring(5, 16);
			}
			measureDateTime.setText(checkTime);
			// The first row hides its top connector line; INVISIBLE rather than GONE keeps the
			// line's space, so the row layout does not shift. Other rows leave the line as the
			// layout declares it.
			if (position == 0) {
				lineTop.setVisibility(View.INVISIBLE);
			}

			switch (signFlag) {
			case 1:// 血压
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_blood_pressure);
				measureTypeName.setText("血压");
				String sbp = StringHelper.convertToString(map.get("sbp"));
				String dbp = StringHelper.convertToString(map.get("dbp"));
				// Strips ".0" from both pressures, so sbp "120.0" and dbp "80.0" are shown as
				// "120/80mmHg".
				measureTypeValue.setText(new StringBuilder(sbp.replace(".0",""))
						.append("/").append(dbp.replace(".0", "")).append("mmHg"));
				
				// Status "0" marks the reading normal and any other integer marks it abnormal. The
				// parse comes after the value is set, so a non-numeric status throws with the
				// value already shown and the result tag left as the layout declares it.
				int bp_status = Integer.parseInt(StringHelper
						.convertToString(map.get("status")));
				if (bp_status == 0) {
					measureResult.setText("正常");
					measureResultLL
							.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				} else {
					measureResult.setText("异常");
					measureResultLL
							.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				break;
			case 2:// 血糖
				measureTypeIcon
						.setBackgroundResource(R.drawable.home_icon_glucose);
				measureTypeName.setText("血糖");
				String bloodGlucose = StringHelper.convertToString(map
						.get("bloodGlucose"));
				measureTypeValue.setText(new StringBuilder(bloodGlucose)
						.append("mmol/L"));
				
				int glu_status = Integer.parseInt(StringHelper.convertToString(map
						.get("status")));
				if (glu_status == 0) {
					measureResult.setText("正常");
					measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				}else {
					measureResult.setText("异常");
					measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				
				
				break;
			case 3:// 血氧
				measureTypeIcon
						.setBackgroundResource(R.drawable.home_icon_oxygen);
				measureTypeName.setText("血氧");
				String bloodOxygen = StringHelper.convertToString(map
						.get("bloodOxygen"));				
				measureTypeValue.setText(new StringBuilder(bloodOxygen)
						.append("%"));
				int oxy_status = Integer.parseInt(StringHelper.convertToString(map.get("status")));
				if (oxy_status == 0) {
					measureResult.setText("正常");
					measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				}else {
					measureResult.setText("异常");
					measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				
				break;
			case 4:// 身高/体重/BMI
				measureTypeIcon
						.setBackgroundResource(R.drawable.home_icon_weight);
				
				String bmi = StringHelper.convertToString(map.get("bmi"));
				// Must match the test used when the views were chosen: only in this branch do
				// parameterOne and parameterTwo exist, and only in the else branch does
				// measureTypeValue. The zero-BMI branch sets no normal/abnormal tag.
				if (!bmi.equals("0") && !bmi.equals("0.0")) {
					String height = StringHelper.convertToString(map.get("height"));
					String weight = StringHelper.convertToString(map.get("weight"));
					measureTypeName.setText("身高体重");
					parameterOne.setText(new StringBuilder().append(height).append("cm / ")
							.append(weight).append("Kg"));
					parameterTwo.setText(new StringBuilder("BMI:").append(bmi));
					
					int bmi_status = Integer.parseInt(StringHelper.convertToString(map.get("status")));
					if (bmi_status == 0) {
						measureResult.setText("正常");
						measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
					}else {
						measureResult.setText("异常");
						measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
					}
					
				}else {
					String height = StringHelper.convertToString(map.get("height"));
					String weight = StringHelper.convertToString(map.get("weight"));
					// Height is shown only when it is non-blank and not "0" or "0.0"; e.g. height
					// "0" and weight "65" give name "体重" and value "65Kg".
					if (StringHelper.isNotBlank(height) && !height.equals("0") && !height.equals("0.0")) {
						measureTypeName.setText("身高体重");
						measureTypeValue.setText(new StringBuilder(height).append("cm | ").append(weight).append("Kg"));
					}else {//身高为空或0
						measureTypeName.setText("体重");
						measureTypeValue.setText(new StringBuilder(weight).append("Kg"));
					}
				}				
				break;
			case 5:// 体脂
				measureTypeIcon
						.setBackgroundResource(R.drawable.home_icon_body_fat);
				measureTypeName.setText("体脂");
				String fatContent = StringHelper.convertToString(map
						.get("fatContent"));
				String basalMetabolic = StringHelper.convertToString(map
						.get("basalMetabolic"));
				// e.g. fatContent "20.5" and basalMetabolic "1500" become "脂肪含量:20.5%" and
				// "基础代谢:1500kcal".
				parameterOne.setText(new StringBuilder("脂肪含量:")
						.append(fatContent).append("%"));
				parameterTwo.setText(new StringBuilder("基础代谢:")
						.append(basalMetabolic).append("kcal"));
				
				int bfat_status = Integer.parseInt(StringHelper.convertToString(map.get("status")));
				if (bfat_status == 0) {
					measureResult.setText("正常");
					measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				}else {
					measureResult.setText("异常");
					measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				break;
			// Flags 6, 7, 9, 13, 14 and 16 show the raw field text with no unit and set no status,
			// so their result tag keeps its layout state.
			case 6:// 肺活量
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_lung);
				measureTypeName.setText("肺活量");
				String lung_value = StringHelper.convertToString(map.get("vc"));				
				measureTypeValue.setText(lung_value);
				break;
			case 7:// 人体成分
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_body_composition);
				measureTypeName.setText("人体成分");
				String bc_figure = StringHelper.convertToString(map.get("figure"));				
				measureTypeValue.setText(bc_figure);
				break;
			case 8:// 心率
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_heart);
				measureTypeName.setText("心率");
				String heartVal = StringHelper.convertToString(map.get("heartVal"));				
				// Same ".0" stripping as blood pressure; e.g. "72.0" becomes "72bpm".
				measureTypeValue.setText(new StringBuilder(heartVal.replace(".0", "")).append("bpm"));
				
				int heart_status = Integer.parseInt(StringHelper.convertToString(map.get("status")));
				if (heart_status == 0) {
					measureResult.setText("正常");
					measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				}else {
					measureResult.setText("异常");
					measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				break;
			case 9:// 骨密度
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_bone_density);
				measureTypeName.setText("骨密度");
				String bone_density = StringHelper.convertToString(map.get("result"));				
				measureTypeValue.setText(bone_density);
				break;
			case 10:// 三围
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_bwh);
				measureTypeName.setText("三围");			
				// The labels are set in code because home_list_item_xz is shared by flags 10, 11
				// and 12, and each flag fills the same four name/value pairs with its own fields.
				// Only the three girths get "cm"; the ratio is shown bare.
				parameterOneName.setText("胸围:");
				parameterTwoName.setText("腰围:");
				parameterThreeName.setText("臀围:");
				parameterFourName.setText("腰臀比:");
				String bustStr = StringHelper.convertToString(map.get("bust"));
				String waistStr = StringHelper.convertToString(map.get("waist"));
				String hipStr = StringHelper.convertToString(map.get("hip"));
				String rateStr = StringHelper.convertToString(map.get("rate"));
				parameterOneValue.setText(new StringBuilder(bustStr).append("cm"));
				parameterTwoValue.setText(new StringBuilder(waistStr).append("cm"));
				parameterThreeValue.setText(new StringBuilder(hipStr).append("cm"));			
				parameterFourValue.setText(rateStr);  
				break;
			case 11:// 血脂
				measureTypeIcon
						.setBackgroundResource(R.drawable.home_icon_blood_fat);
				measureTypeName.setText("血脂");
				parameterOneName.setText("总胆固醇:");
				parameterTwoName.setText("甘油三酯:");
				parameterThreeName.setText("高密度脂:");
				parameterFourName.setText("低密度脂:");
				String cholesterolStr = StringHelper.convertToString(map.get("cholesterol"));
				String triglycerideStr = StringHelper.convertToString(map.get("triglyceride"));
				String hdlStr = StringHelper.convertToString(map.get("hdl"));
				String ldlStr = StringHelper.convertToString(map.get("ldl"));
				// Lipid values are shown as stored, with no unit appended.
				parameterOneValue.setText(cholesterolStr);
				parameterTwoValue.setText(triglycerideStr);
				parameterThreeValue.setText(hdlStr);
				parameterFourValue.setText(ldlStr);
				break;
			case 12:// 视力
				measureTypeIcon
						.setBackgroundResource(R.drawable.home_icon_visual_capacity);
				measureTypeName.setText("视力");				
				parameterOneName.setText("裸视左眼:");
				parameterTwoName.setText("矫正左眼:");
				parameterThreeName.setText("裸视右眼:");
				parameterFourName.setText("矫正右眼:");
				String liftEyeSight = StringHelper.convertToString(map.get("liftEyeSight"));
				String correctedLift = StringHelper.convertToString(map.get("correctedLift"));
				String rightEyeSight = StringHelper.convertToString(map.get("rightEyeSight"));
				String correctedRight = StringHelper.convertToString(map.get("correctedRight"));				
				parameterOneValue.setText(liftEyeSight);
				parameterTwoValue.setText(correctedLift);
				parameterThreeValue.setText(rightEyeSight);
				parameterFourValue.setText(correctedRight);
				break;
			case 13:  // 中医体质辨识
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_zytzbs);
				measureTypeName.setText("中医体质辨识");
				String zytzbs = StringHelper.convertToString(map.get("result"));
				measureTypeValue.setText(zytzbs);
				break;
			case 14:  // 精神压力分析
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_jsylfx);
				measureTypeName.setText("精神压力分析");
				String jsylfx = StringHelper.convertToString(map.get("result"));
				measureTypeValue.setText(jsylfx);
				break;
			case 15:  // 体温
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_temperature);
				measureTypeName.setText("体温");
				String temperature = StringHelper.convertToString(map.get("thermometer"));
				measureTypeValue.setText(new StringBuilder(temperature).append("℃"));
				int temp_status = Integer.parseInt(StringHelper.convertToString(map.get("status")));
				if (temp_status == 0) {
					measureResult.setText("正常");
					measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				}else {
					measureResult.setText("异常");
					measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				break;
			case 16:  // 心血管
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_cardiovascular);
				measureTypeName.setText("心血管");
				String xxg = StringHelper.convertToString(map.get("result"));
				measureTypeValue.setText(xxg);
				break;
			case 17:  // 尿常规
				measureTypeIcon.setBackgroundResource(R.drawable.home_icon_routine_urine_test);
				measureTypeName.setText("尿常规");
				// Shows the "comment" field as the value and, unlike the other text-only types,
				// also sets the status tag.
				String ncg = StringHelper.convertToString(map.get("comment"));
				measureTypeValue.setText(ncg);
				int ncg_status = Integer.parseInt(StringHelper.convertToString(map.get("status")));
				if (ncg_status == 0) {
					measureResult.setText("正常");
					measureResultLL.setBackgroundResource(R.drawable.measure_normal_tip_bg);
				}else {
					measureResult.setText("异常");
					measureResultLL.setBackgroundResource(R.drawable.measure_abnormal_tip_bg);
				}
				break;	
				
			}
		} catch (Exception e) {
			// Catching here keeps the list drawing, but the returned row may be partly filled,
			// with only the steps before the failure applied.
			e.printStackTrace();
		}
		// Returns the freshly inflated row, or the caller's convertView if the flag could not be
		// parsed.
		return convertView;
	}
}
