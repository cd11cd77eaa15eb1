/*
 * Left-side menu. It shows the user's name, phone number and head picture, and routes its six
 * entries. onCreateView makes this fragment the click listener for all six entries. It also gives
 * its handler to MainActivity through setHandler, so the activity can show the update marker
 * later. The version entry opens no screen: it calls MainActivity.checkUpdate with type 1, so an
 * up-to-date answer is also reported. Each of the other five entries starts one activity.
 */
package com.bribetor.lecare.main;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.sys.PerfectUserInfo;
import com.bribetor.lecare.sys.SysAdviceEditActivity;
import com.bribetor.lecare.sys.SysSettingActivity;
import com.bribetor.utils.Cache;
import com.bribetor.utils.CurrentVersion;
import com.bribetor.utils.FileHelper;
import com.bribetor.utils.ReadProperties;
import com.bribetor.utils.StringHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.activity.CaptureActivity;

/**
 * 左侧菜单: the user, version check, scan and print, feedback, change user, settings.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Cast in onCreateView, so the hosting activity must be a MainActivity, or that cast throws
	 * ClassCastException.
	 */
	private MainActivity activity;
	private ImageView headImg;
	private TextView userName, telephone;
	private View tipUpdate;

	/** MainActivity.showTips sends what 1, obj "show": an update is there. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other messages are ignored. The marker is only ever shown here, never hidden again.
			if (msg.what == 1 && "show".equals(msg.obj)) {
				tipUpdate.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.left_menu, container, false);
		headImg = (ImageView) view.findViewById(R.id.user_headImg);
		userName = (TextView) view.findViewById(R.id.user_name);
		telephone = (TextView) view.findViewById(R.id.telephone);
		tipUpdate = view.findViewById(R.id.tip_update);
		for (int id : new int[] { R.id.menu_update_userinfo, R.id.menu_version_update, R.id.menu_scan_print,
				R.id.menu_feedback, R.id.menu_change_user, R.id.menu_setting }) {
			view.findViewById(id).setOnClickListener(this);
		}
		// The handler is handed over after tipUpdate has been found, so a message that arrives
		// later can reveal the marker.
		activity.setHandler(handler);
		return view;
	}

	/** Filled on every return, so a changed profile shows. */
	@Override
	public void onResume() {
		super.onResume();
		userName.setText(Cache.userinfo.getName());
		telephone.setText(Cache.userinfo.getTelephone());
		String local = Cache.userinfo.getLocalPhoto();
		// A local photo file takes priority over the server photo. With a server photo name
		// "a.jpg", the URL becomes image.url + "/a.jpg". If neither exists, headImg keeps whatever
		// it already showed.
		if (FileHelper.existFile(local)) {
			headImg.setImageBitmap(BitmapFactory.decodeFile(local));
		} else if (StringHelper.isNotBlank(Cache.userinfo.getPhoto())) {
			ImageLoader.getInstance().displayImage(
					ReadProperties.getPropertyByStr("image.url") + "/" + Cache.userinfo.getPhoto(), headImg);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for the version entry, so nothing is started for it.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.menu_update_userinfo:
			intent = new Intent(activity, PerfectUserInfo.class).putExtra("tag", "head");
			break;
		case R.id.menu_version_update:
			RequestParams params = new RequestParams();
			// The server compares this version name, sent with osType android, to decide whether
			// an update exists.
			params.add("version", CurrentVersion.getVersionName(activity));
			params.add("osType", "android");
			activity.checkUpdate(params, 1);
			break;
		case R.id.menu_scan_print:
			intent = new Intent(activity, CaptureActivity.class);
			break;
		case R.id.menu_feedback:
			intent = new Intent(activity, SysAdviceEditActivity.class);
			break;
		case R.id.menu_change_user:
			// Tells LoginActivity through the FROM extra that it was opened from the main screen.
			intent = new Intent(activity, LoginActivity.class).putExtra("FROM", "main");
			break;
		case R.id.menu_setting:
			intent = new Intent(activity, SysSettingActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
