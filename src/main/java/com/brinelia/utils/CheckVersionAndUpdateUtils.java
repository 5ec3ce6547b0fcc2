/*
 * Checks a server-hosted update.xml against the installed versionName. When an update applies, it
 * asks the user, downloads the APK to external storage, verifies the APK against the installed
 * package's name and signatures, and launches the system installer. Checks run on new threads and
 * report back through the handler, which shows dialogs and toasts on the creating thread. The info
 * and _versionType fields are shared between those threads, and the user's answer is stored
 * through VersionDao so the main screen does not ask again for the same version.
 */
package com.brinelia.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelia.JZSApplication;
import com.brinelia.activity.WelcomeActivity;
import com.brinelia.bean.JZSVersion;
import com.brinelia.bean.UpdataInfo;
import com.brinelia.dao.VersionDao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class CheckVersionAndUpdateUtils {

	/**
	 * Filled by a worker thread before it posts UPDATA_CLIENT; showUpdataDialog and downLoadApk
	 * read it afterwards on the handler thread.
	 */
	private UpdataInfo info;
	private static final int UPDATA_CLIENT = 1;
	private static final int GET_UNDATAINFO_ERROR = -1;
	private static final int DOWN_ERROR = -2;
	private static final int LASTVERSION = 3;
	private Context _context;
	private String versionname;
	/**
	 * Holds a VersionType value that decides whether an up-to-date result is silent or toasted,
	 * and whether cancelling the dialog is recorded.
	 */
	private String _versionType;

	private CheckVersionAndUpdateUtils(Context context) {
		_context = context;
	}
	/**
	 * Returns a new object on every call, so each caller gets its own handler and fields. It must
	 * be called on a thread with a Looper, because the handler field is built at construction.
	 */
	public static CheckVersionAndUpdateUtils getInstance(Context context) {
		return new CheckVersionAndUpdateUtils(context);
	}
	
	// 获取当前客户端版本信息
		private String getVersionName() throws Exception {
			// 获取packagemanager的实例
			PackageManager packageManager = _context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(_context
					.getPackageName(), 0);
			return packInfo.versionName;
		}
	
	/**
	 * True only when the server value is strictly larger; an equal or older server version counts
	 * as no update.
	 */
	private boolean compareVersion(String serverVersion, String clientVersion) {
		return (versionValue(serverVersion) > versionValue(clientVersion));
	}

	/**
	 * Each dot-separated part is weighted by 100. For example, "1.2.3" splits into "1.2" and "3",
	 * "1.2" gives 1*100+2=102, and the result is 102*100+3=10203. Ordering holds only while every
	 * part after the first is below 100, and a non-numeric part throws NumberFormatException.
	 */
	private long versionValue(String version) {
		long value = 0;
		if (version.contains(".")) {
			int index = version.lastIndexOf(".");
			value = versionValue(version.substring(0, index)) * 100
					+ versionValue(version.substring(index + 1));
		}else{
			value = Long.valueOf(version) ;
		}
		return value;
	}


	// 从服务器获取xml解析并进行比对版本号
	public class CheckVersionTask implements Runnable {
		public void run() {
			try {
				info = getUpdataInfo();
				versionname = getVersionName();
				if (compareVersion(info.getVersion(), versionname)) {
					// On the main screen the prompt is skipped when the stored record already
					// carries this server version, which means the user has already answered for
					// it.
					if(_versionType.equals(com.brinelia.config.Enum.VersionType.MAINSURFACE.getValue())){
						VersionDao dao = new VersionDao(JZSApplication.applicationContext);
		            	JZSVersion v = dao.getVersionfirst();
		            	if(v != null){
		            		String iVersion = v.getVersion();
		            		if(TextUtils.isEmpty(iVersion) || !iVersion.equals(info.getVersion())){
		            			Message msg = new Message();
								msg.what = UPDATA_CLIENT;
								handler.sendMessage(msg);
		            		}
		            	}
					}else if(_versionType.equals(com.brinelia.config.Enum.VersionType.UPDATASURFACE.getValue())){
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						handler.sendMessage(msg);
					}

				} else {
					if(_versionType.equals(com.brinelia.config.Enum.VersionType.MAINSURFACE.getValue())){
						
					}else{
						Message msg = new Message();
						msg.what = LASTVERSION;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any failure, including a null info from a failed fetch or an unparsable version,
				// leads to the welcome screen and an error toast.
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 主页面检查版本信息
	 */
	public class UpdateVersionThread implements Runnable {
		/**
		 * Unlike CheckVersionTask, this compares version strings only for inequality, so any
		 * difference from the installed name counts, including an older server version. Failures
		 * are printed without posting a message.
		 */
		public void run() {
			try {
				info = getUpdataInfo();
				String version = getVersionName();
				if(!info.getVersion().equals(version)){
					VersionDao dao = new VersionDao(JZSApplication.applicationContext);
	            	JZSVersion v = dao.getVersionfirst();
	            	if(v != null){
	            		String iVersion = v.getVersion();
	            		if(TextUtils.isEmpty(iVersion) || !iVersion.equals(info.getVersion())){
		            		handler.sendEmptyMessage(UPDATA_CLIENT);
	            		}
	            	}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	public void mainCheckVersion(){
		// Set before the thread starts so that the cancel button in showUpdataDialog later records
		// the refusal.
		_versionType = com.brinelia.config.Enum.VersionType.MAINSURFACE.getValue();
		try {
			Thread th = new Thread(new UpdateVersionThread());
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void checkVersion(String versionType) {
		_versionType = versionType;
		Thread th = new Thread(new CheckVersionTask());
		th.start();
	}


	//从服务器获取xml解析
	public UpdataInfo getUpdataInfo() {
		UpdataInfo updataInfo = null;
		try {
			String path = "http://www.parents-app.example/App/update.xml";
			// 包装成url的对象
			URL url = new URL(path);
			// The connect timeout is 5000 ms; a failed fetch or parse returns null instead of
			// throwing.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();

			updataInfo = getUpdataInfo(is);
			is.close();
			conn.disconnect();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return updataInfo;
	}

	/**
	 * Walks pull-parser events to the end of the document and copies the text of the version, url,
	 * description and isconfirm tags. A missing tag leaves its field unset, and a repeated tag
	 * keeps the last value.
	 */
	private UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		UpdataInfo info = new UpdataInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				} else if ("isconfirm".equals(parser.getName())) {
					info.setIsConfirm(parser.nextText());
				}
				break;
			}
			type = parser.next();
		}
		return info;
	}
	
	/**
	 * 根据本地保存的版本标记显示或隐藏更新提示
	 * @param updata_flag 更新提示控件
	 */
	public void updateVersionFlag(TextView updata_flag){
		VersionDao dao = new VersionDao(JZSApplication.applicationContext);
    	JZSVersion version = dao.getVersionfirst();
    	if(version != null){
    		String flag = version.getFlag();
    		// A non-empty flag equal to HADREMAIN shows the hint and any other non-empty flag
    		// hides it; an empty flag leaves the view unchanged.
    		if(!TextUtils.isEmpty(flag)){
    			if(flag.equals(com.brinelia.config.Enum.VersionFlag.HADREMAIN.getValue()) ){
    				if(updata_flag != null){
    					updata_flag.setVisibility(View.VISIBLE);
    				}
    			}else if(updata_flag != null){
    				updata_flag.setVisibility(View.INVISIBLE);
    			}
    		}
    	}
	}

	// 弹出对话框通知用户更新程序
	// 弹出对话框的步骤：
	// 1.创建alertDialog的builder.
	// 2.要给builder设置属性, 对话框的内容,样式,按钮
	// 3.通过builder 创建一个对话框
	// 4.对话框show()出来
	protected void showUpdataDialog() {
		// An isconfirm value ending in "true" asks the user first; anything else starts the
		// download straight away.
		if(info.getIsConfirm().endsWith("true")){
			final VersionDao dao = new VersionDao(JZSApplication.applicationContext);
			final JZSVersion version = new JZSVersion();
	        version.setCreateDate(new Date().toLocaleString());
	        version.setVersion(info.getVersion());
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle("版本升级");
			builder.setMessage(info.getDescription());
			// 当点确定按钮时从服务器上下载 新的apk 然后安装
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			        // Saving HADUPDATA together with the server version also stops later
			        // main-screen checks from prompting for this version again.
			        version.setFlag(com.brinelia.config.Enum.VersionFlag.HADUPDATA.getValue());
			        dao.saveVersion(version);
					downLoadApk();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					
					// Only the main screen stores HADREMAIN, which updateVersionFlag turns into a
					// visible hint and which the checks treat as already answered.
					if(_versionType.equals(com.brinelia.config.Enum.VersionType.MAINSURFACE.getValue())){
						version.setFlag(com.brinelia.config.Enum.VersionFlag.HADREMAIN.getValue());
						dao.saveVersion(version);
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			downLoadApk();
		}
		
	}

	
	// 拦截返回键, 防止下载进度对话框被关闭
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the first back-key event is consumed; auto-repeat events fall through to the
			// dialog's default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
				return true;
			}else{
				return false;
			}
		}
	};


	// 从服务器端下载 APK
	protected void downLoadApk() {
		final ProgressDialog pd = new ProgressDialog(_context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside( false);
		pd.setOnKeyListener( keylistener );
		// 开启一个线程 去下载apk
		new Thread() {

			@Override
			public void run() {
				try {

					// Returns null when external storage is not mounted; the check below then
					// fails and the error path runs.
					File file = getFileFromServer(info.getUrl(),pd);
					sleep(3000);
					// The file is installed only when the package name and signatures match;
					// otherwise the thrown exception posts DOWN_ERROR.
					if (!matchesInstalledPackage(file)) {
						throw new IllegalStateException("downloaded apk does not match installed package signature");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss(); // 下载失败也结束掉进度条对话框
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 下载的apk必须与当前应用包名相同且签名一致
	private boolean matchesInstalledPackage(File file) throws Exception {
		if (file == null) {
			return false;
		}
		// Reads the archive's package name and signatures without installing it; a null archive
		// info or a different package name fails the check.
		PackageManager pm = _context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !_context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(_context.getPackageName(), PackageManager.GET_SIGNATURES);
		// Both signature arrays must match element by element in order, and an installed package
		// with no signatures never matches.
		return installed.signatures != null && installed.signatures.length > 0
				&& Arrays.equals(installed.signatures, archive.signatures);
	}

	// 参数1 下载地址 ；参数2 pd进度条
	private File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		Boolean issdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (issdCardExist) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			int contentLength  = conn.getContentLength();
			File file = null;
			FileOutputStream fos = null;
			InputStream is = null;
			
			// Progress is counted in whole KiB. For example, 2,500,000 bytes gives a maximum of
			// 2441, and an unknown length of -1 gives a maximum of 0.
			pd.setMax(contentLength/1024);
			is = conn.getInputStream();
			file = new File(Environment.getExternalStorageDirectory(),
					"brinelia_updata.apk");
			fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024]; // 创建一个1024大小的空间
			int len;
			int total = 0; // 已读入的总长度
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total = total + len;
				// 获取当前下载量
				int totalContent = total/1024;
				pd.setProgress(totalContent);
			}

			fos.close();
			bis.close();
			is.close();
			return file;

		} else {
			return null;
		}

	}

	// 安装apk的方法
	// 调用系统的安装组件
	protected void installApk(File file) {
		// Starting an activity from a context that may not be an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; the file URI is typed as an APK so the system installer handles
		// it.
		Intent intent = new Intent();
		// 需要添加 一个flag 必须项
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		_context.startActivity(intent);

	}

	/**
	 * 跳转到welcomeActivity
	 */
	private void LoginWelcome() {
		Intent intent = new Intent(_context, WelcomeActivity.class);
		_context.startActivity(intent);
	}

	// 整个逻辑类似于一个回调的模式 ; 用户点击事件弹出对话项 -- 在新的线程中请求服务器.xml 解析取得xml中的新的版本信息
	// 和本地进行比对. -- 比那中 有新的版本时 则 弹出对话框 让用户 自己选择是否要更新 用户点击更新之后 --则在新的线程中 去联网
	// 下载安装版本 -- 下载过程中 弹出 一个进度条对话框. 下载完成 调用安装的组建进行安装.

	// 处理信息的handler; 栈时先进后出; handler时 先发送的消息 先执行
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LASTVERSION: // 是最新版本的
					Toast.makeText(
							_context.getApplicationContext(), "目前已是最新版本",
							Toast.LENGTH_LONG).show();
				break;
			case UPDATA_CLIENT: // 如果是新的版本跟新版本
					showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR: // 如果是版本信息不对
					LoginWelcome();
					Toast.makeText(
							_context.getApplicationContext(), "获取服务器更新信息失败",
							Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
					LoginWelcome();
					Toast.makeText(_context.getApplicationContext(), "下载新版本失败",
							Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
