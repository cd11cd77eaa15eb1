/*
 * Shows one health-sign record as a popup dialog, using the Serializable map the launching intent
 * carries under "MAP". onCreate first makes the window non-modal and asks for outside-touch
 * events. It then inflates the layout and reads the map, runs initData to bind views and click
 * handlers, and runs initView to fill the title, comment text and up to two range bars from the
 * map's "signFlag". initData must run before initView, because initView writes to views that
 * initData looks up. The popup closes on a touch outside it, on the exit area or on the close
 * icon, and after the link opens a follow-up screen.
 */
package com.bribetor.lecare.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.elediogram.ElectrocardiogramActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.report.SignReportActivity;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.RangeSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

public class HomeListItemActivity extends BaseActivity {

    /**
     * Looked up only inside initSeekBarOne/initSeekBarTwo, so each stays null for any sign case
     * that does not call its method.
     */
    private RangeSeekBar rangeSeekBarOne;
    private RangeSeekBar rangeSeekBarTwo;

    /**
     * Containers for the two bars; the initSeekBar methods switch them to VISIBLE, and cases that
     * skip those methods leave them as the layout defines them.
     */
    private LinearLayout rangeSeekBarOneLl;
    private LinearLayout rangeSeekBarTwoLl;

    private TextView title;
    private TextView content;
    private TextView seekBarOneTitle;
    private TextView seekBarTwoTitle;
    private TextView href_link;

    /**
     * Taken from the map's "signId"; it is null when that key is absent, which hides the link for
     * flag 8.
     */
    private String dataId;
    /**
     * Holds 0 until initView parses it; the link click handler reads it at click time, so the
     * value from initView is the one in use.
     */
    private int signFlag;
    private LinearLayout exitBtn;
    private ImageView closeBtn;

    /**
     * Raw map from the intent; if the "MAP" extra is missing, the first map.get in initData throws
     * and the catch in onCreate swallows it.
     */
    private Map map = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // NOT_TOUCH_MODAL lets touches outside this window pass to windows behind it, and
            // WATCH_OUTSIDE_TOUCH below makes the system deliver ACTION_OUTSIDE here, which
            // onTouchEvent turns into finish().
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

