/*
 * Shares an image with messaging and social apps. Each public method renders the given View into a
 * new bitmap, or copies the given Bitmap, saves it as share.png in a folder on external storage,
 * and sends an ACTION_SEND intent with that file's Uri to one target app. The static file field
 * carries the result of the save step to the send step, so the Uri is built only after initFile
 * has run. The private senders return without doing anything when the Uri or the context is null.
 */
package com.branoro.ai.util.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class ShareUtils {
	public static final String TAG = "shareUtils";
	private static final String path = "/mnt/sdcard/midea/share.png";
	/**
	 * Shared by all share methods; it holds the last saved image and is null until a save gets
	 * past the mount check, or after a save fails.
	 */
	private static File file;

	public static void shareToQQFriend(Context context, View view,
			Bitmap bitmap, String description) {
		Bitmap viewImg = null;
		if (view != null) {
			viewImg = loadBitmapFromView(view);
		} else {
			// The copy is the bitmap that saveAsImg later recycles, so the caller's own bitmap
			// stays usable after the share.
			viewImg = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		// If the bitmap is null, file keeps the previous image; when no image is available,
		// nothing is shared.
		initFile(context, viewImg);
		Uri uri = file == null ? null : Uri.fromFile(file);
		shareToQQFriend(context, uri, description);
	}

	public static void shareToWeixinFriend(Context context, View view,
			Bitmap bitmap, String description) {
		Bitmap viewImg = null;
		if (view != null) {
			viewImg = loadBitmapFromView(view);
		} else {
			viewImg = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		initFile(context, viewImg);
		Uri uri = file == null ? null : Uri.fromFile(file);
		shareToWxFriend(context, uri, description);
	}

	public static void shareToWeixinTimeLine(Context context, View view,
			Bitmap bitmap, String description) {
		Bitmap viewImg = null;
		if (view != null) {
			viewImg = loadBitmapFromView(view);
		} else {
			viewImg = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		initFile(context, viewImg);
		Uri uri = file == null ? null : Uri.fromFile(file);
		shareToTimeLine(context, uri, description);
	}

	public static void shareToWeibo(Context context, View view, Bitmap bitmap,
			String description) {
		Bitmap viewImg = null;
		if (view != null) {
			viewImg = loadBitmapFromView(view);
		} else {
			viewImg = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		initFile(context, viewImg);
		Uri uri = file == null ? null : Uri.fromFile(file);
		shareToWeibo(context, uri, description);
	}

	private static void initFile(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		saveAsImg(context, bitmap);
	}

	/**
	 * 分享图片给微信好友
	 */
	private static void shareToWxFriend(Context context, Uri uri,
			String description) {
		if (uri == null || context == null) {
			return;
		}
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The description is attached under the "Kdescription" key only, not as EXTRA_TEXT.
		intent.putExtra("Kdescription", description);
		// Only this sender catches ActivityNotFoundException; the other three let it reach the
		// caller when the target activity does not exist.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "shareToWxFriend error : " + e);
		}
	}

	private static void shareToQQFriend(Context context, Uri uri,
			String description) {
		if (uri == null || context == null) {
			return;
		}
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mobileqq",
				"com.tencent.mobileqq.activity.JumpActivity");
		intent.setComponent(comp);
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");
		if (description != null) {
			intent.putExtra(Intent.EXTRA_TEXT, description);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(intent);
	}

	private static void shareToTimeLine(Context context, Uri uri,
			String description) {
		if (uri == null || context == null) {
			return;
		}
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		// A null description is left out; otherwise it goes under both EXTRA_TEXT and
		// "Kdescription".
		if (description != null) {
			intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.putExtra("Kdescription", description);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		context.startActivity(intent);
	}

	private static void shareToWeibo(Context context, Uri uri,
			String description) {
		if (uri == null || context == null) {
			return;
		}
		Intent intent = new Intent();
		// Here only the package is fixed, not the component, so the system resolves which activity
		// in that package handles an image ACTION_SEND.
		intent.setPackage("com.sina.weibo");
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		if (description != null) {
			intent.putExtra(Intent.EXTRA_TEXT, description);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(intent);
	}

	/**
	 * 保存图片到手机SD卡上
	 * 
	 * @param ctx
	 *            上下文
	 * @param bmp
	 *            要保存的图片
	 */
	private static void saveAsImg(Context ctx, Bitmap bmp) {
		try {
			// When storage is not mounted the method returns before recycling, so the bitmap stays
			// alive and file keeps any earlier image, which the caller then shares.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(ctx, "请插入存储卡", Toast.LENGTH_SHORT).show();
				return;
			}
			String savedir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/midea/";

			File dir = new File(savedir);
			// If the folder cannot be made, createNewFile throws and the catch below clears file.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String save = dir.getAbsolutePath() + "/" + "share.png";
			file = new File(save);
			// createNewFile returns false when share.png already exists, and the stream below then
			// overwrites it, so each share replaces the previous image.
			boolean success = file.createNewFile();
			if (!success) {
				Log.d(TAG, "File already exists");
			}
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// Recycles the bitmap passed in, which is always one created for this share.
			bmp.recycle();
			fos.close();
		} catch (Exception e) {
			// Any failure is logged and clears file; the stream is not closed on that path.
			file = null;
			Log.e("saveAsImg", "saveAsImg error : " + e);
		}

	}

	private static Bitmap loadBitmapFromView(View mView) {
		Bitmap dstBmp = null;
		if (mView == null) {
			return null;
		}
		// The bitmap takes the view's current size, so a view not yet laid out, with zero width or
		// height, makes createBitmap throw before anything is saved.
		dstBmp = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		mView.draw(canvas);
		return dstBmp;
	}

}
