/*
 * Shows one discussion group, found in local storage by the "UUID" intent extra, and fetches its
 * member list from the server. initWidgets loads the discussion, fills the header views and posts
 * the member request. The member handler turns the response into the users list, and createView
 * then lays out a grid of four per row. The creator can tap the logo to take or pick a photo.
 * onActivityResult sends either image through CropImageActivity, and updateAvator uploads the
 * cropped result. Other users see a button that sends discuss/cancelGroupDiscuss; on success it
 * deletes the local discussion and opens MainActivity.
 */
package com.brinelia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSDiscussUser;
import com.brinelia.bean.UserHeader;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.UserHeaderDao;
import com.brinelia.utils.CropImageActivity;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.ImageCache;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DiscussDetailActivity extends cBaseActivity implements OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (5), a camera shot (6) and a
	 * finished crop (7) apart.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_TAKE_PHOTO = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	public static final String IMAGE_PATH = "JiaZhangShuo";
	/**
	 * Set by selectPicFromCamera to the current time in milliseconds plus ".jpg", and read again
	 * when the camera result arrives. Because it is static, it is shared by every instance of this
	 * activity.
	 */
	private static String localTempImageFileName = "";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Directory where the camera writes its photo; selectPicFromCamera creates it when it does not
	 * exist.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	private ImageView iv_back, iv_avator;
	private LinearLayout ll_discussusers;
	private TextView tv_discussname, tv_managername, tv_desccontent;
	private RelativeLayout rl_manager;
	private Button btn_cancle;

	/**
	 * The "UUID" extra. It is used to look up the discussion, to load its logo drawable and to
	 * return to DiscussActivity as "groupId".
	 */
	private String uuid = "";
	private JZSDiscuss discuss = null;

	/**
	 * userID is the logged-in user's ID as a string. It is compared with the creator ID and sent
	 * with the cancel request; discussID is set only when the discussion was found.
	 */
	private String discussID, userID;
	/**
	 * Attached to the logo only when the logged-in user is the creator; see initDiscussInfo.
	 */
	private OnClickListener discussLogoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInputIfActive();
			initPopupWindow();
		}
	};
	private String TAG = "InformationActivity";

	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.activity_discussdetail);
	}

	@Override
	public void findViewById() {
		ll_discussusers = (LinearLayout) findViewById(R.id.ll_discussusers);
		rl_manager = (RelativeLayout) findViewById(R.id.rl_manager);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_avator = (ImageView) findViewById(R.id.iv_avator);
		tv_discussname = (TextView) findViewById(R.id.tv_discussname);
		tv_managername = (TextView) findViewById(R.id.tv_managername);
		tv_desccontent = (TextView) findViewById(R.id.tv_desccontent);
		btn_cancle=(Button) findViewById(R.id.btn_cancle);
	}

	@Override
	public void initWidgets() {
		iv_back.setOnClickListener(this);
		rl_manager.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);

		// discuss and discussID stay null when the "UUID" extra matches no stored discussion; the
		// screen then shows no details and no members.
		uuid = getIntent().getStringExtra("UUID");
		DiscussDao discussDao = new DiscussDao(JZSApplication.applicationContext);
		discuss = discussDao.getDiscussByUUID(uuid);
		userID=String.valueOf(JZSApplication.getInstance().getLoginUser().getID());
		if(discuss!=null){
			discussID=String.valueOf(discuss.getGROUPDISCUSSID());
		}
		initDiscussInfo();
		initDiscussUser();
		// This is assigned after initDiscussInfo attaches discussLogoClick, which is fine because
		// that listener only runs on a later click.
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// The creator cannot cancel their own discussion, so the button is hidden. If the
		// discussion was not found, the button stays visible.
		if(discuss != null && String.valueOf(discuss.getCREATORID()).equals(userID)){
			btn_cancle.setVisibility(View.GONE);
		}
	}

	private InputMethodManager imm;

	/**
	 * Any view attached to this window supplies a usable window token; the name view is used here.
	 */
	private void hideSoftInputIfActive() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(tv_discussname.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Bottom menu with camera, album and cancel buttons. Each button dismisses the menu after its
	 * action.
	 */
	private void initPopupWindow() {
		View popupView = LayoutInflater.from(mContext).inflate(
				R.layout.post_send_menu, null);
		final PopupWindow menu = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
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
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		menu.setBackgroundDrawable(new BitmapDrawable());
		WindowManager winManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		menu.showAtLocation(iv_avator, Gravity.NO_GRAVITY, 0,
				winManager.getDefaultDisplay().getHeight() - menu.getHeight());// 设置PopupWindow弹出窗体的位置
	}

	/**
	 * Asks any app that handles ACTION_PICK for an image. The returned URI may be a content URI or
	 * a file URI, and onActivityResult handles both.
	 */
	public void selectPicFromLocal() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);

	}

	/**
	 * Returns silently when external storage is not mounted. Otherwise the camera writes straight
	 * to FILE_PIC_SCREENSHOT/<millis>.jpg through EXTRA_OUTPUT. If no camera app exists, the
	 * swallowed ActivityNotFoundException means nothing happens.
	 */
	public void selectPicFromCamera() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		try {
			localTempImageFileName = "";
			localTempImageFileName = String.valueOf((new Date()).getTime())
					+ ".jpg";
			File filePath = FILE_PIC_SCREENSHOT;
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(filePath, localTempImageFileName);
			Uri u = Uri.fromFile(f);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, FLAG_TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 光标移动至开头 获取图片路径；没有行或没有DATA列时同样按没找到处理
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
					cursor.close();
					if (path == null) {
						Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Log.i(TAG, "path=" + path);
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {

					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK) {
			// The result intent is not read here; the photo path is rebuilt from the static file
			// name set before the camera started.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (null != data) {
				String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = " + path);
				updateAvator(path);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.rl_manager:
			// Opens the creator's profile. The click does nothing when the discussion was not
			// found.
			if (discuss != null)
				startActivity(new Intent(mContext, PersonDetailActivity.class)
					.putExtra("FUSERID", String.valueOf(discuss.getCREATORID())));
			break;
		case R.id.btn_cancle:
			cancelDiscuss();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消讨论组
	 */
	private void cancelDiscuss() {
		// GET request whose outcome is handled by loadDatahandler through responseHandler.
		RequestParams params = new RequestParams();
		params.put("USERID", userID);
		params.put("DISCUSSID", discussID);
		HttpClientUtils.httpGet("discuss/cancelGroupDiscuss", params,
				responseHandler);
	}

	/**
	 * 返回操作
	 */
	public void back() {
		// Used by both the back arrow and the system back key. It always reopens DiscussActivity
		// for the same group instead of simply returning.
		this.finish();
		this.startActivity(new Intent(this, DiscussActivity.class).putExtra(
				"groupId", uuid));
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Does nothing without a discussion. The creator's nickname comes from the application's
	 * contact map, keyed by the stringified ID, and falls back to "匿名" when the creator is not a
	 * contact.
	 */
	private void initDiscussInfo() {
		if (discuss != null) {
			final String introduce = discuss.getINTRODUCE();
			String name = discuss.getNAME();

			Drawable drawable = JZSImageUtils.getDiscussImageDrawable(mContext,
					uuid);

			String creatorID = String.valueOf(discuss.getCREATORID());

			// 创建者昵称
			String creatorName = "匿名";
			Map<String, JZSContact> contactList = JZSApplication.getInstance()
					.getContactList();
			if (contactList.containsKey(creatorID)) {
				JZSContact user = contactList.get(creatorID);
				creatorName = user.getNick();
			}

			tv_managername.setText(creatorName);
			tv_desccontent.setText(introduce);
			tv_discussname.setText(name);
			iv_avator.setImageDrawable(drawable);

			String userID = String.valueOf(JZSApplication.getInstance()
					.getLoginUser().getID());
			// Only the creator gets a clickable logo and description. The description opens
			// DiscussIntrActivity with the group ID and the text shown when this screen was built.
			if (userID.equals(creatorID)) {
				iv_avator.setOnClickListener(discussLogoClick);

				tv_desccontent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivity(new Intent(DiscussDetailActivity.this,
								DiscussIntrActivity.class)
								.putExtra(
										"GROUPDISCUSSID",
										String.valueOf(discuss
												.getGROUPDISCUSSID())).putExtra(
										"CONTENT", introduce));

					}

				});
			}

		}

	}

	/**
	 * The response goes to initDiscussLoadDatahandler, which on success calls createView.
	 */
	private void initDiscussUser() {
		if (discuss == null)
			return;
		RequestParams params = new RequestParams();
		params.put("GROUPDISCUSSID", String.valueOf(discuss.getGROUPDISCUSSID()));
		HttpClientUtils.httpPost("discuss/getGroupDiscussOfUsers", params,
				initDiscussResponseHandler);
	}

	/**
	 * Keeps server order. Members found in the local contact map reuse that shared contact object.
	 * Others get a new JZSContact built from the server fields with an empty SMALLLOGO. A null
	 * list yields an empty list, and a non-numeric USERID makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private List<JZSContact> getContactList(List<JZSDiscussUser> discussUsers) {
		List<JZSContact> contactList = new ArrayList<JZSContact>();
		Map<String, JZSContact> users = JZSApplication.getInstance()
				.getContactList();
		if (discussUsers != null) {
			for (JZSDiscussUser discussUser : discussUsers) {
				String userID = discussUser.getUSERID();
				if (users.containsKey(userID)) {
					JZSContact user = users.get(userID);
					user.getNick();
					contactList.add(user);
				} else {
					JZSContact contact = new JZSContact();
					String nickName = discussUser.getNICKNAME();
					contact.setUSERID(Integer.valueOf(userID));
					contact.setUSERNAME(discussUser.getUSERNAME());
					contact.setTRUENAME(discussUser.getTRUENAME());
					contact.setNick(nickName);
					contact.setSMALLLOGO("");
					contactList.add(contact);
				}
			}
			return contactList;
		} else {
			return contactList;
		}
	}

	/**
	 * Number of member cells per horizontal row in createView.
	 */
	private int rowCount = 4;

	/**
	 * Row count is users.size() divided by rowCount, rounded up. For example, 10 users gives 10 /
	 * 4 = 2 with remainder 2, so 3 rows. An empty list builds no rows.
	 */
	private void createView() {
		// 获取可以有多少个linearlayout
		int llCount;
		int userCount = users.size();
		if (userCount % rowCount == 0) {
			llCount = userCount / rowCount;
		} else {
			llCount = (userCount / rowCount) + 1;
		}

		for (int i = 0; i < llCount; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(params);

			int maxCount = (i + 1) * rowCount;
			// Row i covers indices i*4 to i*4+3. For example, row 2 covers 8 to 11, and with 10
			// users, 10 and 11 become placeholders.
			for (int j = i * rowCount; j < maxCount; j++) {
				// 获得contact的信息

				RelativeLayout rl = new RelativeLayout(mContext);
				LayoutParams llParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1);
				rl.setLayoutParams(llParams);
				rl.setPadding(8, 8, 8, 8);
				JZSContact user;
				if (j < userCount) {
					user = users.get(j);
				} else {
					user = new JZSContact();
					// INVISIBLE rather than GONE keeps the placeholder's weighted space, so cells
					// in a short last row line up with the full rows above.
					rl.setVisibility(View.INVISIBLE);
				}
				ImageView avator = new ImageView(mContext);
				RelativeLayout.LayoutParams rlAvatorParams = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(
								R.dimen.discuss_useravator_size),
						getResources().getDimensionPixelSize(
								R.dimen.discuss_useravator_size));
				rlAvatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				avator.setLayoutParams(rlAvatorParams);
				avator.setImageDrawable(JZSImageUtils.getImageDrawable(
						mContext, user));
				final String fUserID = String.valueOf(user.getUSERID());
				// An ID of "0" disables the avatar; any other ID opens that person's profile.
				if (fUserID.equals("0")) {
					avator.setEnabled(false);
				} else {
					avator.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							startActivity(new Intent(mContext,
									PersonDetailActivity.class).putExtra(
									"FUSERID", fUserID));

						}

					});
				}
				// Index plus one gives each avatar a nonzero ID that is unique within the grid, so
				// the name's BELOW rule can point at it. For example, index 5 gets ID 6.
				int avatorID = j + 1;
				avator.setId(avatorID);
				rl.addView(avator);

				TextView tvName = new TextView(mContext);

				RelativeLayout.LayoutParams rlTvName = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				rlTvName.setMargins(0, 5, 0, 0);
				rlTvName.addRule(RelativeLayout.BELOW, avatorID);
				rlTvName.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tvName.setLayoutParams(rlTvName);
				String name = user.getNick();
				// Nicknames longer than five characters are cut, so "abcdefg" becomes "abcde".
				if (name.length() > 5) {
					name = name.substring(0, 5);
				}
				tvName.setText(name);
				tvName.setTextColor(getResources().getColor(
						R.color.discuss_users_fontcolor));
				tvName.setTextSize(getResources().getDimension(
						R.dimen.discuss_username_fontsize));

				rl.addView(tvName);
				ll.addView(rl);

			}
			ll_discussusers.addView(ll);
		}
	}

	/**
	 * Handles the cancel response. onSuccess records the outcome in actionFlag and actionMsg, and
	 * onSuccessUIAction reads them: 0 is success, 1 is a result other than SUCCESS, and 2 is an
	 * unparsable response.
	 */
	private LoadDatahandler loadDatahandler = new LoadDatahandler() {
		@Override
		public void onSuccess(byte[] data) {
			super.onSuccess(data);
			Type type = new TypeToken<HttpResponseUtils<Object, Object>>() {
			}.getType();
			HttpResponseUtils<Object, Object> httpResponse = JsonUtils
					.json2bean(data, type);
			System.err.println("arg2:" + new String(data));
			if (httpResponse != null) {
				if (httpResponse.getResult().equals(
						ResponseResult.SUCCESS.getValue())) {
					DiscussDao dao = new DiscussDao(
							JZSApplication.applicationContext);
					
					// On success the local discussion row is deleted, and the application-wide
					// discussion and contact lists are set to null.
					dao.deleteDiscuss(discussID);
					JZSApplication.getInstance().setDiscussList(null);
					JZSApplication.getInstance().setContactList(null);
					actionFlag = 0;
				} else {
					actionFlag = 1;
					actionMsg = "数据加载失败";
				}
			} else {
				actionFlag = 2;
				actionMsg = "请求失败";
			}
		}

		@Override
		public void onSuccessUIAction() {
			if (actionFlag == 0) {
				// Opens MainActivity without finishing this activity.
				startActivity(new Intent(DiscussDetailActivity.this,MainActivity.class));
			} else if (actionFlag == 1) {
				Toast.makeText(DiscussDetailActivity.this, actionMsg, Toast.LENGTH_SHORT).show();
			} else if (actionFlag == 2) {
				Toast.makeText(DiscussDetailActivity.this, actionMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Field initializers run in declaration order, so loadDatahandler must stay declared above
	 * this line or a null handler would be passed.
	 */
	private JZSAsyncHttpResponseHandler responseHandler = new JZSAsyncHttpResponseHandler(
			this, loadDatahandler, 2, "操作中......");

	/**
	 * Replaced by the member response and read only by createView.
	 */
	private List<JZSContact> users = new ArrayList<JZSContact>();
	private LoadDatahandler initDiscussLoadDatahandler = new LoadDatahandler() {
		@Override
		public void onSuccess(byte[] data) {
			super.onSuccess(data);
			Type type = new TypeToken<HttpResponseUtils<List<JZSDiscussUser>, Object>>() {
			}.getType();
			HttpResponseUtils<List<JZSDiscussUser>, Object> httpResponse = JsonUtils
					.json2bean(data, type);
			System.err.println("arg2:" + new String(data));
			if (httpResponse != null) {
				if (httpResponse.getResult().equals(
						ResponseResult.SUCCESS.getValue())) {
					users = getContactList(httpResponse.getData());
					actionFlag = 0;
				} else {
					actionFlag = 1;
					actionMsg = "数据加载失败";
				}
			} else {
				actionFlag = 2;
				actionMsg = "请求失败";
			}
		}

		@Override
		public void onSuccessUIAction() {
			// Only success builds the grid; failures leave the member area empty without a
			// message.
			if (actionFlag == 0) {
				createView();
			} else if (actionFlag == 1) {
			} else if (actionFlag == 2) {
			}
		}
	};

	/**
	 * Like responseHandler, this relies on initDiscussLoadDatahandler being declared above it.
	 */
	private JZSAsyncHttpResponseHandler initDiscussResponseHandler = new JZSAsyncHttpResponseHandler(
			this, initDiscussLoadDatahandler,
			2, "成员加载中......");

	/**
	 * Encodes at quality 100, and while the output is over size KB (integer division by 1024)
	 * re-encodes at decreasing quality. The loop's first pass uses 100 again, then 90, 80 and so
	 * on. For example, 600000 bytes is 585 KB, which is over 512, so it loops.
	 */
	private static InputStream compressImage(Bitmap image, int size) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > size) { // 循环判断压缩后图片是否大于size kb,大于继续压缩
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Reachable only through the creator's logo menu, which exists only when discuss was found.
	 * The upload sends a copy compressed toward 512 KB as IMG with a random file name. The
	 * full-quality bytes in binaryData are kept for the local cache after success.
	 */
	public void updateAvator(String srcPath) {
		final int size=512;
		RequestParams params = new RequestParams();
		params.put("USERID", String
				.valueOf(JZSApplication.getInstance().getUserID()));
		params.put("GROUPDISCUSSID", String.valueOf(discuss.getGROUPDISCUSSID()));

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		InputStream inStream=compressImage(bitmap,size);
		params.put("IMG", inStream, UUID.randomUUID().toString() + ".jpg");
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		final byte[] binaryData = baos.toByteArray();

		HttpClientUtils.httpPost("discuss/modifyGroupDiscussLogo", params,
				new JZSAsyncHttpResponseHandler(this, new LoadDatahandler() {
					@Override
					public void onSuccess(byte[] data) {
						super.onSuccess(data);
						Type type = new TypeToken<HttpResponseUtils<Map<String, String>, Object>>() {
						}.getType();
						HttpResponseUtils<Map<String, String>, Object> httpResponse = JsonUtils
								.json2bean(data, type);
						
						System.err.println("arg2:" + new String(data));
						if (httpResponse != null) {
							if (httpResponse.getResult().equals(
									ResponseResult.SUCCESS.getValue())) {
								actionFlag = 0;
							} else {
								actionFlag = 1;
								actionMsg = "讨论组头像更新失败";
							}
						} else {
							actionFlag = 2;
							actionMsg = "讨论组头像更新失败";
						}
					}

					@Override
					public void onSuccessUIAction() {
						if (actionFlag == 0) {
							Toast.makeText(DiscussDetailActivity.this, "讨论组头像更新成功", Toast.LENGTH_LONG)
									.show();
							UserHeader uh = new UserHeader();
							// The logo is stored in the header table under the negated discussion
							// ID; for example, discussion 37 is stored as -37.
							uh.setUserId(discuss.getGROUPDISCUSSID() * -1);
							uh.setUserHeader(binaryData);
							uh.setDownErrorTimes(0);
							new UserHeaderDao(
									JZSApplication.applicationContext)
									.saveUserHeader(uh);
							// The new bitmap is put in the image cache under "DISCUSS_" plus the
							// discussion UUID before the logo view is refreshed.
							String discussHeaderImageCache = "DISCUSS_"
									+ discuss.getUUID();
							Bitmap avator = BitmapFactory.decodeByteArray(
									binaryData, 0, binaryData.length);
							ImageCache.getInstance().put(
									discussHeaderImageCache, avator);
							Drawable drawable = JZSImageUtils
									.getDiscussImageDrawable(mContext, uuid);
							iv_avator.setImageDrawable(drawable);
							// Reports RESULT_OK to a caller that started this activity for a
							// result.
							setResult(RESULT_OK);
						} else if (actionFlag == 1) {
							Toast.makeText(DiscussDetailActivity.this,
									actionMsg, Toast.LENGTH_SHORT).show();
						} else if (actionFlag == 2) {
							Toast.makeText(DiscussDetailActivity.this,
									actionMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}, 2, "发送中......"));
	}
}
