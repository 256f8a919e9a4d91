/*
 * Shows and edits the logged-in user's profile. On every start it posts the stored user id to the
 * server, parses the returned data object into MyInfo with Gson, and fills the name, sex, address,
 * birthday, hobby and avatar views. Each editable field opens an AlertDialog whose listener checks
 * the input, posts a single-field change, and updates the matching TextView only when
 * YString.checkHttpReturn yields "ok". The avatar change runs changeHead, then a camera or gallery
 * request, then a crop request, then an upload, chained through onActivityResult by FROM_CAMERA,
 * FROM_PHOTO and FROM_CUT. Every request uses mUserId, which is read once from the "bfuser"
 * preferences; logging out clears those preferences and returns RESULT_CODE to the caller.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.config.Constants;
import com.fenrivia.jms.entity.MyInfo;
import com.fenrivia.jms.util.BitmapUtil;
import com.fenrivia.jms.util.CommonUtils;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息
 */
public class MyInfoActivity extends BaseActivity {
	/**
	 * Passed to setResult only on logout, so the calling activity can tell a logout apart from
	 * other ways of leaving this screen.
	 */
	public static final int RESULT_CODE = 1000;
	/**
	 * Request codes for the avatar flow. onActivityResult tells its three stages apart only by
	 * these values, so they must stay distinct.
	 */
	public static final int FROM_CAMERA = 101;
	public static final int FROM_PHOTO = 102;
	public static final int FROM_CUT = 103;
	private static final String TAG = "MyInfoActivity";
	@ViewInject(R.id.tvUserName)
	private TextView tvUserName;
	@ViewInject(R.id.tvDefaultAddr)
	private TextView tvDefaultAddr;
	@ViewInject(R.id.tvFeedBack)
	private TextView tvFeedBack;
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;

	private View linXingBie;
	@ViewInject(R.id.tvXingBie)
	private TextView tvXingBie;
	/**
	 * Set in changeHead to the fixed Constants.IMAGEHEAD path. It stays null until changeHead
	 * runs, which is why onActivityResult checks it before cropping.
	 */
	private File cameraFile;// 拍照保存的地址
	/**
	 * Starts empty and is filled in initVariableAndView. onCreate runs before onStart, so
	 * getMyInfo always receives the stored id.
	 */
	String mUserId = "";

