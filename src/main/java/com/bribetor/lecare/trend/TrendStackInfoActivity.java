/*
 * Shows a small floating panel with the ideal range of one health metric, chosen by the integer
 * "STATE" intent extra. Window flags let touches outside the panel pass through and also report
 * them to this activity, and onTouchEvent closes the panel on such a touch. initView must run
 * before initData, because initData writes into the views that initView looks up.
 */
package com.bribetor.lecare.trend;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/*
* 弹出显示各项指标的理想范围
*/
public class TrendStackInfoActivity extends BaseActivity {

    /**
     * Selects the metric: 1 blood pressure, 2 BMI, 3 blood oxygen, 4 weight. Any other value,
     * including the default 0, leaves the inflated layout unchanged.
     */
    private int nState;
    private TextView title, titleFInfo, titleSInfo, valueFInfo, valueSInfo;
    private ImageView closeBtn;
    private LinearLayout firstLayout, secondLayout,exitBtn;
    private Map map = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // NOT_TOUCH_MODAL sends touches outside the window to whatever lies behind it.
            // WATCH_OUTSIDE_TOUCH additionally delivers an ACTION_OUTSIDE event here, which
            // onTouchEvent relies on.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            setContentView(R.layout.trend_info_stack);
            activity = this;
            // Missing extra yields 0, which matches no branch in initData.
            nState = activity.getIntent().getIntExtra("STATE", 0);
            exitBtn = (LinearLayout) findViewById(R.id.exit_btn);
            exitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();
                }
            });
            // Order matters: initData dereferences the views assigned in initView.
            initView();
            initData();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /*
    * 对控件的显示状态进行设置
    */
    public void initData() {
        // Only blood pressure uses both rows (systolic and diastolic). Each other state hides the
        // second row, so its stale text is never seen.
        if (nState == 1) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            title.setText("血压值理想范围");
            titleFInfo.setText("收缩压:");
            titleSInfo.setText("舒张压:");
            valueFInfo.setText("80~120mmHg");
            valueSInfo.setText("60~80mmHg");
        } else if (nState == 2) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            title.setText("BMI理想范围");
            titleFInfo.setText("BMI:");
            valueFInfo.setText("18.5~23.9");
        } else if (nState == 3) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            title.setText("血氧理想范围");
            titleFInfo.setText("血氧:");
            valueFInfo.setText("90~100");
        } else if (nState == 4) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            title.setText("体重理想范围");
            titleFInfo.setText("体重:");
            // Weight has no numeric range, so a text note is shown in place of values.
            valueFInfo.setText("没有标准");
        }

    }
    /*
    * 显示控件初始化
    */
    public void initView() {
        title = (TextView) activity.findViewById(R.id.dialog_title);
        titleFInfo = (TextView) activity.findViewById(R.id.titleFInfo);
        titleSInfo = (TextView) activity.findViewById(R.id.titleSInfo);
        valueFInfo = (TextView) activity.findViewById(R.id.valueFInfo);
        valueSInfo = (TextView) activity.findViewById(R.id.valueSInfo);
        firstLayout = (LinearLayout) activity.findViewById(R.id.firstInfo);
        secondLayout = (LinearLayout) activity.findViewById(R.id.secondInfo);
        //监听关闭弹出框按钮
        closeBtn = (ImageView) activity.findViewById(R.id.close_dialog_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /*
        服务于上面的监听触摸事件，点击窗口外部时返回页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isFinish;
        // ACTION_OUTSIDE arrives only because of the watch-outside flag. The panel closes and the
        // event is reported as consumed; all other events get default handling.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            isFinish = true;
        } else {
            isFinish = super.onTouchEvent(event);
        }
        return isFinish;
    }

    @Override
    public void onResume() {
        // Analytics page start here is paired with page end in onPause.
        super.onResume();
        MobclickAgent.onPageStart("TrendStackInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TrendStackInfoActivity");
        MobclickAgent.onPause(this);
    }
}
