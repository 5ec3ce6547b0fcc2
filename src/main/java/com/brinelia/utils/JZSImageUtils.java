/*
 * Downloads images on background threads and reads them back as drawables. Headers and logos go
 * through saveHeader into the userheader table via UserHeaderDao, after which their ImageCache
 * entry is dropped. getImageDrawable and getDiscussImageDrawable look in the cache first, then
 * read the table through loadHeader, and otherwise return a default drawable. Other images go
 * through saveFile to the file that getImagePath names, and are read back with BitmapFactory. Each
 * download method starts its own thread and returns at once, so a drawable requested before its
 * download ends is the default one.
 */
package com.brinelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.bean.UserHeader;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.UserHeaderDao;
import com.easemob.chat.EMMessage;
import com.easemob.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Image downloads and the local copies read back from them.
 * User headers and discussion logos are kept as bytes in the userheader table (a discussion
 * under its negated GROUPDISCUSSID) and cached as "USER_<id>" / "DISCUSS_<uuid>". Other images
 * (post images, official-account logos and covers, chat images) are files in the IM image
 * directory, named after the last path segment of their URL.
 */
public class JZSImageUtils {

	/**
	 * Local file of a downloaded image: the image directory plus the last path segment of the
	 * URL. Null while the image directory is not set.
	 */
	public static String getImagePath(String remoteUrl) {
		File dir = PathUtil.getInstance().getImagePath();
		if (dir == null || remoteUrl == null) {
			return null;
		}
		// For a name with no slash, lastIndexOf gives -1, so "small_a.jpg" is kept whole. Two URLs
		// that end in the same segment share one file.
		return dir.getAbsolutePath() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
	}

	/**
	 * 用户头像
	 */
	public static Drawable getImageDrawable(Context context, int userId) {
		String cacheKey = "USER_" + userId;
		Bitmap bitmap = ImageCache.getInstance().get(cacheKey);
		if (bitmap == null) {
			// On a cache miss the header is read from the table, and a decodable one is cached for
			// the next call.
			bitmap = loadHeader(context, userId, cacheKey);
		}
		return toDrawable(context, bitmap, R.drawable.default_avatar);
	}

	public static Drawable getImageDrawable(Context context, JZSContact contact) {
		return getImageDrawable(context, contact.getUSERID());
	}

	/**
	 * 讨论组头像，按讨论组UUID
	 */
	public static Drawable getDiscussImageDrawable(Context context, String uuid) {
		String cacheKey = "DISCUSS_" + uuid;
		Bitmap bitmap = ImageCache.getInstance().get(cacheKey);
		if (bitmap == null) {
			JZSDiscuss discuss = new DiscussDao(context).getDiscussByUUID(uuid);
			if (discuss != null) {
				// A discussion's row is stored under its negated GROUPDISCUSSID (id 12 under -12).
				// An unknown UUID leaves bitmap null, which gives the default avatar.
				bitmap = loadHeader(context, discuss.getGROUPDISCUSSID() * -1, cacheKey);
			}
		}
		return toDrawable(context, bitmap, R.drawable.default_avatar);
	}