	private EditText edFanKui;
	private View linChangeHeads;
	private ImageView ivHeadPortrait;
	/**
	 * Source of the user id, the account type and the cached avatar path, all from the "bfuser"
	 * preference file; it is cleared on logout.
	 */
	SharePreferenceUtil spfLogin;
	/**
	 * Written by the dialog listener before the request is sent, so the success callback can show
	 * the same value once the server accepts it; strUserName and strHobby work the same way.
	 */
	private String strBirthday;
	private EditText edName;
	private String strUserName;
	private EditText edOldPwd;
	private EditText edNewPwd;
	private EditText edCopyPwd;
	/**
	 * Filled from the password dialog on every click of either button, including cancel.
	 */
	private String strOldPwd;
	private String strNewPwd;
	private String strCopyPwd;
	@ViewInject(R.id.tvBirthday)
	private TextView tvBirthday;
	private String strHobby;
	@ViewInject(R.id.tvHobby)
	private TextView tvHobby;
	private EditText edHobby;
	private DatePicker dpBirthday;
	private String mFanKui;
	/**
	 * Overwritten by the picked option before the sex update is sent; the success callback then
	 * displays this field.
	 */
	String sexStr = "男";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		ViewUtils.inject(this);
		initVariableAndView();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refetched each time the screen becomes visible, so returning from MyAddressActivity
		// shows an updated default address.
		getMyInfo(mUserId);
	}

	@Override
	protected void initVariableAndView() {
		// getLoginInfo() is dereferenced at once, so this screen expects a saved login to be
		// present.
		spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
		mUserId = spfLogin.getLoginInfo().getId();
		// These views are looked up by hand instead of through @ViewInject, so they exist only
		// after this method has run.
		linChangeHeads = findViewById(R.id.linChangeHeads);
		ivHeadPortrait = (ImageView) findViewById(R.id.ivHeadPortrait);
		linXingBie = findViewById(R.id.linXingBie);
		tvXingBie = (TextView) findViewById(R.id.tvXingBie);
		tvAbove.setText("我的信息");
	}

	protected void initListener() {
		// Both rows share the same dispatch logic through separate MyClickListener instances,
		// which branch on the view id.
		linChangeHeads.setOnClickListener(new MyClickListener());
		linXingBie.setOnClickListener(new MyClickListener());
	}
	
	/**
	 * 获取个人信息
	 * @param userId 用户的userID
	 */
	private void getMyInfo(String userId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The server identifies the profile only by the userId body parameter.
		params.addBodyParameter("userId", userId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/person/getPersonInfo",
				params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				showWaitDialog("正在获取个人信息", true, null);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				dismissDialog();
				// Any result other than "ok" is treated as a message for the user and shown as a
				// toast.
				String isStr = YString
						.checkHttpReturn(responseInfo.result);
				if (isStr.equals("ok")) {
					JSONObject jsonObject;
					try {
						// The body is parsed a second time to pull out "data" as a raw string, and
						// chuLiMyInfo maps that string with Gson. On a JSONException the trace is
						// printed and the views keep their old text; the wait dialog has already
						// been dismissed.
						jsonObject = new JSONObject(responseInfo.result);
						String data = jsonObject.getString("data");
						chuLiMyInfo(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(isStr);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				showToast("您的网络不佳，请稍后再试！");
			}

		});
	}

	// 处理个人信息并显示
	private void chuLiMyInfo(String newsJson) {
		// Gson fills MyInfo from matching JSON keys. A key that is missing leaves its getter null,
		// and setText then shows an empty view.
		MyInfo myInfo = new Gson().fromJson(newsJson, MyInfo.class);
		String strSex = myInfo.getSex();// 用户性别
		tvXingBie.setText(strSex);
		tvUserName.setText(myInfo.getNickname()); // User name
		tvDefaultAddr.setText(myInfo.getDefaultAddr());// Default address
		tvBirthday.setText(myInfo.getBirthday()); // Set Birthday
		tvHobby.setText(myInfo.getHobby());// Hobby
		String headsImage = myInfo.getHead_portrait();// head_portrait
		// Only the relative path is cached in the preferences; the full URL is rebuilt whenever
		// the image is displayed.
		spfLogin.setLoginHead(headsImage);
		// The relative path from the server is appended to the fixed host prefix. For example,
		// "upload/a.jpg" becomes the host followed by "upload/a.jpg".
		String path = "http://app.example/" + headsImage;
		ImageLoader.getInstance().displayImage(path, ivHeadPortrait);
	}

	/**
	 * Modify sex
	 */
	public void changeSex() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		// Index 0 of this array maps to the first value and any other index to the second; the
		// same strings are sent to the server and shown in tvXingBie.
		String[] strarr = { "男", "女" };
		builder.setItems(strarr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					sexStr = "男";
				} else {
					sexStr = "女";
				}
				// Only the sex parameter is sent to upPersonInfo here; the birthday and hobby
				// listeners call the same endpoint, each with its own single field.
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", mUserId);
				params.addBodyParameter("sex", sexStr);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/person/upPersonInfo",
						params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								showWaitDialog("正在修改,请稍后!", true, null);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dismissDialog();
								String isStr = YString
										.checkHttpReturn(responseInfo.result);
								if (isStr.equals("ok")) {
									tvXingBie.setText(sexStr);
								} else {
									showToast(isStr);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dismissDialog();
								showToast("您的网络不佳，请稍后再试！");
							}

						});
			}
		});
		builder.show();
	}

	/**
	 * 更换头像
	 */
	public void changeHead() {
		// The avatar file lives at a path on external storage, so without an SD card the flow
		// stops before any dialog opens.
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(this, "SD卡不存在，不能更改头像", Toast.LENGTH_SHORT).show();
			return;
		}
		cameraFile = new File(Constants.IMAGEHEAD);
		// Creates the parent folders so the camera app and writeSdcard can write to the fixed
		// avatar path; the result of mkdirs is not checked.
		if (!cameraFile.exists() && cameraFile.getParentFile() != null) {
			cameraFile.getParentFile().mkdirs();
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		String[] strarr = { "选择拍照", "选择本地相册" };
		// Item 0 starts the camera and any other item opens the gallery; cameraFile has already
		// been set for either choice.
		builder.setItems(strarr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					selectPicFromCamera();
				} else {
					selectPicFromLocal();
				}
			}
		});
		builder.show();
	}

	/**
	 * 拍照获取图片
	 */
	public void selectPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to cameraFile, so onActivityResult reads
		// that file instead of the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
		startActivityForResult(intent, FROM_CAMERA);
	}

	/**
	 * 从相册获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, FROM_PHOTO);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FROM_CAMERA) {// 拍照
			// A cancelled capture returns a result other than RESULT_OK and is ignored; otherwise
			// the photo goes on to a 300 by 300 crop.
			if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
				cropImageUri(Uri.fromFile(cameraFile), 300, 300, FROM_CUT);
			}
		} else if (requestCode == FROM_PHOTO) {// 读取相册
			// The gallery returns null data when the user backs out, so nothing happens in that
			// case.
			if (data == null) {
				return;
			}
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				cropImageUri(selectedImage, 300, 300, FROM_CUT);
			}
		} else if (requestCode == FROM_CUT) {// 取得裁剪后的图片
			if (data != null) {
				// Because the crop is asked for with return-data, the cropped bitmap arrives in
				// the "data" extra. It is written over the same avatar file and then uploaded, so
				// the file must be written before changeImageHeads reads it.
				Bitmap bitmap = data.getParcelableExtra("data");
				BitmapUtil bitmapUtil = new BitmapUtil();
				bitmapUtil.writeSdcard(bitmap, Constants.IMAGEHEAD);
				changeImageHeads();
			}
		}
	}

	private void changeImageHeads() {
		// The upload always reads the fixed avatar path, not a path passed in, so the file on disk
		// at this moment is what gets sent.
		File file = new File(Constants.IMAGEHEAD);
		if (file != null) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", mUserId);
			// Passing a File makes xUtils send the request as a multipart upload under the imgFile
			// field.
			params.addBodyParameter("imgFile", file);// 上传文件地址参数
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/person/upHeadPortrait",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							showWaitDialog("正在修改", true, null);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							dismissDialog();
							String isStr = YString
									.checkHttpReturn(responseInfo.result);
							if (isStr.equals("ok")) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(
											responseInfo.result);
									// On success "data" is an object whose headPortrait holds the
									// new relative path. It is cached and displayed exactly as
									// chuLiMyInfo does on load.
									JSONObject mJsonObject = jsonObject.getJSONObject("data");
									String path = "http://app.example/"
											+ mJsonObject.getString("headPortrait");
									spfLogin.setLoginHead(mJsonObject
											.getString("headPortrait"));
									ImageLoader.getInstance().displayImage(
											path, ivHeadPortrait);
									showToast("修改成功!");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								showToast(isStr);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							dismissDialog();
							showToast("您的网络不佳，请稍后再试!");
						}
					});
		}
	}

	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks a crop activity for a square result: aspect 1:1, scaled to outputX by outputY (300
		// by 300 here), returned inline as a bitmap because of return-data, and reported back
		// under the given request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// x方向上的比例
		intent.putExtra("aspectY", 1);// y方向上的比例
		intent.putExtra("outputX", outputX);// 输出图片的宽度
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * xUtils binds these ids to this method when ViewUtils.inject runs in onCreate, so injection
	 * must happen before any click.
	 */
	@OnClick({ R.id.linChangePwd,R.id.linBack, R.id.linUserName, R.id.linBirthday,
			R.id.linHobby, R.id.lindefuAddress, R.id.linFeedBack,
			R.id.linLoginOut })
	private void MyOnClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.linBack:
			finish();
			break;
		case R.id.linUserName:
			changeUserName();
			break;
		case R.id.linChangePwd:
			changePwd();
			break;
		case R.id.lindefuAddress:
			bundle = new Bundle();
			bundle.putString("userId", mUserId);// UserID
			// MyAddressActivity gets the user id through the bundle instead of reading the
			// preferences itself.
			openActivity(MyAddressActivity.class, bundle);
			break;
		case R.id.linBirthday:
			changeBirthDayName();
			break;
		case R.id.linHobby:
			changeHobbyName();
			break;
		case R.id.linFeedBack:
			yiJianFanKui();
			break;
		case R.id.linLoginOut:
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确认退出登陆!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Send the logout request
									HttpUtils httpUtils = new HttpUtils();
									RequestParams params = new RequestParams();
									String userId = spfLogin.getLoginInfo().getId();
									params.addBodyParameter("userId", userId);
									// The sign-out request is sent without waiting for it: both
									// callbacks are empty, so its outcome is never checked or
									// shown.
									httpUtils.send(HttpRequest.HttpMethod.POST,
											"http://app.example/mobile/user/signOut", 
											params,
											new RequestCallBack<String>() {
												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {

												}
												@Override
												public void onFailure(
														HttpException error,
														String msg) {
												}
											});

									// The local logout goes ahead at once, whatever the network
									// does: the saved login is wiped, RESULT_CODE is returned to
									// the caller, and the screen closes.
									showToast("退出成功!");
									spfLogin.clear(); // 清除登陆信息
									setResult(RESULT_CODE, null);
									finish();
								}
							}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	// Modify likes
	private void changeHobbyName() {
		// A fresh view is inflated each time, and its EditText is stored in a field that
		// MyDialogClickHobby reads. The same listener class handles both buttons and branches on
		// which.
		View view = LayoutInflater.from(this).inflate(
				R.layout.change_hobby_layout, null);
		edHobby = (EditText) view.findViewById(R.id.edHobby);
		AlertDialog inputDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("修改喜好")
				.setView(view)
				.setPositiveButton(R.string.ok_txt, new MyDialogClickHobby())
				.setNegativeButton(R.string.cancel_txt, new MyDialogClickHobby())
				.create();
		inputDialog.show();
	}

	// Modify the birthday
	private void changeBirthDayName() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.change_birthday_layout, null);
		// The DatePicker is kept in a field so MyDialogClickBirthday can read the chosen date when
		// a button is clicked.
		dpBirthday = (DatePicker) view.findViewById(R.id.dpBirthDay);
		AlertDialog inputDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star)
				.setView(view)
				.setPositiveButton(R.string.ok_txt, new MyDialogClickBirthday())
				.setNegativeButton(R.string.cancel_txt,
						new MyDialogClickBirthday()).create();
		inputDialog.show();
	}

	// Modify the user name
	private void changeUserName() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.change_username_layout, null);
		// Same pattern as the hobby dialog: the listener reads edName from this field.
		edName = (EditText) view.findViewById(R.id.edName);
		AlertDialog inputDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("修改用户名")
				.setView(view)
				.setPositiveButton(R.string.ok_txt, new MyDialogClickUserName())
				.setNegativeButton(R.string.cancel_txt,new MyDialogClickUserName())
				.create();
		inputDialog.show();
	}

	// The feedback content
	private void yiJianFanKui() {
		View view = LayoutInflater.from(this).inflate(R.layout.change_fankui_layout, null);
		// Same pattern: MyDialogClickFankui reads the feedback text from edFanKui.
		edFanKui = (EditText) view.findViewById(R.id.edFanKui);
		AlertDialog inputDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("请输入反馈内容")
				.setView(view)
				.setPositiveButton(R.string.ok_txt, new MyDialogClickFankui())
				.setNegativeButton(R.string.cancel_txt,new MyDialogClickFankui())
				.create();
		inputDialog.show();
	}

	// Modify the password
	private void changePwd() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.change_pwd_layout, null);
		// All three password fields are stored so MyDialogClick can read and compare them.
		edOldPwd = (EditText) view.findViewById(R.id.edOldPwd);
		edNewPwd = (EditText) view.findViewById(R.id.edNewPwd);
		edCopyPwd = (EditText) view.findViewById(R.id.edCopyPwd);
		AlertDialog inputDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("密码修改")
				.setView(view)
				.setPositiveButton(R.string.ok_txt, new MyDialogClick())
				.setNegativeButton(R.string.cancel_txt, new MyDialogClick())
				.create();
		inputDialog.show();
	}

	private class MyDialogClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The fields are read before the button is checked, so a cancel click also overwrites
			// strOldPwd, strNewPwd and strCopyPwd.
			strOldPwd = edOldPwd.getText().toString().trim();
			strNewPwd = edNewPwd.getText().toString().trim();
			strCopyPwd = edCopyPwd.getText().toString().trim();
			if (which == DialogInterface.BUTTON_POSITIVE) {// Click OK
				// If any one of the three fields is blank after trimming, nothing is sent and
				// setAlertDialogIsClose is called with false.
				if (YString.isBlank(strOldPwd) || YString.isBlank(strNewPwd)
						|| YString.isBlank(strCopyPwd)) {
					setAlertDialogIsClose(dialog, false);
					showToast("密码输入为空!");
				} else {
					// Only the new password and its confirmation are compared here; the old
					// password is sent as typed, without a local check.
					if (strNewPwd.equals(strCopyPwd)) {
						setAlertDialogIsClose(dialog, true);
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("userId", mUserId);
						params.addBodyParameter("oldPwd", strOldPwd);
						params.addBodyParameter("newPwd", strNewPwd);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/mobile/user/updatePwd",params,new RequestCallBack<String>() {
									@Override
									public void onStart() {
										showWaitDialog("密码修改中", true, null);
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										dismissDialog();
										String isStr = YString.checkHttpReturn(responseInfo.result);
										if (isStr.equals("ok")) {
											showToast("密码修改成功");
										} else {
											showToast(isStr);
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										dismissDialog();
										showToast("您的网络不佳，请稍后再试！");
									}
								});
						setAlertDialogIsClose(dialog, true);
					} else {
						showToast("两次输入不一致!");
						setAlertDialogIsClose(dialog, false);
					}
				}
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {// Click cancel
				setAlertDialogIsClose(dialog, true);
			}
			// Logs the button code, which is -1 for BUTTON_POSITIVE and -2 for BUTTON_NEGATIVE.
			System.out.println("--------------which--" + which);
		}
	}

	private class MyDialogClickFankui implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Trimmed first, so input made only of spaces counts as blank and is refused.
			mFanKui = edFanKui.getText().toString().trim();
			if (which == DialogInterface.BUTTON_POSITIVE) {// Click OK
				if (YString.isBlank(mFanKui)) {
					setAlertDialogIsClose(dialog, false);
					showToast("反馈内容不可为空!");
				} else {
					setAlertDialogIsClose(dialog, true);

					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", mUserId);
					params.addBodyParameter("content", mFanKui);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/feedback/addFeedBack", params,new RequestCallBack<String>() {
						@Override
						public void onStart() {
							showWaitDialog("提交中", true, null);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissDialog();
							String isStr = YString.checkHttpReturn(responseInfo.result);
							if (isStr.equals("ok")) {
								// Feedback success only shows a toast; no view on this screen
								// changes.
								showToast("反馈提交成功!");
							} else {
								showToast(isStr);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissDialog();
							showToast("您的网络不佳，请稍后再试！");
						}
					});
					setAlertDialogIsClose(dialog, true);
				}
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {// Click cancel
				setAlertDialogIsClose(dialog, true);
			}
			System.out.println("--------------which--" + which);
		}
	}

	private class MyDialogClickUserName implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A name made only of spaces trims to blank and is refused with
			// setAlertDialogIsClose(dialog, false).
			strUserName = edName.getText().toString().trim();
			if (which == DialogInterface.BUTTON_POSITIVE) {// Click OK
				if (YString.isBlank(strUserName)) {
					setAlertDialogIsClose(dialog, false);
					showToast("用户名输入为空!");
				} else {
					setAlertDialogIsClose(dialog, true);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", mUserId);
					params.addBodyParameter("nickname", strUserName);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/user/upNickname",params,new RequestCallBack<String>() {
						@Override
						public void onStart() {
							showWaitDialog("提交中", true, null);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissDialog();
							String isStr = YString.checkHttpReturn(responseInfo.result);
							if (isStr.equals("ok")) {
								// tvUserName is updated only after the server accepts the change,
								// using the trimmed value that was sent.
								tvUserName.setText(strUserName);
							} else {
								showToast(isStr);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissDialog();
							showToast("您的网络不佳，请稍后再试！");
						}
					});
					setAlertDialogIsClose(dialog, true);
				}
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {// Click cancel
				setAlertDialogIsClose(dialog, true);
			}
			System.out.println("--------------which--" + which);
		}
	}

	private class MyDialogClickBirthday implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// DatePicker months are zero-based, so one is added and no zero-padding is applied.
			// For example, year 1990, month index 4 and day 7 give "1990-5-7".
			strBirthday = dpBirthday.getYear() + "-"
					+ (dpBirthday.getMonth() + 1) + "-"
					+ dpBirthday.getDayOfMonth();
			if (which == DialogInterface.BUTTON_POSITIVE) {// Click OK
				if (YString.isBlank(strBirthday)) {
					setAlertDialogIsClose(dialog, false);
					showToast("生日输入为空!");
				} else {
					setAlertDialogIsClose(dialog, true);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", mUserId);
					params.addBodyParameter("birthday", strBirthday);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/person/upPersonInfo",params,new RequestCallBack<String>() {
						@Override
						public void onStart() {
							showWaitDialog("提交中", true, null);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissDialog();
							String isStr = YString.checkHttpReturn(responseInfo.result);
							if (isStr.equals("ok")) {
								// The displayed birthday takes the same unpadded format that was
								// sent, which can differ from the server's format shown on the
								// next load.
								tvBirthday.setText(strBirthday);
							} else {
								showToast(isStr);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissDialog();
							showToast("您的网络不佳，请稍后再试！");
						}
					});
					setAlertDialogIsClose(dialog, true);
				}
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {// Click cancel
				setAlertDialogIsClose(dialog, true);
			}
			System.out.println("--------------which--" + which);
		}
	}

	private class MyDialogClickHobby implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The hobby is trimmed before the blank check, and the trimmed value is both sent and
			// shown on success.
			strHobby = edHobby.getText().toString().trim();
			if (which == DialogInterface.BUTTON_POSITIVE) {// Click OK
				if (YString.isBlank(strHobby)) {
					setAlertDialogIsClose(dialog, false);
					showToast("喜好输入为空!");
				} else {
					setAlertDialogIsClose(dialog, true);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", mUserId);
					params.addBodyParameter("hobby", strHobby);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/person/upPersonInfo",params,new RequestCallBack<String>() {
						@Override
						public void onStart() {
							showWaitDialog("提交中", true, null);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissDialog();
							String isStr = YString.checkHttpReturn(responseInfo.result);
							if (isStr.equals("ok")) {
								// tvHobby changes only after an "ok" reply; on any other reply the
								// old text stays and the message is toasted.
								tvHobby.setText(strHobby);
							} else {
								showToast(isStr);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissDialog();
							showToast("您的网络不佳，请稍后再试！");
						}
					});
					setAlertDialogIsClose(dialog, true);
				}
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {// Click cancel
				setAlertDialogIsClose(dialog, true);
			}
			System.out.println("--------------which--" + which);
		}
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linChangeHeads:
				// Only accounts whose type is "0" may change the avatar; any other type gets a
				// toast and the flow never starts. Changing sex has no such check.
				if (spfLogin.getLoginInfo().getType().equals("0")) {
					changeHead();
				} else {
					showToast("工作人员不允许修改图像");
				}
				break;
			case R.id.linXingBie:
				changeSex();
				break;
			default:
				break;
			}

		}

	}
}
