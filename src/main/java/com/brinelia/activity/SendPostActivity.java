/*
 * Lets the user write a post of text and up to nine images for the group discussion named by the
 * UUID intent extra, then uploads it and records it locally. Images come from the camera or the
 * gallery through a popup menu. Each chosen path is appended to the static urlList and drawn into
 * the next of nine ImageView slots, and the slot after it becomes the add button. Sending first
 * compresses the images and builds RequestParams on a worker thread, then hands off to myHandler
 * on the UI thread, which posts to discuss/sendPost. A successful response saves a JZSPost through
 * PostDao, appends a group text message to the chat conversation and opens DiscussActivity.
 */
package com.brinelia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSPost;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.PostDao;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.CommonUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.widget.JZSDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SendPostActivity extends cBaseActivity implements
		View.OnClickListener {

	private ImageView iv_back, iv_image_1, iv_image_2, iv_image_3, iv_image_4,
			iv_image_5, iv_image_6, iv_image_7, iv_image_8, iv_image_9,
			iv_avator_1, iv_avator_2, iv_avator_3, iv_avator_4, iv_avator_5,
			iv_avator_6, iv_avator_7, iv_avator_8, iv_avator_9, iv_avator_10;
	private LinearLayout ll_back;
	/**
	 * Index into ivList of the slot the next image will fill. It starts at 0 and goes up by one
	 * for each image drawn, so it equals the number of images shown in this activity instance.
	 */
	private int ivIndex = 0;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_CAMERA = 18;
	private TextView tv_send;
	/**
	 * Directory and name of the pending camera shot, kept so onActivityResult can rebuild
	 * cameraFile when that file is null or missing.
	 */
	private File fileDir;
	private String fileName ;
	

	
	/**
	 * Paths of the chosen images, in slot order. Because the field is static it outlives this
	 * activity instance: initWidgets redraws its entries, and it is cleared only when the user
	 * confirms exit or accepts the success dialog.
	 */
	private static List<String> urlList = new ArrayList<String>();
	
	private RelativeLayout rl_images;
	private EditText et_wordcontent;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	public static final int RESULT_INTENT_SELECTCONTACT = 30;
	private InputMethodManager imm;
	private Intent intent;
	/**
	 * Target file handed to the camera as EXTRA_OUTPUT; the photo is read back from this file, not
	 * from the returned intent.
	 */
	public static File cameraFile;
	private JZSDialog pd;
	private String selectedUsers = "";
	private String UUID = "";
	private String userID = "";
	private JZSDiscuss discuss = null;
	/**
	 * Equals the nine slots in ivList; isMaxImages compares the size of urlList against it.
	 */
	private int maxCount = 9;
	/**
	 * Written by sendPostThread on a worker thread and read by sendPost on the UI thread once the
	 * ACTIONSUCCESS message arrives.
	 */
	private RequestParams params = null;
	/**
	 * Starts true, so back() asks before leaving; tv_send clears it when a send begins.
	 */
	private Boolean operationEnable = true;

    /**
     * The nine image slots in on-screen order; ivIndex points into this list.
     */
    private List<ImageView> ivList;

	/**
	 * Attached to whichever slot currently shows the add icon. It hides the soft keyboard and then
	 * opens the camera/album menu.
	 */
	private View.OnClickListener addPicture = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(et_wordcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			initPopupWindow();
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_sendpost);
		// getStringExtra returns null when the extra is absent. UUID is later used as the post's
		// GDUUID, as a request field and as the conversation id.
		this.UUID = getIntent().getStringExtra("UUID");
		this.userID = String.valueOf(JZSApplication.getInstance().getUserID());
		
		DiscussDao disDao = new DiscussDao(JZSApplication.applicationContext);
		discuss = disDao.getDiscussByUUID(UUID);
	}

	@Override
	public void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_image_1 = (ImageView) findViewById(R.id.iv_image_1);
		iv_image_2 = (ImageView) findViewById(R.id.iv_image_2);
		iv_image_3 = (ImageView) findViewById(R.id.iv_image_3);
		iv_image_4 = (ImageView) findViewById(R.id.iv_image_4);
		iv_image_5 = (ImageView) findViewById(R.id.iv_image_5);
		iv_image_6 = (ImageView) findViewById(R.id.iv_image_6);
		iv_image_7 = (ImageView) findViewById(R.id.iv_image_7);
		iv_image_8 = (ImageView) findViewById(R.id.iv_image_8);
		iv_image_9 = (ImageView) findViewById(R.id.iv_image_9);
		ivList = new ArrayList<ImageView>();
		ivList.add(iv_image_1);
		ivList.add(iv_image_2);
		ivList.add(iv_image_3);
		ivList.add(iv_image_4);
		ivList.add(iv_image_5);
		ivList.add(iv_image_6);
		ivList.add(iv_image_7);
		ivList.add(iv_image_8);
		ivList.add(iv_image_9);
        tv_send = (TextView) findViewById(R.id.tv_send);
		et_wordcontent = (EditText) findViewById(R.id.et_wordcontent);
		rl_images = (RelativeLayout) findViewById(R.id.rl_images);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
	}

	@Override
	public void initWidgets() {
        iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		
		// Only the first slot starts as an add button; showImageView passes this listener on to
		// the next slot after each image.
		iv_image_1.setOnClickListener(addPicture);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 恢复之前已选择的图片
		if (urlList.size() > 0) {
			// Redraws through showImageView rather than setImageViewOfSource, so the saved paths
			// are not appended to the static list a second time.
			for (String url : urlList) {
				
				showImageView(url);
			}
		}
	}

	/**
	 * 显示拍照/相册选择菜单
	 */
	
	private void initPopupWindow() {
		
    	
		final View popupView = LayoutInflater.from(mContext).inflate(
				R.layout.post_send_menu, null);
		
		final PopupWindow menu = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Button btn_photo = (Button) popupView.findViewById(R.id.btn_photo);
		Button btn_album = (Button) popupView.findViewById(R.id.btn_album);
		Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);

		btn_photo.setOnClickListener(new View.OnClickListener() {
			// 拍照
			public void onClick(View v) {
				selectPicFromCamera();
				menu.dismiss();
			}
		});
		
		btn_album.setOnClickListener(new View.OnClickListener() {
			// 从相册选择图片
			public void onClick(View v) {
				selectPicFromLocal();
				menu.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menu.dismiss();
			}
		});

		// A focusable popup with a background drawable closes when the user touches outside it;
		// the empty BitmapDrawable fills that role.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Placed from the top-left corner of iv_image_1's window, with a y offset of the display
		// height minus the popup's height.
		menu.showAtLocation(iv_image_1, Gravity.NO_GRAVITY, 0,
				winManager.getDefaultDisplay().getHeight() - menu.getHeight());
	}
	
	@Override
	public void onBackPressed() {
		this.back();
	}

	private void back() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					et_wordcontent.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(operationEnable){
			new AlertDialog.Builder(this).setMessage("退出此次编辑？")
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the static list stops these images from reappearing in the next
					// SendPostActivity.
					urlList.clear();
					setResult(RESULT_CANCELED);
					finish();
					
				}
			}).setNegativeButton("取消", null).show();
		}
		
	}
	private String wordContent = "";
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.ll_back:
			back();
			break;
		case R.id.tv_send:
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(et_wordcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			wordContent = et_wordcontent.getText().toString();
			// && binds tighter than ||, so the send goes ahead when there is non-empty text or at
			// least one image. Empty text with two images passes; empty text with no images shows
			// the prompt. Text made only of spaces also passes, because nothing trims it.
			if (wordContent != null && !wordContent.equals("") || urlList.size() != 0) {
				// While false, back() shows no exit dialog. The success dialog sets it back to
				// true, and so does a failed send.
				operationEnable = false;
				// The processing dialog stays up until myHandler receives ACTIONSUCCESS.
				pd = JZSDialog.show(mContext,2); 
				pd.setMessage("图片处理中......");
				// Compression runs off the UI thread. The thread reads wordContent and the static
				// urlList as they stand when it runs.
				Thread thread = new Thread(new sendPostThread());
				thread.start();
			} else {
				String msg = "请输入文字或选择照片";
				AlertDialogUtils.getInstance().showNoCancel(mContext,msg);
			}
			break;
		
		default:
			break;
		}
	}

	// 在后台线程中压缩图片并组装请求参数
	class sendPostThread implements Runnable {
		int limitMinuter = 120;
		

		public void run() {
			try {
				
				
				// A fresh RequestParams goes into the shared field before it is filled, so
				// sendPost sends exactly what this run built.
				params = new RequestParams();
				params.put("USERID", userID);
				params.put("WORDCONTENT", wordContent);
				params.put("REMAINUSERS", selectedUsers);
				params.put("CONTENTTYPE", "1");
				params.put("UUID", UUID);
				try {
					// Images become the parts IMG0, IMG1 and so on, in urlList order, each
					// compressed by getCompImageSendPost with 256, 360 and 640 and named
					// IMG<j>.jpg. The try wraps the whole loop, so an exception at one image skips
					// it and every later image, and the message below is still sent. With three
					// images and a failure at j = 1, only IMG0 is uploaded.
					for (int j = 0; j < urlList.size(); j++) {
						params.put("IMG" + j, JZSImageUtils.getCompImageSendPost(urlList.get(j),256, 360f, 640.0f)
								,"IMG" + j + ".jpg");
					}
				} catch (Exception ex) {
					EMLog.d("JZSDebug.SendPostActivity.sendPostThread",ex.getMessage());
					ex.printStackTrace();
				}
				// Hands control back to the UI thread, where the handler dismisses pd and calls
				// sendPost.
				Message message = myHandler.obtainMessage();
				message.what = ACTIONSUCCESS;
				myHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Message code that myHandler treats as "images ready"; it ignores all other codes.
	 */
	private final int ACTIONSUCCESS = 100;

	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so it binds to the main looper and handleMessage runs on the UI thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // handle message
			case ACTIONSUCCESS: // 图片处理完成，开始发表
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				try{
					sendPost();
					// Nulling the field leaves the request alone, because httpPost was already
					// given its own reference to the params object.
					params = null;
				}catch(Exception ex){
					ex.printStackTrace();
					EMLog.d("JZSDebug.SendPostActivity.sendPost",ex.getMessage());
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	
	private LoadDatahandler loadDatahandler = null;
	private JZSAsyncHttpResponseHandler sendPostHandler = null;
	/**
	 * Builds the response callbacks, then posts params to discuss/sendPost. onSuccess writes an
	 * outcome code into actionFlag (0 saved, 1 server refused, 2 unparseable response) together
	 * with actionMsg, and onSuccessUIAction turns that code into UI feedback; the flag carries
	 * state from one callback to the other.
	 */
	private void sendPost() {
		loadDatahandler = new LoadDatahandler(){
			public void onSuccess(byte[] data) {
				super.onSuccess(data);
				// The anonymous TypeToken subclass keeps the generic argument types, so getData()
				// is deserialized as a Map<String, String>.
				Type type = new TypeToken<HttpResponseUtils<Map<String, String>,Object>>() {}.getType();
				HttpResponseUtils<Map<String, String>,Object> httpResponse = JsonUtils.json2bean(
						data, type);

				System.err.println("arg2:" + new String(data));
				if (httpResponse != null) {

					if (httpResponse  .getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {
						
						Map<String, String> map = httpResponse.getData();
						String subjectID = map.get("SUBJECTID");
						
							
							
						PostDao postDao = new PostDao(JZSApplication.applicationContext);
						JZSPost post = new JZSPost();
						// Integer.valueOf throws NumberFormatException when SUBJECTID is missing
						// or not numeric, before anything is saved.
						post.setSUBJECTID(Integer.valueOf(subjectID));
						post.setTXTCONTENT(wordContent);
						post.setGDUUID(UUID);
						post.setREPLYID(0);
						post.setLIKEID(0);
						post.setUSERID(JZSApplication.getInstance().getUserID());
						post.setCREATTIME(new Date().getTime());
						
						// Both arrays run parallel to urlList: index i holds the path of the
						// size-225 copy and the original path. If making one copy throws
						// IOException, both entries at that index stay null and the loop goes on.
						// With no images the arrays have length 0 and are not set on the post.
						String[] smallFiles = new String[urlList.size()];
						String[] largeFiles = new String[urlList.size()];
						if (urlList.size() > 0) {
							for (int i= 0;i< urlList.size();i++) {
								try {
									int size = 225;
									
									String smallPath = JZSImageUtils.getGroupDiscussImagePath(urlList.get(i), size);
									smallFiles[i] = smallPath;
									largeFiles[i] = urlList.get(i);
						
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							post.setSmallFiles(smallFiles);
							post.setLargeFiles(largeFiles);
						}
						
						postDao.savePost(post);
						
						actionFlag = 0;
						
						// The message is built with createSendMessage, but it is only marked read
						// and added to the local conversation; no send call is made here.
						// JZSMT=GDPOST tags it as a post, and FILES carries the JSON array of the
						// small-image paths.
						EMConversation conversation = EMChatManager
								.getInstance().getConversation(UUID);
						EMMessage message = EMMessage
								.createSendMessage(EMMessage.Type.TXT);
						message.setChatType(EMMessage.ChatType.GroupChat);
						TextMessageBody txtBody = new TextMessageBody(wordContent);
						// 设置消息body
						message.addBody(txtBody);
						// 设置要发给谁,用户username或者群聊groupid
						message.setReceipt(UUID);
						message.setAttribute("JZSMT","GDPOST");
	
						String jsonStr = JsonUtils.bean2json(smallFiles);
						message.setAttribute("FILES",jsonStr);
						
						
						message.setUnread(false);
						conversation.addMessage(message);

						// Stores the conversation under the group UUID in the map returned by
						// getAllConversations.
						EMChatManager.getInstance().getAllConversations()
								.put(UUID, conversation);
					} else {
						actionFlag = 1;
						actionMsg = "发表失败";
					}
				} else {
					actionFlag = 2;
					actionMsg = "请求失败";
				}
				
			}
			
			// Only re-enables back(); urlList and the typed text stay as they are.
			public void onFailure(String error, String message) {
				operationEnable = true;
			}

			@Override
			public void onSuccessUIAction() {
				// On confirmation the activity finishes and DiscussActivity opens for the same
				// group. urlList is cleared only at this point, after the user accepts the dialog.
				if (actionFlag == 0) {
					String msg = "发表成功";
					AlertDialogUtils.getInstance().showNoCancel(mContext, msg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									finish();
									startActivity(new Intent(SendPostActivity.this, DiscussActivity.class).putExtra("groupId", UUID).putExtra("chatType", DiscussActivity.CHATTYPE_GROUP));
									urlList.clear();
									dialog.dismiss();
									operationEnable = true;
								}
							});
				} else if (actionFlag == 1) {

					Toast.makeText(SendPostActivity.this, actionMsg,
							Toast.LENGTH_SHORT).show();
					operationEnable = true;

				} else if (actionFlag == 2) {

					Toast.makeText(SendPostActivity.this, actionMsg,
							Toast.LENGTH_SHORT).show();
					operationEnable = true;

				}
			}

		};
		
		
		sendPostHandler = new JZSAsyncHttpResponseHandler(this,loadDatahandler,2, "发表中......");
		
		// params must already hold the fields that sendPostThread put there.
		HttpClientUtils.httpPost("discuss/sendPost", params, sendPostHandler);
		
		
	}

	
	private PathUtil pathUtil = PathUtil.getInstance();
	
	

	/**
	 * 拍照
	 */
	public void selectPicFromCamera() {
        try {
           
        	// Without external storage there is nowhere to write the photo, so the capture stops
        	// here with a toast.
        	if (!CommonUtils.isExitsSdcard()) {
				Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			fileDir = pathUtil.getImagePath();
			// The name is the user name followed by the current milliseconds and .jpg; for
			// example, user u1 at 1234 ms gives u11234.jpg.
			fileName = new StringBuilder(String.valueOf(JZSApplication.getInstance().getUserName())).append(System.currentTimeMillis())
					.append(".jpg").toString();
			
			cameraFile = new File(fileDir, fileName);
			System.err.println("cameraFile:"+fileDir+ ";"+ fileName); 
			// A null image directory stops the capture before the camera starts.
			if (cameraFile == null || pathUtil.getImagePath() == null) {
				return;
			}

			// Creates the whole directory chain so the camera can write to the EXTRA_OUTPUT file.
			if (!cameraFile.getParentFile().exists()) {
				cameraFile.getParentFile().mkdirs();
			}
			
			fileUri = Uri.fromFile(cameraFile);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }catch(Exception ex){
        	ex.printStackTrace();
			EMLog.d("JZSDebug.SendPostActivity.selectPicFromCamera",ex.getMessage());
        }
	}
	private Uri fileUri;
	/**
	 * 选择文件
	 */
	private void selectFileFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 根据图库图片uri获取图片路径，找不到时返回空串
	 * 
	 * @param selectedImage
	 */
	private String getPicturePathByUri(Uri selectedImage) {
		String picturePath;
		// 就是contentProvider图片
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// moveToFirst returns false on an empty cursor and getColumnIndex returns -1 when DATA
			// is absent; either case gives null here.
			picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// No row, no DATA column, a null value and the literal text "null" all count as not
			// found.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return "";
			}
		} else { // 就是文件图片
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return "";
			}
			picturePath = file.getAbsolutePath();
		}
		return picturePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no image is added.
		if(resultCode == RESULT_OK){
		switch (requestCode) {
		case REQUEST_CODE_CAMERA: // 拍照返回
			
			// The static cameraFile may be null or missing. It is rebuilt from fileDir and
			// fileName and the failure toast shows, yet the check below still uses the rebuilt
			// file if it exists.
			if (cameraFile == null || !cameraFile.exists()) {
				cameraFile = new File(fileDir, fileName);
				Toast.makeText(mContext, "图像捕捉失败", Toast.LENGTH_LONG).show();
			}
			if (cameraFile != null && cameraFile.exists()) {
				try {
					String filePath = cameraFile.getAbsolutePath();
					System.err.println("filePath:"+filePath);
					setImageViewOfSource(filePath);
				}catch(Exception ex){
					ex.printStackTrace();
					EMLog.d("JZSDebug.SendPostActivity.onActivityResult",ex.getMessage());
				}
			}
			break;
		case REQUEST_CODE_LOCAL: // 本地图片返回
			if (data != null) {
				Uri selectedImage = data.getData();
				
				if (selectedImage != null) {
					String filePath = getPicturePathByUri(selectedImage);
					// An empty string means no path was found; getPicturePathByUri has already
					// shown the toast.
					if (!filePath.equals("")) {
						setImageViewOfSource(filePath);
					}
				}
			}

			break;
		
		default:
			break;
		}
		}
	}

	
    /**
     * Shows the limit toast and returns true once urlList holds maxCount paths. With nine paths it
     * warns; with eight it returns false without a toast.
     */
    private Boolean isMaxImages(){
    	if (urlList.size() >= maxCount) {
			Toast.makeText(mContext, String.format("一次最多发送%s张", maxCount), Toast.LENGTH_LONG).show();
		} 
		return urlList.size() >= maxCount ? true: false;
    }  
	/**
	 * Records the path before drawing it, so urlList and the slots stay in the same order.
	 */
	private void setImageViewOfSource(String sourceUrl) {
		urlList.add(sourceUrl);
		showImageView(sourceUrl);
	}
	/**
	 * Draws the square bitmap into slot ivIndex and disables that slot so it no longer opens the
	 * menu. If another slot follows, it gets the add icon, becomes visible and takes addPicture.
	 * After the third image ivIndex moves from 2 to 3 and slot 4 shows the add icon; after the
	 * ninth image no slot follows, so no add button remains. An exception is logged, and ivIndex
	 * then does not advance.
	 */
	private void showImageView(String sourceUrl) {

		try {
			System.err.println("setImageViewOfSource1");
			Bitmap bitmap = JZSImageUtils.getSquareImage(sourceUrl);
			System.err.println("setImageViewOfSource2");
			System.gc();
			System.err.println("setImageViewOfSource3");
			ivList.get(ivIndex).setImageBitmap(bitmap);
			
			ivList.get(ivIndex).setEnabled(false);
			System.err.println("setImageViewOfSource4");
			// 下一个位置显示添加图片按钮
			if(ivIndex + 1 < ivList.size()){
				System.err.println("setImageViewOfSource5");
				ivList.get(ivIndex + 1).setImageDrawable(getResources().getDrawable(R.drawable.ic_picture_add));
				ivList.get(ivIndex + 1).setVisibility(View.VISIBLE);
				ivList.get(ivIndex + 1).setOnClickListener(addPicture);
				System.err.println("setImageViewOfSource6");
			}
			ivIndex++;
			isMaxImages();
			System.err.println("setImageViewOfSource7");
			
			
		} catch (Exception e) {
			e.printStackTrace();
			EMLog.d("JZSDebug.SendPostActivity.setImageViewOfSource",e.getMessage());
		}
		
	}
	
}
