/*
 * Starts share and open-page intents aimed at several messaging and social apps. Entry points
 * build an ACTION_SEND intent, either plain text or a screenshot plus text via makeShareIntent.
 * They then route it to one named package through the private startActivity, target a fixed
 * activity class, or hand it to the system chooser. Most entry points catch and drop exceptions,
 * so a missing app or a failed launch ends with nothing shown.
 */
package com.jalrilio.applock.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrilio.applock.R;

import java.io.File;
import java.util.List;

public class ShareUtils {

	private static final String TAG = "ZTShareUtils";
	/** 微信 */
	public static final String PKGNAME_WEIXIN = "com.tencent.mm";
	/** 朋友圈 */
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";
	private static final String WEIXIN_FRIENDS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	
	/** facebook pkg name */
	public static final String PKGNAME_FACEBOOK = "com.facebook.katana";
	public static final String PKGNAME_FACEBOOK_MESSAGE = "com.facebook.orca";
	/** whats app pkg name */
	public static final String PKGNAME_WHATSAPP = "com.whatsapp";
	/** line pkg name */
	public static final String PKGNAME_LINE = "jp.naver.line.android";
	/** QQ mobile pkd name */
	public static final String PKGNAME_QQMOBILE = "com.tencent.mobileqq";
	/** google plus pkd name */
	public static final String PKGNAME_GOOGLEPLUS = "com.google.android.apps.plus";
	/** kaotalk pkd name */
	public static final String PKGNAME_KAOTALK = "com.kakao.talk";
	/** Instagram pkd name */
	public static final String PKGNAME_INSTAGRAM = "com.instagram.android";

	/** facebook page address */
	private static final String FACEBOOK_URL = "https://social.example/lockpage";
	/** facebook package name */
	private static final String FACEBOOK_PKG = "com.facebook.katana";
	
	/**
	 * Filled into share_message_content wherever this class composes its own share text.
	 */
	public static final String SHARE_GOOGLE_ADDRESS = "https://share.example/app";
	
	/** center about for google plus */
	public final static int OPEN_GOOGLEPLUS_TYPE_ABOUT = 1;
	
	/** center about for facebook */
	public final static int OPEN_FACEBOOK_TYPE_ABOUT = 1;
	/** wallpaper for facebook */
	public final static int OPEN_FACEBOOK_TYPE_WALLPAPER = 3;
	/** share card for facebook */
	public final static int OPEN_FACEBOOK_TYPE_SHARE_CARD = 4;
	/** save photo image for facebook */
	public final static int OPEN_FACEBOOK_TYPE_SAVE = 0;
	/** browser, open page for facebook */
	public final static int OPEN_FACEBOOK_TYPE_BROWSER = 2;

