/*
 * Responds to an alarm broadcast by asking the expansion-file downloader library to start
 * OBBDownloaderService if a download is still required.
 */
package com.zenlator.qurantv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class OBBAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
        } catch(PackageManager.NameNotFoundException e) {
            // The lookup failure is only printed, and the receiver returns without starting
            // anything.
            e.printStackTrace();
        }
    }
}
