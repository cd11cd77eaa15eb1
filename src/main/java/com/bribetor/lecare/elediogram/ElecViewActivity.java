/*
 * Fetches the current user's ECG list as soon as the screen is created and keeps it for the OK
 * button. The request runs asynchronously: onStart shows a progress dialog, onSuccess stores the
 * list, and onSuccess, onFailure and onFinish each dismiss the dialog.
 */
package com.bribetor.lecare.elediogram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.bribetor.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Loads the current user's ECG list. The OK button opens the first record of that list in
 * ElectrocardiogramActivity.
 */
public class ElecViewActivity extends BaseActivity {
	private LinearLayout backBtn,topRight;
	private TextView topTitle;
	private Button btnOk;
	/**
	 * Starts empty, so the OK button works (with no id) even before the request returns. A successful
	 * response replaces the whole list.
	 */
	private List<Map> dataInfo = new ArrayList<Map>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from view setup or from building the request is only printed, so the
		// screen stays open with an empty list.
		try {
			setContentView(R.layout.elec_view_info);
			activity = this;
			// init
			initView();
			RequestParams params = new RequestParams();
			params.put("userId",Cache.userinfo.getId());
			getData(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("心电图");
		backBtn = (LinearLayout) findViewById(R.id.top_left);
		topRight = (LinearLayout) findViewById(R.id.top_right);
		// INVISIBLE rather than GONE keeps the right slot's space, so the title keeps its place in
		// the header.
		topRight.setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		
		btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ElectrocardiogramActivity.class);
				Bundle bundle = new Bundle();
				// With an empty list the extra is null, and ElectrocardiogramActivity sends that
				// null as ecgId. A non-String ecgId value would throw ClassCastException here.
				bundle.putString("DATAID", dataInfo.isEmpty() ? null : (String) dataInfo.get(0).get("ecgId"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 查询数据
	 * @param params
	 */
	public void getData(RequestParams params){
		HttpUtil.post("/healthManager/getEcgList", params, new AsyncHttpResponseHandler() {
		CustomProgressDialog progressDialog;
		@SuppressWarnings("unused")
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			try {
				ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
				// Only a success code of "0" replaces dataInfo; any other code keeps the previous
				// list and shows nothing to the user.
				if(resInfo.getSuccess().equals("0")){
					Map<String, Object> map = resInfo.getData();
					// The cast is unchecked, and elements are only read later, as maps, in the OK
					// handler.
					dataInfo = (List<Map>) map.get("list");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				// Only failures other than JSONException raise the network toast; a JSONException
				// is just printed.
				MsgTools.toast(activity,"网络不给力",Toast.LENGTH_SHORT);
		    }  finally	{
			    // The dialog is dismissed here and again in onFinish, which the library calls
			    // after onSuccess or onFailure.
			    progressDialog.dismiss();
		    }
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			progressDialog.dismiss();
			MsgTools.toast(activity,"网络不给力",Toast.LENGTH_SHORT);
		}
		
		@Override
		public void onFinish() {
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
			try{
			    // Created when the request starts and kept in this handler's field so the other
			    // callbacks can dismiss it.
			    progressDialog = CustomProgressDialog.show(activity,"","数据加载中,请稍候...",false);
			} catch(Exception e){
		        e.printStackTrace();
		    }
		}
	  });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
