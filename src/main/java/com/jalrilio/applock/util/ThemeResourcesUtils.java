/*
 * Reads typed resources and a font from another installed package. Each lookup creates a package
 * context with CONTEXT_IGNORE_SECURITY, resolves the resource id by name and type string, and
 * reads the value. A missing package, or a name that resolves to id 0, leaves the caller's default
 * or null, so callers must handle absent values. getInstalledPreviewIds instead resolves names
 * against the caller's own Resources, choosing a naming scheme by one of the PREVIEW_ constants.
 * ratioToAlpha is a standalone percentage-to-alpha conversion.
 */
package com.jalrilio.applock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ThemeResourcesUtils {

	/**
	 * Type strings passed to getIdentifier; each must match the resource type name used in the
	 * target package.
	 */
	public final static String DRAWABLE = "drawable";

	public final static String INTEGER = "integer";

	public final static String STRING = "string";

	public final static String BOOL = "bool";

	public final static String STRING_ARRAY = "string-array";

	public final static String COLOR = "color";

	/**
	 * Picture-type selectors for getInstalledPreviewIds; any other value makes it return 0.
	 */
	public final static int PREVIEW_THEME = 0;

	public final static int PREVIEW_FONT = 1;

	public final static int PREVIEW_LOCKER = 2;

	public final static int PREVIEW_LOCKER_SCENE = 3;

	/**
	 * Returns the named string from packageResources, or null if the package or name is missing.
	 * getIdentifier returns 0 for an unknown name, and every lookup in this class treats 0 as not
	 * found.
	 */
	public static String getString(Context context, String packageResources,
			String stringName) {
		String str = null;
		try {

			Context otherContext = context.createPackageContext(
					packageResources, Context.CONTEXT_IGNORE_SECURITY);
			if (otherContext != null) {
				Resources otherResources = otherContext.getResources();
				if (otherResources != null) {
					int id = -1;
					id = otherResources.getIdentifier(stringName, STRING,
							packageResources);
					if (id != 0) {
						str = otherResources.getString(id);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return str;
	}

	/**
	 * Same lookup as getString, for a bool resource, with defaultValue returned when nothing is
	 * found.
	 */
	public static boolean getBoolean(Context context, String packageResources,
			String stringName, boolean defaultValue) {
		boolean bl = defaultValue;
		try {
			Context otherContext = context.createPackageContext(
					packageResources, Context.CONTEXT_IGNORE_SECURITY);
			if (otherContext != null) {
				Resources otherResources = otherContext.getResources();
				if (otherResources != null) {
					int id = -1;
					id = otherResources.getIdentifier(stringName, BOOL,
							packageResources);
					if (id != 0) {
						bl = otherResources.getBoolean(id);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return bl;
	}

	/**
	 * Uses otherResources when it is given, and otherwise falls back to the Context overload,
	 * which builds the package's Resources itself. A resolved id whose drawable cannot be loaded
	 * yields null.
	 */
	public static Drawable getDrawable(Context context,
			Resources otherResources, String drawableResources,
			String drawableName) {

		if (otherResources != null) {
			int id = otherResources.getIdentifier(drawableName, DRAWABLE,
					drawableResources);
			if (id != 0) {
				try {
					return otherResources.getDrawable(id);
				} catch (Resources.NotFoundException nfe) {
					return null;
				}
			}

		} else {

			return getDrawable(context, drawableResources, drawableName);
		}
		return null;
	}

	/**
	 * The argument order here is name then package, the reverse of the two Context overloads;
	 * swapping them makes getIdentifier return 0. Unlike the first overload, this one does not
	 * catch Resources.NotFoundException.
	 */
	public static Drawable getDrawable(Resources otherResources,
			String drawableName, String drawableResources) {

		if (otherResources != null) {
			int id = otherResources.getIdentifier(drawableName, DRAWABLE,
					drawableResources);
			if (id != 0) {
				return otherResources.getDrawable(id);
			}

		}
		return null;
	}

	/**
	 * Wraps the Resources overload with package-context creation; any Exception, and an
	 * OutOfMemoryError while decoding a large image, are swallowed and give null.
	 */
	public static Drawable getDrawable(Context context,
			String drawableResources, String drawableName) {
		Drawable drawable = null;
		try {

			Context otherContext = context.createPackageContext(
					drawableResources, Context.CONTEXT_IGNORE_SECURITY);
			if (otherContext != null) {
				Resources otherResources = otherContext.getResources();
				drawable = getDrawable(otherResources, drawableName,
						drawableResources);
			}
		} catch (Exception notFound) {
		} catch (OutOfMemoryError outOfMem) {
		}
		return drawable;
	}

	/**
	 * Returns the named string-array, or null when the package or name is missing.
	 */
	public static String[] getStringArray(Context context,
			String packageResources, String stringName) {
		String[] str = null;
		try {

			Context otherContext = context.createPackageContext(
					packageResources, Context.CONTEXT_IGNORE_SECURITY);
			if (otherContext != null) {
				Resources otherResources = otherContext.getResources();
				if (otherResources != null) {
					int id = -1;
					id = otherResources.getIdentifier(stringName, STRING_ARRAY,
							packageResources);
					if (id != 0) {
						str = otherResources.getStringArray(id);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return str;
	}

	/**
	 * Returns the resolved color int, or defaultValue if the package or name is missing.
	 */
	public static int getColor(Context context, String packageResources,
			String stringName, int defaultValue) {
		int resInt = defaultValue;
		try {
			Context otherContext = context.createPackageContext(
					packageResources, Context.CONTEXT_IGNORE_SECURITY);
			if (otherContext != null) {
				Resources otherResources = otherContext.getResources();
				if (otherResources != null) {
					int id = -1;
					id = otherResources.getIdentifier(stringName, COLOR,
							packageResources);
					if (id != 0) {
						resInt = otherResources.getColor(id);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return resInt;
	}

	/**
	 * Same pattern for an integer resource, falling back to defaultValue.
	 */
	public static int getInteger(Context context, String packageResources,
			String stringName, int defaultValue) {
		int resInt = defaultValue;
		try {

			Context otherContext = context.createPackageContext(
					packageResources, Context.CONTEXT_IGNORE_SECURITY);
			if (otherContext != null) {
				Resources otherResources = otherContext.getResources();
				if (otherResources != null) {
					int id = -1;
					id = otherResources.getIdentifier(stringName, INTEGER,
							packageResources);
					if (id != 0) {
						resInt = otherResources.getInteger(id);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return resInt;
	}

	/**
	 * Converts a transparency percentage to alpha: 0 gives 255, 50 gives 255 - 127 = 128, and 100
	 * gives 0. Out-of-range input is clamped, so 150 gives 0.
	 */
	public static int ratioToAlpha(int alpha) {
		float a = (float) alpha / 100;
		int b = 255 - (int) (a * 255);
		b = Math.max(0, Math.min(b, 255));
		return b;
	}

	/**
	 * Loads the first file listed in the package's fonts asset folder; the loop always matches on
	 * its first entry. A null or empty package name, an empty folder or any failure leaves null.
	 */
	public static Typeface getTypeface(Context context, String packageUrl) {
		Typeface tType = null;
		if (!TextUtils.isEmpty(packageUrl)) {
			try {
				Context otherContext = context.createPackageContext(
						packageUrl, Context.CONTEXT_IGNORE_SECURITY);
				if (otherContext != null) {
					String[] list = otherContext.getResources().getAssets()
							.list("fonts");
					for (String string : list) {
						if (string.equals(list[0])) {
							tType = Typeface.createFromAsset(otherContext
									.getResources().getAssets(), "fonts/"
									+ list[0]);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return tType;
	}

	/**
	 * 获取预览图片ID 搜索预览图命名规则
	 * 
	 * @param context
	 * @param packageName
	 * @param picType
	 * @throws PackageManager.NameNotFoundException
	 */
	public static int getInstalledPreviewIds(Context context,
			String packageName, int picType)
			throws PackageManager.NameNotFoundException {
		// Identifiers are resolved through the caller's own Resources, qualified by packageName,
		// not through a package context.
		Resources repkgResource = context.getResources();
		switch (picType) {
		// Tries theme_preview first, then each name from ThemecfgParser.parse in order, returning
		// the first that resolves. Null names are skipped; a parser failure or no match gives 0.
		case PREVIEW_THEME:
			int previewId = repkgResource.getIdentifier("theme_preview",
					DRAWABLE, packageName);
			if (previewId != 0) {
				return previewId;
			} else {
				try {
					ThemecfgParser tcp = new ThemecfgParser();
					List<String> patchNameList = tcp.parse(context);
					if (patchNameList != null && patchNameList.size() > 0) {
						int i = 0;
						while (i < patchNameList.size()) {
							String previewName = patchNameList.get(i);
							if (previewName != null) {
								int previewId2 = repkgResource.getIdentifier(
										previewName, DRAWABLE, packageName);
								if (previewId2 != 0) {
									return previewId2;
								}
							}
							i++;
						}
					}
				} catch (Exception e) {
					return previewId;
				}
				break;
			}
		// Only the fixed name font_preview1 is tried.
		case PREVIEW_FONT: {
			int pId = repkgResource.getIdentifier("font_preview1", DRAWABLE,
					packageName);
			if (pId != 0) {
				return pId;
			}
			break;
		}
		// Walks the themes_info XML. Each start tag whose name ends with theme yields a name built
		// from its first attribute, so attribute 2 gives scene2_preview_1, and the first name that
		// resolves is returned. Parse errors end the walk with 0.
		case PREVIEW_LOCKER:
			InputStream lockerInputStream = null;
			boolean isOpen = false;
			String lockerSceneName;
			XmlResourceParser xrp = repkgResource.getXml(repkgResource
					.getIdentifier("themes_info", "xml", packageName));
			try {
				while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (xrp.getEventType() == XmlResourceParser.START_TAG) {
						if (xrp.getName().endsWith("theme")) {
							lockerSceneName = "scene"
									+ xrp.getAttributeValue(0) + "_preview_1";
							int id = repkgResource.getIdentifier(
									lockerSceneName, DRAWABLE, packageName);
							if (id != 0) {
								return id;
							}
						}
					} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
					} else if (xrp.getEventType() == XmlResourceParser.TEXT) {
					}
					xrp.next();
				}
			} catch (XmlPullParserException e1) {
			} catch (IOException e) {
			} finally {
				// Closing in finally also releases the parser when a match returns early from
				// inside the loop.
				xrp.close();
			}
			if (isOpen) {
				try {
					lockerInputStream.close();
				} catch (IOException e) {
				}
			}
			break;
		// Only the fixed name scene_one is tried.
		case PREVIEW_LOCKER_SCENE:
			lockerSceneName = "scene_one";
			int id = repkgResource.getIdentifier(lockerSceneName, DRAWABLE,
					packageName);
			if (id != 0) {
				return id;
			}
			break;
		}
		return 0;
	}
}
