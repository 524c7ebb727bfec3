/*
 * TV splash screen that shows the version and waits for a tap to close when the action is "about".
 * Any other action, including none, sets shared state, copies assets and requests missing
 * permissions in one batch. It then hands off to TvActivity without waiting for the answer.
 * startAfterDelay copies four script assets, with a flag that is true when the running version
 * code exceeds the stored one, stores the code, and lets a background thread sleep and then start
 * TvActivity. A denied permission shows an indefinite snackbar whose action asks again.
 */
package com.zenlator.qurantv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import quran.QuranData;

import app.helper.AppUtils;
import app.helper.PreferenceStore;

import setup.AppSetup;

import java.util.ArrayList;

public class TVStartUpActivity extends Activity {


    private static final int ACCESS_NETWORK_STATE_RESULT = 108;
    private static final int ACCESS_WIFI_STATE_RESULT = 107;
    private static final int WAKE_LOCK_RESULT = 106;
    private static final int WRITE_EXTERNAL_RESULT = 105;
    private View rootView;
    private static int expansionVersion;
    private static long expansionSize;
    /**
     * Built at class initialization while both static fields are still 0, so it holds version 0
     * and size 0.
     */
    private static final ExpansionConfig[] expansionConfigs = new ExpansionConfig[] {
            new ExpansionConfig(true,
                    TVStartUpActivity.expansionVersion,
                    expansionSize)};
    private boolean needsUpdate = false;

