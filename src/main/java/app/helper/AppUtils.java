/*
 * Collects the app's shared helpers around one static Activity and Context: view animations,
 * dialog display in immersive mode, preference-backed playback settings, storage probing, and a
 * timed purchase prompt with its ads. All state lives in static fields, so activity and appContext
 * must be assigned (the constructor sets activity) before most methods run. Playback helpers read
 * and write PreferenceStore keys and the PlaybackService singleton: computeRange sets the
 * service's rangeStart and rangeEnd, and playNextAyahIfEnd later compares the player's position
 * with rangeEnd to loop or stop. The purchase flow checks stored timestamps, shows a dialog, and
 * on confirmation hands the SKU to BillingManager, which calls back into onReady and
 * onPurchasesVerified.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zenlator.libquran.Cache1;
import com.zenlator.qurantv.R;
import com.zenlator.qurantv.TvActivity;

import app.audio.PlaybackService;
import app.audio.PlayerState;
import app.billing.BillingManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import ui.PlaybackCallback;
import quran.QuranData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callbacks.SkuDetailsCallback;

/**
 * Mostly static helpers; an instance exists only to act as the BillingManager listener and to
 * supply AppUtils.this to the purchase dialog's button handlers.
 */
public class AppUtils implements BillingManager.BillingListener {

    /**
     * Built once by showPurchaseDialog and reused on later calls, so its buttons keep the
     * callbacks and listener instance of the first call.
     */
    public static MaterialDialog purchaseDialog;
    /**
     * Captured once when the class loads, so a later change of device locale is not reflected
     * here.
     */
    public static String language = Locale.getDefault().getLanguage();

    public static PlaybackCallback playbackCallback;
    /**
     * Shared by every static method that loads resources or builds dialogs; a null value makes
     * those methods throw, except hideSystemUi which checks for it.
     */
    public static Activity activity;
    public static boolean isPurchaseChecked = false;
    public static boolean isAdShown = false;
    public static boolean isPlaying = false;
    public static boolean isFullVersion = false;
    public static boolean forcePurchaseDialog = false;
    public static AdView bannerAd;
    public static AlertDialog alertDialog;
    /**
     * Returned by getContext and used for system services, file directories and ad initialisation;
     * it has to be assigned by the caller before those paths run.
     */
    public static Context appContext;
    public static RewardedVideoAd rewardedVideoAd;
    public static String sharedText = "";
    static String defaultReciter = "As-Sudays-Shraym";
    static String defaultTranslation = "English-Pickthal";
    static String[] assetNames;
    static int[] surahStartPages = {1, 149, 260, 386, 517, 641, 751, 900, 1042, 1201, 1328, 1479, 1649, 1803, 2030,
            2215, 2484, 2674, 2876, 3215, 3386, 3564, 3733, 4090, 4265, 4511, 4706, 5105, 5242, 5673};
    public static int [] reciterImages = new int[]{
            R.drawable.abdul_baasit, R.drawable.abu_bakr_shatry, R.drawable.as_sudays_shraym,
            R.drawable.mahir_al_muayqali, R.drawable.mishari_rashid_hq, R.drawable.saad_al_ghamdi,
            R.drawable.sheikh_al_huzaifi, R.drawable.sheikh_ahmed_ajmi, R.drawable.sheikh_ayub,
            R.drawable.sheikh_basfar, R.drawable.sheikh_minshawi, R.drawable.khalil_husari,
            R.drawable.salah_bukhatir, R.drawable.mahmood_albana, R.drawable.abdulmohsen_al_qasim,
            R.drawable.abdullah_matroud, R.drawable.ahmed_neana, R.drawable.ali_hajjaj_souissi,
            R.drawable.aziz_alili, R.drawable.khaled_al_qahtani, R.drawable.abdullah_al_juhani,
            R.drawable.muhammad_al_tablawi, R.drawable.nasser_alqatami, R.drawable.sahl_yassin,
            R.drawable.yasser_al_dosari, R.drawable.tawfeeq_as_sayegh
    };
    /**
     * Parallel to backgroundNames: the same index gives a drawable and its display name, so both
     * arrays must keep five entries in the same order.
     */
    public static int [] backgroundImages = new int[]{
            R.drawable.clouds_sky, R.drawable.cosmos, R.drawable.clouds_mountains,
            R.drawable.earth, R.drawable.greenery_plains
    };
    public static String [] backgroundNames = new String[]{
            "Clouds", "Cosmos", "Clouds Mountains", "Earth", "Greenery Plains"
    };
    private static final String SCHEME = "package";
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; the zero start lets the
     * first click pass once the device has been up for more than 500 ms.
     */
    private static long lastClickTime = 0;
    private static ArrayList<String> storagePaths = null;

    public AppUtils(Activity activity) {
        // Writes the static field, so each new instance replaces the activity used by all static
        // helpers.
        this.activity = activity;
    }


