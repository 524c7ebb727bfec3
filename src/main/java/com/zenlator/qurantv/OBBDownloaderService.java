/*
 * Supplies the three values that DownloaderService requires: the licensing public key from
 * AppConstants, a fixed salt, and the class name of the alarm receiver that the library schedules.
 */
package com.zenlator.qurantv;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import app.helper.AppConstants;

/**
 * The expansion-file download service that OBBAlarmReceiver starts.
 */
public class OBBDownloaderService extends DownloaderService {
    private static final byte[] SALT = new byte[]{
            3, 14, 15, 92, 65, 35, 89, 79, 32, 38, 46, 26, 43, 38, 32, 79, 50, 28, 84, 19
    };

    @Override
    public String getPublicKey() {
        return AppConstants.BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return OBBAlarmReceiver.class.getName();
    }
}
