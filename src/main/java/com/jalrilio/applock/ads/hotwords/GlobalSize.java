/*
 * Holds screen metrics and layout sizes shared across the app through one lazily created instance.
 * The constructor reads stored density, screen, status bar and navigation values from
 * EnvSharedPref, falling back to Constant defaults, and puts width and height in portrait order.
 * It then derives grid, pattern, PIN and dial image sizes from the width and the limited density.
 * Values are fixed once the instance is built, so later preference changes are not picked up.
 */
package com.jalrilio.applock.ads.hotwords;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.constants.Constant;
import com.jalrilio.applock.sharedpref.EnvSharedPref;
import com.jalrilio.applock.util.Env;

public class GlobalSize {
	private static GlobalSize mInstance;
	static final Object sLock = new Object();
	public float sDensity = 1.5f;//屏幕像素密度
	public float sRatio;//屏幕高宽比
	public int sScreenWidth;//屏幕宽度
	public int sScreenHeight;//屏幕高度
	public int sScreenStatusBar;//屏幕状态栏大小
	public boolean sScreenHasNavigation;//屏幕是否有导航栏
	public int sScreenNavigation;//屏幕导航栏大小
	
	public int sSquaredSize;//九宫格图片大小
	public int sPicturePadding;//图片之间的间隙大小
	public int sPictureSize;//图片实际大小
	public int sPatternSize;//pattern大小
	public int sCPatternSize;//弹出pattern大小
	public int sPPictureSize;//弹出pin码图片大小
	public int sDPictureSize;//拨号界面单个模块图片大小
	public int sNumberSize;//号码图标大小
	public int sLoveSquaredSize;
	public int sCircleSquaredSize;
	public int sCropSize;

	private GlobalSize(){
		sRatio = (float)sScreenHeight/(float)sScreenWidth;
		EnvSharedPref env = new EnvSharedPref(LockApplication.getAppContext());
		sDensity = env.getFloatPref("SCREEN_DENSITY", Constant.DEFAULT_SCREEN_DENSITY);
		sScreenWidth = env.getIntPref("SCREEN_WIDTH", Constant.DEFAULT_SCREEN_WIDTH);
		sScreenHeight = env.getIntPref("SCREEN_HEIGTH", Constant.DEFAULT_SCREEN_HEIGHT);
		sScreenStatusBar = env.getIntPref("SCREEN_STATUS_BAR", Constant.DEFAULT_SCREEN_STATUSBAR);
		sScreenHasNavigation = env.getBooleanPref("SCREEN_HAS_NAVIGATION", Constant.DEFAULT_SCREEN_HAS_NAVIGATION);
		sScreenNavigation = env.getIntPref("SCREEN_NAVIGATION", Constant.DEFAULT_SCREEN_NAVIGATION);
		// In landscape the stored width and height are swapped and written back, so width is the
		// shorter side here and in later reads.
		if(sScreenWidth > sScreenHeight){
			//为了适配横屏的情况
			env.putIntPref("SCREEN_WIDTH", sScreenHeight);
			env.putIntPref("SCREEN_HEIGTH", sScreenWidth);
			sScreenWidth = env.getIntPref("SCREEN_WIDTH", Constant.DEFAULT_SCREEN_WIDTH);
			sScreenHeight = env.getIntPref("SCREEN_HEIGTH", Constant.DEFAULT_SCREEN_HEIGHT);
		}
		// The cast covers the difference before integer division: with width 1080 and a limited
		// density of 3, (1080 - 240) / 3 gives 280.
		sSquaredSize = (int)(sScreenWidth- Env.getLimitDensity(sDensity)*80)/3;//NOTE:这里需要根据绘制的图片来调整
		// The cast applies to the density alone, so a limited density of 2.5 becomes 2 and yields
		// a padding of 24.
		sPicturePadding = (int)Env.getLimitDensity(sDensity)*12;//NOTE:这里需要根据绘制的图片来调整
		sPictureSize = sSquaredSize-sPicturePadding;
		sPatternSize = sPictureSize-sPicturePadding;
		sCPatternSize = sSquaredSize*2/3;//9宫格pattern
		sPPictureSize = sSquaredSize*2/3;//9宫图的pin码图片
		sDPictureSize = sScreenWidth/4;//拨号所用到的图片大小
		sNumberSize = sDPictureSize;
		sLoveSquaredSize = sScreenWidth/5;
		sCircleSquaredSize = sScreenWidth/5;
		sCropSize = sScreenWidth/6;
		// Ratio of the portrait-ordered height to width, for example 1920 / 1080 gives about 1.78.
		sRatio = (float)sScreenHeight/(float)sScreenWidth;
	}
	
	public static GlobalSize getInstance(){
		// Locking on sLock makes concurrent first calls share a single instance.
		synchronized (sLock) {
			if(mInstance == null){
				mInstance = new GlobalSize();
			}
			return mInstance;
		}
	}
}
