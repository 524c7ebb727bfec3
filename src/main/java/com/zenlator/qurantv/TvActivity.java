/*
 * Plays recited Quran ayas one at a time over a looping background video on a TV, with a bottom
 * toolbar of tabs for choosing aya, sura, para, reciter and background. The selected aya is kept
 * as a one-based global id under SELECTEDAYATID in PreferenceStore; every control reads and writes
 * that value, and refreshAyaControls turns it into currentAya for the seek bar and sura header.
 * Audio runs through AyatPlayer and PlaybackService, which call back into onAyatStarted, where the
 * stored id is updated and the rendered aya image is animated. The background video runs in a
 * VideoPlayer.PlayTask held in mediaController, created once the surface exists. The play button's
 * tag, "playing" or "stopped", is the play state that the key handler, seek bar and toggle all
 * share.
 */
package com.zenlator.qurantv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.ShadowOverlayContainer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenlator.libquran.Cache1;
import com.zenlator.qurantv.Utility.ProgressWheel;
import com.zenlator.qurantv.Utility.QTextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import callbacks.SkuDetailsCallback;
import model.ListItem;
import ui.PlaybackCallback;

import quran.ImageRenderer;
import quran.QuranData;

import app.helper.AppConstants;
import app.helper.AppUtils;
import app.helper.ChapterCardPresenter;
import app.helper.PreferenceStore;
import util.VideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioStateListener;
import app.audio.AyatPlayer;
import app.audio.AyatPrefs;
import app.audio.PlaybackService;
import app.audio.PlaybackView;
import app.audio.PlayerState;

import app.billing.BillingManager;


/**
 * The activity registers itself as the listener for the aya player, the background video player,
 * the surface holder, aya selection and billing, so most of its public methods are callbacks
 * driven by those components rather than by its own code.
 */
