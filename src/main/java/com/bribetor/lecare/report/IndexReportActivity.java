/*
 * Shows a multi-page physical-exam report in which each relative address from the "reportList"
 * intent extra becomes a JavaScript-enabled WebView, and a ViewPager swipes between them. onCreate
 * copies the addresses. Then init builds the WebViews, and initViews builds one indicator dot per
 * page before attaching the adapter. init must therefore run first, because both the dot count and
 * the adapter read mListViews. The page-change listener keeps the dots in step with the visible
 * page, and resume and pause report the screen to Umeng analytics.
 */
package com.bribetor.lecare.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.Cache;
import com.bribetor.utils.ReadProperties;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <体检报告书>
 */
public class IndexReportActivity extends BaseActivity {

	private LinearLayout topLeft;
	private TextView topTitle;
	private ViewPager mViewPager;
	private List<View> mListViews;
	private NavigationPageAdapter adapter;
	protected String serverUrl = ReadProperties.getPropertyByStr("server.url");
	private LinearLayout mViewPoints;
	private ImageView[] imageViews;
	private ImageView imageView;
	private List<String> reportList = null;
	/**
	 * Never reassigned in this class, so every URL built in init carries an empty reportDate
	 * parameter.
	 */
	private String reportDate = "";
	private List<String> addressList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_report);
		activity = this;
		// The "reportList" extra must be present; addAll on a null list throws before any view is
		// set up.
		reportList = (List<String>) this.getIntent().getSerializableExtra("reportList");
		addressList.addAll(reportList);
		topLeft = (LinearLayout) findViewById(R.id.top_left);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("体检报告书");
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IndexReportActivity.this.finish();
			}
		});
		init();
		initViews();
	}

	private void init() { 
		mListViews = new ArrayList<View>();
		for (int i = 0; i < addressList.size(); i++) {
			// The URL is the server URL with each "lehealth" removed, then the address, userId,
			// reportDate and the full server URL as path. Example: server "base/lehealth", address
			// "r1.html" and user 7 give "base/r1.html?userId=7&reportDate=&path=base/lehealth".
			addView(mListViews, (serverUrl.replace("lehealth", "")+addressList.get(i)+"?userId="+Cache.userinfo.getId()+"&reportDate="+reportDate+"&path="+serverUrl));
		}

	}

	/**
	 * 初始化导航栏
	 */
	private void initViews() {
		// One dot per page, and the array index equals the pager position, so onPageSelected can
		// pick a dot by position.
		imageViews = new ImageView[mListViews.size()];
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPoints = (LinearLayout) findViewById(R.id.viewGroup);
		for (int i = 0; i < mListViews.size(); i++) {
			imageView = new ImageView(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			// The pager opens on page 0, so only the first dot starts green.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.report_green_dot);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.report_gray_dot);
			}
			mViewPoints.addView(imageViews[i]);
		}
		adapter = new NavigationPageAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new NavigationPageChangeListener());
	}

	/**
	 * 
	 * 页面变化事件
	 * 
	 */
	private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// After the loop the selected dot is green and every other dot is gray.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.report_green_dot);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.report_gray_dot);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void addView(List<View> mListViews, String url) {
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading starts here for every page during onCreate, not when a page is first swiped to.
		webView.loadUrl(url);
		mListViews.add(webView);
	}

	private class NavigationPageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Returns the WebView itself as the page key, which is why isViewFromObject compares by
		 * identity. The view stays in mListViews after destroyItem, so a revisited page keeps its
		 * loaded content.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View pager = mListViews.get(arg1);
			((ViewPager) arg0).addView(pager, 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// The inherited default reports each page as unchanged, so pages are not rebuilt when
			// the data set is reported changed.
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageEnd in onPause so the analytics can pair start and
		// end.
		MobclickAgent.onPageStart("IndexReportActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IndexReportActivity");
		MobclickAgent.onPause(this);
	}
}