	/**
	 * A post image from a local file, scaled to the given width; default_image when the file
	 * cannot be read.
	 */
	public static Drawable getImageDrawableOfDiscuss(Context context, String path, float width) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			// Keeps the aspect ratio: a 400x300 image at width 200 gets height round(300 * 200 /
			// 400) = 150.
			int height = Math.round(bitmap.getHeight() * width / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, height, true);
		}
		return toDrawable(context, bitmap, R.drawable.default_image);
	}

	/**
	 * The downloaded copy of an official-account logo or cover; the default drawable when there
	 * is none.
	 */
	public static Drawable getLocalOfficialAccountBitmap(String url, Context context, int defaultId) {
		String path = getImagePath(url);
		// A null path (no image directory) and an unreadable file both give the default drawable.
		return toDrawable(context, path == null ? null : BitmapFactory.decodeFile(path), defaultId);
	}

	/**
	 * 下载联系人头像
	 */
	public static void downloadUserHeaderFile(final List<JZSContact> contacts) {
		// One thread handles the whole list, in order and with no retries, so the list must not
		// change while the thread iterates it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (JZSContact contact : contacts) {
					saveHeader(contact.getUSERID(), contact.getSMALLLOGO(), "USER_" + contact.getUSERID(), 0);
				}
			}
		}).start();
	}

	/**
	 * Downloads one contact's header, trying again up to retryTimes times.
	 */
	public static void downloadUserHeaderFile(final JZSContact contact, final int retryTimes) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A retryTimes of 2 means up to three attempts.
				saveHeader(contact.getUSERID(), contact.getSMALLLOGO(), "USER_" + contact.getUSERID(), retryTimes);
			}
		}).start();
	}

	/**
	 * Downloads a discussion's LOGO, trying again up to retryTimes times.
	 */
	public static void downloadDiscussLogoFile(final JZSDiscuss discuss, final int retryTimes) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clears "DISCUSS_<uuid>" after saving, so the next getDiscussImageDrawable call
				// reloads the logo from the table.
				saveHeader(discuss.getGROUPDISCUSSID() * -1, discuss.getLOGO(), "DISCUSS_" + discuss.getUUID(), retryTimes);
			}
		}).start();
	}

	/**
	 * 下载公众号头像
	 */
	public static void downLoadOfficialAccountAvatorList(final List<JZSOfficialAccount> accounts) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (JZSOfficialAccount account : accounts) {
					if (account != null) {
						// Null entries are skipped here; saveFile also skips empty URLs and files
						// already on disk.
						saveFile(account.getSMALLLOG());
					}
				}
			}
		}).start();
	}

	/**
	 * 下载公众号图文封面
	 */
	public static void downLoadOfficialAcountList(final List<JZSOfficialAccountContent> contents) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (JZSOfficialAccountContent content : contents) {
					saveFile(content.getCOVERIMAGE());
				}
			}
		}).start();
	}

	/**
	 * 下载帖子小图
	 */
	public static void downloadPostImage(final String[] smallFiles) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : smallFiles) {
					saveFile(url);
				}
			}
		}).start();
	}

	/**
	 * Downloads the SMALLFILE of each entry of a GDPOST message's FILES.
	 */
	public static void downloadPostImage(EMMessage message) {
		try {
			// A message without FILES is read as an empty array, which starts a thread that
			// downloads nothing.
			JSONArray files = new JSONArray(message.getStringAttribute("FILES", "[]"));
			String[] smallFiles = new String[files.length()];
			for (int i = 0; i < files.length(); i++) {
				// Entries without SMALLFILE stay null, and saveFile skips them.
				smallFiles[i] = files.getJSONObject(i).optString("SMALLFILE", null);
			}
			downloadPostImage(smallFiles);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image at path compressed to a JPEG of at most maxKB kilobytes, scaled down to fit
	 * within width x height (either way round).
	 */
	public static InputStream getCompImageSendPost(String path, int maxKB, float width, float height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only width and height, so no pixel memory is allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		// The long side is compared with the longer bound and the short side with the shorter:
		// 4000x3000 into 1280x720 gives max(3.125, 4.17), which rounds up to inSampleSize 5.
		// Images already inside the bounds stay at 1.
		double scale = Math.max(longSide / Math.max(width, height), shortSide / Math.min(width, height));
		opts.inSampleSize = Math.max(1, (int) Math.ceil(scale));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down from 100 by 10 while the JPEG exceeds maxKB * 1024 bytes. The loop
		// stops at quality 10 even if the JPEG is still too large, so the result can exceed maxKB.
		while (out.size() > maxKB * 1024 && quality > 10) {
			// reset discards the previous attempt, so size counts only the latest compression.
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Writes a copy of the image at path, its longer side scaled down to size, into the image
	 * directory as "small_<name>" and returns the copy's path.
	 */
	public static String getGroupDiscussImagePath(String path, int size) throws IOException {
		String smallPath = getImagePath("small_" + new File(path).getName());
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (smallPath == null || bitmap == null) {
			// A missing image directory and an undecodable source both end up as one IOException
			// for the caller.
			throw new IOException("cannot make a small copy of " + path);
		}
		// Only ever shrinks: size 800 on a 1600x1200 image gives scale 0.5 and 800x600, while a
		// smaller image is copied at its own size.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		FileOutputStream out = new FileOutputStream(smallPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return smallPath;
	}

	/**
	 * A centred square cut of the image at path, decoded at a reduced size.
	 */
	public static Bitmap getSquareImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For 3000x2000 this returns 16, so the image is decoded at about 187x125 before the crop.
		opts.inSampleSize = ImageUtils.computeSampleSize(opts, 200, -1);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Passing the shorter side as both sizes makes extractThumbnail cut the centred square.
		return ThumbnailUtils.extractThumbnail(bitmap, side, side);
	}

	/**
	 * Header bitmap from the userheader table, put into the cache; null when there is none.
	 */
	private static Bitmap loadHeader(Context context, int id, String cacheKey) {
		byte[] data = new UserHeaderDao(context).getUserHeader(id).getUserHeader();
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Only decodable bytes are cached, so undecodable data is read again on each call, and the
		// default is shown.
		if (bitmap != null) {
			ImageCache.getInstance().put(cacheKey, bitmap);
		}
		return bitmap;
	}

	private static Drawable toDrawable(Context context, Bitmap bitmap, int defaultId) {
		if (bitmap == null) {
			return context.getResources().getDrawable(defaultId);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Downloads url into the userheader table under id, trying again up to retryTimes times;
	 * downErrorTimes counts the failed tries. The cached bitmap is dropped so the new one is read.
	 */
	private static void saveHeader(int id, String url, String cacheKey, int retryTimes) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		UserHeaderDao dao = new UserHeaderDao(JZSApplication.applicationContext);
		// Starting from the stored row means its old bytes remain if every try fails.
		UserHeader header = dao.getUserHeader(id);
		header.setUserId(id);
		header.setDownErrorTimes(0);
		// Runs at most retryTimes + 1 times and stops at the first success: two failures followed
		// by a success leave downErrorTimes at 2.
		for (int i = 0; i <= retryTimes; i++) {
			try {
				header.setUserHeader(download(url));
				break;
			} catch (IOException e) {
				header.setDownErrorTimes(header.getDownErrorTimes() + 1);
			}
		}
		// The row is saved even when every try failed, so the failure count is recorded.
		dao.saveUserHeader(header);
		// Eviction happens after the save, so the next get reloads the new bytes from the table.
		ImageCache.getInstance().remove(cacheKey);
	}

	/**
	 * Downloads url to getImagePath(url) unless that file is already there.
	 */
	private static void saveFile(String url) {
		String path = getImagePath(url);
		// An existing file is treated as complete, so a changed image under the same URL is not
		// fetched again.
		if (TextUtils.isEmpty(url) || path == null || new File(path).exists()) {
			return;
		}
		try {
			// The whole body is read before the file is opened, so a failed download leaves no
			// file, and a later call tries again.
			byte[] data = download(url);
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] download(String url) throws IOException {
		// An error reply makes getInputStream throw IOException, which saveHeader counts as a
		// failed try.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
