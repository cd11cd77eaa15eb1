/*
 * Collects or confirms the current user's name, sex, birthday, phone number and head image, then
 * sends them to the server. onCreate pre-fills every field from Cache.userinfo and wires the
 * listeners. The OK button validates the input, may compare sex and birthday against values
 * derived from the cached proof number, and then calls getPerfectAsy, which updates the cache and
 * opens MainActivity when the server accepts. Requesting an SMS code records startTimeStamp and
 * starts a Timer that drives a Handler countdown on the button, and the phone the server returns
 * is kept in checkPhoneStr for the submit check. Head images move from the chooser dialog to the
 * camera or gallery, then to crop, then to onActivityResult, which saves, uploads and remembers
 * the file.
 */
package com.bribetor.lecare.sys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.FileHelper;
import com.bribetor.utils.Function_Utility;
import com.bribetor.utils.GainBirthday;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.NetWorkTools;
import com.bribetor.utils.StringHelper;
import com.bribetor.utils.TimeHelper;
import com.bribetor.view.CustomDialog;
import com.bribetor.view.DatePickerPopWindow;
import com.bribetor.view.RoundImageViewByXfermode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 完善用户信息
 */
public class PerfectUserInfo extends BaseActivity {

	public final static int CONSULT_DOC_PICTURE = 1000;
	public final static int CONSULT_DOC_CAMERA = 1001;

	private DatePickerPopWindow popWindow;
	private LinearLayout topBack, btnOk;
	private TextView topTitle, skipTv;
	private EditText userName, userPhone, smsCode;
	private TextView userBirthday, getSmsCode;
	private RadioGroup radioGroup = null;
	private RadioButton maleRadio, femaleRadio;

	/**
	 * Set when an SMS code is requested; the submit handler compares it with endTimeStamp to
	 * enforce the ten-minute code lifetime.
	 */
	private long startTimeStamp = 0;
	private long endTimeStamp = 0;

	/**
	 * Holds only userId; getData posts it when fetching the stored head image from the server.
	 */
	private RequestParams params;

	/** 拍照相关 **/
	private RoundImageViewByXfermode headImage;
	private static final int PHOTO_REQUEST_CAMERA = 10;
	private static final int PHOTO_REQUEST_GALLERY = 11;
	private static final int PHOTO_REQUEST_CUT = 12;
	private Bitmap bmp;
	private File file;
	private RequestParams paramsPhoto;
	/**
	 * Base64 text of the cropped JPEG, sent as "headImg" in the upload request.
	 */
	private String photo = "";
	private int SCALE = 5;
	/**
	 * SELECT_PICTURE and SELECT_CAMERA are compared against the index of the tapped item in
	 * showHeadImgDialog, so items 1 and 2 open the gallery and the camera.
	 */
	private int SELECT_PICTURE = 1;
	private int SELECT_CAMERA = 2;
	private int SELECT_SCAN = 0;

	private String phoneStr = "";
	/**
	 * Phone number echoed by the server after a successful SMS request; submit rejects a typed
	 * phone that differs from it, which ties the code to the number it was sent to.
	 */
	private String checkPhoneStr = "";
	private String userNameStr = "";
	private String userSexStr = "";
	private String userBirthdayStr = "";
	/**
	 * Intent extra read in onCreate; the value "head" hides the skip link, and any other value
	 * hides the back arrow instead.
	 */
	private String tag = "";

