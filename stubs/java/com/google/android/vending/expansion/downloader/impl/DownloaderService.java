// A plain stand-in for the APK expansion downloader library's download service, which can't be had
// here. Its licence server stand-in refuses every request, so no file is ever downloaded.
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class DownloaderService extends IntentService {
    private static final String TAG = "DownloaderService";

    public DownloaderService() {
        super(TAG);
    }

    /** The app's Base64 licensing public key. */
    public abstract String getPublicKey();

    /** The salt that obfuscates the stored licence response. */
    public abstract byte[] getSALT();

    /** The receiver the library's retry alarm would start. */
    public abstract String getAlarmReceiverClassName();

    /**
     * Runs the licence check against the licence server stand-in, which refuses every request
     * (NOT_LICENSED), so the service stops without downloading.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.w(TAG, "Licence check refused for " + getPackageName() + "; no expansion file is downloaded");
    }
}
