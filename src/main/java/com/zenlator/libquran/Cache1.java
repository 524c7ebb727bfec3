/*
 * Loads the QuranData1 native library and exposes its lookups as static native methods. Each
 * construction records a shared cache id, then closes the given activity unless its package name
 * contains one of four hard-coded substrings.
 */
package com.zenlator.libquran;

import android.app.Activity;

public class Cache1 {
	/**
	 * Shared by every instance; a constructor call with cacheId 0 leaves the previous value in
	 * place.
	 */
	public static int activeCacheId = 0;

	Activity activity;

	public Cache1(Activity act, int cacheId) {
		this.activity = act;
		if (cacheId != 0) {
			activeCacheId = cacheId;
		}
		// Runs on every construction, before any native method is usable; later loads of the same
		// library name are ignored by the runtime.
		System.loadLibrary("QuranData1");
		checkPackage();
	}

	// Closes the activity unless it runs inside one of the known host apps
	private String checkPackage() {
		String mPackage = activity.getPackageName();
		if (mPackage.contains("com.zenlator.QuranMajeed")
				|| mPackage.contains("com.zenlator.qurantv")
				|| mPackage.contains("com.zenlator.quranaya")
				|| mPackage.contains("com.quranexplorer.QuranExplorer")) {
			// isAllowedApp is still false at this point because field initializers run before the
			// constructor body, so only a substring match sets it.
			isAllowedApp = true;
		}

		if (!isAllowedApp) {
			activity.finish();
		}

		return mPackage;
	}

	public static native String getAya1(int select_item, int Index);

	public static native int ArrSura(int suraIndex);

	public static native int ArrSuraRoukh(int suraIndex);

	public static native int ArrRoukh(int rukuIndex);

	public static native int ArrJuz(int juzIndex);

	public static native int ArrQuran(int ayaIndex, int column);

	public static native int ArrPageIndoPak(int pageIndex);

	public static native int ArrPageUsmaniNew(int pageIndex);

	public static native int SearchGtePage(int ayaIndex);

	public static native void setBasePath1(String basePath, Activity activity);

	public static native void setScript1(String script);

	public static final int enum_sura_no = 1;
	public static final int enum_roukh_no = 2;
	public static final int enum_para_no = 3;
	public static final int enum_juz_no = 4;
	public static final int enum_ayat_no = 5;
	public static final int enum_page_no = 6;
	public static final int enum_qtr_hizb = 7;

	public boolean isAllowedApp = false;

}