	/**
	 * share text
	 * 
	 * @param context
	 * @param pkgName
	 * @param shareContent
	 */
	public static void shareText(Activity context, String pkgName,
			String shareContent) {
		// The subject is the app name and the text is the caller's content; the intent has no
		// component until startActivity pins it to pkgName.
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
			startActivity(context, pkgName, sendIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the first activity answering sendIntent whose package equals pkgName and sets it as
	 * the explicit component, so no chooser appears. pkgName must be non-null and installed with a
	 * matching activity, otherwise the lookup throws, which the public callers catch. The result
	 * reaches the calling activity's onActivityResult under request code 48.
	 */
	private static void startActivity(Activity context, String pkgName,
			Intent sendIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		ResolveInfo info = null;
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo candidate = resInfo.get(i);
			String packagename = candidate.activityInfo.packageName;
			if (pkgName.equals(packagename)) {
				info = candidate;
				break;
			}
		}
		ActivityInfo ai = info.activityInfo;
		sendIntent.setComponent(new ComponentName(ai.applicationInfo.packageName,
		        ai.name));
		context.startActivityForResult(sendIntent, 48);
	}

	/**
	 * share pic
	 * 
	 * @param context
	 * @param pkgName
	 * @param sharePic
	 */
	public static void startShareActivity(Activity context, String pkgName,
			String sharePic) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			makeShareIntent(context, sendIntent, sharePic);
			startActivity(context, pkgName, sendIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * make share intent
	 * @param context
	 * @param shareIntent
	 * @param sharePic
	 */
	public static void makeShareIntent(Context context, Intent shareIntent,
			String sharePic) {
		String sharePath = "";
		// An image is attached only when sharePic is non-empty, external storage is present and
		// the file exists; a screenshot path that was never written falls back to text/plain.
		if(!TextUtils.isEmpty(sharePic) && Env.isSdcardExist()) {
			File file = new File(sharePic);
			if(file.exists()) {
				sharePath = sharePic;
			}
		}
		if(! TextUtils.isEmpty(sharePath)) {
			Uri uri = Uri.fromFile(new File(sharePath));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
		} else {
			shareIntent.setType("text/plain");
		}
		// Subject and text are set in both cases, so an image share still carries the message.
		String shareContent = context.getString(R.string.share_message_content, SHARE_GOOGLE_ADDRESS);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
	}

	/**
	 * open center for facebook
	 * 
	 * @param context
	 * @param openType
	 *            , OPEN_FACEBOOK_TYPE_ABOUT or OPEN_FACEBOOK_TYPE_WALLPAPER or
	 *            another type to share a screenshot
	 */
	public static void openFaceBook(Activity context, int openType) {
		LogWrapper.d(TAG, "openFaceBook, type = " + openType);
		if (Env.isAppInstalled(context, FACEBOOK_PKG)) {
			try {
				// Only ABOUT shares text; WALLPAPER, SHARE_CARD, SAVE, BROWSER and any other value
				// share the screenshot temp path.
				if (OPEN_FACEBOOK_TYPE_ABOUT == openType) {
					String shareContent = context.getString(R.string.share_message_content, SHARE_GOOGLE_ADDRESS);
					shareText(context, ShareUtils.PKGNAME_FACEBOOK,
							shareContent);
				} else if (OPEN_FACEBOOK_TYPE_WALLPAPER == openType) {
					String sharePic = ComUtils.getScreenShotTempPath(context);
					startShareActivity(context, PKGNAME_FACEBOOK, sharePic);
				} else {
					String sharePic = ComUtils.getScreenShotTempPath(context);
					startShareActivity(context, PKGNAME_FACEBOOK, sharePic);
				}
			} catch (Exception e) {
			}
		} else {
			// When the app is not installed, FACEBOOK_URL is opened with ACTION_VIEW in a new
			// task, and the result returns under RESULT_SHARE_FACEBOOK.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(FACEBOOK_URL));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivityForResult(intent, ComUtils.RESULT_SHARE_FACEBOOK);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * open wx friends
	 * 
	 * @param context
	 * @param sharePic
	 */
	public static void openWeiXinFriends(Activity context, String sharePic) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Addresses a fixed activity class directly instead of searching for one, so if that
			// class is absent the launch throws and the catch drops it.
			intent.setClassName(WEIXIN_PACKAGE, WEIXIN_FRIENDS);
			makeShareIntent(context, intent, sharePic);
			context.startActivityForResult(intent, ComUtils.RESULT_SHARE_WEIXIN);
		} catch (Exception e) {
		}
	}

	/**
	 * open google plus
	 * @param context
	 * @param openType
	 */
	public static void openGooglePlus(Activity context, int openType) {
		// Only OPEN_GOOGLEPLUS_TYPE_ABOUT acts; any other type returns without doing anything.
		if (OPEN_GOOGLEPLUS_TYPE_ABOUT == openType) {
			try {
				String shareContent = context.getString(R.string.share_message_content, SHARE_GOOGLE_ADDRESS);
				
				shareText(context, PKGNAME_GOOGLEPLUS, shareContent);
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * open share more
	 * @param context
	 */
	public static void openShareMore(Activity context) {
		try {
			String shareContent = context.getString(R.string.share_message_content, SHARE_GOOGLE_ADDRESS);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareContent);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser, with an empty title, lets any app that accepts text/plain receive the
			// message, and no result is requested.
			context.startActivity(Intent.createChooser(intent, ""));
		} catch (Exception e) {
		}
	}
}
