/*
 * Shows the signed-in user's phone number and avatar, opens the change-password screen, and
 * replaces the avatar. Tapping the avatar row hides the keyboard and opens a menu for camera or
 * album; each choice starts an activity for result. onActivityResult passes the picked or captured
 * file to CropImageActivity, then sends the cropped path to updateAvator. On a success reply,
 * updateAvator stores the new logo URLs in the contact table and login user, then saves the image
 * locally and redraws the avatar. findViewById must run before initWidgets, which uses those
 * views.
 */
package com.brinelia.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.LoginUser;
import com.brinelia.bean.UserHeader;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.UserHeaderDao;
import com.brinelia.utils.CropImageActivity;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.ImageCache;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

public class MineInfoActivity extends cBaseActivity implements OnClickListener {

	private RelativeLayout rl_avatar;
	private RelativeLayout rl_changepsd;

	private ImageView iv_Back;

	private ImageView img_avatar;
	private ImageView iv_avatar;

	private TextView tv_phone;

	/**
	 * Read once in setContentLayout from the application and used to draw the avatar both at start
	 * and after a successful upload.
	 */
	private int userID;
	/*** 图片操作 ***/

	private static final int FLAG_CHOOSE_IMG = 5;
	/**
	 * Request codes 5, 6 and 7 let onActivityResult tell an album pick, a camera shot and a
	 * finished crop apart.
	 */
	private static final int FLAG_TAKE_PHOTO = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	
	/** 公用路径静态变量 */
	public static final String IMAGE_PATH = "JiaZhangShuo";

	/**
	 * Set just before the camera starts and read back when its result arrives, because the photo
	 * path is rebuilt from this name rather than from the returned intent. Being static, it
	 * outlives this activity instance while the process lives.
	 */
	private static String localTempImageFileName = "";

