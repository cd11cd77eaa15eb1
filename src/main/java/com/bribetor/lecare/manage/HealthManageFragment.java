/*
 * Three-tab health management screen. onCreateView inflates the three pages into the root view,
 * wires the tab headers and the second page's buttons to onClick, and then selects tab 0.
 * selectTab shows one page and marks its header. For tabs 0 and 2 it calls load, which refills
 * selfTests or signResults and notifies their adapter; tab 2 also sets preface and suggestions.
 * Tab 1 makes no request: its previous and next buttons step state through KINDS, and its detail
 * button sends state to TrendStackInfoActivity.
 */
package com.bribetor.lecare.manage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.adapter.MainHealthManageTabOneAdapter;
import com.bribetor.lecare.adapter.MainHealthManageTabThreeAdapter;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.lecare.trend.TrendStackInfoActivity;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 健康管理：健康自测（tabOne）、趋势分析的理想范围（tabTwo）、体征检测结果（tabThree）
 */
public class HealthManageFragment extends Fragment implements View.OnClickListener {

	/** 趋势分析的测量项，第 i 项即 TrendStackInfoActivity 的 STATE i+1 */
	private static final String[] KINDS = {"血压", "BMI", "血氧", "体重"};
	/**
	 * TABS, TITLES, LINES and PAGES share one index: entry i of each array belongs to tab i.
	 */
	private static final int[] TABS = {R.id.tab_one, R.id.tab_two, R.id.tab_three};
	private static final int[] TITLES = {R.id.tab_one_title, R.id.tab_two_title, R.id.tab_three_title};
	private static final int[] LINES = {R.id.tab_one_line, R.id.tab_two_line, R.id.tab_three_line};
	private static final int[] PAGES = {R.layout.main_health_manage_tab_one, R.layout.main_health_manage_tab_two,
			R.layout.main_health_manage_tab_three};

	private Activity activity;
	private View root;
	/**
	 * Filled in onCreateView in tab order and used by selectTab to show one page and hide the
	 * others.
	 */
	private View[] pages = new View[3];
	/**
	 * A 1-based position in KINDS, from 1 to KINDS.length; it starts at 1, the first kind.
	 */
	private int state = 1;
	private List<Map<String, String>> selfTests = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> signResults = new ArrayList<Map<String, String>>();
	private MainHealthManageTabOneAdapter selfTestAdapter;
	private MainHealthManageTabThreeAdapter signAdapter;
	private TextView measureTitle, preface, suggestions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_health_manage, container, false);
		root = view;
		for (int i = 0; i < 3; i++) {
			view.findViewById(TABS[i]).setOnClickListener(this);
			// Each page is inflated without being attached and then added to the root view after
			// that layout's own children.
			pages[i] = inflater.inflate(PAGES[i], view, false);
			view.addView(pages[i]);
		}
		selfTestAdapter = new MainHealthManageTabOneAdapter(activity, selfTests);
		((ListView) pages[0].findViewById(R.id.listView)).setAdapter(selfTestAdapter);
		measureTitle = (TextView) pages[1].findViewById(R.id.meassure_title);
		pages[1].findViewById(R.id.info_pre).setOnClickListener(this);
		pages[1].findViewById(R.id.info_next).setOnClickListener(this);
		pages[1].findViewById(R.id.stack_info).setOnClickListener(this);
		// The title starts at the kind for the initial state.
		measureTitle.setText(KINDS[state - 1]);
		signAdapter = new MainHealthManageTabThreeAdapter(activity, signResults);
		((ListView) pages[2].findViewById(R.id.check_result_listview)).setAdapter(signAdapter);
		preface = (TextView) pages[2].findViewById(R.id.preface);
		suggestions = (TextView) pages[2].findViewById(R.id.suggestions);
		selectTab(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_one:
			selectTab(0);
			break;
		case R.id.tab_two:
			selectTab(1);
			break;
		case R.id.tab_three:
			selectTab(2);
			break;
		case R.id.info_pre:
			// Steps back with wrap-around: from 1 it goes to 4; otherwise it moves down by one.
			state = state == 1 ? KINDS.length : state - 1;
			measureTitle.setText(KINDS[state - 1]);
			break;
		case R.id.info_next:
			// Steps forward with wrap-around: 4 % 4 + 1 = 1, and 2 % 4 + 1 = 3.
			state = state % KINDS.length + 1;
			measureTitle.setText(KINDS[state - 1]);
			break;
		case R.id.stack_info:
			Intent intent = new Intent(activity, TrendStackInfoActivity.class);
			// state is sent 1-based, as STATE expects.
			intent.putExtra("STATE", state);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 显示第 tab 页，自测与体征检测结果每次显示时重新获取 */
	private void selectTab(int tab) {
		for (int i = 0; i < 3; i++) {
			pages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
			// The other tabs' underlines are set to INVISIBLE rather than GONE, so they keep their
			// space and the header row does not shift.
			root.findViewById(LINES[i]).setVisibility(i == tab ? View.VISIBLE : View.INVISIBLE);
			((TextView) root.findViewById(TITLES[i])).setTextColor(getResources().getColor(
					i == tab ? R.color.top_menu : R.color.text_hint_black));
		}
		// Every selection of tab 0 or 2 fetches again, including a tap on the tab already shown;
		// tab 1 makes no request.
		if (tab == 0) {
			load("/healthManager/getSelfTestList", tab);
		} else if (tab == 2) {
			load("/healthManager/getSignResult", tab);
		}
	}

	/**
	 * tab picks which list and adapter the response fills; it is final so the callback can read
	 * it.
	 */
	private void load(String path, final int tab) {
		RequestParams params = new RequestParams();
		params.add("userId", Cache.userinfo.getId());
		HttpUtil.post(path, params, new AsyncHttpResponseHandler() {
			// Each request keeps its own dialog, so two loads started close together each dismiss
			// their own.
			CustomProgressDialog progressDialog;

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = CustomProgressDialog.show(activity, "", "数据加载中,请稍候...", false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					// Any code other than "0" shows the server's message and leaves both lists as
					// they were.
					if (!resInfo.getSuccess().equals("0")) {
						MsgTools.toast(activity, resInfo.getMsg(), Toast.LENGTH_SHORT);
					} else if (tab == 0) {
						selfTests.clear();
						selfTests.addAll(resInfo.getList("selfTestList"));
						selfTestAdapter.notifyDataSetChanged();
					} else {
						signResults.clear();
						signResults.addAll(resInfo.getList("signList"));
						signAdapter.notifyDataSetChanged();
						// preface and suggestions come from the response's data map, not from the
						// list.
						preface.setText(StringHelper.convertToString(resInfo.getData().get("preface")));
						suggestions.setText(StringHelper.convertToString(resInfo.getData().get("suggestions")));
					}
				} catch (Exception e) {
					// A parse error is only printed; the page keeps its previous contents.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog closes either way.
				progressDialog.dismiss();
			}
		});
	}
}
