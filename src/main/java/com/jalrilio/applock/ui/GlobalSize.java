/*
 * Lazily creates one shared set of pixel sizes from the screen's display metrics, so views can lay
 * out three squares per row and size related items. The singleton is built under sLock on the
 * first getInstance call, and the application context must be available by then.
 */
package com.jalrilio.applock.ui;

import android.util.DisplayMetrics;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.util.Env;
import com.jalrilio.applock.util.LogWrapper;

/**
 * 全局信息
 */
public class GlobalSize {

	public static final String TAG = "GlobalSize";
	public float sDensity = 1.5f;
	
	public int sScreenWidth = 540;
	public int sScreenHeight = 960;
	
	/**
	 * This is first evaluated from the 540x960 defaults, giving about 1.78, and then recomputed in
	 * the constructor from the real metrics.
	 */
	public float sRatio = sScreenHeight / (float) sScreenWidth;
	
	public int sSquaredSize;// to fill the screen as much as possible, 
							// put three picture one horizontal line
	public int sPicturePadding;
	public int sPictureSize;
	public int sPatternSize;
	public int sPPictureSize;
	public int sNumberSize;
	public int sDPictureSize;
	public int sLoveSquaredSize;
	public int sCircleSquaredSize;
	
	public int sCropSize;
	
	static final Object sLock = new Object();
	
	private static GlobalSize mInstance;
	
	private GlobalSize() {
		DisplayMetrics displayMetrics = LockApplication.getAppContext().getResources().getDisplayMetrics();
		sDensity = displayMetrics.density;
		sScreenWidth = displayMetrics.widthPixels;
		sScreenHeight = displayMetrics.heightPixels;
		
		// left, right and three padding
		sSquaredSize = (int) (sScreenWidth - Env.getLimitDensity(sDensity) * 80) / 3; 
		// The cast truncates the limit density before multiplying, so 2.75 gives 2 * 12 = 24.
		sPicturePadding = (int) Env.getLimitDensity(sDensity) * 12;
		// On a 1080-pixel-wide screen with a limit density of 3, the squared size is (1080 - 240)
		// / 3 = 280 and the padding is 36, so the picture is 244 and the pattern is 208.
		sPictureSize = sSquaredSize - sPicturePadding;
		sPatternSize = sPictureSize - sPicturePadding;    // margin
		sPPictureSize = (sSquaredSize * 2) / 3;
		sDPictureSize = sScreenWidth / 4;
		sNumberSize = sDPictureSize;
		sLoveSquaredSize = sScreenWidth / 5;
		sCircleSquaredSize = sScreenWidth / 5;
		sCropSize = sScreenWidth / 6;
		
		sRatio = sScreenHeight / (float) sScreenWidth;
		LogWrapper.e(TAG, displayMetrics);
	}
	
	public static GlobalSize getInstance() {
		synchronized(sLock) {
			if (null == mInstance) {
				mInstance = new GlobalSize();
			}
			return mInstance;
		}
	}
}