            // Must come before every findViewById call, including those in initData and initView.
            setContentView(R.layout.home_item_pop_one);
            // activity and intent are fields of BaseActivity; the click listeners use activity to
            // build intents and to finish.
            activity = this;
            intent = getIntent();
            map = (Map)getIntent().getSerializableExtra("MAP");
            exitBtn = (LinearLayout)findViewById(R.id.exit_btn);
            exitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }
            );
            // initData binds title, content and the bar containers that initView then writes into,
            // so swapping these two calls would fail on null views.
            initData();
            initView();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Styles and loads the first bar: the line width and text sizes come from dimension resources,
     * and the colours are fixed RGB values. All numeric arguments go straight to the RangeSeekBar
     * setters, so their meaning and valid ranges are set by that view.
     */
    private void initSeekBarOne(float section, float sminValue, float smaxValue, float rangeMin, float rangeMax, float offset, float currentValue,String currentNumPattern,String standardNumPattern,boolean isShowHandle) {
        rangeSeekBarOneLl.setVisibility(View.VISIBLE);
        rangeSeekBarOne = (RangeSeekBar)findViewById(R.id.range_seekbar_one);
        rangeSeekBarOne.setShowHand(isShowHandle);
        rangeSeekBarOne.setRangeLineWidth(getResources().getDimension(R.dimen.range_line_width));
        rangeSeekBarOne.setRangeNormalColor(Color.rgb(0x78, 0xB4, 0x30));
        rangeSeekBarOne.setRangeAbnormalColor(Color.rgb(0xFF, 0x76, 0x07));
        rangeSeekBarOne.setStandardValueTextSize(getResources().getDimension(R.dimen.range_standard_value_text_size));
        rangeSeekBarOne.setStandardValueTextColor(Color.rgb(0x94, 0x94, 0x94));
        rangeSeekBarOne.setCurrentValueTextSize(getResources().getDimension(R.dimen.range_current_value_text_size));
        rangeSeekBarOne.setCurrentValueTextColor(Color.rgb(0xFF, 0xFF, 0xFF));

        rangeSeekBarOne.setSection(section);
        rangeSeekBarOne.setRangeMax(rangeMax);
        rangeSeekBarOne.setRangeMin(rangeMin);
        rangeSeekBarOne.setOffset(offset);
        rangeSeekBarOne.setMinStandardValue(sminValue);
        rangeSeekBarOne.setMaxStandardValue(smaxValue);
        rangeSeekBarOne.setCurrentStandardValue(currentValue);
        rangeSeekBarOne.setCurrentNumPattern(currentNumPattern);
        rangeSeekBarOne.setStandardNumPattern(standardNumPattern);
    }

    /**
     * Same setup as initSeekBarOne, but for the second bar and its container; styling changes must
     * be made in both methods to keep the bars alike.
     */
    private void initSeekBarTwo(float section, float sminValue, float smaxValue, float rangeMin, float rangeMax, float offset, float currentValue,String currentNumPattern,String standardNumPattern,boolean isShowHandle) {
        rangeSeekBarTwoLl.setVisibility(View.VISIBLE);
        rangeSeekBarTwo = (RangeSeekBar) findViewById(R.id.range_seekbar_two);
        rangeSeekBarTwo.setShowHand(isShowHandle);
        rangeSeekBarTwo.setRangeLineWidth(getResources().getDimension(R.dimen.range_line_width));
        rangeSeekBarTwo.setRangeNormalColor(Color.rgb(0x78, 0xB4, 0x30));
        rangeSeekBarTwo.setRangeAbnormalColor(Color.rgb(0xFF, 0x76, 0x07));
        rangeSeekBarTwo.setStandardValueTextSize(getResources().getDimension(R.dimen.range_standard_value_text_size));
        rangeSeekBarTwo.setStandardValueTextColor(Color.rgb(0x94, 0x94, 0x94));
        rangeSeekBarTwo.setCurrentValueTextSize(getResources().getDimension(R.dimen.range_current_value_text_size));
        rangeSeekBarTwo.setCurrentValueTextColor(Color.rgb(0xFF, 0xFF, 0xFF));

        rangeSeekBarTwo.setSection(section);
        rangeSeekBarTwo.setRangeMax(rangeMax);
        rangeSeekBarTwo.setRangeMin(rangeMin);
        rangeSeekBarTwo.setOffset(offset);
        rangeSeekBarTwo.setMinStandardValue(sminValue);
        rangeSeekBarTwo.setMaxStandardValue(smaxValue);
        rangeSeekBarTwo.setCurrentStandardValue(currentValue);
        rangeSeekBarTwo.setCurrentNumPattern(currentNumPattern);
        rangeSeekBarTwo.setStandardNumPattern(standardNumPattern);
    }

    /**
     * Looks up the views and reads dataId. The link handler chooses its target only when clicked,
     * by which time initView has set signFlag.
     */
    public void initData(){
        title = (TextView)findViewById(R.id.dialog_title);
        content = (TextView)findViewById(R.id.dialog_content);
        href_link = (TextView)findViewById(R.id.href_addres);

        dataId = (String)map.get("signId");
        href_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // For flag 8, only dataId is passed under "DATAID"; every other flag forwards the
                // whole map under "MAP", the same key this activity reads.
                if(signFlag ==8){
                    intent = new Intent(activity,ElectrocardiogramActivity.class);
                    intent.putExtra("DATAID", dataId);
                }else{
                    intent = new Intent(activity,SignReportActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MAP",(Serializable)map);
                    intent.putExtras(bundle);
                }

                startActivity(intent);
                // Closes the popup so that Back from the opened screen does not return to it.
                finish();
            }
        });
        rangeSeekBarOneLl = (LinearLayout)findViewById(R.id.range_seekbar_one_ll);
        rangeSeekBarTwoLl = (LinearLayout)findViewById(R.id.range_seekbar_two_ll);

        seekBarOneTitle = (TextView)findViewById(R.id.range_seekbar_title_one);
        seekBarTwoTitle = (TextView)findViewById(R.id.range_seekbar_title_two);

        closeBtn = (ImageView)findViewById(R.id.close_dialog_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as finish(); activity refers to this instance.
                activity.finish();
            }
        });

    }

    /**
     * Reads "signFlag" as a string and parses it, throwing on null text or non-numbers into
     * onCreate's catch. A flag matching none of the cases 1 to 17 leaves the title, content and
     * bars as the layout defines them.
     */
    public void initView(){
        signFlag =Integer.parseInt(StringHelper.convertToString(map.get("signFlag")));
        switch (signFlag){
            case 1:
                title.setText("血压");
                String sbp = StringHelper.convertToString(map.get("sbp"));
                String dbp = StringHelper.convertToString(map.get("dbp"));
                String sbpMin = StringHelper.convertToString(map.get("sbpMin"));
                String dbpMin = StringHelper.convertToString(map.get("dbpMin"));
                String sbpMax = StringHelper.convertToString(map.get("sbpMax"));
                String dbpMax = StringHelper.convertToString(map.get("dbpMax"));
                String bp_comment = StringHelper.convertToString(map.get("comment"));
                // The two full-width spaces indent the comment paragraph by two characters.
                content.setText("　　"+ bp_comment);
                seekBarOneTitle.setText("收缩压");
                seekBarTwoTitle.setText("舒张压");
                // Blood pressure shows two bars: systolic on 0–210 with offset 45, and diastolic
                // on 0–150 with offset 30. Both use section 3 and whole-number patterns, and the
                // min, max and current values come from the map strings.
                initSeekBarOne(3, Float.parseFloat(sbpMin), Float.parseFloat(sbpMax), 0,210, 45,Float.parseFloat(sbp),"0","0",true);
                initSeekBarTwo(3,Float.parseFloat(dbpMin), Float.parseFloat(dbpMax), 0,150, 30,Float.parseFloat(dbp),"0","0",true);
                break;

            case 2:
                title.setText("血糖");
                String glu_comment = StringHelper.convertToString(map.get("comment"));
                String bloodGlucose = StringHelper.convertToString(map.get("bloodGlucose"));
                String glucoseMin = StringHelper.convertToString(map.get("glucoseMin"));
                String glucoseMax = StringHelper.convertToString(map.get("glucoseMax"));
                String type = StringHelper.convertToString(map.get("type"));
                float maxValue;
                if(type.equals("0")){//type为0表示餐前
                    seekBarOneTitle.setText("餐前");
                    // Any type other than "0", including an empty string, counts as after a meal
                    // and uses the wider scale, up to 15 instead of 10.
                    maxValue = 10;
                }else{
                    seekBarOneTitle.setText("餐后");
                    maxValue = 15;
                }
                content.setText("　　"+ glu_comment);
                // The current value is shown with the pattern "0.00" and the standard bounds with
                // "0.0", so a reading of 5.6 appears with two decimals.
                initSeekBarOne(3, Float.parseFloat(glucoseMin), Float.parseFloat(glucoseMax), 0,maxValue, 2,Float.parseFloat(bloodGlucose),"0.00","0.0",true);
                break;

            case 3:
                title.setText("血氧");
                String bloodOxygen = StringHelper.convertToString(map.get("bloodOxygen"));
                String oxygenMin = StringHelper.convertToString(map.get("oxygenMin"));
                String oxygenMax = StringHelper.convertToString(map.get("oxygenMax"));
                String oxy_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ oxy_comment);
                seekBarOneTitle.setText("饱和度");
                // Oxygen saturation uses a 70–105 scale with offset 0 and section 2, unlike the
                // section 3 used by the other bars.
                initSeekBarOne(2, Float.parseFloat(oxygenMin), Float.parseFloat(oxygenMax), 70,105, 0,Float.parseFloat(bloodOxygen),"0","0",true);
                break;

            case 4:
                title.setText("体质指数");
                String bmi = StringHelper.convertToString(map.get("bmi"));
                String bmiMin = StringHelper.convertToString(map.get("bmiMin"));
                String bmiMax = StringHelper.convertToString(map.get("bmiMax"));
                String bmi_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ bmi_comment);
                seekBarOneTitle.setText("BMI");
                // BMI is the only case with a nonzero lower bound besides oxygen and heart rate:
                // the scale runs from 10 to 32.
                initSeekBarOne(3, Float.parseFloat(bmiMin), Float.parseFloat(bmiMax), 10,32, 5,Float.parseFloat(bmi),"0.00","0.0",true);
                break;
            case 5:
                title.setText("体脂");
                String fatContent = StringHelper.convertToString(map.get("fatContent"));
                String fatMin = StringHelper.convertToString(map.get("fatMin"));
                String fatMax = StringHelper.convertToString(map.get("fatMax"));
                String bfat_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ bfat_comment);
                seekBarOneTitle.setText("脂肪含量");
                initSeekBarOne(3, Float.parseFloat(fatMin), Float.parseFloat(fatMax), 0,36, 6,Float.parseFloat(fatContent),"0.0","0.0",true);
                break;
            case 6:
                title.setText("肺功能");
                // Flags 6, 16 and 17 show the link whatever the data; clicking it opens
                // SignReportActivity with the map.
                href_link.setVisibility(View.VISIBLE);
                String lung_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ lung_comment);
                break;

            case 7:
                title.setText("人体成分");
                String bodyc_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ bodyc_comment);
                break;
            case 8:
                title.setText("心电");
                // INVISIBLE hides the link but keeps its space in the layout, so the layout does
                // not shift when signId is missing.
                if(dataId==null){
                    href_link.setVisibility(View.INVISIBLE);
                }else{
                    href_link.setVisibility(View.VISIBLE);
                }
                String ecg_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ ecg_comment);
                String ecgMin = StringHelper.convertToString(map.get("heartValMin"));
                String ecgMax = StringHelper.convertToString(map.get("heartValMax"));
                String heartVal = StringHelper.convertToString(map.get("heartVal"));
                seekBarOneTitle.setText("心率值");
                // Heart rate uses a 20–140 scale with offset 30; a heartVal of 72 falls inside
                // that span.
                initSeekBarOne(3, Float.parseFloat(ecgMin), Float.parseFloat(ecgMax), 20, 140, 30, Float.parseFloat(heartVal),"0","0", true);
                break;
            case 9:
                title.setText("骨密度");
                String bone_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ bone_comment);
                break;
            case 10:
                title.setText("三围");
                String bwh_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ bwh_comment);
                break;
            case 11:
                title.setText("血脂");
                String bloodFat_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ bloodFat_comment);
                break;
            case 12:
                title.setText("视力");
                String visual_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ visual_comment);
                break;
            case 13:
                title.setText("中医体质辨识");
                String zytzbs_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ zytzbs_comment);
                break;
            case 14:
                title.setText("精神压力分析");
                // This case reads the "result" key instead of "comment", unlike every other case.
                String jsylfx_comment = StringHelper.convertToString(map.get("result"));
                content.setText("　　"+ jsylfx_comment);
            	break;
            case 15:
                String temperature_comment = StringHelper.convertToString(map.get("comment"));
                title.setText("体温");
                content.setText("　　"+ temperature_comment);
                break;
            case 16:
                title.setText("心血管");
                href_link.setVisibility(View.VISIBLE);
                String cardiovascular_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ cardiovascular_comment);
                break;
            case 17:
                title.setText("尿常规");
                href_link.setVisibility(View.VISIBLE);
                String urine_routine_comment = StringHelper.convertToString(map.get("comment"));
                content.setText("　　"+ urine_routine_comment);
                break;
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean present;
        // ACTION_OUTSIDE arrives only because of the window flags set in onCreate; returning true
        // marks the event as handled after closing.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()){
            finish();
            present = true;
        }else{
            present = super.onTouchEvent(event);
        }
        return present;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here is paired with onPageEnd in onPause under the same
        // page name, so renaming one requires renaming the other.
        MobclickAgent.onPageStart("HomeListItemActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeListItemActivity");
        MobclickAgent.onPause(this);
    }

}
