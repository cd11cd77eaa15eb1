/*
 * Shows the user's check-report list, fetched from /healthManager/getCheckReportList once each
 * time the view is created. A success code "0" replaces the contents of data, the list the adapter
 * shares, with reportList. It then notifies the adapter and shows or hides the empty-state view. A
 * network failure or any other code shows a toast, and the list keeps its earlier contents.
 */
package com.bribetor.lecare.room;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.bribetor.lecare.adapter.MainRoomTabOneAdapter;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.MsgTools;
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 体检报告：用户的体检报告列表，每行打开 HealthReportActivity
 */
public class RoomFragment extends Fragment {

	private Activity activity;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private MainRoomTabOneAdapter adapter;
	private View noDataLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.main_room, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		noDataLayout = view.findViewById(R.id.no_data_layout);
		adapter = new MainRoomTabOneAdapter(activity, data);
		listView.setAdapter(adapter);
		// One fetch per view creation; this screen has no retry action.
		getCheckReportList();
		return view;
	}

	private void getCheckReportList() {
		RequestParams params = new RequestParams();
		params.add("userId", Cache.userinfo.getId());
		HttpUtil.post("/healthManager/getCheckReportList", params, new AsyncHttpResponseHandler() {
			// Each request keeps its own dialog for onFinish to dismiss.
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
					if (resInfo.getSuccess().equals("0")) {
						List<Map<String, String>> ls = resInfo.getList("reportList");
						data.clear();
						// A missing reportList leaves the list empty, so the empty-state view
						// appears instead of addAll throwing.
						if (ls != null) {
							data.addAll(ls);
						}
						adapter.notifyDataSetChanged();
						// Toggled after the refill, so it matches the list's new size.
						noDataLayout.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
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
				// Runs after both success and failure, so the dialog always closes.
				progressDialog.dismiss();
			}
		});
	}
}
