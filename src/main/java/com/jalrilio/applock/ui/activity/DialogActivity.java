/*
 * Shows one of four dialogs in a translucent host activity, picked by intent extras in onCreate: a
 * usage-permission bottom sheet, a clear-data confirmation, a prompt to protect a given app, or a
 * prompt to lock a newly named app. The two app prompts first load the target's label and icon
 * through getAppIcon into shared fields, then build a dialog whose buttons route back to onClick.
 * Confirming either app prompt inserts the package name into the app-lock content provider and
 * raises AppConfig.IS_RESET_APP_CARD. Closing any dialog also finishes the activity, and every
 * pause re-enables the current app lock.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.R;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.ui.widget.MaterialRippleLayout;
import com.jalrilio.applock.util.DataCleanManager;

public class DialogActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "DialogActivity";
	/**
	 * Raw "locking_pkn" extra; an empty or missing value selects the clear-data dialog.
	 */
	private String pkn;
	private String mAppLable;
	private Drawable mAppIcon;
	/**
	 * Holds whichever app prompt is showing, so onClick can dismiss it before finishing.
	 */
	private AlertDialog mDialog;
	private ApplicationInfo mApplicationInfo;
	private PackageManager mPm;
	private boolean isShowPermission;
	/**
	 * Seeded from the "package_name" extra, then overwritten by the show methods; onClick inserts
	 * this value into the provider.
	 */
	private String mPackageName;
	private boolean isShowProtectApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diallog);
		if (getIntent().getExtras() != null) {
			pkn = getIntent().getExtras().getString("locking_pkn");
			isShowPermission = getIntent().getExtras().getBoolean(
					"show_permission_dialog");
			isShowProtectApp = getIntent().getExtras().getBoolean(
					"show_protectapp_dialog");
			mPackageName = getIntent().getExtras().getString("package_name");
		}
		// Branch order matters: the permission flag wins over everything, and the protect-app
		// dialog is reached only when pkn is non-empty.
		if (isShowPermission) {
			showUsagePermission(this);
		} else if (TextUtils.isEmpty(pkn)) {
			showCleanDialog(this);
		} else if (isShowProtectApp) {
			getAppIcon(mPackageName);
			showProtectAppDialog(this, mPackageName);
		} else {
			if (!pkn.equals("SHOW_PROTECTAPP_DIALOG")) {
				// the package name follows the first ':'
				String[] sourceStrArray = pkn.split(":");
				// pkn must hold a ':' with the package after it, e.g. "x:com.example.app" yields
				// "com.example.app" at index 1; with no ':' there is no index 1.
				getAppIcon(sourceStrArray[1]);
				showLockAppDialog(this, sourceStrArray[1]);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including after finish, so the lock is re-enabled whichever dialog
		// path ended.
		AppLockManager.getInstance().getCurrentAppLock().enable();
	}

	private void showLockAppDialog(Context context, String packageName) {
		mPackageName = packageName;
		AlertDialog.Builder builder;
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_show_lockapp, null);
		ImageView icon = (ImageView) view
				.findViewById(R.id.iv_show_lockapp_icon);
		TextView content = (TextView) view
				.findViewById(R.id.tv_show_lockapp_content);
		TextView notRate = (TextView) view
				.findViewById(R.id.tv_show_lockapp_not);
		Button rate = (Button) view.findViewById(R.id.tv_show_lockapp_botton);

		notRate.setOnClickListener(this);
		rate.setOnClickListener(this);
		// The label is wrapped in a font tag so Html.fromHtml colours only the app name inside the
		// localized sentence.
		String colorLabel = "<font color='#0966cc'>" + mAppLable + "</font>";
		String textContent = getString(R.string.setting_install_notify_content,
				colorLabel);
		content.setText(Html.fromHtml(textContent));
		icon.setImageDrawable(mAppIcon);
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setView(view);
		mDialog = builder.create();
		// Outside taps are ignored, but back still cancels because the dialog is cancelable; that
		// cancel reaches the dismiss listener below.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The guard skips a second finish when onClick has already dismissed and finished.
				if (!isFinishing()) {
					DialogActivity.this.finish();
				}
			}
		});
		mDialog.show();
		// track that the lock-app dialog was shown
		AdjustEvent event = new AdjustEvent("fj2mp7");
		Adjust.trackEvent(event);
	}

	private void showProtectAppDialog(Context context, String packageName) {
		AlertDialog.Builder builder;
		// track that the protect-app dialog is shown
		AdjustEvent event = new AdjustEvent("poqbu6");
		Adjust.trackEvent(event);
		mPackageName = packageName;
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_show_protectapp, null);
		ImageView icon = (ImageView) view
				.findViewById(R.id.iv_show_lockapp_icon);

		Button lockBtn = (Button) view
				.findViewById(R.id.dialog_show_protectapp_botton);
		TextView imageButton = (TextView) view
				.findViewById(R.id.dialog_close_ib);
		TextView lockTV = (TextView) view
				.findViewById(R.id.dialog_show_protectapp_txt);
		lockBtn.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		icon.setImageDrawable(mAppIcon);
		String textContent = getString(R.string.dialog_show_protectapp, mAppLable);
		lockTV.setText(textContent);
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setView(view);
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isFinishing()) {
					DialogActivity.this.finish();
				}
			}
		});
		mDialog.show();
	}

	private void showCleanDialog(final Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(R.string.setting_clear_data)
				.setPositiveButton(R.string.setting_clear, null)
				.setNegativeButton(R.string.btn_cancel, null)
				.setMessage(R.string.setting_clear_content).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				Button buttonPositive = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_POSITIVE);
				buttonPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						AppLockManager.getInstance().getCurrentAppLock()
								.enable();
						// clearApplicationUserData exists from API 19 (KitKat), hence the
						// SuppressLint; older devices use DataCleanManager instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							((ActivityManager) getSystemService(ACTIVITY_SERVICE))
									.clearApplicationUserData(); // note: it has
																	// a return
																	// value!
						} else {
							DataCleanManager.cleanApplicationData(context);
						}
						// The lock service is stopped after the data wipe is requested, and then
						// the dialog and activity are closed.
						AppLockService.stop(DialogActivity.this);
						dialog.dismiss();
						DialogActivity.this.finish();
					}
				});
				Button buttonNegative = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				buttonNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel re-enables the lock just as the clear path does before closing.
						AppLockManager.getInstance().getCurrentAppLock()
						.enable();
						dialog.dismiss();
						DialogActivity.this.finish();
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Fills mAppLable and mAppIcon for the show methods, which must run after this call.
	 */
	private void getAppIcon(String mPackageName) {
		mPm = this.getPackageManager();
		try {
			mApplicationInfo = mPm.getApplicationInfo(mPackageName,
					PackageManager.GET_META_DATA);
			mAppLable = String.valueOf(mPm.getApplicationLabel(mApplicationInfo));
			mAppIcon = mPm.getApplicationIcon(mApplicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On an unknown package the label becomes empty and mAppIcon keeps any earlier value,
			// null on first use.
			mAppLable = "";
		}
	}

	private void showUsagePermission(Context context) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_usagepermission, null);
		final MaterialRippleLayout rippleLayout = (MaterialRippleLayout) view
				.findViewById(R.id.dialog_permission_ripple);
		final SwitchCompat compat = (SwitchCompat) view
				.findViewById(R.id.dialog_permission_switch);
		// A plain Dialog styled as a sheet and pinned to the bottom at full width stands in for a
		// bottom sheet.
		Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
		mBottomSheetDialog.setContentView(view);
		mBottomSheetDialog.setCancelable(true);
		mBottomSheetDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
		mBottomSheetDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Any dismissal of the sheet ends the activity, with no isFinishing check.
						DialogActivity.this.finish();
					}
				});
		mBottomSheetDialog.show();

		// The Handler is created on the UI thread, so after 800 ms the ripple and switch toggle
		// run there, animating the permission switch once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rippleLayout.performRipple();
				compat.toggle();
			}
		}, 800);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Declining the lock prompt only closes; nothing is stored.
		case R.id.tv_show_lockapp_not:
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (!this.isFinishing()) {
				DialogActivity.this.finish();
			}
			break;
		case R.id.tv_show_lockapp_botton:
			AdjustEvent newAppLockEvent = new AdjustEvent("dwoglq");
			Adjust.trackEvent(newAppLockEvent);
			// mPackageName is null only if no show method set it and no "package_name" extra was
			// given; then the insert is skipped but the dialog still closes.
			if (mPackageName != null) {
				ContentValues values = new ContentValues();
				values.put("packname", mPackageName);
				// Each insert sends one row with the single key "packname" to the app-lock
				// provider.
				getContentResolver().insert(
						Uri.parse("content://com.jalrilio.mobilesafe.applock/insert"),
						values);
				// Static flag read elsewhere in the app; it is set only after an insert is
				// attempted.
				AppConfig.IS_RESET_APP_CARD = true;
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (!this.isFinishing()) {
				DialogActivity.this.finish();
			}
			break;
		case R.id.dialog_close_ib:
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (!this.isFinishing()) {
				DialogActivity.this.finish();
			}
			break;
		// Same insert, flag and close steps as the lock-app confirm, but tracked under its own
		// event token.
		case R.id.dialog_show_protectapp_botton:
			AdjustEvent event = new AdjustEvent("n4gp52");
			Adjust.trackEvent(event);
			if (mPackageName != null) {
				ContentValues values = new ContentValues();
				values.put("packname", mPackageName);
				getContentResolver().insert(
						Uri.parse("content://com.jalrilio.mobilesafe.applock/insert"),
						values);
				AppConfig.IS_RESET_APP_CARD = true;
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (!this.isFinishing()) {
				DialogActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}
}
