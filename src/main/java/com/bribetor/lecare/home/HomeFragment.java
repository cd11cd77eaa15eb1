/*
 * Home screen. Its header icons open the message, help and ranking screens, and its list shows the
 * user's latest measurements from /healthManager/getLatestSignList. The fetch runs once in
 * onCreateView and again whenever the empty-state area is tapped. A successful result replaces the
 * contents of data, the list the adapter holds, and then notifies the adapter. Tapping an item
 * passes that item's map as the MAP extra to one of two detail screens, chosen by signFlag.
 */
package com.bribetor.lecare.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bribetor.lecare.adapter.HomeMeasureAdapter;
import com.bribetor.lecare.help.HelpActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.InstitutionRanksActivity;
import com.bribetor.lecare.message.SysMessageActivity;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 首页：用户最近的各项检测结果，点一项弹出其详情（人体成分弹出肌肉脂肪分析）。
 */
public class HomeFragment extends Fragment {
	private Activity activity;
	private LinearLayout noDataLayout;
	private HomeMeasureAdapter adapter;
	private CustomProgressDialog progressDialog;
	/**
	 * The adapter holds this same list, so it is only cleared and refilled, never replaced by a
	 * new list.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View rootView = inflater.inflate(R.layout.main_home, container, false);
		rootView.findViewById(R.id.home_icon_message).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, SysMessageActivity.class));
			}
		});
		rootView.findViewById(R.id.top_help).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, HelpActivity.class));
			}
		});
		rootView.findViewById(R.id.home_rankIv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, InstitutionRanksActivity.class));
			}
		});
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data_layout);
		// Tapping the empty-state area runs the fetch again.
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getLatestSignList();
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new HomeMeasureAdapter(activity, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = data.get(position);
				// signFlag "7" opens BodyCompositionActivity; any other value, or none, opens
				// HomeListItemActivity.
				Class<?> popup = "7".equals(map.get("signFlag")) ? BodyCompositionActivity.class : HomeListItemActivity.class;
				Intent intent = new Intent(activity, popup);
				// The cast requires the map to be Serializable; otherwise it throws
				// ClassCastException.
				intent.putExtra("MAP", (Serializable) map);
				startActivity(intent);
			}
		});
		getLatestSignList();
		return rootView;
	}

	/**
	 * 获取用户最近的检测结果
	 */
	private void getLatestSignList() {
		RequestParams params = new RequestParams();
		// Cache.userinfo must already hold the signed-in user's id.
		params.put("userId", Cache.userinfo.getId());
		HttpUtil.post("/healthManager/getLatestSignList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in a field so that onFinish can dismiss it.
				progressDialog = CustomProgressDialog.show(activity, "", "数据加载中,请稍候...", false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					// "0" means success; any other code shows the server's message, and the list
					// keeps its earlier contents.
					if (resInfo.getSuccess().equals("0")) {
						data.clear();
						data.addAll(resInfo.getList("signList"));
						// The empty-state area shows only when the refreshed list has no entries.
						noDataLayout.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						MsgTools.toast(activity, resInfo.getMsg(), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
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
				// onFinish follows both success and failure, so the loading dialog always closes.
				progressDialog.dismiss();
			}
		});
	}
}