public class TvActivity extends Activity implements PlaybackCallback, PlaybackView, AudioStateListener, SurfaceHolder.Callback, VideoPlayer.FrameListener, VideoPlayer.StopListener, QuranData.AyaSelectionListener, BillingManager.BillingListener {
    /**
     * Static so that the static showInterstitial and requestNewInterstitial can reach it; onCreate
     * creates it only when the is_full preference is false.
     */
    static InterstitialAd interstitialAd;
    private ImageButton playButton;
    private ImageView ayatView;
    private MaterialDialog loadingDialog;
    private AyatPlayer player;
    private ImageRenderer ayatRenderer;
    /**
     * Animation of the current aya image; stopPlayback pauses it and resetBackgroundVideo resumes
     * it, and it stays null until the first aya has been shown.
     */
    AppUtils.PausableAnimationSet ayatAnimation;
    /**
     * Shared by the sura, para, reciter and background tabs; its tag, "1" to "4", records which
     * list it holds and decides what a click on a card does in onRowItemClicked.
     */
    HorizontalGridView listRow;
    MediaSession mediaSession;
    /*
    *  Loading panel
    */
    private ProgressWheel loadingWheel;
    /**
     * Index of the focused tab: 0 ayat, 1 sura, 2 para, 3 reciter, 4 background; getTabViewId and
     * the card focus handler read it.
     */
    private int tabIndex;
    /**
     * Reciter keys in the order given by the plist's allKeys(), used both as card labels and as
     * the value saved under RECITER; a reciter card's position indexes this list.
     */
    private ArrayList<String> reciters;
    private RelativeLayout videoLayout;
    private RelativeLayout mainLayout;
    private Button ayatButton;
    private Button suraButton;
    private Button pageButton;
    private Button reciterButton;
    private Button backgroundButton;
    private Button buyButton;
    private Button aboutButton;
    private NSDictionary resourcesPlist;
    Boolean isFullVersion = false;
    /**
     * Position of the last clicked card, read by onRowItemClicked and by the fade-in listener when
     * switching backgrounds.
     */
    private int selectedIndex;
    private SeekBar ayatSeekBar;
    /**
     * Set when the user starts dragging the seek bar and cleared after a seek restarts playback.
     */
    private boolean seeking = false;
    private TextView seekProgress;
    private TextView totalAyat;
    QTextView suraName;
    /**
     * Sura and aya derived from SELECTEDAYATID by refreshAyaControls; updateSuraHeader,
     * setAyaPosition and startPlaybackSession read it, so refreshAyaControls has to run before
     * them.
     */
    private AyaInfo currentAya;
    String videoUri;
    VideoPlayer videoPlayer;
    /**
     * Controls the looping background video; assigned only by playBackgroundVideo, which first
     * runs from surfaceCreated, so the lifecycle and key handlers that call requestStop on it
     * depend on the surface having been created.
     */
    private VideoPlayer.PlayTask mediaController;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Toolbar bottomToolbar;
    AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * False while the hide animation started by Back is running, so further Back presses during it
     * are consumed without starting a second animation.
     */
    private boolean canHideToolbar = true;
    /**
     * Kept true after a grant so requestAudioFocus asks the AudioManager only once, until a
     * permanent focus loss clears it.
     */
    private boolean audioFocusGranted = false;
    /**
     * Runs hideToolbarTask; the key handlers clear and repost it so the toolbar hides after a
     * stretch with no D-pad input.
     */
    private Handler hideHandler = new Handler();
    /**
     * Hides the toolbar only if it is still shown, so a run after Back has already hidden it does
     * nothing.
     */
    Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            if (bottomToolbar.isShown()) {
                AppUtils.slideToBottomHide(bottomToolbar);
            }
        }
    };
    String TAG = "TvActivity";

    /**
     * Public and static so other classes can call it; it relies on interstitialAd having been
     * created in onCreate, which happens only for the non-full version.
     */
    public static void showInterstitial() {
        interstitialAd.show();
    }

    /**
     * Loads the next ad into the shared interstitial; called once at creation and again whenever
     * an ad is closed, so an ad is loading for the next showInterstitial.
     */
    private static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    public void onFileDownloaded(String fileName) {
    }

    /**
     * Setup order matters here: views are bound before any listener or refresh touches them,
     * QuranData is initialised before refreshAyaControls reads its cache, and refreshAyaControls
     * fills currentAya before updateSuraHeader uses it. Playback starts by itself one second after
     * creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_layout);
        // Publishes this activity through static AppUtils fields so helper code, such as the
        // purchase and no-audio dialogs, can reach it.
        AppUtils.activity = this;
        AppUtils.playbackCallback = this;
        bindViews();
        loadReciters();
        ayatRenderer = new ImageRenderer();
        QuranData.initialize(this);
        player = new AyatPlayer(this, this, this);
        boolean isDebug = getResources().getBoolean(R.bool.isDebug);

        int ayaIndex = PreferenceStore.getInt("SELECTEDAYATID", 1);
        refreshAyaControls();
        updateSuraHeader();
        AppUtils.forcePurchaseDialog = true;

        // First auto-hide of the toolbar comes after ten seconds; D-pad keys later reset the
        // countdown to twenty seconds.
        hideHandler.postDelayed(hideToolbarTask, 10 * 1000);
        highlightTab(0);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // The background video cannot start until the surface exists; surfaceCreated starts it and
        // in doing so creates mediaController.
        surfaceHolder.addCallback(this);

        if (!PreferenceStore.getBoolean("is_full", false)) {
            interstitialAd = new InterstitialAd(AppUtils.activity.getApplicationContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            // Requesting a fresh ad when one is closed keeps an ad loading for the next show.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }

        setupMediaSession();


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        // Focusing the ayat tab swaps the card row for the seek bar and sura header;
        // highlightTab(9) matches no case, so it only resets all five tabs before the focused one
        // gets the highlight colour. Losing focus marks the ayat tab as selected again.
        ayatButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabIndex = 0;

                    refreshAyaControlsAndHeader();
                    highlightTab(9);
                    ayatButton.setBackgroundColor(getResources().getColor(R.color.btn_highlight));
                    ayatButton.setTextColor(getResources().getColor(R.color.black));
                } else {
                    highlightTab(0);
                }
            }
        });

        // Each list tab follows the same order: set tabIndex, tag the row so clicks are routed
        // correctly, fill the row, show it, and highlight the focused tab. The tag has to be set
        // before the list loads, because setupRowAdapter reads it to pick the start position.
        suraButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabIndex = 1;
                    listRow.setTag("1");
                    loadSuraList();
                    showRowList();
                    highlightTab(9);
                    suraButton.setBackgroundColor(getResources().getColor(R.color.btn_highlight));
                    suraButton.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        pageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabIndex = 2;
                    listRow.setTag("2");
                    loadParaList();
                    showRowList();
                    highlightTab(9);
                    pageButton.setBackgroundColor(getResources().getColor(R.color.btn_highlight));
                    pageButton.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        reciterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabIndex = 3;
                    listRow.setTag("3");
                    loadReciterList();
                    showRowList();
                    highlightTab(9);
                    reciterButton.setBackgroundColor(getResources().getColor(R.color.btn_highlight));
                    reciterButton.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // Same steps as the other list tabs, except that the row is made visible before its cards
        // are loaded; the tag is still set first.
        backgroundButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabIndex = 4;
                    listRow.setTag("4");
                    showRowList();
                    loadBackgroundList();
                    highlightTab(9);
                    backgroundButton.setBackgroundColor(getResources().getColor(R.color.btn_highlight));
                    backgroundButton.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                playButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.btn_highlight) : Color.TRANSPARENT);
            }
        });

        aboutButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                aboutButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.btn_highlight) : Color.TRANSPARENT);
            }
        });

        buyButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                buyButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.btn_highlight) : Color.TRANSPARENT);
            }
        });

        // Progress is zero-based within the sura: progress 0 is aya 1, and the largest value,
        // ayaCount - 1, is the sura's last aya.
        ayatSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        seekProgress.setText("Aya " + (progress + 1));
                        // Only moves made by the user change the stored aya; setProgress calls
                        // from refreshAyaControls just update the label. While audio plays,
                        // playback is stopped and started again so the new aya is heard at once.
                        if (fromUser) {
                            setAyaPosition(progress + 1);
                            if (playButton.getTag().equals("playing")) {
                                onPlaybackStopped();
                                onPlayRequested();
                                seeking = false;
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        seeking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        // A click on the main layout brings back a hidden toolbar.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bottomToolbar.isShown()) {
                    AppUtils.slideToTopShow(bottomToolbar);
                }
            }
        });

        // In the full version the buy button gets only a label and no click handler, so pressing
        // it does nothing.
        if (PreferenceStore.getBoolean("is_full", false)) {
            buyButton.setText(R.string.full_version_text);
        } else {
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AppUtils(TvActivity.this).showPurchaseDialog(false);
                }
            });
        }

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about screen is StartUpActivity opened with the action "about".
                Intent intent = new Intent(TvActivity.this, StartUpActivity.class).setAction("about");
                startActivityForResult(intent, 0);
            }
        });

        // One second after creation this toggles playback, which starts it when the play button is
        // tagged stopped.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                togglePlayPause();
            }
        }, 1000);
    }

    /**
     * Moves the stored global aya id by the same amount the aya number within the sura moves.
     * Example: currentAya.ayaNumber 5 and stored id 100, seeking to aya 8 gives delta 3 and a
     * stored id of 103. The seek bar's range keeps the new aya inside the current sura.
     */
    private void setAyaPosition(int aya) {
        int delta = aya - currentAya.ayaNumber;
        currentAya.ayaNumber = aya;
        int tempPosition = PreferenceStore.getInt("SELECTEDAYATID", 1);
        PreferenceStore.putInt("SELECTEDAYATID", tempPosition + delta);
    }

    /**
     * Does nothing when no dialog has been built yet or the current one is already closed.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Used as the next-focus-up target of every card so Up from the row returns to the tab that
     * opened it; any tabIndex outside 0 to 4 yields 0.
     */
    public int getTabViewId() {
        switch (tabIndex) {

            case 0: {

                return ayatButton.getId();
            }
            case 1: {

                return suraButton.getId();
            }
            case 2: {

                return pageButton.getId();
            }
            case 3: {

                return reciterButton.getId();
            }
            case 4: {

                return backgroundButton.getId();
            }

        }
        return 0;
    }

    /**
     * Reads the reciters section of q/Resources.plist from the app assets and keeps each key under
     * Reciters/Items except Mishari-Rashid. The name, date and sort fields are looked up, but only
     * the key is stored.
     */
    private void loadReciters() {
        try {
            resourcesPlist = (NSDictionary) PropertyListParser.parse(getAssets().open("q/Resources.plist"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is rebuilt on each call in the order of allKeys(), which loadReciterList pairs
        // index by index with AppUtils.reciterImages.
        reciters = new ArrayList<String>();

        NSDictionary recitersDict = (NSDictionary) resourcesPlist.objectForKey("Reciters");
        NSDictionary recitersItems = (NSDictionary) recitersDict.objectForKey("Items");

        int recitersCount = recitersItems.count();
        String recitersKeys[] = recitersItems.allKeys();
        for (int i = 0; i < recitersCount; i++) {
            NSDictionary oneReciter = (NSDictionary) recitersItems.objectForKey(recitersKeys[i]);
            NSObject reciterName = oneReciter.objectForKey("name");
            NSObject reciterName_Ar = oneReciter.objectForKey("name_ar");
            NSObject reciterName_Ur = oneReciter.objectForKey("name_ur");
            NSObject reciterCreationDate = oneReciter.objectForKey("creation_date");
            NSObject reciterSort = oneReciter.objectForKey("sort");
            String reciterNameTemp = reciterName.toString();
            String reciter_key = recitersKeys[i];
            if (!reciter_key.equals("Mishari-Rashid")) {
                reciters.add(reciter_key);
            }

        }
    }

    /**
     * onResume queries purchases only when this returns true.
     */
    public boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                .getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // 0 means the services are available
        if (status != 0) {
            return false;
        }
        return true;
    }

    /**
     * Takes a zero-based global aya index and stores it as the one-based SELECTEDAYATID; index 6
     * is stored as 7. The controls and header are refreshed from the new value, and playback that
     * is running restarts at the new aya.
     */
    private void selectAyat(int ayaIndex) {
        int ayat = ayaIndex + 1;
        PreferenceStore.putInt("SELECTEDAYATID", ayat);
        refreshAyaControls();
        updateSuraHeader();
        boolean isPlaying = PlaybackService.getInstance().player.isPlaying();
        if (isPlaying) {
            onPlaybackStopped();
            onPlayRequested();
        }
    }

    /**
     * The reverse of showRowList: shows the seek bar, labels and sura name for the ayat tab and
     * hides the card row.
     */
    private void refreshAyaControlsAndHeader() {
        refreshAyaControls();
        updateSuraHeader();
        totalAyat.setVisibility(View.VISIBLE);
        seekProgress.setVisibility(View.VISIBLE);
        suraName.setVisibility(View.VISIBLE);
        ayatSeekBar.setVisibility(View.VISIBLE);
        listRow.setVisibility(View.INVISIBLE);

    }

    /**
     * Builds the header from currentAya: the count label, and the sura name in brackets followed
     * by its glyph. Example: suraIndex 1 gives glyph code 0xe102 and the second entry of menu_sura
     * as title.
     */
    private void updateSuraHeader() {
        int suraGlyphCode = 0,

        sIndex = 0,
                count;
        String suraGlyph, suraTitle;

        sIndex = currentAya.suraIndex;
        Resources resources = getResources();
        final String[] suraNames =
                resources.getStringArray(R.array.menu_sura);

        // glyph of the sura name in the Quran font
        suraGlyphCode = 0xe101 + sIndex;
        suraGlyph = Character.toString((char) suraGlyphCode);

        suraTitle = suraNames[sIndex];

        count = currentAya.ayaCount;
        // Counts of 1 or less take the singular: 7 shows "7 ayas", 1 shows "1 aya".
        if (count > 1) {
            totalAyat.setText(currentAya.ayaCount + " ayas");
        } else {
            totalAyat.setText(currentAya.ayaCount + " aya");
        }
        suraName.setText("(" + suraTitle + ") " + suraGlyph);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        int action = event.getAction();
        boolean down = action == KeyEvent.ACTION_DOWN;

        // On Back press and bottomToolbar is not visible we are allowing activity to handle it.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // Back first hides a visible toolbar and keeps the activity; only Back with the
            // toolbar hidden stops the video, deactivates the media session and leaves.
            if (down) {
                if (bottomToolbar.isShown()) {
                    if (!canHideToolbar) {
                        return true;
                    }
                    // The listener is attached to the animation returned by slideToBottomHide;
                    // during it canHideToolbar blocks a second hide, and at its end the toolbar is
                    // set to GONE so isShown reports false.
                    Animation fadeOut = AppUtils.slideToBottomHide(bottomToolbar);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            canHideToolbar = false;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bottomToolbar.setVisibility(View.GONE);
                            canHideToolbar = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    mediaController.requestStop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mediaSession.setActive(false);
                        requestVisibleBehind(false);
                    }
                    onBackPressed();
                    return true;
                }
                return true;
            }
        }

        switch (keycode) {

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                if (down) {
                    // Play/pause is ignored while QuranData is busy, as in togglePlayPause;
                    // otherwise the play button tag decides between starting and stopping.
                    if (QuranData.isBusy()) return true;
                    if (!playButton.getTag().equals("playing")) {
                        onPlayRequested();
                    } else {
                        onPlaybackStopped();
                    }
                    return true;
                }
            }
            // Centre shows a hidden toolbar, focuses the ayat tab and restarts the auto-hide
            // countdown at twenty seconds; with the toolbar already shown the key falls through to
            // the arrow keys' timer reset and on to the focused view.
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (down) {
                    if (!bottomToolbar.isShown()) {
                        AppUtils.slideToTopShow(bottomToolbar);
                        hideHandler.removeCallbacksAndMessages(null);
                        hideHandler.postDelayed(hideToolbarTask, 20 * 1000);
                        ayatButton.requestFocus();
                        return true;
                    }
                }

            }
            // Any arrow press restarts the twenty-second countdown, so the toolbar stays up while
            // the user navigates.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (down) {
                    hideHandler.removeCallbacksAndMessages(null);
                    hideHandler.postDelayed(hideToolbarTask, 20 * 1000);

                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.purchaseDialog = null;
        if (bottomToolbar.isShown()) {
            return;
        }
        if (PlaybackService.getInstance().pendingTask != null) {
            PlaybackService.getInstance().pendingTask.cancel();
        }
        PlayerState.resetState();
        // Exceptions from stopping or releasing the player are swallowed so the service release
        // below still runs.
        try {
            PlaybackService.getInstance().player.stop();
            PlaybackService.getInstance().player.release();
        } catch (Exception e) {
            // ignore errors from a player in an invalid state
        }
        PlaybackService.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!mediaController.state.finished) {
                requestVisibleBehind(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check if google play services are available
        Boolean isPlayServicesAvailable = isPlayServicesAvailable(this);
        if (isPlayServicesAvailable == true && PreferenceStore.getBoolean("is_full", false) == false) {
            BillingManager.getInstance(this, this).queryPurchases2("inapp");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaController.requestStop();
    }

    @Override
    protected void onDestroy() {
        // Besides stopping the video, the media session is released with the activity.
        super.onDestroy();
        mediaController.requestStop();
        mediaSession.release();
    }


    /**
     * Resets all five tabs to the unselected shape and colour, then marks the tab at index as
     * selected; an index outside 0 to 4, such as the 9 passed by the focus handlers, leaves every
     * tab unselected.
     */
    private void highlightTab(int index) {
        ayatButton.setBackgroundResource(R.drawable.buttonshape);
        ayatButton.setTextColor(getResources().getColor(R.color.tab_text_color));

        suraButton.setBackgroundResource(R.drawable.buttonshape);
        suraButton.setTextColor(getResources().getColor(R.color.tab_text_color));

        pageButton.setBackgroundResource(R.drawable.buttonshape);
        pageButton.setTextColor(getResources().getColor(R.color.tab_text_color));

        reciterButton.setBackgroundResource(R.drawable.buttonshape);
        reciterButton.setTextColor(getResources().getColor(R.color.tab_text_color));

        backgroundButton.setBackgroundResource(R.drawable.buttonshape);
        backgroundButton.setTextColor(getResources().getColor(R.color.tab_text_color));

        switch (index) {
            case 0: {
                ayatButton.setBackgroundResource(R.drawable.buttonshapeselected);
                ayatButton.setTextColor(Color.BLACK);
                break;
            }
            case 1: {
                suraButton.setBackgroundResource(R.drawable.buttonshapeselected);
                suraButton.setTextColor(Color.BLACK);
                break;
            }
            case 2: {
                pageButton.setBackgroundResource(R.drawable.buttonshapeselected);
                pageButton.setTextColor(Color.BLACK);
                break;
            }
            case 3: {
                reciterButton.setBackgroundResource(R.drawable.buttonshapeselected);
                reciterButton.setTextColor(Color.BLACK);
                break;
            }
            case 4: {
                backgroundButton.setBackgroundResource(R.drawable.buttonshapeselected);
                backgroundButton.setTextColor(Color.BLACK);
                break;
            }
        }

    }

    /**
     * Puts the card row in place of the aya controls.
     */
    private void showRowList() {
        seekProgress.setVisibility(View.INVISIBLE);
        suraName.setVisibility(View.INVISIBLE);
        totalAyat.setVisibility(View.INVISIBLE);
        ayatSeekBar.setVisibility(View.INVISIBLE);
        listRow.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the one-based SELECTEDAYATID to a zero-based index and derives currentAya from it.
     * Example: stored id 3 in a 7-aya sura starting at global index 0 gives ayaNumber 3, seek bar
     * max 6, progress 2 and the label "Aya 3".
     */
    public void refreshAyaControls() {
        int ayaIndex = PreferenceStore.getInt("SELECTEDAYATID", 1) - 1;
        currentAya = computeAyaInfo(ayaIndex);
        ayatSeekBar.setMax(currentAya.ayaCount - 1);
        ayatSeekBar.setProgress(currentAya.ayaNumber - 1);
        // A step of 1 makes each D-pad press on the seek bar move exactly one aya.
        ayatSeekBar.setKeyProgressIncrement(1);

        seekProgress.setText("Aya " + currentAya.ayaNumber);
    }

    /**
     * Builds a fresh dialog on each call and points loadingDialog and loadingWheel at it, so
     * dismissLoadingDialog closes only the latest one.
     */
    private void showLoadingDialog() {

        MaterialDialog.Builder loadingDialogBuilder = new MaterialDialog.Builder(this);

        loadingDialogBuilder.backgroundColorRes(R.color.black_overlay);

        loadingDialog = loadingDialogBuilder.customView(R.layout.custom_loading_dialog, false).build();

        loadingWheel = (ProgressWheel) loadingDialog.findViewById(R.id.progressWheel);
        loadingWheel.setProgress(0);
        loadingWheel.setBarColor(getResources().getColor(R.color.QETextColor));
        loadingWheel.setCircleColor(Color.TRANSPARENT);
        loadingWheel.setContourColor(Color.TRANSPARENT);

        // Touches outside do not close it; it is closed through dismissLoadingDialog.
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Updates are dropped until a dialog has been shown, and progress is multiplied by three
        // before reaching the wheel.
        if (loadingWheel != null) {
            if (loadingDialog.isShowing())
                loadingWheel.setProgress(progress * 3);
        }
    }

    @Override
    public void onAyatChanged() {
        AyatPrefs.getInstance().saveAyatId(PlaybackService.getInstance().getCurrentAyatId(), this);
        updateSuraHeader();
    }

    @Override
    public void onDownloadComplete(String fileName) {
    }

    /**
     * This and the other PlaybackView getters below report fixed values: 0 for state, buffer and
     * duration, false for isActive and null for the URL.
     */
    @Override
    public int getPlayerState() {
        return 0;
    }

    @Override
    public int getBufferedPercent() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * From a zero-based global aya index, finds the one-based sura number through the cache, then
     * the global indices of that sura's first aya (suraStart) and last aya (suraEnd). Example:
     * suraStart 7 and suraEnd 292 give ayaCount 286, and ayaIndex 9 then gives ayaNumber 3.
     */
    private AyaInfo computeAyaInfo(int ayaIndex) {

        int sIndex, ayaCount, suraStart, suraEnd, ayaNumber;
        int sura = QuranData.cache.ArrQuran(ayaIndex, Cache1.enum_sura_no);
        suraStart = QuranData.cache.ArrRoukh(QuranData.cache.ArrSuraRoukh(sura - 1) - 1) - 1;
        // The same lookup made for the next sura gives that sura's start, and subtracting 2 rather
        // than 1 lands one index before it, on this sura's last aya.
        suraEnd = QuranData.cache.ArrRoukh(QuranData.cache.ArrSuraRoukh(sura + 1 - 1) - 1) - 2;
        ayaCount = suraEnd - suraStart + 1;
        ayaNumber = ayaIndex - suraStart + 1;
        // sura is one-based, so sIndex is the zero-based index used for menu_sura and the glyph
        // codes.
        sIndex = sura - 1;
        AyaInfo info = new AyaInfo();
        info.ayaCount = ayaCount;
        info.ayaNumber = ayaNumber;
        info.suraIndex = sIndex;
        return info;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public void onDownloadQueued(String fileName) {
    }

    /**
     * One card per sura, 114 in all, each titled with glyph code 0xe101 + index, which spans
     * 0xe101 to 0xe172, the same codes updateSuraHeader shows.
     */
    private void loadSuraList() {
        List<ListItem> list = new ArrayList<>();
        Drawable picture = getResources().getDrawable(R.drawable.sura_back);

        int suraCount = 114;
        for (int index = 0; index < suraCount; ++index) {
            ListItem item = new ListItem();
            item.title = Character.toString((char) (0xe101 + index));
            item.image = picture;
            item.position = index;
            list.add(item);
        }
        setupRowAdapter(list, picture, 24, RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Thirty para cards titled with glyph codes 0xe174 to 0xe191; their positions 0 to 29 are
     * later passed to ArrJuz.
     */
    private void loadParaList() {

        List<ListItem> list = new ArrayList<>();
        Drawable picture = getResources().getDrawable(R.drawable.para_back);

        for (int index = 0; index < 30; ++index) {
            ListItem item = new ListItem();
            item.title = Character.toString((char) (0xe174 + index));
            item.image = picture;
            item.position = index;
            list.add(item);
        }
        setupRowAdapter(list, picture, 20, RelativeLayout.CENTER_IN_PARENT);

    }

    /**
     * Cards are sized to the shared picture's minimum size, or 0 by 0 when no shared picture is
     * given, as for reciters and backgrounds whose images differ per card.
     */
    private void setupRowAdapter(List<ListItem> list, Drawable picture, int textSize, int alignRule) {
        ChapterCardPresenter cardPresenter = new ChapterCardPresenter(getApplicationContext());
        if (picture == null) {
            cardPresenter.setCardSize(0, 0);
        } else {
            cardPresenter.setCardSize(picture.getMinimumWidth(), picture.getMinimumHeight());

        }
        cardPresenter.setTextSize(textSize);
        cardPresenter.setAlignRule(alignRule);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
        adapter.addAll(0, list);
        ItemBridgeAdapter rowAdapter = buildRowAdapter(adapter);

        // The start position comes from the row's tag, which the tab handlers set first; it is
        // stored under select_key so the first click can refresh the previously selected card.
        int startIndex = AppUtils.getStartIndex((String) listRow.getTag());
        PreferenceStore.putInt("select_key", startIndex);
        listRow.setAdapter(rowAdapter);
        listRow.setSelectedPosition(startIndex);
        listRow.setItemAlignmentOffsetWithPadding(true);
        listRow.setItemAlignmentOffset(100);
        listRow.setClickable(true);
    }

    /**
     * Pairs backgroundNames[i] with backgroundImages[i]; the position later picks the video in
     * playBackgroundVideo through that name.
     */
    private void loadBackgroundList() {
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < AppUtils.backgroundImages.length; i++) {
            ListItem option = new ListItem();
            option.title = AppUtils.backgroundNames[i];
            option.image = getResources().getDrawable(AppUtils.backgroundImages[i]);
            option.position = i;
            list.add(option);
        }
        setupRowAdapter(list, null, 12, RelativeLayout.BELOW);
    }

    /**
     * Cards follow the reciters order and take image i from AppUtils.reciterImages, so that array
     * needs at least as many entries as reciters, in matching order.
     */
    private void loadReciterList() {
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < reciters.size(); i++) {
            ListItem option = new ListItem();
            option.title = reciters.get(i);
            option.image = getResources().getDrawable(AppUtils.reciterImages[i]);
            option.position = i;
            list.add(option);
        }
        setupRowAdapter(list, null, 12, RelativeLayout.BELOW);
    }

    /**
     * Wraps each presenter view in a ShadowOverlayContainer and adds zoom focus highlighting; the
     * focus and click listeners go on the inner presenter view.
     */
    public ItemBridgeAdapter buildRowAdapter(ObjectAdapter adapter) {

        final ItemBridgeAdapter rowAdapter = new ItemBridgeAdapter(adapter);
        rowAdapter.setWrapper(new ItemBridgeAdapter.Wrapper() {
            @Override
            public View createWrapper(View view) {
                ShadowOverlayContainer cardView = new ShadowOverlayContainer(view.getContext());

                ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 20, 10, 0);
                cardView.setLayoutParams(params);
                cardView.initialize(true, true, false);
                cardView.setOverlayColor(Color.TRANSPARENT);
                return cardView;
            }

            @Override
            public void wrap(View view, View cardView) {
                cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Keeps the tab that opened the row marked as selected while focus is on
                        // its cards.
                        if (hasFocus) {
                            highlightTab(tabIndex);

                        }

                    }
                });

                // Up from any card goes back to the current tab's button.
                cardView.setNextFocusUpId(getTabViewId());
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The presenter's view must be a RelativeLayout tagged with its Integer
                        // position; any other view type or tag throws ClassCastException here.
                        RelativeLayout layout = (RelativeLayout) v;
                        selectedIndex = (int) layout.getTag();
                        int oldIndex = PreferenceStore.getInt("select_key", 0);
                        PreferenceStore.putInt("select_key", selectedIndex);
                        // Both positions are notified so both cards rebind against the new
                        // select_key. Example: select_key 2 and a click on card 5 store 5 and
                        // rebind cards 5 and 2.
                        rowAdapter.notifyItemChanged(selectedIndex);
                        rowAdapter.notifyItemChanged(oldIndex);
                        onRowItemClicked();
                    }
                });

                ((ShadowOverlayContainer) view).wrap(cardView);
            }
        });

        FocusHighlightHelper.setupBrowseItemFocusHighlight(rowAdapter, FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        return rowAdapter;
    }

    /**
     * Routes the click by the row's tag: sura and para select an aya, reciter changes RECITER,
     * background switches the video. Each case also saves the card position under its own
     * preference key.
     */
    private void onRowItemClicked() {
        int ayaIndex = 0;
        String key = listRow.getTag().toString();
        switch (key) {
            case "1":
                // ayaIndex is decremented here and selectAyat adds one back, so SELECTEDAYATID
                // ends up equal to ArrSura(selectedIndex).
                ayaIndex = QuranData.cache.ArrSura(selectedIndex);
                ayaIndex -= 1;
                PreferenceStore.putInt("sura_position", selectedIndex);
                selectAyat(ayaIndex);
                break;
            case "2":
                // Same round trip as for suras: SELECTEDAYATID ends up equal to
                // ArrJuz(selectedIndex).
                ayaIndex = QuranData.cache.ArrJuz(selectedIndex);
                PreferenceStore.putInt("para_position", selectedIndex);
                ayaIndex = ayaIndex - 1;
                selectAyat(ayaIndex);
                break;
            case "3":
                loadReciterSelection(selectedIndex);
                PreferenceStore.putInt("reciter_position", selectedIndex);
                break;
            case "4":
                // Switches the background behind a black overlay sized to the video surface: the
                // old video is stopped and the new one started when the fade-in begins, and 200 ms
                // after it ends the overlay fades out again.
                final ImageView tempView = (ImageView) findViewById(R.id.temp_view);
                tempView.getLayoutParams().height = surfaceView.getHeight();
                tempView.getLayoutParams().width = surfaceView.getWidth();
                tempView.setBackgroundColor(Color.BLACK);
                final Handler handler = new Handler();
                final Runnable fadeOutTask = new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.fadeOutMedium(tempView);
                    }
                };
                Animation fadeIn = AppUtils.fadeIn(tempView);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The old play task is asked to stop and waited on before the new video is
                        // started on the same surface.
                        mediaController.requestStop();
                        mediaController.waitForStop();
                        playBackgroundVideo(surfaceHolder, selectedIndex);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.postDelayed(fadeOutTask, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Saved so surfaceCreated and resetBackgroundVideo restart this background.
                PreferenceStore.putInt("background_position", selectedIndex);
                break;
        }
    }


    /**
     * Has to run before any other setup, since the rest of the activity uses these fields
     * directly.
     */
    private void bindViews() {
        ayatView = (ImageView) findViewById(R.id.ayat_view);
        playButton = (ImageButton) findViewById(R.id.playbtn);
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        listRow = (HorizontalGridView) findViewById(R.id.list_row);
        ayatButton = (Button) findViewById(R.id.ayat);
        suraButton = (Button) findViewById(R.id.sura);
        pageButton = (Button) findViewById(R.id.page);
        reciterButton = (Button) findViewById(R.id.reciter);
        backgroundButton = (Button) findViewById(R.id.background);
        buyButton = (Button) findViewById(R.id.buy);
        aboutButton = (Button) findViewById(R.id.about);
        ayatSeekBar = (SeekBar) findViewById(R.id.ayat_seekbar);
        seekProgress = (TextView) findViewById(R.id.seek_progress);
        totalAyat = (TextView) findViewById(R.id.total_ayat);
        suraName = (QTextView) findViewById(R.id.sura_name);
        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
    }

    @Override
    public void onReady() {
        loadSkuDetails();
    }

    public void onBillingSetupFinished() {
    }


    /**
     * Queries details for the single PURCHASE_SKU; the callback reads the first result only when
     * the list is non-null and non-empty.
     */
    void loadSkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(AppConstants.PURCHASE_SKU);

        BillingManager.getInstance(this, this).querySkuDetails("inapp",
                skuList,
                new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        if (skuDetailsList != null) {
                            if (skuDetailsList.size() > 0) {
                                SkuDetails details = skuDetailsList.get(0);
                            }
                        }
                    }
                });


    }

    @Override
    public void onPurchasesVerified(List<Purchase> purchases) {
        if (!purchases.isEmpty()) {
            if (purchases.get(0).d().get(0).equals(AppConstants.PURCHASE_SKU)) {
                PreferenceStore.putBoolean("is_full", true);
                PreferenceStore.putBoolean(AppConstants.FULL_VERSION_KEY, true);
                buyButton.setText("FULL VERSION");
            } else {
                PreferenceStore.putBoolean("is_full", false);


                PreferenceStore.putBoolean(AppConstants.FULL_VERSION_KEY, false);
            }
        }
    }


    @Override
    public void onDialogDismissed() {
        dismissLoadingDialog();
    }

    @Override
    public void onBuffering() {
        if (PlaybackService.getInstance().player != null && !PlaybackService.getInstance().player.isPlaying()) {
            showLoadingDialog();
        }
    }

    public void onDurationChanged(long duration) {

    }

    public void onBufferingUpdate(int i) {

    }

    public void onDownloadCancelled() {

    }

    public void onError(String message) {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public String getCurrentUrl() {
        return null;
    }

    /**
     * Position of the selected aya: ayaNumber is one-based within the sura, ayaCount is the sura's
     * length, suraIndex is the zero-based sura index.
     */
    static class AyaInfo {
        int ayaNumber;
        int ayaCount;
        int suraIndex;
    }

    /**
     * Title and subtitle handed to updateMediaMetadata.
     */
    static class TrackInfo {
        String subtitle;
        String title;
    }


    @Override
    public void onRangeChanged(int start, int end) {

    }

    @Override
    public void onPlayRequested() {

        if (AppUtils.isPlaybackDisabled(PreferenceStore.getString("translation_name", AppConstants.DEFAULT_TRANSLATION))) {
            AppUtils.showNoAudioDialog();

        } else {
            int ayaIndex = PreferenceStore.getInt("SELECTEDAYATID", 1);
            startPlaybackSession();
            playButton.setImageResource(R.drawable.pause);

            // Clearing these PlayerState values before recreating the player starts the session
            // with no remembered aya index or paths.
            PlayerState.currentAyatIndex = -1;
            PlayerState.currentPath = "";
            PlayerState.previousPath = "";
            player = player.recreate(this, this, this);
            playButton.setTag("playing");
            // downloadMode 1 marks a playback that this activity started; onDownloadFailed shows
            // its toast only in this mode.
            PlaybackService.getInstance().downloadMode = 1;
            // In translation-only mode the translation name is passed where the reciter name would
            // go.
            String reciterName = (AppUtils.isTranslationOnlyMode() ? PreferenceStore.getString("translation_name", AppConstants.DEFAULT_TRANSLATION)
                    : PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER));

            player.playAyat(ayaIndex - 1, reciterName);
        }
    }

    @Override
    public void onDownloadFailed(String message) {

        PlaybackService audio = PlaybackService.getInstance();

        if (audio.downloadMode == 1) {
            Toast.makeText(this, "Download failed: " + message, Toast.LENGTH_LONG).show();
        }

        if (!audio.player.isPlaying()) {
            playButton.setTag("stopped");
            playButton.setImageResource(R.drawable.play);

            dismissLoadingDialog();
            audio.downloadMode = 0;
        }

    }

    @Override
    public void onPlaybackStopped() {
        PlaybackService audio = PlaybackService.getInstance();
        dismissLoadingDialog();
        playButton.setTag("stopped");
        audio.stopPlayer();
        audio.setPlayerState(PlayerState.state);
        audio.downloadMode = 0;
        PlayerState.lastPlayedPath = "";
        playButton.setImageResource(R.drawable.play);
        stopPlayback();
    }

    /**
     * Called at each aya start; resumes the aya animation paused by stopPlayback and, if the
     * background task has finished, starts the video again from background_position.
     */
    public void resetBackgroundVideo() {

        if (ayatAnimation != null)
            ayatAnimation.resume();

        if (mediaController != null && mediaController.state.finished) {
            mediaController.requestStop();
            mediaController.waitForStop();
            int position = PreferenceStore.getInt("background_position", 0);
            playBackgroundVideo(surfaceHolder, position);
        }
    }

    @Override
    public void onAyatStarted(String ayatId, int duration) {

        int ayatIndex = Integer.parseInt(ayatId);
        PreferenceStore.putInt("temp_ayat_id", ayatIndex);

        resetBackgroundVideo();

        PreferenceStore.putInt("SELECTEDAYATID", ayatIndex + 1);

        int quranAya = ayatIndex + 1;

        // Refreshing before the image is shown keeps the seek bar and currentAya in step with the
        // aya on screen.
        refreshAyaControls();
        showAyatImage(quranAya, duration);

        PlayerState.currentAyat = quranAya;

    }


    /**
     * Uses the play button tag as play state. "stopped" starts from the stored aya like
     * onPlayRequested, but without the isPlaybackDisabled check and without clearing currentPath
     * and previousPath; "playing" stops like onPlaybackStopped, without closing the loading
     * dialog. A tag containing neither word does nothing, and calls are ignored while QuranData is
     * busy.
     */
    private void togglePlayPause() {
        if (QuranData.isBusy()) {
            return;
        }
        if (playButton.getTag().toString().contains("stopped")) {
            int ayaIndex = PreferenceStore.getInt("SELECTEDAYATID", 1);
            startPlaybackSession();
            PlayerState.currentAyatIndex = -1;

            player = player.recreate(this, this, this);
            playButton.setTag("playing");

            PlaybackService.getInstance().downloadMode = 1;

            String reciterName = (AppUtils.isTranslationOnlyMode() ? PreferenceStore.getString("translation_name", AppConstants.DEFAULT_TRANSLATION)
                    : PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER));

            playButton.setImageResource(R.drawable.pause);

            player.playAyat(ayaIndex - 1, reciterName);
        } else if (playButton.getTag().toString().contains("playing")) {
            PlayerState.lastPlayedPath = "";
            playButton.setTag("stopped");

            PlaybackService.getInstance().stopPlayer();
            PlaybackService.getInstance().setPlayerState(PlayerState.state);
            PlaybackService.getInstance().downloadMode = 0;
            playButton.setImageResource(R.drawable.play);
            stopPlayback();

        }
    }

    /**
     * Deactivates the media session, drops visible-behind, pauses the aya animation so
     * resetBackgroundVideo can resume it, stops the background video and pauses the service player
     * if it is playing.
     */
    public void stopPlayback() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
            requestVisibleBehind(false);
        }

        if (ayatAnimation != null)
            ayatAnimation.pause();

        mediaController.requestStop();
        PlaybackService audio = PlaybackService.getInstance();

        if (audio.player.isPlaying()) {
            audio.player.pause();
        }

    }

    /**
     * The session and the audio focus listener are created only on Android 5.0 and later; below
     * that both stay null.
     */
    public void setupMediaSession() {
        // if >= Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // media session will allow communication between other media apps, hardware buttons and services
            mediaSession = new MediaSession(this, "MusicService");
            // The callback overrides nothing, so transport actions sent to the session have no
            // effect; remote keys are handled in dispatchKeyEvent instead.
            mediaSession.setCallback(new MediaSession.Callback() {
            });
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Regaining focus restarts playback from the stored aya.
                            onPlayRequested();

                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss clears audioFocusGranted so the next
                            // requestAudioFocus asks again; a transient loss stops playback but
                            // keeps the flag set.
                            audioFocusGranted = false;
                            onPlaybackStopped();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            onPlaybackStopped();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                    }
                }
            };

        }
    }

    /**
     * While audioFocusGranted is true this returns true without asking again; a denied request
     * returns false and the next call retries. startPlaybackSession ignores the result.
     */
    private boolean requestAudioFocus() {

        if (!audioFocusGranted) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            int result = audioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            }
        }

        return audioFocusGranted;
    }

    /**
     * Runs before each playback start: requests focus, publishes the sura name and reciter as
     * media metadata, and activates the session. It reads currentAya, so the title follows the
     * last refreshAyaControls; suraIndex 0 gives "Surah " plus the first menu_sura entry.
     */
    private void startPlaybackSession() {
        requestAudioFocus();
        Resources resources = getResources();
        final String[] suraNames =
                resources.getStringArray(R.array.menu_sura);
        int sIndex = currentAya.suraIndex;


        TrackInfo track = new TrackInfo();

        track.title = "Surah " + suraNames[sIndex];
        // The subtitle is always the RECITER preference, also in translation-only mode.
        track.subtitle = PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER);

        updateMediaMetadata(track);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
    }

    private void updateMediaMetadata(TrackInfo track) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            // To provide most control over how an item is displayed set the
            // display fields in the metadata
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, track.title);

            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, track.subtitle);
            // The icon URI points at the same drawable that is decoded below as the artwork.
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, "android.resource://" + getPackageName() + "/" + R.drawable.screen);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, track.title);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, track.subtitle);

            // A small bitmap for the artwork
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.screen);
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bmp);

            mediaSession.setMetadata(metadataBuilder.build());
        }

    }

    /**
     * Maps the background name at position to a raw video in the app package and starts a looping
     * PlayTask on the holder's surface, replacing mediaController. A name that matches none of the
     * five leaves videoPlayer as it was before the call, and an exception while creating the
     * player leaves mediaController unchanged.
     */
    void playBackgroundVideo(final SurfaceHolder holder, int position) {
        try {
            if (AppUtils.backgroundNames[position].equals("Clouds")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.clouds;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Cosmos")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.cosmos;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Clouds Mountains")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.clouds_mountains;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Earth")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.earth;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Greenery Plains")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.greenery_plains;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            }
            mediaController = new VideoPlayer.PlayTask(videoPlayer, this);
            mediaController.setLoopMode(true);
            mediaController.execute();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the reciter key at the card position, doing nothing when it is already current.
     * Running playback is stopped and started again from the stored aya so the new reciter is
     * heard.
     */
    private void loadReciterSelection(int reciterNumber) {
        String reciterKey = reciters.get(reciterNumber);
        String currentReciter = PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER);
        if (!reciterKey.equals(currentReciter)) {
            boolean isPlaying;

            PreferenceStore.putString("RECITER", reciterKey);
            isPlaying = PlaybackService.getInstance().player.isPlaying();
            if (isPlaying) {
                onPlaybackStopped();
                onPlayRequested();
            }
        }
    }

    /**
     * ayat is one-based, so its text is fetched at ayat - 1; the text is rendered to the display
     * width and animated over the duration passed from onAyatStarted.
     */
    private void showAyatImage(int ayat, int duration) {
        String ayaText;
        Bitmap bitmap;

        ayaText = QuranData.cache.getAya1(0, ayat - 1);

        // Get the width of the display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        bitmap = ayatRenderer.render(this, ayatRenderer.decode(ayaText, this), ayaText, width);
        ayatView.setImageBitmap(bitmap);
        // A hardware layer lets the animation move the bitmap without redrawing it every frame.
        ayatView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Kept in ayatAnimation so stopPlayback can pause it and resetBackgroundVideo can resume
        // it.
        ayatAnimation = AppUtils.createIntroAnimation(duration);
        ayatView.startAnimation(ayatAnimation);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no saved choice, position 0 starts the first background.
        int position = PreferenceStore.getInt("background_position", 0);
        playBackgroundVideo(holder, position);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The video stops with its surface; surfaceCreated starts it again from the saved
        // position.
        mediaController.requestStop();
    }


}
