/*
 * Shows large images in a swipeable, zoomable pager with a dot indicator, in one of two modes
 * chosen in onCreate. With an "images" extra, PostImagePagerAdapter shows the given paths or URLs.
 * Otherwise onCreate collects the conversation's image messages, finds the start page and hands
 * them to ImagePagerAdapter. Images from others are downloaded on a worker thread to a local path
 * derived from their remote URL and cached in ImageCache; own images are read from their local
 * path. The shared bitmap field only carries a decoded image from a cache lookup to the view, and
 * is cleared afterwards.
 */
package com.brinelia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.task.LoadLocalBigImgTask;
import com.brinelia.utils.ImageCache;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.widget.photoview.PhotoView;
import com.brinelia.widget.viewpagerindicator.CirclePageIndicator;
import com.brinelia.widget.viewpagerindicator.HackyViewPager;
import com.brinelia.widget.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pager over every image message in the conversation with the "username" extra. It
 * opens on the image that matches the "uri" or "remotepath" extra. With an "images" extra (a post's
 * files or URLs, "images_islocal" telling which) it pages through those instead, from "image_index".
 */
public class ShowBigImageActivity extends BaseActivity {

	/**
	 * Shared ImageLoader singleton, configured by initImageLoader in onCreate and used only for
	 * post image URLs.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int default_res = R.drawable.default_avatar;
	private EMConversation conversation;
	private String username;
	/**
	 * Set after a successful download and decode; read only in onBackPressed.
	 */
	private boolean isDownloaded;
	/**
	 * Scratch slot shared by both adapters and the download callbacks. Each use sets it, hands it
	 * to a view and sets it back to null.
	 */
	private Bitmap bitmap;
	HackyViewPager pager; // 支持缩放的ViewPager 
	private List<EMMessage> msgList = new ArrayList<EMMessage>();
	/**
	 * Start page, as a pager position of whichever adapter is used.
	 */
	private int currentIndex;
	PageIndicator mIndicator;
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Intent extra keys read in onCreate; STATE_POSITION is the bundle key written in
	 * onSaveInstanceState.
	 */
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";
	DisplayImageOptions options;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image_pager);
		super.onCreate(savedInstanceState);

		// Runs on every onCreate, before any page can ask ImageLoader for a URL.
		initImageLoader(this);
		
		// When the extra is absent this stays default_avatar. It is the image shown when a
		// download fails or a received image has no remote URL.
		default_res = getIntent().getIntExtra("default_image",R.drawable.default_avatar);

		// Used only by PostImagePagerAdapter. An empty or failed URL shows default_image, the view
		// is cleared before each load, and results are cached on disk. Images are decoded in
		// ARGB_8888, scaled to the view size and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// 帖子图片：翻看传入的本地文件或网址，从image_index开始
		String[] images = getIntent().getStringArrayExtra(IMAGES);
		if (images != null) {
			// Defaults to the first image when image_index is absent.
			currentIndex = getIntent().getIntExtra(IMAGE_POSITION, 0);
			pager = (HackyViewPager) findViewById(R.id.pager);
			// Without images_islocal every entry is treated as a URL and loaded by ImageLoader.
			pager.setAdapter(new PostImagePagerAdapter(images, getIntent().getBooleanExtra("images_islocal", false)));
			pager.setCurrentItem(currentIndex);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(pager);
			mIndicator.setCurrentItem(currentIndex);
			// Returning here leaves username, conversation and msgList untouched, so the chat path
			// below never runs in post mode.
			return;
		}
		
		username = getIntent().getStringExtra("username");
		
		Uri uri = getIntent().getParcelableExtra("uri");
		String remotepath = getIntent().getStringExtra("remotepath");

		// The uri and remotepath extras are matched only against this conversation's messages.
		conversation = EMChatManager.getInstance().getConversation(username);

		// 收集会话中的图片消息
		msgList.clear();
		// Only image messages are counted, so currentIndex is a position in msgList, not in the
		// conversation. For example, with text, image, text, image, the second image sits at
		// conversation index 3 but pager index 1.
		int imageMessageCount = 0;
		// Walks the conversation from index 0 upward, so msgList keeps the conversation's order.
		for (int i = 0; i < conversation.getMsgCount(); i++) {
			// Each image message is added to msgList before its match is checked, so
			// imageMessageCount equals its index in msgList.
			final EMMessage message = conversation.getMessage(i);
			if (message.getType() == EMMessage.Type.IMAGE) {

				msgList.add(message);
				// 根据传入的uri或者remotepath确定当前显示的图片
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// A received message counts as someone else's only when its TEACHERID attribute
				// (default "0") differs from the current user ID. Such images are matched by the
				// local path derived from the remote URL; all others are matched by their local
				// URL. instantiateItem repeats this test, and the two must stay in step or the
				// start page and the file shown will disagree.
				if (message.direct == EMMessage.Direct.RECEIVE && !message.getStringAttribute("TEACHERID","0").equals(
								String.valueOf(JZSApplication.getInstance().getUserID())))
				{
					// This is the same derivation instantiateItem uses as the download target, so
					// a uri pointing at a downloaded copy matches here.
					String localFilePath = JZSImageUtils.getImagePath(imgBody.getRemoteUrl());
					// If several messages match, the last one wins. If none match, currentIndex
					// stays 0 and the first image is shown.
					if (uri != null && localFilePath.equals(uri.getPath())) {
						currentIndex = imageMessageCount;
					} else if (remotepath != null && remotepath.equals(imgBody.getRemoteUrl())) {
						currentIndex = imageMessageCount;
					}
				} else if (uri != null && imgBody.getLocalUrl().equals(uri.getPath())) {
					currentIndex = imageMessageCount;
				}

				imageMessageCount++;
			}
		}

		// An empty msgList gives an adapter with no pages and an empty viewArray.
		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(msgList, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentIndex);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setCurrentItem(currentIndex);
	
	}

	/**
	 * Builds one page per image message. Each page view is kept in viewArray by position so the
	 * download callbacks can find it after instantiateItem has returned.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Replaced in the constructor by the list passed in, so this initial empty list is never
		 * used.
		 */
		private List<EMMessage> msgList = new ArrayList<EMMessage>();
		private LayoutInflater inflater;
		private Context mContext;
		private View[] viewArray;

		ImagePagerAdapter(List<EMMessage> msgList, Context mContext) {
			this.msgList = msgList;
			this.mContext = mContext;
			// Uses the activity's inflater, since this is an inner class of the activity.
			inflater = getLayoutInflater();
			// The array is sized once from the list passed in, which is the activity's own list
			// rather than a copy. Positions are only valid while that list keeps this size.
			viewArray = new View[msgList.size()];
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			Log.d("Thread", "localFilePath====================position=========================" + position);
			// Each call overwrites this slot, so a callback that reads it later gets the newest
			// view for that position.
			viewArray[position] = inflater.inflate(R.layout.activity_show_big_image, view, false);
			View imageLayout = viewArray[position];
			// photoView and loadLocalPb belong to the page just inflated; the synchronous branches
			// and LoadLocalBigImgTask draw into them.
			PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar loadLocalPb = (ProgressBar) imageLayout.findViewById(R.id.pb_load_local);
			// position indexes both msgList and viewArray, which have the same length.
			final EMMessage message = msgList.get(position);

			final ImageMessageBody imgBody = (ImageMessageBody) message.getBody();

			// 他人发来的图片按remoteUrl对应的本地路径显示，本地不存在则下载；自己发送的图片直接显示localUrl
			if (message.direct == EMMessage.Direct.RECEIVE &&
					!message.getStringAttribute("TEACHERID","0").equals(
							String.valueOf(JZSApplication.getInstance().getUserID())))
			{
				// Same remote-URL-to-path mapping as in onCreate and as the download target below.
				String filePath = JZSImageUtils.getImagePath(imgBody.getRemoteUrl());

				// This is the same path a finished download is written to, so an image downloaded
				// on an earlier visit is shown from disk without downloading again.
				if (filePath != null && new File(filePath).exists()) {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// On a cache hit the bitmap is shown at once. On a miss, LoadLocalBigImgTask
					// reads the file in the background and is given this page's view and progress
					// bar.
					bitmap = ImageCache.getInstance().get(filePath);
					if (bitmap == null) {
						LoadLocalBigImgTask task = new LoadLocalBigImgTask(mContext, filePath, photoView,
								loadLocalPb, 640, 960);
						// executeOnExecutor exists from API 11, so only API 11 and later get the
						// parallel pool.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							// THREAD_POOL_EXECUTOR lets several page loads run side by side
							// instead of one after another.
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							task.execute(new Void[0]);
						}
					} else {

						photoView.setImageBitmap(bitmap);

					}

					// Only the field is cleared; the bitmap is not recycled, because the PhotoView
					// still displays it.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap = null;
					}
				} else
				{

					// 在后台加载图片
					if (imgBody.getRemoteUrl() != null)
					{
						// Stays visible until onSuccess or onError hides it on the UI thread.
						loadLocalPb.setVisibility(View.VISIBLE);
						final String localFilePath = JZSImageUtils.getImagePath(imgBody.getRemoteUrl());
						// The manager targets the SDK's configured storage URL.
						final HttpFileManager httpFileMgr = new HttpFileManager(mContext,
								EMChatConfig.getInstance().getStorageUrl());
						CloudOperationCallback callback = new CloudOperationCallback() {

							@Override
							public void onSuccess(String resultMsg) {
								// Views may be touched only on the UI thread, so the whole update
								// is posted there.
								ShowBigImageActivity.this.runOnUiThread(new Runnable() {
									public void run() {

										// This runs after instantiateItem has returned, so the
										// page views are looked up again through viewArray instead
										// of the locals captured above.
										View imageLayout = viewArray[position];
										PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
										ProgressBar loadLocalPb = (ProgressBar) imageLayout
												.findViewById(R.id.pb_load_local);
										loadLocalPb.setVisibility(View.GONE);

										DisplayMetrics metrics = new DisplayMetrics();
										ShowBigImageActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
										// Screen size in pixels at the moment the download
										// finishes, used as the bound for the decode.
										int screenWidth = metrics.widthPixels;
										int screenHeight = metrics.heightPixels;

										// The decode is scaled to the screen size. The result is
										// cached under the file path so the cache-hit branch above
										// serves it next time.
										bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
										if (bitmap == null) {
											// A file that cannot be decoded shows the fallback,
											// and isDownloaded is left unchanged.
											photoView.setImageResource(default_res);
										} else {
											photoView.setImageBitmap(bitmap);
											// 缓存图片
											ImageCache.getInstance().put(localFilePath,
													bitmap);
											// Makes onBackPressed return RESULT_OK.
											isDownloaded = true;
										}
										// Only the field is dropped here; the view and ImageCache
										// keep the bitmap.
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											bitmap = null;
										}
										Log.d("Thread",
												"localFilePath====================download_success========================="
														+ imgBody.getRemoteUrl());

										// A page destroyed since the download began is not put back.
										if (imageLayout.getParent() == view) {
											// The page is moved back to child index 0, the slot
											// instantiateItem used when it first added the page.
											view.removeView(imageLayout);
											view.addView(imageLayout, 0);
										}
									}
								});
							}

							@Override
							public void onError(String msg) {
								Log.e("###", "offline file transfer error:" + msg);
								// since download fails, we delete the file
								// in case it contains something wrong
								File file = new File(localFilePath);
								// Otherwise the exists() check in instantiateItem would treat a
								// partial file as a finished image and never download again.
								if (file.exists()) {
									file.delete();
								}
								ShowBigImageActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										View imageLayout = viewArray[position];
										PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
										ProgressBar loadLocalPb = (ProgressBar) imageLayout
												.findViewById(R.id.pb_load_local);
										loadLocalPb.setVisibility(View.GONE);
										// On failure the fallback image takes the place of the
										// download.
										photoView.setImageResource(default_res);

										// A page destroyed since the download began is not put back.
										if (imageLayout.getParent() == view) {
											view.removeView(imageLayout);
											view.addView(imageLayout, 0);
										}
										
									}

								});

							}

							@Override
							public void onProgress(int progress) {
								// Progress is only logged, not shown on the page.
								Log.d("ease", "Progress: " + progress);

							}

						};
						// The headers are built and the download is started on a separate thread.
						// Both callbacks switch back to the UI thread before touching views.
						new Thread(new Runnable() {

							public void run() {
								// 下载
								String secret = ShowBigImageActivity.this.getIntent().getExtras()
										.getString("secret");
								Map<String, String> headers = new HashMap<String, String>();

								// 附带环信颁发的token
								String accessToken = EMChatManager.getInstance().getAccessToken();
								// Every request carries the SDK access token as a bearer token.
								headers.put("Authorization", "Bearer " + accessToken);
								if (!TextUtils.isEmpty(secret)) {
									// share-secret is sent only when the secret extra is
									// non-empty.
									headers.put("share-secret", secret);
								}
								// Requests the raw file bytes rather than a JSON body.
								headers.put("Accept", "application/octet-stream");
								Log.d("Thread",
										"localFilePath====================download========================="
												+ imgBody.getRemoteUrl());
								// Writes the file to localFilePath, the path the exists() check
								// above looks for, and passes the SDK app key along with the
								// headers.
								httpFileMgr.downloadFile(imgBody.getRemoteUrl(), localFilePath,
										EMChatConfig.getInstance().APPKEY, headers, callback);
							}
						}).start();

					} else {
						// With no remote URL there is nothing to download, so the fallback image
						// is shown straight away.
						photoView.setImageResource(default_res);
					}

				}
			} else {
				
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Own images are read from the message's local path, and the cache is keyed by
				// that path.
				bitmap = ImageCache.getInstance().get(imgBody.getLocalUrl());
				if (bitmap == null) {
					// On a miss the file at the local URL is decoded in the background, the same
					// way as a downloaded file.
					LoadLocalBigImgTask task = new LoadLocalBigImgTask(mContext, imgBody.getLocalUrl(), photoView,
							loadLocalPb, 640, 960);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						task.execute(new Void[0]);
					}
				} else {

					photoView.setImageBitmap(bitmap);

				}

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap = null;
				}
			}
			// Every page is inserted at child index 0 of the container, whatever its position.
			view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container, but its viewArray slot still holds it until
			// instantiateItem inflates a new one for that position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity with the view decides.
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own, and returning null means the pager stores
			// nothing for it.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 帖子图片：一页一张，本地文件按原图加载，网址由ImageLoader下载显示
	 */
	private class PostImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private boolean isLocal;

		PostImagePagerAdapter(String[] images, boolean isLocal) {
			this.images = images;
			this.isLocal = isLocal;
		}

		@Override
		public int getCount() {
			// One page per entry; positions index straight into images.
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = getLayoutInflater().inflate(R.layout.activity_show_big_image, view, false);
			PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
			ProgressBar loadLocalPb = (ProgressBar) imageLayout.findViewById(R.id.pb_load_local);
			// Even in a local list, entries starting with "http" go to ImageLoader; only the rest
			// are read as files.
			if (isLocal && !images[position].startsWith("http")) {
				bitmap = ImageCache.getInstance().get(images[position]);
				if (bitmap == null) {
					// On a cache miss the file is decoded in the background on the parallel pool,
					// into this page's view.
					new LoadLocalBigImgTask(ShowBigImageActivity.this, images[position], photoView, loadLocalPb, 640, 960)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					photoView.setImageBitmap(bitmap);
					// Cleared right away; the view keeps the bitmap.
					bitmap = null;
				}
			} else {
				// ImageLoader handles the download, disk caching and failures according to
				// options.
				imageLoader.displayImage(images[position], photoView, options);
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	public void onBackPressed() {
		// RESULT_OK is set only if at least one image was downloaded and decoded in this session;
		// otherwise no result is set.
		if (isDownloaded)
			this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * 初始化ImageLoader
	 */
	public void initImageLoader(Context context) {
		// Uses below-normal thread priority, newest request first (LIFO), and MD5-named disk cache
		// files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// pager is set in both modes of onCreate, so the current page is always available here.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

}
