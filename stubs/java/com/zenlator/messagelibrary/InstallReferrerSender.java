// A plain stand-in for the maker's message library sender, which can't be had here. It records and
// logs each event instead of sending it.
package com.zenlator.messagelibrary;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InstallReferrerSender {
    /** Every event sent, as {category, action, label}. */
    public static final List<String[]> sentEvents = new ArrayList<>();

    /** The two flags are the library's options; the stand-in does not use them. */
    public InstallReferrerSender(Context context, boolean option1, boolean option2) {
    }

    public void sendEvent(String category, String action, String label) {
        synchronized (sentEvents) {
            sentEvents.add(new String[]{category, action, label});
        }
        Log.i("InstallReferrerSender", "Event: " + category + " / " + action + " / " + label);
    }
}
