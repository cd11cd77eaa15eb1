/*
 * Shows a popup-style window with three range bars for weight, skeletal muscle and body fat, plus
 * basal metabolism and body age text, all read from the map passed under the "MAP" extra. onCreate
 * sets the window flags, loads the layout and reads the map. It then calls initData to look up
 * views and initView to fill them, so initView relies on every field initData assigns. The three
 * initSeekBar methods apply the same colours and sizes and differ only in the bar they target.
 * Touching outside the window, the exit button or the close icon each finish the activity, and
 * onResume/onPause report the page to Umeng analytics.
 */
package com.bribetor.lecare.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.RangeSeekBarNoStandard;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BodyCompositionActivity extends BaseActivity {

	private LinearLayout exitBtn;
	private TextView title;
	private TextView seekBarOneTitle;
	private TextView seekBarTwoTitle;
	private TextView seekBarThreeTitle;

	private LinearLayout rangeSeekBarOneLl;
	private LinearLayout rangeSeekBarTwoLl;
	private LinearLayout rangeSeekBarThreeLl;

	private RangeSeekBarNoStandard rangeSeekBarOne;
	private RangeSeekBarNoStandard rangeSeekBarTwo;
	private RangeSeekBarNoStandard rangeSeekBarThree;

	private TextView seekBarOneStandard;
	private TextView seekBarTwoStandard;
	private TextView seekBarThreeStandard;

	private TextView baseMetabolism;
	private TextView bodyAge;

	private ImageView closeBtn;
	private TextView content;
	
	/**
	 * Holds the values under weightVal/weightMin/weightMax, muscleVal/muscleMin/muscleMax,
	 * fatVal/fatValMin/fatValMax, baseMetabolism and bodyAge; it stays null until onCreate reads
	 * the extra.
	 */
	private Map map = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// NOT_TOUCH_MODAL lets touches outside this window reach windows behind it, and
			// WATCH_OUTSIDE_TOUCH has the system deliver ACTION_OUTSIDE to onTouchEvent, which
			// closes the popup. Each setFlags call changes only the bit in its own mask, so both
			// flags stay set.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

			setContentView(R.layout.home_item_pop_body_composition);
			// Assigned before initData so that the close icon's listener, which calls
			// activity.finish(), finishes this window.
			activity = this;
			intent = this.getIntent();

			// If the extra is absent, map stays null and the first map.get in initView throws; the
			// catch below prints it and the remaining values stay unset.
			map = (Map) getIntent().getSerializableExtra("MAP");

			exitBtn = (LinearLayout) findViewById(R.id.exit_btn);
			exitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			initData();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes row one visible, then applies the line width, the low, middle and high zone colours
	 * and the text styles before the range values. rangeMin and rangeMax set the bar's full span,
	 * while sminValue and smaxValue mark the standard band inside it and currentValue places the
	 * marker.
	 */
	private void initSeekBarOne(boolean showStandard, float sminValue, float smaxValue, float rangeMin, float rangeMax,
			float offset, float currentValue, String pattern, boolean isShowHandle) {
		rangeSeekBarOneLl.setVisibility(View.VISIBLE);

		rangeSeekBarOne = (RangeSeekBarNoStandard) findViewById(R.id.range_seekbar_one);
		
		rangeSeekBarOne.setShowHand(isShowHandle);
		
		rangeSeekBarOne.setRangeLineWidth(getResources().getDimension(R.dimen.range_line_width));
		// 设置低区域
		rangeSeekBarOne.setRangeLowColor(Color.rgb(47, 133, 212));
		// 设置高区域颜色
		rangeSeekBarOne.setRangeHighColor(Color.rgb(255, 118, 7));
		// 设置中区域颜色
		rangeSeekBarOne.setRangeMiddleColor(Color.rgb(120, 180, 48));

		// 字的大小
		rangeSeekBarOne
				.setStandardValueTextSize(getResources().getDimension(R.dimen.range_standard_value_text_size));
		// 字的颜色
		rangeSeekBarOne.setStandardValueTextColor(Color.rgb(148, 148, 148));

		// 当前值字的大小
		rangeSeekBarOne.setCurrentValueTextSize(getResources().getDimension(R.dimen.range_current_value_text_size));
		rangeSeekBarOne.setCurrentValueTextColor(Color.rgb(255, 255, 255));

		rangeSeekBarOne.setShowStandard(showStandard);
		rangeSeekBarOne.setRangeMax(rangeMax);
		rangeSeekBarOne.setRangeMin(rangeMin);
		rangeSeekBarOne.setOffset(offset);
		rangeSeekBarOne.setMinStandardValue(sminValue);
		rangeSeekBarOne.setMaxStandardValue(smaxValue);
		rangeSeekBarOne.setCurrentStandardValue(currentValue);
		rangeSeekBarOne.setNumPattern(pattern);
	}
	
	/**
	 * Same setup as initSeekBarOne, applied to the second row and bar.
	 */
	private void initSeekBarTwo(boolean showStandard, float sminValue, float smaxValue, float rangeMin, float rangeMax,
			float offset, float currentValue, String pattern, boolean isShowHandle) {
		rangeSeekBarTwoLl.setVisibility(View.VISIBLE);

		rangeSeekBarTwo = (RangeSeekBarNoStandard) findViewById(R.id.range_seekbar_two);
		
		rangeSeekBarTwo.setShowHand(isShowHandle);
		
		rangeSeekBarTwo.setRangeLineWidth(getResources().getDimension(R.dimen.range_line_width));
		// 设置低区域
		rangeSeekBarTwo.setRangeLowColor(Color.rgb(47, 133, 212));
		// 设置高区域颜色
		rangeSeekBarTwo.setRangeHighColor(Color.rgb(255, 118, 7));
		// 设置中区域颜色
		rangeSeekBarTwo.setRangeMiddleColor(Color.rgb(120, 180, 48));

		// 字的大小
		rangeSeekBarTwo
				.setStandardValueTextSize(getResources().getDimension(R.dimen.range_standard_value_text_size));
		// 字的颜色
		rangeSeekBarTwo.setStandardValueTextColor(Color.rgb(148, 148, 148));

		// 当前值字的大小
		rangeSeekBarTwo.setCurrentValueTextSize(getResources().getDimension(R.dimen.range_current_value_text_size));
		rangeSeekBarTwo.setCurrentValueTextColor(Color.rgb(255, 255, 255));

		rangeSeekBarTwo.setShowStandard(showStandard);
		rangeSeekBarTwo.setRangeMax(rangeMax);
		rangeSeekBarTwo.setRangeMin(rangeMin);
		rangeSeekBarTwo.setOffset(offset);
		rangeSeekBarTwo.setMinStandardValue(sminValue);
		rangeSeekBarTwo.setMaxStandardValue(smaxValue);
		rangeSeekBarTwo.setCurrentStandardValue(currentValue);
		rangeSeekBarTwo.setNumPattern(pattern);
	}
	
	/**
	 * Same setup again, applied to the third row and bar.
	 */
	private void initSeekBarThree(boolean showStandard, float sminValue, float smaxValue, float rangeMin, float rangeMax,
			float offset, float currentValue, String pattern, boolean isShowHandle) {
		rangeSeekBarThreeLl.setVisibility(View.VISIBLE);

		rangeSeekBarThree = (RangeSeekBarNoStandard) findViewById(R.id.range_seekbar_three);
		
		rangeSeekBarThree.setShowHand(isShowHandle);
		
		rangeSeekBarThree.setRangeLineWidth(getResources().getDimension(R.dimen.range_line_width));
		// 设置低区域
		rangeSeekBarThree.setRangeLowColor(Color.rgb(47, 133, 212));
		// 设置高区域颜色
		rangeSeekBarThree.setRangeHighColor(Color.rgb(255, 118, 7));
		// 设置中区域颜色
		rangeSeekBarThree.setRangeMiddleColor(Color.rgb(120, 180, 48));

		// 字的大小
		rangeSeekBarThree
				.setStandardValueTextSize(getResources().getDimension(R.dimen.range_standard_value_text_size));
		// 字的颜色
		rangeSeekBarThree.setStandardValueTextColor(Color.rgb(148, 148, 148));

		// 当前值字的大小
		rangeSeekBarThree.setCurrentValueTextSize(getResources().getDimension(R.dimen.range_current_value_text_size));
		rangeSeekBarThree.setCurrentValueTextColor(Color.rgb(255, 255, 255));

		rangeSeekBarThree.setShowStandard(showStandard);
		rangeSeekBarThree.setRangeMax(rangeMax);
		rangeSeekBarThree.setRangeMin(rangeMin);
		rangeSeekBarThree.setOffset(offset);
		rangeSeekBarThree.setMinStandardValue(sminValue);
		rangeSeekBarThree.setMaxStandardValue(smaxValue);
		rangeSeekBarThree.setCurrentStandardValue(currentValue);
		rangeSeekBarThree.setNumPattern(pattern);
	}

	/**
	 * Despite its name, this only looks up views and wires the close icon; it must run before
	 * initView, which writes into these fields.
	 */
	public void initData() {
		title = (TextView) findViewById(R.id.dialog_title);
		rangeSeekBarOneLl = (LinearLayout) findViewById(R.id.range_seekbar_one_ll);
		rangeSeekBarTwoLl = (LinearLayout) findViewById(R.id.range_seekbar_two_ll);
		rangeSeekBarThreeLl = (LinearLayout) findViewById(R.id.range_seekbar_three_ll);
		seekBarOneTitle = (TextView) findViewById(R.id.range_seekbar_title_one);
		seekBarTwoTitle = (TextView) findViewById(R.id.range_seekbar_title_two);
		seekBarThreeTitle = (TextView) findViewById(R.id.range_seekbar_title_three);
		seekBarOneStandard = (TextView) findViewById(R.id.range_seekbar_standard_one);
		seekBarTwoStandard = (TextView) findViewById(R.id.range_seekbar_standard_two);
		seekBarThreeStandard = (TextView) findViewById(R.id.range_seekbar_standard_three);
		baseMetabolism = (TextView) findViewById(R.id.base_metabolism);
		bodyAge = (TextView) findViewById(R.id.body_age);
		closeBtn = (ImageView) findViewById(R.id.close_dialog_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void initView() {
		title.setText("肌肉脂肪分析");
		
		//体重
		String titleOne = "体重:";
		String weightVal = StringHelper.convertToString(map.get("weightVal"));
		String weightMin = StringHelper.convertToString(map.get("weightMin"));
		String weightMax = StringHelper.convertToString(map.get("weightMax"));
		// The label joins the raw strings with "~", so a min of "50.0" and a max of "65.0" show as
		// "50.0~65.0".
		String weightStandard = weightMin + "~" + weightMax ;
		
		seekBarOneTitle.setText(titleOne);
		seekBarOneStandard.setText(weightStandard);
		// showStandard, sminValue, smaxValue, rangeMin, rangeMax, offset, currentValue, pattern, isShowHandle
		initSeekBarOne(false, Float.parseFloat(weightMin), Float.parseFloat(weightMax),Float.parseFloat(weightMin) - 20, Float.parseFloat(weightMax) + 20, 5, Float.parseFloat(weightVal),"0.0",true);
		
		//骨骼肌肉量
		String titleTwo = "骨骼肌肉量:";
		String muscleVal = StringHelper.convertToString(map.get("muscleVal"));
		String muscleMin = StringHelper.convertToString(map.get("muscleMin"));
		String muscleMax = StringHelper.convertToString(map.get("muscleMax"));
		String muscleStandard = muscleMin + "~" + muscleMax ;
		
		seekBarTwoTitle.setText(titleTwo);
		seekBarTwoStandard.setText(muscleStandard);
		
		// The muscle span widens by 8 on each side with offset 4, so 25 to 32 becomes 17 to 40.
		initSeekBarTwo(false, Float.parseFloat(muscleMin), Float.parseFloat(muscleMax),Float.parseFloat(muscleMin) - 8, Float.parseFloat(muscleMax) + 8, 4, Float.parseFloat(muscleVal),"0.0",true);
		
		//体脂肪量
		String titleThree = "体脂肪量:";
		String fatVal = StringHelper.convertToString(map.get("fatVal"));
		String fatValMin = StringHelper.convertToString(map.get("fatValMin"));
		String fatValMax = StringHelper.convertToString(map.get("fatValMax"));
		String fatValStandard = fatValMin + "~" + fatValMax ;
		
		seekBarThreeTitle.setText(titleThree);
		seekBarThreeStandard.setText(fatValStandard);
		
		// The fat span widens by 7.2 on each side with offset 3.5, so 10 to 18 becomes 2.8 to
		// 25.2.
		initSeekBarThree(false, Float.parseFloat(fatValMin), Float.parseFloat(fatValMax),Float.parseFloat(fatValMin) - 7.2f, Float.parseFloat(fatValMax) + 7.2f, 3.5f, Float.parseFloat(fatVal),"0.0",true);
		
		String baseMetabolismStr = StringHelper.convertToString(map.get("baseMetabolism"));
		baseMetabolism.setText(baseMetabolismStr);
		
		String bodyAgeStr = StringHelper.convertToString(map.get("bodyAge"));
		// Removes every ".00" from the text, so "30.00" shows as "30" while "30.50" is left as it
		// is.
		bodyAge.setText(bodyAgeStr.replace(".00", ""));
	}
	
	/**
	 * ACTION_OUTSIDE arrives because of the FLAG_WATCH_OUTSIDE_TOUCH set in onCreate; every other
	 * event goes to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	public void onResume() { 
		super.onResume();  
		// The same page name goes to onPageStart here and to onPageEnd in onPause, so the two
		// calls pair up for this screen.
		MobclickAgent.onPageStart("BodyCompositionActivity"); 
		MobclickAgent.onResume(this);  
		} 

	public void onPause() { 
		super.onPause();  
		MobclickAgent.onPageEnd("BodyCompositionActivity");
		MobclickAgent.onPause(this);  
		} 
}
