// A plain stand-in for the APK expansion downloader library's client marshaller, which can't be had here.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * Starts the download service unless the app's main expansion file,
     * main.&lt;versionCode&gt;.&lt;package&gt;.obb in the OBB folder, is already there (no OBB folder:
     * no file).
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        File obbDir = context.getObbDir();
        if (obbDir != null && new File(obbDir, "main." + info.versionCode + "." + packageName + ".obb").exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        // The service asks the licence server which files to fetch.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