    /**
     * Runtime permissions exist from API 23 on; below that, hasPermission reports every permission
     * as granted.
     */
    private boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean hasPermission(final String permission) {
        return !needsRuntimePermissions()
                || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs rootView and permissionsToRequest, which are set only on the launch path. The action
     * asks again for the whole original list under WRITE_EXTERNAL_RESULT, so that answer lands in
     * the storage case, which checks only storage.
     */
    private void showPermissionRejectedSnackbar() {
        Snackbar.make(rootView,
                "Permission was rejected",
                Snackbar.LENGTH_INDEFINITE).setAction(
                "Allow to Ask Again",
                new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(final View v) {
                        requestPermissions(permissionsToRequest
                                        .toArray(new String[permissionsToRequest
                                                .size()]),
                                WRITE_EXTERNAL_RESULT);
                    }
                }).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSetup.init(this);

        // requestWindowFeature has to come before setContentView; the framework throws if it is
        // called after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.hideSystemUi();

        setContentView(R.layout.splash);
        // Already running and only brought to front: close this instance
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        String action = getIntent().getAction();

        TextView txt = (TextView) this.findViewById(R.id.svVersion);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            txt.setText("v" + pInfo.versionName + " (" + pInfo.versionCode
                    + ")");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Putting the constant first makes a null action take the launch path instead of throwing.
        if ("about".equals(action)) {
            this.findViewById(R.id.ivSplash)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TVStartUpActivity.this.finish();
                        }
                    });
        } else {
            // Static shared state, set only on the launch path; the about path leaves both
            // unchanged.
            AppUtils.appContext = TVStartUpActivity.this;
            QuranData.dataDir = getFilesDir().getPath();
            AppUtils.copyAsset("/As-Sudays-Shraym/001-01.mp3","Audio/Script/As-Sudays-Shraym/001-01.mp3", false, false, this);
            AppUtils.copyAsset("/As-Sudays-Shraym/001-01.xml","Audio/Script/As-Sudays-Shraym/001-01.xml", false, false, this);
            // Snackbar anchor; it must be set before any permission result can show the snackbar.
            rootView = findViewById(android.R.id.content);
            permissionsToRequest = new ArrayList<>();
            deniedPermissions = new ArrayList<>();
            for (String permission : new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE}) {
                    if (!hasPermission(permission)) permissionsToRequest.add(permission);
            }
            // Below API 23 the list stays empty, so requestPermissions, an API 23 method, is not
            // reached there.
            if (!permissionsToRequest.isEmpty()) requestPermissions(permissionsToRequest.toArray(new String[0]), ALL_PERMISSIONS_RESULT);
            // Does not wait for the permission answer; the hand-off proceeds either way.
            startAfterDelay(10);
        }
    }

    public void hideSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private LinearLayout splashLayout;
    private boolean launching = false;

    /**
     * Only the first call proceeds; the flag is never cleared, so any later call on this instance
     * does nothing.
     */
    public void startAfterDelay(final int delay) {
        if (launching) {
            return;
        }

        launching = true;

        final Context context = this;
        if (this.splashLayout != null) {
            this.splashLayout.setVisibility(View.INVISIBLE);
        }
        // Defaults to 1 when nothing is stored. Stored 3 with running 4 gives 4 > 3, so
        // needsUpdate is true and 4 is saved; the next start compares 4 > 4 and copies with false.
        int installedVersion = PreferenceStore.getInt("INSTALLED_VERSION", 1);
        int newVersion = 1;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            newVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Newer build than the one recorded as installed
        if (getResources().getBoolean(R.bool.isDebug)) {
            if (newVersion > installedVersion) {
                needsUpdate = true;
            }
        } else {
            if (newVersion > installedVersion) {
                needsUpdate = true;
            }
        }
        getApplicationContext().getFilesDir().getPath();

        // needsUpdate is passed to each of these four copies, while the two audio copies in
        // onCreate always pass false.
        AppUtils.copyAsset("Script/PDMS_IslamicFont/t.bin", "Script/PDMS_IslamicFont/t.bin", needsUpdate, false, this);
        AppUtils.copyAsset("Script/PDMS_IslamicFont/i.bin", "Script/PDMS_IslamicFont/i.bin", needsUpdate, false, this);
        AppUtils.copyAsset("startCache", "q/startCache", needsUpdate, false, this);
        AppUtils.copyAsset("mscript", "q/mscript", needsUpdate, false, this);
        // Stored after the copies, so the next start compares against this build's code.
        PreferenceStore.putInt("INSTALLED_VERSION", newVersion);

        // The copies above finished on the calling thread; this thread only sleeps for delay
        // milliseconds. Then finally starts TvActivity and closes the splash, even if sleep
        // throws.
        Thread splashThread = new Thread() {
            public void run() {
                try {
                    super.run();
                    sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    startActivity(new Intent(TVStartUpActivity.this,
                            TvActivity.class));
                    finish();
                }
            }
        };
        splashThread.start();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        // Every case re-reads the grant with hasPermission instead of grantResults. Each denial is
        // appended to deniedPermissions, and repeated denials append duplicates.
        switch (requestCode) {
            case WRITE_EXTERNAL_RESULT:
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // On a storage grant nothing further starts here; the hand-off to TvActivity
                    // was already begun from onCreate.
                    new Handler().post(new Runnable() {
                        public void run() {
                        }
                    });
                    hasPermission(Manifest.permission.WAKE_LOCK);
                    hasPermission(Manifest.permission.ACCESS_WIFI_STATE);
                    hasPermission(Manifest.permission.ACCESS_NETWORK_STATE);
                } else {
                    deniedPermissions
                            .add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
            case WAKE_LOCK_RESULT:
                if (hasPermission(Manifest.permission.WAKE_LOCK)) {
                } else {
                    deniedPermissions.add(Manifest.permission.WAKE_LOCK);
                    showPermissionRejectedSnackbar();
                }
                break;
            case ACCESS_WIFI_STATE_RESULT:
                if (hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                } else {
                    deniedPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
                    showPermissionRejectedSnackbar();
                }
                break;
            case ACCESS_NETWORK_STATE_RESULT:
                if (hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                } else {
                    deniedPermissions
                            .add(Manifest.permission.ACCESS_NETWORK_STATE);
                    showPermissionRejectedSnackbar();
                }
                break;
            case ALL_PERMISSIONS_RESULT:
                // Every requested permission still missing goes into deniedPermissions; one or
                // more denials show the snackbar once.
                for (String permission : permissionsToRequest) {
                    if (hasPermission(permission)) {

                    } else {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    showPermissionRejectedSnackbar();
                } else {
                }

                break;
        }
    }

    private ArrayList<String> permissionsToRequest;
    private static final int ALL_PERMISSIONS_RESULT = 109;



    /**
     * Immutable value holder whose three fields are set once in the constructor.
     */
    private static class ExpansionConfig {
        public final boolean enabled;
        public final int version;
        public final long size;

        ExpansionConfig(final boolean enabled, final int version,
                        final long size) {
            this.enabled = enabled;
            this.version = version;
            this.size = size;
        }
    }

    private ArrayList<String> deniedPermissions;
}