    /**
     * A mounted removable primary storage counts as usable straight away; otherwise
     * getStorageRoots decides, and a single root means no second volume was found, so the
     * storage_sd_card preference is cleared and false is returned.
     */
    public static boolean isExternalStorageUsable() {
        boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean mExternalStorageRemovable = Environment.isExternalStorageRemovable();

        if (mExternalStorageAvailable && mExternalStorageRemovable) {
            return true;
        } else {
            if (getStorageRoots().size() == 1) {
                PreferenceStore.putBoolean("storage_sd_card", false);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Masks out the size bits of screenLayout, so both the large and the xlarge size classes count
     * as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True only when the reciter preference is exactly "None" while the translation preference
     * holds anything other than "None".
     */
    public static boolean isTranslationOnlyMode() {
        String selectedTranslation = PreferenceStore.getString("TRANSLATION", AppConstants.DEFAULT_TRANSLATION);
        String selectedReciter = PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER);

        if (selectedReciter.equals("None") && !selectedTranslation.equals("None")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Starts an asynchronous load into the shared rewardedVideoAd; it must already have been
     * created by showPurchaseDialog, or this throws.
     */
    private static void loadRewardedVideoAd() {

        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string if hashing fails.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending; a byte of 0x0A gives
                // "a", which the loop pads to "0a", so the result always has 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for null, empty or comment lines so the caller can skip them; any other line
     * gives a set holding the /mnt/ path that precedes " vfat" on a /dev/block/vold line, or an
     * empty set if the line does not match.
     */
    private static HashSet<String> parseVoldLine(String line) {
        if (line == null) return null;
        if (0 == line.length()) return null;
        if (line.startsWith("#")) return null;

        HashSet<String> mountPoints = new HashSet<String>();
        String voldPatternString = "/dev/block/vold.*?(/mnt/.+?) vfat .*";
        Pattern voldCompiledPattern = Pattern.compile(voldPatternString);
        Matcher matcher = voldCompiledPattern.matcher(line);

        if (matcher.find()) {
            mountPoints.add(matcher.group(1));
        }

        return mountPoints;
    }

    /**
     * Tries three patterns in falling priority and keeps only the first that matches: a /mnt/ path
     * followed by "auto" or by a number, then any /mnt/ path ending at a space, then any text from
     * a slash up to the first space.
     */
    private static HashSet<String> parseMountLine(String line) {
        if (line == null) return null;
        if (0 == line.length()) return null;
        if (line.startsWith("#")) return null;

        HashSet<String> mountPoints = new HashSet<String>();
        // The lookaheads end the match before the following field without consuming it, so group 1
        // is just the path, for example "/mnt/sdcard" from "/mnt/sdcard auto ...".
        String mountPatternString = "(/mnt/[^ ]+?)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+)))";
        String alternateMountPatternString = "(/mnt/.+?)[ ]+";
        String unknownMountPatternString = "/.+?(?= )";

        Pattern mountCompiledPattern = Pattern.compile(mountPatternString);
        Pattern alternateMountPattern = Pattern.compile(alternateMountPatternString);
        Pattern unknownMountPattern = Pattern.compile(unknownMountPatternString);

        Matcher matcher = mountCompiledPattern.matcher(line);
        Matcher alternateMountMatcher = alternateMountPattern.matcher(line);
        Matcher unknownMountMatcher = unknownMountPattern.matcher(line);

        boolean foundPath = matcher.find();
        boolean foundAlternatePath = alternateMountMatcher.find();
        boolean foundUnknownPath = unknownMountMatcher.find();

        if (foundPath) {
            mountPoints.add(matcher.group(1));
        }

        if (!foundPath && foundAlternatePath) {
            mountPoints.add(alternateMountMatcher.group(1));
        }

        if (!foundPath && !foundAlternatePath && foundUnknownPath) {
            // this pattern has no capturing group, so take the whole match
            mountPoints.add(unknownMountMatcher.group());
        }

        return mountPoints;
    }

    /**
     * Debounces taps over a 500 ms window measured from the last accepted tap: with one accepted
     * at 1000, a tap at 1300 is rejected and leaves the stamp alone, and a tap at 1600 is accepted
     * and moves it.
     */
    public static boolean isRapidClick() {
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < 500) {
            return true;
        } else {
            lastClickTime = currentClickTime;
            return false;
        }
    }

    /**
     * Removes repeats in place, keeping the first occurrence of each value and the original order;
     * quadratic in the list size, which is fine for a few mount paths.
     */
    private static ArrayList<String> removeDuplicates(ArrayList<String> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    if (list.get(i).equals(list.get(j))) {
                        list.remove(j);
                        // After a removal the next item shifts down into slot j, so j is stepped
                        // back to compare it too; without this, two adjacent duplicates would
                        // leave one behind.
                        j--;
                    }
                }
            }
        } catch (Exception e) {

        }

        return list;
    }

    /**
     * Restarts both timers together, so after either dialog is answered neither the periodic nor
     * the free prompt reappears until its own interval has passed again.
     */
    private static void saveDialogTimestamps() {
        long now = Calendar.getInstance().getTimeInMillis();
        PreferenceStore.putLong("purchase_dialog_delay", now);
        PreferenceStore.putLong("purchase_dialog_delay_free", now);
    }

    /**
     * Works out the playback range around the service's current ayat id, stores rangeStart and
     * rangeEnd on PlaybackService for the table-driven modes, and saves the result in the RANGE
     * preference. Mode comes from range_type_v2: 0 whole surah, 1 the roukh containing the ayat, 2
     * the current page in the chosen font, anything else a count from range_array.
     */
    public static int computeRange(int direction) {
        int rangeType = PreferenceStore.getInt("range_type_v2", 3);

        int selectedAyatId = PlaybackService.getInstance().getAyatId();

        switch (direction) {
            // Direction 1 steps one id back before the lookups; any other value uses the current
            // id as it is.
            case 1:
                // decrement
                selectedAyatId -= 1;
                break;
        }

        int suraId = Cache1.ArrQuran(selectedAyatId, Cache1.enum_sura_no);
        int fromRoukh = Cache1.ArrSuraRoukh(suraId - 1) - 1;
        int toRoukh = 0;


        int toAyatId;
        int tillAyatId;
        int minRepeat = PreferenceStore.getInt("REPEAT", 0);
        // A negative counter is reset to the REPEAT preference here; playNextAyahIfEnd decrements
        // it each time the range end is reached.
        if (PlayerState.currentAyat < 0) {
            PlayerState.currentAyat = minRepeat;
        }

        // Surah 114 is handled separately for modes 0 to 2, with its range end pinned to id 6235;
        // higher modes fall through to the general count-based branch below.
        if (suraId == 114) {
            if (rangeType < 2) {
                PlaybackService.getInstance().rangeEnd = 6235;
                PlaybackService.getInstance().rangeStart = 6230;
                PreferenceStore.putInt("RANGE", 7);
                // Follows the same range plus two rule as the end of the method: 6235 minus 6230
                // is 5, plus 2 gives 7.
                return 7;
            } else {
                if (rangeType == 2) {
                    int quranFont = PreferenceStore.getInt("QURANFONT", AppConstants.DEFAULT_FONT);
                    int currentPageId = Cache1.SearchGtePage(selectedAyatId);
                    if (quranFont == 0) {//? Usmani
                        toAyatId = 6235;
                        fromRoukh = Cache1.ArrPageUsmaniNew(currentPageId) - 1;
                    } else if (quranFont == 1) {//? IndoPak
                        fromRoukh = Cache1.ArrPageIndoPak(currentPageId) - 1;
                        toAyatId = 6235;
                    } else {
                        toAyatId = 0;
                        fromRoukh = 0;
                    }

                    // With a font other than 0 or 1 both values are zero, so RANGE becomes 2 while
                    // rangeEnd is still set to 6235.
                    int range = toAyatId - fromRoukh;
                    PlaybackService.getInstance().rangeEnd = 6235;
                    PlaybackService.getInstance().rangeStart = fromRoukh;
                    PreferenceStore.putInt("RANGE", range + 2);
                    return range + 2;
                }
            }
        }
        if (rangeType == 0) {
            PlaybackService.getInstance().wholeSurah = true;
            // Both bounds come from roukh start tables: the range begins one below the surah's
            // first roukh start and ends two below the start of the next surah's first roukh.
            fromRoukh = Cache1.ArrRoukh(fromRoukh) - 1;
            toRoukh = Cache1.ArrSuraRoukh(suraId + 1 - 1) - 1;
            toAyatId = Cache1.ArrRoukh(toRoukh) - 2;
        } else if (rangeType == 1) {
            // Offsets the ayat's roukh number by the surah's first roukh index to get a global
            // roukh index; when it equals the first roukh the range spans the whole surah, which
            // sets the service's wholeSurah flag.
            tillAyatId = Cache1.ArrQuran(selectedAyatId, Cache1.enum_roukh_no) + fromRoukh - 1;
            PlaybackService service = PlaybackService.getInstance();
            if (fromRoukh == tillAyatId) {
                service.wholeSurah = true;
            } else {
                service.wholeSurah = false;
            }
            fromRoukh = Cache1.ArrRoukh(tillAyatId) - 1;
            toRoukh = tillAyatId + 1;
            toAyatId = Cache1.ArrRoukh(toRoukh) - 2;
        } else if (rangeType == 2) {
            // Page bounds come from the page table of the chosen font: start one below this page's
            // first id, end two below the next page's first id.
            int currentPageId = Cache1.SearchGtePage(selectedAyatId);
            int quranFont = PreferenceStore.getInt("QURANFONT", AppConstants.DEFAULT_FONT);
            if (quranFont == 0) {//? Usmani
                fromRoukh = Cache1.ArrPageUsmaniNew(currentPageId) - 1;
                toAyatId = Cache1.ArrPageUsmaniNew(currentPageId + 1) - 2;
            } else if (quranFont == 1) {//? IndoPak
                fromRoukh = Cache1.ArrPageIndoPak(currentPageId) - 1;
                toAyatId = Cache1.ArrPageIndoPak(currentPageId + 1) - 2;

            } else {
                toAyatId = 0;
                fromRoukh = 0;
            }
        } else {
            // Count mode leaves rangeStart and rangeEnd as they were and only stores a count,
            // capped so it never runs past id 6235: at id 6230 a stored RANGE of 10 becomes 5.
            int maxValue = 6235 - selectedAyatId;
            if (PreferenceStore.getInt("RANGE", 0) > maxValue) {
                PreferenceStore.putInt("RANGE", maxValue);
            } else {
                // Takes the first space-separated token of the array entry for this mode and
                // subtracts one, so an entry starting with "10" stores 9; a non-numeric first
                // token makes parseInt throw.
                String[] valuesInString = activity.getResources().getStringArray(R.array.range_array)[rangeType].split(" ");
                PreferenceStore.putInt("RANGE", Integer.parseInt(valuesInString[0]) - 1);
            }

            PlaybackService.getInstance().wholeSurah = false;
            return PreferenceStore.getInt("RANGE", 0);
        }

        // RANGE is stored as the difference plus two; for example fromRoukh 100 and toAyatId 105
        // give rangeStart 100, rangeEnd 105 and a stored value of 7.
        int range = toAyatId - fromRoukh;
        PlaybackService.getInstance().rangeEnd = toAyatId;
        PlaybackService.getInstance().rangeStart = fromRoukh;
        PreferenceStore.putInt("RANGE", range + 2);
        return range + 2;
    }

    /**
     * Shows a single-button notice through showDialogSafely; the OK button just cancels it.
     */
    public static void showNoAudioDialog() {
        showDialogSafely(new MaterialDialog.Builder(activity)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.cancel();
                    }
                })
                .backgroundColorRes(R.color.bgc)
                .positiveText(activity.getResources().getString(R.string.ok_btn))
                .title(activity.getResources().getString(R.string.no_audio_title))
                .content(activity.getResources().getString(R.string.no_audio_text))
                .build(), "");
    }

    /**
     * This method checks if the dialogue is due to be set, and asks for it to be shown if so.
     */
    public static void showPurchaseDialogIfDue() {
        // isPurchaseDialogDue stores the current time whenever it answers true, so two calls in a
        // row show the dialog at most once.
        if (isPurchaseDialogDue()) {
            AppUtils appUtils = new AppUtils(activity);
            appUtils.showPurchaseDialog(true);
        }
    }

    /**
     * Skipped once is_full is set. The first call only records a start time and shows nothing;
     * later calls show the dialog and restart the timer only after FREE_DIALOG_INTERVAL_MS has
     * passed since that time.
     */
    public static void showFreePurchaseDialog() {
        boolean paid = PreferenceStore.getBoolean("is_full", false);
        if (!paid) {
            long now = Calendar.getInstance().getTimeInMillis();
            long lastShownFree = PreferenceStore.getLong("purchase_dialog_delay_free", 0);
            boolean due;

            if (lastShownFree == 0) {
                PreferenceStore.putLong("purchase_dialog_delay_free", now);
            } else {
                due = (now - lastShownFree) > AppConstants.FREE_DIALOG_INTERVAL_MS;

                if (due) {
                    AppUtils appUtils = new AppUtils(activity);
                    appUtils.showPurchaseDialog(true);
                    PreferenceStore.putLong("purchase_dialog_delay_free", now);
                }
            }
        }
    }

    /**
     * Plays the slide_to_bottom_invisible resource on the view and sets it to GONE when the
     * animation ends, so it stops taking layout space; the listener is attached before the first
     * frame runs.
     */
    public static Animation slideToBottomHide(final View view) {
        Animation bottomDown = AnimationUtils.loadAnimation(activity,
                R.anim.slide_to_bottom_invisible);
        view.startAnimation(bottomDown);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        bottomDown.setAnimationListener(listener);
        return bottomDown;
    }

    /**
     * Makes the view visible at once so the slide_to_top_visible animation can be seen; nothing
     * changes when it ends.
     */
    public static Animation slideToTopShow(final View view) {
        Animation top = AnimationUtils.loadAnimation(activity,
                R.anim.slide_to_top_visible);
        view.startAnimation(top);
        view.setVisibility(View.VISIBLE);
        return top;
    }

    /**
     * Starts the zoom_in_view resource animation on the view and returns it; the view's visibility
     * is left as it was.
     */
    public static Animation zoomInView(final View view, int duration) {
        Animation zoomIn = AnimationUtils.loadAnimation(activity,
                R.anim.zoom_in_view);
        view.startAnimation(zoomIn);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        zoomIn.setAnimationListener(listener);
        return zoomIn;
    }

    /**
     * Returns 2 when the target already exists and overwrite is false, 1 after a complete copy,
     * and 0 if opening, reading or writing fails. The existence check uses QuranData.dataDir,
     * while the copy is written to the app files directory or, with onCache, to a new temp file in
     * the cache directory whose name begins with fileName.
     */
    public static int copyAsset(String fileName, String assetName, boolean overwrite, boolean onCache, Context context) {
        //check if file exists
        File file = new File(QuranData.dataDir + "/" + fileName);

        String dirPath = file.getParent();

        File dirFile = new File(dirPath);
        if (!dirFile.exists())
            dirFile.mkdirs();

        // With overwrite set the old file is deleted first; a failed delete is not reported here.
        if (file.exists()) {
            if (overwrite)
                file.delete();
            else
                return 2;
        }

        AssetManager assetManager = context.getAssets();

        try {
            assetNames = assetManager.list("");
        } catch (IOException ex) {
        }
        // Set to 1 before the copy starts, so any exception during the copy drops it back to 0 and
        // the caller never sees success for a partial file.
        int retval = 0;
        try {
            InputStream input = assetManager.open(assetName);
            OutputStream output;
            if (!onCache) {

                retval = 1;
                File filesDir = getContext().getFilesDir();
                File outFile = new File(filesDir, fileName);
                output = new FileOutputStream(outFile);
            } else {
                retval = 1;
                File outFile = File.createTempFile(fileName, null, getContext().getCacheDir());
                output = new FileOutputStream(outFile);
            }
            copyStream(input, output);

            input.close();
            output.flush();
            output.close();
        } catch (Exception e) {
            e.getMessage();
            retval = 0;
        }
        return retval;
    }

    static void resetPurchaseDelay() {
        saveDialogTimestamps();
    }

    /**
     * Any name the package manager cannot resolve raises NameNotFoundException, which maps to
     * false; other exceptions are not caught.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True only when the reciter is "None" and there is either no translation (the
     * translation_name key) or the per-text translation_check flag is false; for example reciter
     * "None", a translation set and translation_check_x false give true. The flag defaults to true
     * and counts as false whenever the translation is "None".
     */
    public static boolean isPlaybackDisabled(String textString) {
        String selectedReciter = PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER);
        String selectedTranslation = PreferenceStore.getString("translation_name", "None");

        boolean translationCheck = PreferenceStore.getBoolean("translation_check_" + textString, true);
        translationCheck = selectedTranslation.equals("None") ? false : translationCheck;

        return selectedReciter.equals("None")
                && (selectedTranslation.equals("None") || !translationCheck);
    }

    /**
     * Returns true while playback has not reached rangeEnd. At the end it picks the next selected
     * id, decrements PlayerState.currentAyat, stops playback through the callback and asks for
     * play again after the DELAY setting, returning false.
     */
    public static boolean playNextAyahIfEnd() {

        int lastAyahIndex = PlayerState.defaultIndex - 1;
        int rangeEndIndex = PlaybackService.getInstance().rangeEnd;
        int firstAyatId = PlaybackService.getInstance().rangeStart + 1;

        if (lastAyahIndex == rangeEndIndex) {
            int delay = PreferenceStore.getInt("DELAY", 0);
            // While the counter is still positive playback returns to the first id of the range,
            // rangeStart plus one; otherwise it moves on to rangeEnd plus two, the id just after
            // the range.
            if (PlayerState.currentAyat > 0) {
                PreferenceStore.putInt("SELECTEDAYATID", firstAyatId);
            } else {
                PreferenceStore.putInt("SELECTEDAYATID", rangeEndIndex + 2);
            }
            PlayerState.currentAyat -= 1;
            playbackCallback.onPlaybackStopped();

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    playbackCallback.onPlayRequested();
                }
            };
            // The Handler binds to the calling thread's Looper, so this must be called from a
            // thread that has one, normally the main thread.
            Handler myHandler = new Handler();
            myHandler.postDelayed(myRunnable, getDelayMillis(delay));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the intro animation from the total duration in ms. With 4000: zoom runs 1000 ms,
     * slide starts at 100 ms and lasts 5500 ms, fade-in lasts 1000 ms, and fade-out lasts 500 ms
     * from 3300 ms.
     */
    public static PausableAnimationSet createIntroAnimation(int duration) {

        int half = duration / 2;
        double zoomInPercentAd = half * 0.50;
        double fadeInPercentAd = half * 0.05;

        int startOffsetTime = (int) fadeInPercentAd;
        double fadeOutPercentPage = half * 0.75;
        int fadeOutOffsetTimePage = (int) fadeOutPercentPage + duration;

        PausableAnimationSet animationSet = new PausableAnimationSet(false);
        final Animation zoomInAnimation = new ScaleAnimation(.5f, 1.0f, .5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        int zoomInDuration = (int) zoomInPercentAd;
        // Below a duration of 4 the computed zoom time truncates to 0, so the ScaleAnimation keeps
        // its default duration.
        if (zoomInDuration > 0) {
            zoomInAnimation.setDuration(zoomInDuration);
        }

        final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(1000);
        final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setStartOffset(duration - 700);

        Animation slideToTopAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_to_top);
        // The slide keeps the timing from its XML resource unless both values are positive, which
        // needs a duration of at least 40 so that five percent of half is at least 1 ms.
        if (fadeOutOffsetTimePage > 0 && startOffsetTime > 0) {
            slideToTopAnimation.setDuration(fadeOutOffsetTimePage);
            slideToTopAnimation.setStartOffset(startOffsetTime);
        }

        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(zoomInAnimation);
        animationSet.addAnimation(slideToTopAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        // Keeps the final frame, the faded-out state, after the set ends instead of snapping back;
        // with shareInterpolator false each child keeps its own interpolator.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Copies in 1024-byte chunks until end of stream; neither stream is flushed or closed here, so
     * the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * The tag is not used. The immersive sequence below runs only when the activity's fragment
     * back stack is empty; otherwise the dialog is shown normally.
     */
    public static void showDialogSafely(Dialog dialog, String tag) {
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            // show without focus first so the immersive system UI flags survive the dialog
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            dialog.show();
        }
    }

    /**
     * Loads fade_in, starts it and makes the view visible at once so the fade can be seen.
     */
    public static Animation fadeIn(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        view.startAnimation(fadeIn);
        view.setVisibility(View.VISIBLE);
        return fadeIn;
    }

    /**
     * Same as fadeIn but with the fade_in_one_sec resource.
     */
    public static Animation fadeInOneSecond(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_one_sec);
        view.startAnimation(fadeIn);
        view.setVisibility(View.VISIBLE);
        return fadeIn;
    }

    /**
     * Unlike slideToBottomHide this ends in INVISIBLE, so the view keeps its layout space after
     * fading.
     */
    public static Animation fadeOutMedium(final View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out_medium);
        view.startAnimation(fadeOut);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        fadeOut.setAnimationListener(listener);
        return fadeOut;
    }

    /**
     * Does nothing when no activity is set; IMMERSIVE lets a swipe reveal the bars, and the
     * fullscreen layout flag lets content draw beneath them.
     */
    public static void hideSystemUi() {
        if (activity != null) {
            View decorView = activity.getWindow().getDecorView();
            isTablet(activity);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Maps the DELAY setting to ms: 1 is half the current ayat's duration, 2 the whole duration, 3
     * to 6 are 1 to 4 seconds, and 0 or any other value gives no pause.
     */
    public static int getDelayMillis(int delay) {
        int delayMillis = 0;
        int ayatDuration = PlaybackService.getInstance().getAyatDuration();

        switch (delay) {
            case 0:
                break;
            case 1:
                delayMillis = ayatDuration / 2;
                break;

            case 2:
                delayMillis = ayatDuration;
                break;

            case 3:
                delayMillis = 1000;
                break;

            case 4:
                delayMillis = 2000;
                break;

            case 5:
                delayMillis = 3000;
                break;

            case 6:
                delayMillis = 4000;
                break;

            default:
                break;
        }

        return delayMillis;
    }

    /**
     * Picks the starting list position for a selector: "1" and "2" are the zero-based sura and juz
     * numbers of the stored SELECTEDAYATID (looked up at that id minus one), "3" and "4" are saved
     * reciter and background positions, and any other key gives 0.
     */
    public static int getStartIndex(String atWhat) {
        switch (atWhat) {
            case "1": {
                int selectedAyatId = PreferenceStore.getInt("SELECTEDAYATID", 1);
                return Cache1.ArrQuran(selectedAyatId - 1, Cache1.enum_sura_no) - 1;
            }
            case "2": {
                int selectedAyatId = PreferenceStore.getInt("SELECTEDAYATID", 1);
                return Cache1.ArrQuran(selectedAyatId - 1, Cache1.enum_juz_no) - 1;
            }
            case "3":
                return PreferenceStore.getInt("reciter_position", 2);
            case "4":
                return PreferenceStore.getInt("background_position", 0);
            default:
                return 0;
        }
    }

    /**
     * Merges mount points from both system files, then drops repeats; since every scan appends the
     * primary external storage path, the list always holds at least that one entry.
     */
    public static ArrayList<String> getStorageRoots() {
        ArrayList<String> storageRoots = iceteaMountedSdCard(new File("/system/etc/vold.fstab"), true);
        storageRoots.addAll(iceteaMountedSdCard(new File("/proc/mounts"), false));
        if (storageRoots.isEmpty()) {
            storageRoots = new ArrayList<>();
            storageRoots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return removeDuplicates(storageRoots);
    }

    /**
     * Reads the file line by line, skipping the lines the parsers return null for, and always
     * appends the primary external storage path at the end. A missing or unreadable file only
     * prints a trace; the inner catch also absorbs close on a reader that was never opened.
     */
    public static ArrayList<String> iceteaMountedSdCard(File path, boolean isVold) {
        ArrayList<String> mountPoints = new ArrayList<String>();

        String line;
        BufferedReader mountsReader = null;
        try {
            mountsReader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            while ((line = mountsReader.readLine()) != null) {
                HashSet<String> mountsList = null;
                if (isVold) {
                    mountsList = parseMountLine(line);
                } else {
                    mountsList = parseVoldLine(line);
                }
                if (mountsList == null) continue;
                mountPoints.addAll(mountsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mountsReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mountPoints.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return mountPoints;
    }

    /**
     * Reads QURANFONT and always returns true, whatever the stored value.
     */
    public static boolean ensureFontSetting() {
        PreferenceStore.getInt("QURANFONT", AppConstants.DEFAULT_FONT);
        return true;
    }

    /**
     * Compares with this class's defaultReciter, not AppConstants.DEFAULT_RECITER, so an unset
     * preference counts as default.
     */
    public static boolean isDefaultReciter() {
        String selectedReciter = PreferenceStore.getString("RECITER", defaultReciter);


        if (selectedReciter.equals(defaultReciter)) {
            return true;
        }

        return false;
    }

    /**
     * An unset preference, the default translation, or "None" all count as default.
     */
    public static boolean isDefaultTranslation() {
        String selectedTranslation = PreferenceStore.getString("TRANSLATION", defaultTranslation);


        return selectedTranslation.equals(defaultTranslation) || selectedTranslation.equals("None");
    }

    /**
     * True if any network the ConnectivityManager reports is CONNECTED; a null appContext or any
     * other failure is caught and yields false.
     */
    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm;
            NetworkInfo[] netInfo;
            cm = (ConnectivityManager) getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        String state = netInfo[i].getState().toString();
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Answers true once PURCHASE_DIALOG_INTERVAL_MS has passed since the stored time, and stores
     * the current time at that moment. With no stored time the difference is the whole epoch time,
     * so the first check is due unless the interval is longer than that.
     */
    public static boolean isPurchaseDialogDue() {
        boolean showPurchaseDialog = false;

        long lastShown = PreferenceStore.getLong("purchase_dialog_delay", 0);
        long now = Calendar.getInstance().getTimeInMillis();

        boolean due = (now - lastShown) > AppConstants.PURCHASE_DIALOG_INTERVAL_MS;
        if (due) {
            showPurchaseDialog = true;
            PreferenceStore.putLong("purchase_dialog_delay", now);
        }

        return showPurchaseDialog;
    }

    /**
     * Called by BillingManager with the verified purchases; an empty list is ignored.
     */
    @Override
    public void onPurchasesVerified(List<Purchase> purchases) {
        if (!purchases.isEmpty()) {
            //there is only 1 product to purchase
            purchases.get(0).d().get(0).equals(AppConstants.PURCHASE_SKU);
        }
    }

    /**
     * In forced mode this shows a loaded rewarded ad or else a plain buy or decline alert and
     * returns. Otherwise it shows the cached purchase dialog with a fresh banner ad, unless
     * is_full is set.
     */
    public void showPurchaseDialog(final boolean fromTv) {
        MobileAds.initialize(appContext, "ca-app-pub-0000000000000000~0000000000");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(appContext);
        // The load just requested finishes asynchronously, so the isLoaded check below reflects a
        // load that completed earlier.
        loadRewardedVideoAd();
        if (forcePurchaseDialog) {
            if(rewardedVideoAd.isLoaded()){
                rewardedVideoAd.show();
            }else {
                alertDialog = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.purchase_dialog_title))
                        .setMessage(activity.getResources().getString(R.string.purchase_dialog_message))
                        .setPositiveButton(activity.getResources().getString(R.string.purcahse_dialog_positve_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (!QuranData.isPurchased())
                                    BillingManager.getInstance(activity, AppUtils.this).purchase(AppConstants.PURCHASE_SKU, "inapp");
                                // Both buttons restart the dialog timers whether or not a purchase
                                // starts; BillingManager is not called when QuranData already
                                // reports a purchase.
                                resetPurchaseDelay();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(activity.getResources().getString(R.string.purcahse_dialog_negative_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                resetPurchaseDelay();
                                dialog.cancel();
                            }
                        })
                        .show();

                // Attached after show, but the buttons call cancel, which fires this listener, so
                // a TV caller gets an interstitial after either choice.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (forcePurchaseDialog && fromTv) {
                            TvActivity.showInterstitial();
                        }
                    }
                });
            }
            return;
        }


        if (purchaseDialog == null && !PreferenceStore.getBoolean("is_full", false)) {
            purchaseDialog = new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            resetPurchaseDelay();
                            dialog.cancel();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            if (!QuranData.isPurchased())
                                BillingManager.getInstance(activity, AppUtils.this).purchase(AppConstants.PURCHASE_SKU, "inapp");
                            resetPurchaseDelay();
                            dialog.cancel();
                        }
                    })
                    .backgroundColorRes(R.color.bgc)
                    .positiveText(activity.getResources().getString(R.string.purcahse_dialog_positve_btn))
                    .title(activity.getResources().getString(R.string.purchase_dialog_title))
                    .negativeText(activity.getResources().getString(R.string.purcahse_dialog_negative_btn))
                    .customView(R.layout.purcahse_dialog_layout, false)
                    .contentColor(Color.BLACK)
                    .theme(Theme.LIGHT)
                    .titleColor(Color.BLACK)
                    .build();

        }

        // Copies the current window attributes and widens them to full width; they are applied at
        // the end, after the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(purchaseDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        TextView text = (TextView) purchaseDialog.findViewById(R.id.content);
        text.setText(activity.getResources().getString(R.string.purchase_dialog_message));

        if (!purchaseDialog.isShowing()) {
            AppUtils.showDialogSafely(purchaseDialog, "hide");
        }

        // Clears child index 1 before a new banner is appended, so reusing the cached dialog does
        // not stack banners when the layout's own content sits at index 0.
        RelativeLayout purchaseDialogLayout = (RelativeLayout) purchaseDialog.findViewById(R.id.purchase_dialog);
        View removable = purchaseDialogLayout.getChildAt(1);
        if (removable != null)
            purchaseDialogLayout.removeView(removable);
        bannerAd = new AdView(activity);

        // Only the ad size differs between the two branches.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bannerAd.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
            bannerAd.setAdSize(AdSize.FULL_BANNER);
        } else {
            bannerAd.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
            bannerAd.setAdSize(AdSize.BANNER);
        }
        // The banner is attached and loaded only for users without the full version; otherwise the
        // new AdView stays detached and hidden.
        boolean showAd = !PreferenceStore.getBoolean("is_full", false);

        if (showAd) {
            RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParam.addRule(RelativeLayout.BELOW, R.id.content);
            bannerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerAd.setLayoutParams(bannerParam);
            purchaseDialogLayout.addView(bannerAd);
            AdRequest adRequest = new AdRequest.Builder().build();

            bannerAd.loadAd(adRequest);
        } else {
            bannerAd.setVisibility(View.GONE);
        }
        purchaseDialog.getWindow().setAttributes(lp);
    }

    /**
     * Billing client ready: fetch product details for the single purchasable SKU.
     */
    @Override
    public void onReady() {
        querySkuDetails();
    }


    /**
     * Asks BillingManager for in-app details of PURCHASE_SKU only; a null or empty answer is
     * ignored, and otherwise only the first entry is read.
     */
    void querySkuDetails() {


        List<String> skuList = new ArrayList<>();
        skuList.add(AppConstants.PURCHASE_SKU);
        BillingManager.getInstance(activity, this).querySkuDetails("inapp", skuList, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                if (null != skuDetailsList) {
                    if (skuDetailsList.size() > 0) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        skuDetails.b();
                    }
                }
            }
        });
    }

    /**
     * AnimationSet that can freeze mid-way: while paused it keeps pushing its start time forward
     * so the elapsed time stays fixed, and after resume it continues from that point instead of
     * jumping ahead.
     */
    public static class PausableAnimationSet extends AnimationSet {

        /**
         * Elapsed time at the moment of pausing, captured on the first frame after pause; zero
         * means not yet captured.
         */
        private long pausedOffset = 0;

        private boolean paused = false;

        public PausableAnimationSet(boolean shareInterpolator) {
            super(shareInterpolator);
        }

        /**
         * Clears the offset so the next frame records the current elapsed time.
         */
        public void pause() {
            pausedOffset = 0;
            paused = true;
        }

        /**
         * Leaves the shifted start time in place, so the animation continues from where it froze.
         */
        public void resume() {

            paused = false;
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation) {

            // If elapsed time is exactly 0 on that first frame the offset stays 0 and is captured
            // again on the next frame.
            if (paused && pausedOffset == 0) {
                pausedOffset = currentTime - getStartTime();
            }

            if (paused) {
                // Moving the start time keeps currentTime minus startTime equal to the saved
                // offset, so the superclass draws the same frame each time.
                setStartTime(currentTime - pausedOffset);
            }

            return super.getTransformation(currentTime, outTransformation);
        }
    }
}
