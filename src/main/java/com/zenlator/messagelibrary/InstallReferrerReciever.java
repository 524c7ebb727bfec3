/*
 * Handles a broadcast that carries a "referrer" extra: it logs the URL-decoded referrer, then
 * reports an install event through InstallReferrerSender, tagged with the app's package name.
 */
package com.zenlator.messagelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReciever extends BroadcastReceiver {

    private final String tag = "InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(tag, "Test: Library");

        InstallReferrerSender sender;
        sender = new InstallReferrerSender(context, true, false);

        // Intents without a referrer extra are ignored, although the sender has already been
        // constructed.
        if(intent.hasExtra("referrer")) {

            try {

                Log.i(
                        tag,
                        "Referrer: " +
                                URLDecoder.decode(
                                        intent.getStringExtra("referrer")
                                        , "UTF-8"
                                )
                );
                // This runs only if decoding succeeds. A malformed percent escape makes decode
                // throw IllegalArgumentException, so no event is sent.
                sender.sendEvent("Referrer", "Install", context.getPackageName());

            } catch (UnsupportedEncodingException | IllegalArgumentException e) {

                e.printStackTrace();

            }
        }
    }

}