	public TextWatcher textWatcher = new TextWatcher() {
		// 输入后
		@Override
		public void afterTextChanged(Editable arg0) {
			// When the typed phone equals a non-blank cached telephone, no code is needed, so the
			// button is disabled and turned white; for example, with cached "13800000000",
			// retyping that number disables it and changing one digit enables it again.
			String userPhone = Cache.userinfo.getTelephone();
			String phoneStr = PerfectUserInfo.this.userPhone.getText()
					.toString();
			if (StringHelper.isNotBlank(userPhone)
					&& userPhone.equals(phoneStr)) {
				getSmsCode.setEnabled(false);
				getSmsCode.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				getSmsCode.setEnabled(true);
				getSmsCode.setBackgroundColor(Color.parseColor("#ececec"));
			}

		}

		// 输入前
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// 输入时
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	/**
	 * 性别切换时更新图标
	 */
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Swaps the compound drawables so only the checked button shows its "press" icon;
			// onCreate sets the same pairs for the initial state.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.male_radio:
				PerfectUserInfo.this.maleRadio
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								PerfectUserInfo.this
										.getResources()
										.getDrawable(
												R.drawable.perfect_icon_male_press),
								null);
				PerfectUserInfo.this.femaleRadio
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								PerfectUserInfo.this
										.getResources()
										.getDrawable(
												R.drawable.perfect_icon_female_normal),
								null);
				break;
			case R.id.female_radio:
				PerfectUserInfo.this.maleRadio
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								PerfectUserInfo.this
										.getResources()
										.getDrawable(
												R.drawable.perfect_icon_male_normal),
								null);
				PerfectUserInfo.this.femaleRadio
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								PerfectUserInfo.this
										.getResources()
										.getDrawable(
												R.drawable.perfect_icon_female_press),
								null);
				break;
			}
		}
	};

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_headImg:
				showHeadImgDialog();
				break;
			}
		}
	};

	/**
	 * 显示选择头像栏目
	 */
	public void showHeadImgDialog() {
		// Item 0 matches neither branch below, so tapping it only closes the dialog.
		CharSequence[] items = { "返回头像", "手机相册", "手机拍照" };
		new AlertDialog.Builder(activity)
				.setTitle("上传照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == PerfectUserInfo.this.SELECT_PICTURE) {
							Intent intent;
							intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,
									PerfectUserInfo.PHOTO_REQUEST_GALLERY);
						} else if (which == PerfectUserInfo.this.SELECT_CAMERA) {
							Intent cameraintent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to imagePath/userId.jpg only when external storage
							// is mounted, and onActivityResult reads that same path back before
							// cropping.
							if (PerfectUserInfo.this.hasSdcard()) {
								cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Function_Utility
												.getImagePath(),
												Cache.userinfo.getId() + ".jpg")));
							}
							startActivityForResult(cameraintent,
									PerfectUserInfo.PHOTO_REQUEST_CAMERA);
						}
					}
				}).create().show();
	}

	/** {@inheritDoc} 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.intent = this.getIntent();
			if (this.intent != null) {
				tag = this.intent.getStringExtra("tag");
			}
			params = new RequestParams();
			// Only this shared params object carries userId for the head image fetch; each other
			// request builds its own RequestParams.
			params.put("userId", Cache.userinfo.getId());
			setContentView(R.layout.sys_perfect_user_info);
			topBack = (LinearLayout) findViewById(R.id.top_left);
			topBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Result code 100 is returned to the caller when the user leaves through the
					// back arrow instead of saving or skipping.
					activity.setResult(100);
					activity.finish();
				}
			});
			topTitle = (TextView) findViewById(R.id.top_title);
			topTitle.setText("信息完善");
			skipTv = (TextView) findViewById(R.id.skp_tv);

			// With tag "head" the user can go back but cannot skip; otherwise the first child of
			// the back container is hidden and skipping is offered.
			if (StringHelper.isNotBlank(tag) && tag.equals("head")) {
				skipTv.setVisibility(View.INVISIBLE);
			} else {
				topBack.getChildAt(0).setVisibility(View.INVISIBLE);
				skipTv.setVisibility(View.VISIBLE);				
			}

			skipTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					skipSync();
				}
			});

			// 拍照
			headImage = (RoundImageViewByXfermode) findViewById(R.id.user_headImg);
			headImage.setOnClickListener(onClickListener);

			radioGroup = (RadioGroup) findViewById(R.id.radioGroup_sex);
			maleRadio = (RadioButton) findViewById(R.id.male_radio);
			femaleRadio = (RadioButton) findViewById(R.id.female_radio);
			String sex = Cache.userinfo.getSex();
			// The sex is compared with the literal "女"; anything else, including null, falls to
			// the male branch, so one button is always checked before the listener is attached.
			if (sex != null && sex.equals("女")) {
				femaleRadio.setChecked(true);
				maleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.perfect_icon_male_normal), null);
				femaleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.perfect_icon_female_press), null);
			} else {
				maleRadio.setChecked(true);
				maleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.perfect_icon_male_press), null);
				femaleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.perfect_icon_female_normal), null);
			}
			// Attached after the initial setChecked calls, so the pre-fill does not run the
			// listener.
			radioGroup.setOnCheckedChangeListener(listen);
			userName = (EditText) findViewById(R.id.user_name);
			userName.setText(Cache.userinfo.getName());
			userPhone = (EditText) findViewById(R.id.user_phone);
			smsCode = (EditText) findViewById(R.id.sms_code);
			getSmsCode = (TextView) findViewById(R.id.get_sms_code);
			userPhone.addTextChangedListener(textWatcher);
			// A cached phone disables code requests from the start; the text watcher above keeps
			// that state in step as the user edits.
			if (StringHelper.isNotBlank(Cache.userinfo.getTelephone())) {
				userPhone.setText(Cache.userinfo.getTelephone());
				getSmsCode.setEnabled(false);
			}
			getSmsCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					phoneStr = userPhone.getText().toString();
					// Blank or badly formatted numbers never reach getCheckCodeAsy, so no
					// countdown starts for them.
					if (StringHelper.isBlank(phoneStr)) {
						showToast("手机号不能为空！");
					} else if (!StringHelper.checkCellphone(phoneStr)) {
						showToast("手机号格式不合法！");
					} else {
						getCheckCodeAsy();
					}
				}
			});

			userBirthday = (TextView) findViewById(R.id.user_birthday);
			userBirthday.setText(Cache.userinfo.getBirthday());
			userBirthday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDatePicker();
				}
			});

			btnOk = (LinearLayout) findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 获取性别

					RadioButton rdoBtn = (RadioButton) findViewById(radioGroup
							.getCheckedRadioButtonId());
					userNameStr = PerfectUserInfo.this.userName.getText()
							.toString();
					// The sex sent to the server is the checked button's label text, and the ID
					// comparison below relies on that text form.
					userSexStr = rdoBtn.getText().toString();
					userBirthdayStr = PerfectUserInfo.this.userBirthday
							.getText().toString();
					phoneStr = userPhone.getText().toString();
					String code = smsCode.getText().toString();
					if (userNameStr.equals("")) {
						showToast("用户姓名不能为空！");
						userName.requestFocus();

					} else if (userBirthdayStr.equals("")) {
						showToast("请选择出生日期！");
					} else {
						// Four phone cases follow, checked in order. A new phone with no cached
						// one needs a code and the verified number. An unchanged cached phone
						// needs nothing. A changed phone in bad format is refused. Any other
						// changed, non-blank phone needs a code, the verified number and a request
						// no older than ten minutes.
						if (StringHelper.isNotBlank(phoneStr)
								&& StringHelper.isBlank(Cache.userinfo
										.getTelephone())) {
							if (code.equals("")) {
								showToast("请填写验证码！");
								return;
							}
							if (!phoneStr.equals(checkPhoneStr)) {
								showToast("请重新获取验证码");
								return;
							}

						} else if (StringHelper.isNotBlank(Cache.userinfo
								.getTelephone())
								&& phoneStr.equals(Cache.userinfo
										.getTelephone()) == true) {

						} else if (StringHelper.isNotBlank(phoneStr)
								&& !StringHelper.checkCellphone(phoneStr)) {
							showToast("手机号格式不合法！");
							return;
						} else {
							if (!StringHelper.isBlank(phoneStr)) {
								// 换了手机号：同样要填写发到新号码的验证码
								if (code.equals("") || !phoneStr.equals(checkPhoneStr)) {
									showToast(code.equals("") ? "请填写验证码！" : "请重新获取验证码");
									return;
								}
								endTimeStamp = new Date().getTime();
								// 10 * 60 * 1000 = 600000 ms; a code requested at 10:00:00 and
								// submitted at 10:11:00 gives 660000, which is over the limit and
								// asks for a new code.
								if ((endTimeStamp - startTimeStamp) > 10 * 60 * 1000) {
									showToast("验证码已过期，请重新获取");
									return;
								}
							}

						}
						// When a proof number is cached, sex and birthday derived from it by
						// GainBirthday are compared with the chosen ones; any mismatch goes
						// through showTipDialog, whose OK button still calls getPerfectAsy, and
						// only a full match saves at once.
						if (StringHelper
								.isNotBlank(Cache.userinfo.getProofNum())) {

							try {
								String tempSex = GainBirthday
										.getGander(Cache.userinfo
												.getProofNum());
								String tempBirthday = GainBirthday
										.getBirthday(Cache.userinfo
												.getProofNum());
								if (tempSex.equals(userSexStr) == false
										&& tempBirthday
												.equals(userBirthdayStr) == false) {
									showTipDialog("您的性别和出生日期，与身份证上的不一致确认要修改吗？");
								} else {
									if (tempSex.equals(userSexStr) == true
											&& tempBirthday
													.equals(userBirthdayStr) == false) {
										showTipDialog("您的出生日期与身份证上的不一致确认要修改吗？");
									} else if (tempSex.equals(userSexStr) == false
											&& tempBirthday
													.equals(userBirthdayStr) == true) {
										showTipDialog("您的性别与身份证上的不一致确认要修改吗？");
									} else {
										getPerfectAsy();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								getPerfectAsy(); // 身份证号无法解析时不作比对，直接保存
							}

						} else {
							getPerfectAsy();
						}

					}

				}
			});
			// Loads the head image last, after headImage has been found and the other views are
			// set up.
			loadLocalImage("/user/getHeadImg");// 头像获取
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the date popup's OK and cancel buttons by view id.
	 */
	public void on_click(View view) {
		switch (view.getId()) {
		case R.id.date_ok_btn:
			String bir = popWindow.getBirthday();
			if (StringHelper.isNotBlank(bir)) {
				userBirthday.setText(bir);
			}
			// If the picker returns nothing and the field is still empty, today's date is used, so
			// OK never leaves the birthday blank.
			if (StringHelper.isBlank(bir)
					&& StringHelper.isBlank(userBirthday.getText().toString())) {
				userBirthday.setText(TimeHelper.getCurrentDate());
			}
			popWindow.dismiss();
			break;
		case R.id.date_cancel_btn:
			popWindow.dismiss();
			break;
		default:
			break;
		}
	}

	public void showDatePicker() {
		// The picker opens with the current compact time and the birthday already in the field.
		popWindow = new DatePickerPopWindow(activity,
				TimeHelper.getCurrentCompactTime(), userBirthday.getText()
						.toString());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to half opacity while the picker shows; the dismiss listener
		// restores alpha 1 however the popup closes.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp); // 设置背景透明度
		popWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp); // 设置背景透明度
			}
		});
	}

	/**
	 * startActivityForResult 的结果回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// The path is built the same way as the EXTRA_OUTPUT in showHeadImgDialog, so the
				// crop reads the photo the camera just wrote.
				if (hasSdcard()) {
					file = new File(Function_Utility.getImagePath(),
							Cache.userinfo.getId() + ".jpg");
					crop(Uri.fromFile(file));
				} else {
					MsgTools.toast(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT);
				}

			}
			break;
		case PHOTO_REQUEST_GALLERY:
			// A cancelled gallery pick can deliver null data, which is checked before getData is
			// called.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					crop(uri);
				}
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK) {
				try {
					// crop asks for return-data, so the 250x250 result comes back as a Bitmap in
					// the "data" extra and not as a file.
					bmp = data.getParcelableExtra("data");
					headImage.setImageBitmap(bmp);
					// The crop is written over imagePath + userId + ".jpg", the same name the
					// camera used.
					String strPhoto = (Function_Utility.getImagePath())
							+ Cache.userinfo.getId() + ".jpg";
					saveMyBitmap(strPhoto, bmp);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] b = stream.toByteArray();
					// The bitmap is compressed again as JPEG quality 100 in memory and Base64
					// encoded for the upload form field.
					photo = Base64.encodeToString(b, Base64.DEFAULT);
					paramsPhoto = new RequestParams();
					paramsPhoto.put("userId", Cache.userinfo.getId());
					paramsPhoto.put("headImg", photo);
					uploadHeadImg(paramsPhoto);
					// Storing the path in Cache.userinfo and in WALK_SETTING/USER_LOCAL_PHOTO lets
					// loadLocalImage use this file next time instead of fetching from the server.
					Cache.userinfo.setLocalPhoto(strPhoto);
					SharedPreferences settings = activity
							.getSharedPreferences("WALK_SETTING",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("USER_LOCAL_PHOTO", strPhoto);
					edit.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	private void getData(String imgurl) {
		// Posts the shared params (userId) to the given path and expects a Base64 "headImg" string
		// in the parsed response.
		HttpUtil.post(imgurl, params, new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					ResponseObject resInfo = ProtocolHelper
							.parserRes(responseBody);
					String strInfo = resInfo.getString("headImg");
					if (strInfo != null) {
						// A missing string or one that stringtoBitmap cannot decode shows the
						// camera placeholder; a decoded image is displayed, saved to the local
						// path and remembered, just like a fresh crop.
						Bitmap bitmapInfo = stringtoBitmap(strInfo);
						if (bitmapInfo != null) {
							headImage.setImageBitmap(bitmapInfo);
							String strPhoto = (Function_Utility.getImagePath())
									+ Cache.userinfo.getId() + ".jpg";
							saveMyBitmap(strPhoto, bitmapInfo);
							Cache.userinfo.setLocalPhoto(strPhoto);
							SharedPreferences settings = activity
									.getSharedPreferences("WALK_SETTING",
											Activity.MODE_PRIVATE);
							SharedPreferences.Editor edit = settings.edit();
							edit.putString("USER_LOCAL_PHOTO", strPhoto);
							edit.commit();
						} else {
							headImage
									.setImageResource(R.drawable.perfect_icon_camera);
						}
					} else {
						headImage
								.setImageResource(R.drawable.perfect_icon_camera);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed fetch changes nothing, so headImage keeps whatever the layout set.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				super.onFailure(statusCode, headers, binaryData, error);
			}
		});
	}

	/**
	 * @param fileName
	 * @param mBitmap
	 * @throws IOException
	 */
	public void saveMyBitmap(String fileName, Bitmap mBitmap)
			throws IOException {
		// Creates the file if needed and overwrites its contents with a quality-100 JPEG; an
		// IOException from createNewFile reaches the caller, and both callers catch Exception.
		File f = new File(fileName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * string转换成bitmap
	 * 
	 * @param string
	 */
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Base64.decode throws on malformed input and BitmapFactory returns null for bytes it
			// cannot decode, so callers get null in either case and must check for it.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	public void loadLocalImage(String url) {
		Bitmap bmp;
		Drawable d;
		String externalStorageState = Environment.getExternalStorageState();
		// Without mounted external storage no local file is tried and the image comes straight
		// from the server.
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED) == false) {
			try {
				getData(url);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A remembered path whose file still exists is loaded from disk; a missing path or
				// file falls back to getData.
				if (Cache.userinfo.getLocalPhoto() != null
						&& FileHelper.existFile(Cache.userinfo.getLocalPhoto())) {

					d = Drawable.createFromStream(FileHelper
							.loadFile(Cache.userinfo.getLocalPhoto()), "src");
					// The cast assumes the stream decodes to a BitmapDrawable; a null drawable
					// shows the camera placeholder.
					if (d != null) {
						BitmapDrawable bd = (BitmapDrawable) d;
						bmp = bd.getBitmap();
						headImage.setImageBitmap(bmp);
					} else {
						headImage.setImageResource(R.drawable.perfect_icon_camera);
					}

				} else {
					getData(url);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only failure is reported to the user; a successful upload updates nothing here because the
	 * image and cache were already set in onActivityResult.
	 */
	private void uploadHeadImg(RequestParams paramsPhoto) {
		HttpUtil.post("/user/headImgUpload", paramsPhoto,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						super.onSuccess(statusCode, headers, binaryData);
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						super.onFailure(statusCode, headers, binaryData, error);
						MsgTools.toast(activity, "头像上传失败", Toast.LENGTH_SHORT);
					}

				});

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Starts the system crop action with a 1:1 aspect ratio and a 250x250 output; its result
		// arrives in onActivityResult as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Seconds left in the SMS countdown; the TimerTask posts the current value and then decrements
	 * it.
	 */
	int jishi = 120;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 ends the countdown: the button is re-enabled, its text reset and the timer
			// cancelled; any other value is shown as the seconds remaining.
			if (msg.what == 0) {
				getSmsCode.setEnabled(true);
				getSmsCode.setText("获取验证码");
				timer.cancel();
			} else {
				getSmsCode.setText(msg.what + "秒后重新获取");
			}
		}
	};

	public void clickGetPin() {
		// The first tick runs at once and then once a second, so the button shows 120, 119 and so
		// on down to 1, and message 0 arrives about 120 s after the request.
		jishi = 120;
		getSmsCode.setEnabled(false);
		// Cancelling any earlier timer keeps two tasks from decrementing jishi at once when a new
		// code is requested.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(jishi--);
			}
		}, 0, 1000);
	}

	private Timer timer;

	@Override
	public void onDestroy() {
		// Stops the TimerTask so it does not keep posting countdown messages after the activity is
		// destroyed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * 获取手机验证码
	 */
	private void getCheckCodeAsy() {
		if (!NetWorkTools.isNetAvailable(activity)) {
			showToast("网络连接异常,请检查网络连接!");
		} else {
			// The timestamp and countdown start before the request is sent, so the ten-minute
			// lifetime runs from the moment of the tap.
			startTimeStamp = new Date().getTime();
			clickGetPin();
			String url = "/user/smsCheck";
			RequestParams params = new RequestParams();
			params.add("userId", Cache.userinfo.getId());
			params.add("phone", phoneStr);
			params.add("type", "3");

			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						ResponseObject resInfo = ProtocolHelper
								.parserRes(new String(bytes));

						// A success value of "0" is treated as accepted, and checkPhoneStr takes
						// the phone the server echoes; any other value, a parse error or a network
						// failure sends message 0 to end the countdown early.
						if (resInfo.getSuccess().equals("0")) {

							checkPhoneStr = resInfo.getString("phone");
							showToast(resInfo.getMsg());

						} else {
							handler.sendEmptyMessage(0);
							showToast(resInfo.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						showToast("获取失败");
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
						Throwable throwable) {
					handler.sendEmptyMessage(0);
					getSmsCode.setEnabled(true);
					showToast("获取失败");
				}
			});
		}
	}

	/**
	 * 提示框
	 * 
	 * @param msg
	 */
	public void showTipDialog(String msg) {

		// Confirmation used when the chosen sex or birthday differs from the ID-derived values; OK
		// saves through getPerfectAsy and cancel just closes.
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("提示");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							getPerfectAsy();
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final CustomDialog dialog = builder.create();
		dialog.show();
		// Not cancelable, so back presses and outside touches cannot close it; the user must
		// choose one of the two buttons.
		dialog.setCancelable(false);
	}

	/**
	 * 信息完善
	 */
	private void getPerfectAsy() {
		if (!NetWorkTools.isNetAvailable(activity)) {
			showToast("网络连接异常,请检查网络连接!");
		} else {
			String url = "/user/replenishUserInfo";
			// Sends the field values captured by the OK handler, not the live views, except the
			// code, which is read from smsCode at send time.
			RequestParams params = new RequestParams();
			params.add("userId", Cache.userinfo.getId());
			params.add("telephone", phoneStr);
			params.add("name", userNameStr);
			params.add("birhtday", userBirthdayStr);
			params.add("sex", userSexStr);
			params.add("checkChar", smsCode.getText().toString());
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						ResponseObject resInfo = ProtocolHelper
								.parserRes(new String(bytes));
						// Only on success value "0" are the saved values copied into
						// Cache.userinfo, including a blank phone when none was given, before
						// moving to MainActivity and finishing this screen.
						if (resInfo.getSuccess().equals("0")) {
							Cache.userinfo.setName(userNameStr);
							Cache.userinfo.setSex(userSexStr);
							Cache.userinfo.setBirthday(userBirthdayStr);
							Cache.userinfo.setTelephone(phoneStr);
							intent = new Intent(activity, MainActivity.class);
							activity.startActivity(intent);
							activity.finish();
						} else {
							showToast(resInfo.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
						Throwable throwable) {
					showToast("网络不给力");
				}
			});
		}
	}

	/**
	 * 跳过操作
	 */
	private void skipSync() {
		if (!NetWorkTools.isNetAvailable(activity)) {
			showToast("网络连接异常,请检查网络连接!");
		} else {
			String url = "/user/updateConfig";
			// Posts a config update with configType and configValue both "0"; on success value "0"
			// it moves on to MainActivity without saving any profile fields.
			RequestParams params = new RequestParams();
			params.add("userId", Cache.userinfo.getId());
			params.add("configType", "0");
			params.add("configValue", "0");
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						ResponseObject resInfo = ProtocolHelper
								.parserRes(new String(bytes));
						if (resInfo.getSuccess().equals("0")) {
							intent = new Intent(activity, MainActivity.class);
							activity.startActivity(intent);
							activity.finish();
						} else {
							showToast(resInfo.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
						Throwable throwable) {
					showToast("网络不给力");
				}
			});
		}
	}
}
