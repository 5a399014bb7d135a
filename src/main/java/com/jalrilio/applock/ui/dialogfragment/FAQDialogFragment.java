/*
 * On creation, checks which of the six package-name constants are installed and, for each one
 * found, stores its label, icon and package name as a map in mCleanSoftwareList, in the order the
 * constants are added. The dialog view is inflated from dialog_layout_faq with the window title
 * removed. getData exposes the collected list. This class extends the framework DialogFragment
 * rather than the support one, so it has to be shown through the platform FragmentManager.
 */
package com.jalrilio.applock.ui.dialogfragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalrilio.applock.R;
import com.jalrilio.applock.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAQDialogFragment extends DialogFragment {
    private static final String TAG = "FAQDialogFragment";



    public static final String CLEANER_QIHOO_SECURITY = "com.qihoo.security";
    public static final String CLEANER_QIHOO_SAFE = "com.qihoo360.mobilesafe";
    public static final String CLEANER_QIHOO_ANTIVIRUS = "com.qihoo.antivirus";
    public static final String CLEANER_QIHOO_CLEAN = "com.qihoo.cleandroid_cn";
    public static final String CLEANER_TENCENT = "com.tencent.qqpimsecure";
    public static final String CLEANER_LBE = "com.lbe.security";

    /**
     * Holds the package names to check, in the order that decides the order of mCleanSoftwareList.
     */
    private ArrayList<String> mCleanSoftwarePkg = new ArrayList<>();

    /**
     * Each entry holds three keys: "title" (a String label), "img" (a Drawable icon) and
     * "packageName".
     */
    private List<HashMap<String, Object>> mCleanSoftwareList = new ArrayList<>();
    /**
     * Taken from the activity in onCreate, which runs after the fragment is attached, so
     * getActivity is available there.
     */
    private PackageManager mPm;

    public static FAQDialogFragment newInstance() {
        FAQDialogFragment FAQDialog = new FAQDialogFragment();

        return FAQDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A theme of 0 tells setStyle to use the default dialog theme for STYLE_NORMAL.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
        mPm = getActivity().getPackageManager();
        initCleanSoftwareList();

    }

    // Collects label, icon and package name of each installed cleaner app
    private void initCleanSoftwareList(){

        // The package list is cleared before it is refilled, so a repeat call does not add
        // duplicate names to it.
        mCleanSoftwarePkg.clear();
        mCleanSoftwarePkg.add(CLEANER_QIHOO_SECURITY);
        mCleanSoftwarePkg.add(CLEANER_QIHOO_SAFE);
        mCleanSoftwarePkg.add(CLEANER_QIHOO_ANTIVIRUS);
        mCleanSoftwarePkg.add(CLEANER_QIHOO_CLEAN);
        mCleanSoftwarePkg.add(CLEANER_TENCENT);
        mCleanSoftwarePkg.add(CLEANER_LBE);

        for(int i = 0;i < mCleanSoftwarePkg.size();i++){
            String pkg = mCleanSoftwarePkg.get(i);
            // Only packages that Utils reports as installed are queried, which avoids a lookup
            // failure for each missing app.
            if(Utils.isAppInstalled(getActivity(), pkg)){
                try {
                    ApplicationInfo info
                            = mPm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    String title = String.valueOf(mPm.getApplicationLabel(info));
                    Drawable icon = mPm.getApplicationIcon(info);
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("title",title);
                    map.put("img",icon);
                    map.put("packageName",pkg);
                    mCleanSoftwareList.add(map);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the live list itself, so callers see later additions and can change it.
     */
    private List<HashMap<String, Object>> getData(){

        return mCleanSoftwareList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The title feature has to be requested before the content view is set; onCreateView runs
        // before the fragment puts its view into the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_layout_faq, container, false);


        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }



}
