/*
 * Shows exactly one dialog, chosen from the launching intent's extras, and closes itself once that
 * dialog is dismissed. onCreate checks show_permission_dialog first. After that, an empty
 * locking_pkn gives the clear-data dialog, show_protectapp_dialog gives the protect-app dialog for
 * package_name, and any other locking_pkn gives the install notice for the package named in it.
 * loadAppInfo must run before the two app dialogs because they read appLabel and appIcon from it.
 * The shared onClick handles the buttons of both app dialogs, inserting the stored package name
 * into the applock content provider where asked. onPause re-enables LockManager's self lock.
 */
package com.jalrilio.applock.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.lockself.LockManager;
import com.jalrilio.applock.ui.widget.MaterialRippleLayout;

public class DiallogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Raw locking_pkn extra: empty or absent picks the clear-data dialog, the literal
     * SHOW_PROTECTAPP_DIALOG shows nothing in the last branch, and otherwise the package is its
     * second colon-separated field.
     */
    private String lockingPackage;
    /**
     * Dialog currently shown by either app dialog; onClick dismisses it before finishing.
     */
    private AlertDialog dialog;
    private PackageManager packageManager;
    private ApplicationInfo appInfo;
    private String appLabel;
    private Drawable appIcon;
    private boolean showPermissionDialogExtra;
    private boolean showProtectAppDialogExtra;
    /**
     * Package that onClick inserts into the content provider; set from the package_name extra and
     * set again by both app-dialog methods.
     */
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is read under its own null check. Missing booleans default to false and
        // missing strings to null, which leads to the clear-data dialog.
        if (getIntent().getExtras() != null) {
            lockingPackage = getIntent().getExtras().getString("locking_pkn");
        }
        if (getIntent().getExtras() != null) {
            showPermissionDialogExtra = getIntent().getExtras()
                    .getBoolean("show_permission_dialog");
        }
        if (getIntent().getExtras() != null) {
            showProtectAppDialogExtra = getIntent().getExtras()
                    .getBoolean("show_protectapp_dialog");
        }
        if (getIntent().getExtras() != null) {
            packageName = getIntent().getExtras().getString("package_name");
        }

        // The permission flag wins over every other extra, and the clear-data dialog is only
        // reached when that flag is off.
        if (showPermissionDialogExtra) {
            showPermissionDialog(this);

        } else if (TextUtils.isEmpty(lockingPackage)) {
            showClearDataDialog(this);
        } else {

            if (showProtectAppDialogExtra) {
                loadAppInfo(packageName);
                showProtectAppDialog(DiallogActivity.this, packageName);

            } else {
                if (!lockingPackage.equals("SHOW_PROTECTAPP_DIALOG")) {
                	// Needs at least one colon, since the package is taken from index 1. For
                	// example, a value of "x:com.example.app" gives com.example.app, and "a:b:c"
                	// gives b.
                	String [] name = lockingPackage.split(":");
                    loadAppInfo(name[1]);
                	showInstallNotifyDialog(DiallogActivity.this, name[1]);

                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever this activity leaves the foreground, including when it finishes after a
        // dialog closes.
        LockManager.getInstance().getSelfLock().enable();
    }

    private void showInstallNotifyDialog(final Context context, String packName) {
        // Stores the package so the install button in onClick inserts the same name that this
        // dialog shows.
        this.packageName = packName;
        AlertDialog.Builder builder;
        View customerView = LayoutInflater.from(this).inflate(
                R.layout.dialog_show_lockapp, null);
        ImageView ivIcon = (ImageView) customerView
                .findViewById(R.id.iv_show_lockapp_icon);
        TextView tvContent = (TextView) customerView
                .findViewById(R.id.tv_show_lockapp_content);
        TextView tvNot = (TextView) customerView
                .findViewById(R.id.tv_show_lockapp_not);
        Button tvButton = (Button) customerView
                .findViewById(R.id.tv_show_lockapp_botton);
        tvNot.setOnClickListener(this);
        tvButton.setOnClickListener(this);
        // The app label is wrapped in a font colour tag and passed as a format argument.
        // Html.fromHtml then renders the colour inside the localized sentence.
        String nameWithColor = "<font color='#316dc4'>" + appLabel + "</font>";
        tvContent.setText(Html.fromHtml(getString(
                R.string.setting_install_notify_content, nameWithColor)));
        ivIcon.setImageDrawable(appIcon);
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(customerView);
        dialog = builder.create();
        // A back press or tap outside also dismisses this cancelable dialog, so this listener
        // makes every way out of the dialog close the activity. The isFinishing check skips finish
        // when onClick has already called it.
        dialog.setOnDismissListener((new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }
            }
        }));

        dialog.show();

    }

    private void showProtectAppDialog(final Context context, String packageName) {
        // Logs an analytics event each time this dialog is about to be built.
        Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_PROTECT_SHOW"));
        this.packageName = packageName;
        AlertDialog.Builder builder;
        View customerView = LayoutInflater.from(this).inflate(
                R.layout.dialog_show_protectapp, null);
        Button btn_unload = (Button) customerView
                .findViewById(R.id.dialog_show_protectapp_botton);
        Button btn_close = (Button) customerView
                .findViewById(R.id.dialog_close_ib);
        TextView tv_topic = (TextView) customerView
                .findViewById(R.id.dialog_show_protectapp_txt);
        btn_unload.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        tv_topic.setText(getString(R.string.dialog_show_protectapp, appLabel));
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(customerView);
        dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        dialog.setOnDismissListener((new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }
            }
        }));
        dialog.show();

        // Moves the dialog window to the bottom of the screen; the window reference was taken from
        // the dialog before show.
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    private void showClearDataDialog(final Context context) {
        // Not cancelable, so back or an outside tap cannot close it; only its two buttons act. The
        // positive button is created with a null listener here and given its real one in onShow.
        AlertDialog dlg = new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.setting_clear_data)
                .setPositiveButton(R.string.setting_clear,
                        null)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .setMessage(R.string.setting_clear_content).create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Replacing the button's view-level click listener bypasses AlertDialog's
                // automatic dismiss. The dialog therefore stays up while data is cleared and the
                // application exits.
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if (context != null) {
                            DataStorage storage = new DataStorage(context);
                            storage.clrAppData();
                        }
                        // Runs even when context is null and the data clearing above was skipped.
                        LockApplication.getInstance().exit();
                    }
                });
            }
        });

        dlg.show();

    }

    /**
     * Fills appInfo, appLabel and appIcon for the package. If the package is not installed,
     * appLabel becomes empty and appIcon keeps its previous value, which is null on first use.
     */
    private void loadAppInfo(String packagename) {
        packageManager = getPackageManager();
        try {
            appInfo = packageManager.getApplicationInfo(packagename,
                    PackageManager.GET_META_DATA);
            appLabel = String.valueOf(packageManager.getApplicationLabel(appInfo));
            appIcon = packageManager.getApplicationIcon(appInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appLabel = "";
        }

    }

    private void showPermissionDialog(final Context context) {
        View customerView = LayoutInflater.from(this).inflate(
                R.layout.dialog_usagepermission, null);
        final MaterialRippleLayout rippleLayout = (MaterialRippleLayout) customerView
                .findViewById(R.id.dialog_permission_ripple);
        final SwitchCompat mSwitch = (SwitchCompat) customerView
                .findViewById(R.id.dialog_permission_switch);
        // A plain Dialog styled as a full-width bottom sheet rather than an AlertDialog; its
        // dismissal also finishes the activity.
        Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
        dialog.setContentView(customerView);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }
            }
        });
        dialog.show();

        // After 800 ms the usage access settings screen is opened. The dialog behind it then swaps
        // the ripple view for a checked switch with its own ripple, so the switch is already
        // showing when the user comes back.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                Intent intent = new Intent(
                        Settings.ACTION_USAGE_ACCESS_SETTINGS);
                context.startActivity(intent);
                rippleLayout.setVisibility(View.GONE);
                mSwitch.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                MaterialRippleLayout.on(mSwitch)
                        .rippleColor(
                                getResources().getColor(
                                        R.color.setting_checkbox_press))
                        .rippleAlpha(0.2f).create();

            }
        }, 800);

    }

    @Override
    public void onClick(View v) {

        // All four handled buttons close the current dialog and finish. The install button and the
        // protect button also insert a packname row into the applock content provider first, and
        // the protect button additionally logs a click event.
        switch (v.getId()) {
            case R.id.tv_show_lockapp_not:

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Dismissing also fires the dismiss listener, which may finish too; the
                // isFinishing check keeps finish from being called twice, whichever runs first.
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }

                break;
            case R.id.tv_show_lockapp_botton:
                // Skipped when no package name was ever set, for example when the package_name
                // extra was missing.
                if (packageName != null) {
                    ContentValues values = new ContentValues();
                    values.put("packname", packageName);
                    getContentResolver().insert(
                            Uri.parse("content://com.jalrilio.mobilesafe.applock/insert"), values);
                }

                if (dialog != null) {

                    dialog.dismiss();
                }
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }

                break;

            case R.id.dialog_close_ib:
                if (dialog != null) {

                    dialog.dismiss();
                }
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }
                break;
            case R.id.dialog_show_protectapp_botton:
                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_PROTECT_CLICK"));
                if (packageName != null) {
                    ContentValues values = new ContentValues();
                    values.put("packname", packageName);
                    getContentResolver().insert(
                          Uri.parse("content://com.jalrilio.mobilesafe.applock/insert"), values);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!DiallogActivity.this.isFinishing()) {
                    finish();
                }
                break;

            default:
                break;
        }

    }

}