	/**
	 * Resolved once when the class loads; the picture directories below are built from it.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Directory that receives camera shots; selectPicFromCamera creates it on demand.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	private InputMethodManager imm;
	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.activity_mineinfo);
		
		// Captured here so userID is already set when initWidgets draws the avatar.
		userID = JZSApplication.getInstance().getUserID();
	}

	@Override
	public void findViewById() {
		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		rl_changepsd = (RelativeLayout) findViewById(R.id.rl_changepsd);
		iv_Back = (ImageView) findViewById(R.id.iv_Back);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
	}

	@Override
	public void initWidgets() {
		// The avatar row has its own listener, so only the back button and the change-password row
		// go through onClick.
		rl_avatar.setOnClickListener(avatorClick);
		iv_Back.setOnClickListener(this);

		rl_changepsd.setOnClickListener(this);
		
		String userName = UserUtils.getInstance().getUserName(mContext);
		tv_phone.setText(userName);
		
		iv_avatar.setImageDrawable(JZSImageUtils.getImageDrawable(this, userID));//显示头像
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_Back:
			finish();
			break;
		case R.id.rl_changepsd:
			changepsdClick();
			break;
		default:
			break;
		}
	}

	// 修改密码
	private void changepsdClick() {
		Intent intent = new Intent(MineInfoActivity.this,
				ChangePsdActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Posts the stored user name and password to user/login. On a success result, mLoginHandler
	 * replaces the application's login user. Nothing is sent when no user is stored.
	 */
	public void reLogin()
	{
		LoginUser loginUser = JZSApplication.getLoginUser();
		if(loginUser!=null)
		{
			String userName = loginUser.getUSERNAME();
			String password = loginUser.getPASSWORD();
			RequestParams params = new RequestParams();
			params.put("USENAME", userName);
			params.put("PASSWORD", password);
			
			HttpClientUtils.httpPost("user/login", params,mLoginHandler);
		}
	}
	/**
	 * Only onSuccess does any work here; a failed request leaves the current login user unchanged.
	 */
	private AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			
		}
		
		@Override
		public void onStart() {
			super.onStart();
			
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			Type type = new TypeToken<HttpResponseUtils<LoginUser, Object>>() {
			}.getType();
			HttpResponseUtils<LoginUser, Object> httpResponse = JsonUtils
					.json2bean(responseBody, type);
			if (httpResponse != null) {
				httpResponse.getMsg();
				// Only a result equal to SUCCESS replaces the login user. Any other result, or a
				// body that does not parse, is ignored.
				if (httpResponse.getResult().equals(
						ResponseResult.SUCCESS.getValue()))// 成功
				{
					LoginUser loginUser = httpResponse.getData();
					JZSApplication.setLoginUser(loginUser);
				}
			}
		}
	};
	
	private void hideSoftInputIfActive()
	{
		if(imm.isActive()){
			// Any view in this window can supply the window token; rl_changepsd is used here only
			// for that.
			imm.hideSoftInputFromWindow(rl_changepsd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	// 头像
	private OnClickListener avatorClick = new OnClickListener() {

		@Override
		public void onClick(View view) {

			hideSoftInputIfActive();
			initPopupWindow();
		}
	};

	private void initPopupWindow() {
		// A new popup is built on each tap. The photo and album buttons start their action and
		// then dismiss it; cancel only dismisses.
		View popupView = LayoutInflater.from(mContext).inflate(
				R.layout.post_send_menu, null);
		final PopupWindow menu = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Button btn_photo = (Button) popupView.findViewById(R.id.btn_photo);
		Button btn_album = (Button) popupView.findViewById(R.id.btn_album);
		Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);

		btn_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectPicFromCamera();
				menu.dismiss();
			}
		});

		btn_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectPicFromLocal();
				menu.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				menu.dismiss();
			}
		});

		// Focus, outside touches and the empty background drawable set next together let a tap
		// outside the menu or the back key close it.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);

		// 设置PopupWindow的背景
		menu.setBackgroundDrawable(new BitmapDrawable());
		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// menu.getHeight() returns the height given to the constructor, WRAP_CONTENT, which is -2.
		// On a 1920-pixel display, y is therefore 1920 - (-2) = 1922, just past the bottom edge,
		// with x at 0.
		menu.showAtLocation(iv_avatar, Gravity.NO_GRAVITY, 0, winManager
				.getDefaultDisplay().getHeight()
				- menu.getHeight());
	}

	/**
	 * Lets any app that can pick an image answer; the reply arrives in onActivityResult under
	 * FLAG_CHOOSE_IMG.
	 */
	public void selectPicFromLocal() {
		Intent intent;
		intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);


	}

	public void selectPicFromCamera() {
		// Without mounted external storage there is no place for the shot, so the tap does
		// nothing.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		try {
			localTempImageFileName = "";
			// A millisecond timestamp gives each shot a new file name unless two are taken within
			// the same millisecond.
			localTempImageFileName = String.valueOf(new Date().getTime())
					+ ".jpg";
			File filePath = FILE_PIC_SCREENSHOT;

			// 创建目录
			if (!filePath.exists()) {
				filePath.mkdirs();
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File f = new File(filePath, localTempImageFileName);
			Uri u = Uri.fromFile(f);
			intent.putExtra("orientation", 0);
			// EXTRA_OUTPUT makes the camera write the picture to this file; onActivityResult later
			// rebuilds the same path from localTempImageFileName.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			// When no app handles the capture intent, the ActivityNotFoundException is caught and
			// the tap has no effect.
			startActivityForResult(intent, FLAG_TAKE_PHOTO);
		} catch (ActivityNotFoundException ex) {
		}
	}

	private String TAG = "InformationActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, match no branch and are dropped.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}

			Uri uri = data.getData();
			// A URI with an authority, as content URIs have, is resolved to a file path through
			// its DATA column. One without an authority is taken as a plain file path.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver()
						.query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
				if (null == cursor) {
					Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT)
							.show();

					return;
				}
				// 图片在的 SD 路径 和 名字；没有行或没有DATA列时同样按没找到处理
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
				cursor.close();
				if (path == null) {
					Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				Log.i(TAG, "path=" + path);

				Intent intent = new Intent(MineInfoActivity.this,
						CropImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, FLAG_MODIFY_FINISH);

			} else {

				Log.i(TAG, "path=" + uri.getPath());

				Intent intent = new Intent(MineInfoActivity.this,
						CropImageActivity.class);
				intent.putExtra("path", uri.getPath());
				startActivityForResult(intent, FLAG_MODIFY_FINISH);
			}

		} else if (requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK) {

			// 图片 在SD卡 的目录和名称
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);

			// The photo path comes from the static file name and FILE_PIC_SCREENSHOT; the returned
			// data intent is not consulted here.
			Intent intent = new Intent(MineInfoActivity.this,
					CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);

		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			// A finished crop without a returned intent is ignored; otherwise the path extra set
			// by CropImageActivity is uploaded.
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = " + path);
				// 重新上传服务器
				updateAvator(path);
			}

		}

	}
	
	/**
	 * Returns the bitmap as JPEG bytes of at most size kilobytes when lowering quality can get
	 * there. It encodes at 100, then, while the result is too big, re-encodes at 100, 90, 80 and
	 * so on down to 0. Sizes are whole kilobytes by integer division, so 525,311 bytes counts as
	 * 512 and passes a 512 limit, while 525,312 counts as 513. If even quality 0 is too big, that
	 * last encoding is returned anyway.
	 */
	private static InputStream compressImage(Bitmap image,int size) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > size && options >= 0) { // 循环判断压缩后图片是否大于size kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		return new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
	}
	

	public void updateAvator(String srcPath)
	{
		// Kilobyte limit handed to compressImage for the uploaded file.
		int size = 512;// 头像上传的大小
		RequestParams params = new RequestParams();
		params.put("USERID", String.valueOf(JZSApplication.getInstance()
				.getUserID()));
		
		 Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		// 压缩图片
		InputStream inStream = compressImage(bitmap, size);

		// The form carries USERID and the compressed image under IMG, with a fresh random UUID
		// file name on each upload.
		params.put("IMG", inStream, new StringBuilder(UUID.randomUUID().toString()).append(".jpg").toString());
		
		// A separate quality-100 JPEG of the same decoded bitmap is kept for local storage. So the
		// header table and cache receive this encoding, not the compressed one that was uploaded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		final byte[] binaryData = baos.toByteArray();
		
		HttpClientUtils.httpPost("user/updateAvator",params, new JZSAsyncHttpResponseHandler(
				MineInfoActivity.this, new LoadDatahandler() {

					@Override
					public void onSuccess(byte[] data) {
						super.onSuccess(data);
						Type type = new TypeToken<HttpResponseUtils<Map<String, String>, Object>>() {
						}.getType();
						HttpResponseUtils<Map<String, String>, Object> httpResponse = JsonUtils
								.json2bean(data, type);
						System.err.println("arg2:" + new String(data));
						if (httpResponse != null) {
							// On SUCCESS, the reply's SMALLLOGO and LARGELOGO values are written
							// to the user's own contact row and to the in-memory login user. The
							// other branches only record a flag and message for onSuccessUIAction.
							if (httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue()))// 成功
							{
								Map<String,String> map = httpResponse.getData();
								ContactDao cDao = new ContactDao(JZSApplication.applicationContext);
								JZSContact contact = cDao.getContactByUserID(String.valueOf(JZSApplication.getLoginUser().getID()));
								String smallLogo = map.get("SMALLLOGO");
								String largeLogo = map.get("LARGELOGO");
								contact.setSMALLLOGO(smallLogo);
								contact.setBIGLOGO(largeLogo);
								cDao.saveContact(contact);
								JZSApplication.getLoginUser().setSMALLLOGO(smallLogo);
								JZSApplication.getLoginUser().setLARGELOGO(largeLogo);
														
								
								// actionFlag 0 marks success, 1 a non-success result and 2 a reply
								// that did not parse; onSuccessUIAction branches on these values.
								actionFlag = 0;

							} else {
								// 更新联系人头像失败
								actionFlag = 1;
								actionMsg = "讨论组头像更新失败";
							}
						} else {
							// 服务器响应错误
							actionFlag = 2;
							actionMsg = "讨论组头像更新失败";
						}

					}

					@Override
					public void onSuccessUIAction() {
						// Only flag 0 touches local storage and the view; both failure flags just
						// show actionMsg as a short toast.
						if (actionFlag == 0) {
							Toast.makeText(MineInfoActivity.this, "头像更新成功",
									Toast.LENGTH_LONG).show();
							
							//更新头像数据库和Application
							
							UserHeader uh = new UserHeader();
							// The header row stores binaryData for this user with its download
							// error count reset to 0.
							uh.setUserId(JZSApplication.getInstance().getUserID());
							uh.setUserHeader(binaryData);
							uh.setDownErrorTimes(0);
							UserHeaderDao uhDao = new UserHeaderDao(JZSApplication.applicationContext);
							uhDao.saveUserHeader(uh);
							
							// The cache key is USER_ plus the user id, for example USER_42; the
							// entry is replaced before the ImageView is redrawn.
							String userHeaderImageCache = "USER_"
									+ String.valueOf(JZSApplication
											.getInstance().getUserID());
							Bitmap avator = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
							ImageCache.getInstance().put(userHeaderImageCache, avator);

							
							iv_avatar.setImageDrawable(JZSImageUtils.getImageDrawable(mContext, userID));//显示头像
							
							// Set only on success, so a caller started for result sees RESULT_OK
							// just when the avatar changed.
							setResult(RESULT_OK);

						} else if (actionFlag == 1) {
							Toast.makeText(MineInfoActivity.this, actionMsg,
									Toast.LENGTH_SHORT).show();
						} else if (actionFlag == 2) {
							Toast.makeText(MineInfoActivity.this, actionMsg,
									Toast.LENGTH_SHORT).show();

						}
					}

				}, 2, "发送中......"));
		
	}
}
