/*
 * Plays a looping background video behind rendered aya images and drives recitation playback
 * through AyatPlayer and the PlaybackService singleton. The current aya is kept as a one-based id
 * in PreferenceStore under "SELECTEDAYATID". The seek bar, sura header, list choices and playback
 * start all read or rewrite that key, and buildAyaRange turns it into a sura-relative position
 * held in currentAyaRange. Five tab buttons switch the lower panel between the seek layout and a
 * horizontal RecyclerView, whose tag ("1" to "4") tells applySelectedItem whether a tap chose a
 * sura, a juz, a reciter or a background video. Playback callbacks update the image, seek bar and
 * loading dialog, and billing callbacks record the full-version flag.
 */
package com.zenlator.qurantv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zenlator.libquran.Cache1;
import com.zenlator.qurantv.Utility.ProgressWheel;
import com.zenlator.qurantv.Utility.QTextView;

import app.audio.AudioStateListener;
import app.audio.AyatPlayer;
import app.audio.AyatPrefs;
import app.audio.PlaybackService;
import app.audio.PlaybackView;
import app.audio.PlayerState;
import app.billing.BillingManager;
import callbacks.SkuDetailsCallback;
import app.helper.AppConstants;
import app.helper.AppUtils;
import app.helper.PreferenceStore;
import app.helper.SpacingDecoration;

import model.ListItem;
import ui.PlaybackCallback;

import quran.ImageRenderer;
import quran.QuranData;

import java.util.ArrayList;
import java.util.List;

/**
 * Main video wallpaper activity
 */
public class MainActivity extends Activity implements PlaybackCallback,
        AudioStateListener, PlaybackView, QuranData.AyaSelectionListener, BillingManager.BillingListener {

    /**
     * android.resource URI of the current background video; onCreate builds it from the saved
     * background_position, and applySelectedItem rewrites it before reloading the VideoView.
     */
    String videoUri;
    /**
     * Filled from the MediaPlayer in onPrepared; togglePlayback divides by videoHeight,
     * substituting half the screen height while it is still 0.
     */
    private int videoWidth;
    /**
     * Set to true by onConfigurationChanged; onCreate selects tab 0 only while it is false.
     */
    private boolean configChanged = false;
    private int videoHeight;
    private Button buyButton;
    private Button aboutButton;

    private RelativeLayout seekLayout;
    private TextView seekProgress;
    private TextView totalAyat;
    QTextView suraName;
    /**
     * Parsed Resources.plist; loadReciters reads the reciter keys from its "Reciters" then "Items"
     * dictionaries.
     */
    private NSDictionary plist;
    private Button backgroundButton;
    private Button ayatButton;
    private Button suraButton;
    private Button pageButton;
    private Button reciterButton;
    private SeekBar ayaSeekBar;
    private MaterialDialog loadingDialog;
    ProgressWheel progressWheel;
    private ImageRenderer imageRenderer;
    /**
     * Reciter keys in the order allKeys returns them; a list index here is also the index into
     * AppUtils.reciterImages and the selectedIndex passed to selectReciter.
     */
    private ArrayList<String> reciterNames;

    private ImageView ayaImageView;
    private ImageButton playButton;
    public VideoView videoView;

    RecyclerView listView;
    private RelativeLayout videoLayout;
    private RelativeLayout imageLayout;
    private Toolbar bottomToolbar;
    /**
     * Set when a touch drag on the seek bar begins, so that only a drag restarts playback at the
     * new aya on release.
     */
    private boolean userSeeking = false;
    /**
     * Holds the delayed auto-play and toolbar-hide tasks; onBackPressed removes everything on it
     * so neither runs after leaving.
     */
    private final Handler startHandler = new Handler();
    /**
     * Intro animation of the aya image now shown; pauseMedia and resumeMedia pause and resume it
     * together with the video.
     */
    AppUtils.PausableAnimationSet ayaAnimation;
    /**
     * Index of the list item last applied, shared by all four list kinds; a tap on the same index
     * is ignored, and the start value of -1 lets the first tap always apply.
     */
    private int selectedIndex = -1;

    /**
     * 0 is the aya seek panel, 1 sura, 2 juz (page button), 3 reciter, 4 background; each click
     * handler does nothing when its own tab is already selected.
     */
    private int selectedTab = 0;
    /**
     * Rebuilt from the stored aya id by updateAyaSeekBar; updateSelectedAya changes its
     * ayaPosition directly without a rebuild.
     */
    private AyaRange currentAyaRange;


    private boolean debugMode = true;
    /** Application lifecycle callbacks */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AppUtils static fields are set first, before any of the AppUtils calls further down.
        AppUtils.activity = this;
        AppUtils.playbackCallback = this;
        // Unless the full-version flag is stored, the purchase flow for the full-version SKU
        // starts at once, with this activity given as the billing listener whose
        // onPurchasesVerified records the outcome.
        if (!PreferenceStore.getBoolean("is_full", false)) {
            BillingManager.getInstance(this,this).purchase(AppConstants.FULL_VERSION_SKU, "inapp");
        }
        // Views must be bound before anything below touches them: updateAyaSeekBar, selectTab and
        // every listener.
        bindViews();

        // Fills reciterNames, which showReciterList and selectReciter index into.
        loadReciters();

        debugMode = getResources().getBoolean(R.bool.isDebug);
        imageRenderer = new ImageRenderer();
        // Must precede updateAyaSeekBar, because buildAyaRange reads QuranData.cache.
        QuranData.initialize(this);
        // This activity serves as all three listeners; togglePlayback and onPlayRequested later
        // replace the controller through recreate.
        playbackController = new AyatPlayer(this, this, this);


        /* Hide the system UI */
        AppUtils.hideSystemUi();

        PreferenceStore.getInt("SELECTEDAYATID", 1);

        // Builds currentAyaRange from the stored id before updateSuraInfo, which dereferences it.
        updateAyaSeekBar();
        updateSuraInfo();
        videoView.setClickable(true);
        // The saved background_position indexes this array directly, so its order has to match the
        // order of AppUtils.backgroundNames, whose index applySelectedItem stores; for example 2
        // selects clouds_mountains.
        int[] videos = {R.raw.clouds, R.raw.cosmos, R.raw.clouds_mountains, R.raw.earth, R.raw.greenery_plains};
        /* Set the background video */
        videoUri = "android.resource://" + getPackageName() + "/" + videos[PreferenceStore.getInt("background_position", 0)];
        videoView.setVideoURI(Uri.parse(videoUri));
        if (!configChanged)
            selectTab(0);
        // Posted to the message queue so the focus change runs after the current setup, keeping
        // D-pad focus off the video view.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setFocusable(false);
                videoView.setFocusableInTouchMode(false);

            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Looping keeps the background running; the completion listener below restarts it
                // as well.
                player.setLooping(true);
                videoView.start();
                videoHeight = player.getVideoHeight();
                videoWidth = player.getVideoWidth();

                // Sizes the aya image overlay to the video view so the rendered image covers the
                // same area.
                imageLayout.getLayoutParams().width = videoView.getWidth();
                imageLayout.getLayoutParams().height = videoView.getHeight();
                imageLayout.requestLayout();

                // When no audio is prepared yet, the video is paused right after it starts, so the
                // background only moves during recitation; posting puts the pause after the start
                // call.
                if (!PlaybackService.getInstance().isPrepared()) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            videoView.pause();
                        }
                    });
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                videoView.start();
            }
        });
        // Tapping the video slides the bottom toolbar out of view or back in.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomToolbar.isShown()) {
                    AppUtils.slideToBottomHide(bottomToolbar);
                } else {
                    AppUtils.slideToTopShow(bottomToolbar);
                }
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
        // Focus alone (D-pad movement) shows a tab's panel; the click handlers below additionally
        // mark the tab selected through selectTab.
        ayatButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showSeekLayout();
                }
            }
        });
        suraButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The tag must be set before showSuraList, because setupListAdapter reads it
                    // to find the start position and applySelectedItem switches on it.
                    listView.setTag("1");
                    showSuraList();
                    showListLayout();
                }
            }
        });

        pageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Tag "2" marks the juz list for setupListAdapter and applySelectedItem.
                    listView.setTag("2");
                    showJuzList();
                    showListLayout();
                }
            }
        });

        reciterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Tag "3" marks the reciter list.
                    listView.setTag("3");
                    showReciterList();
                    showListLayout();
                }
            }
        });

        backgroundButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Tag "4" marks the background list; it is still set before showBackgroundList
                    // reaches setupListAdapter.
                    listView.setTag("4");
                    showListLayout();
                    showBackgroundList();

                }
            }
        });
        // Click handlers mirror the focus handlers but skip all work when the tab is already
        // selected.
        ayatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab != 0) {
                    showSeekLayout();
                    selectTab(0);
                }

            }
        });
        suraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab != 1) {
                    listView.setTag("1");
                    showSuraList();
                    showListLayout();
                    selectTab(1);
                }
            }
        });

        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab != 2) {
                    listView.setTag("2");
                    showJuzList();
                    showListLayout();
                    selectTab(2);
                }
            }
        });

        reciterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab != 3) {
                    listView.setTag("3");
                    showReciterList();
                    showListLayout();
                    selectTab(3);
                }
            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab != 4) {
                    listView.setTag("4");
                    showListLayout();
                    showBackgroundList();
                    selectTab(4);
                }
            }
        });
        playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    AppUtils.zoomInView(playButton, 1000);
            }
        });
        ayaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekProgress.setText("Aya " + (progress + 1));
                    updateSelectedAya(progress+1);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release after a drag, playback is restarted at the newly stored aya only if
                // it was playing; the stop-then-request pair clears the old path state first.
                if (playButton.getTag().equals("playing") && userSeeking) {
                    onPlaybackStopped();
                    onPlayRequested();
                    userSeeking = false;
                }
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomToolbar.isShown()) {
                    AppUtils.slideToBottomHide(bottomToolbar);

                } else {
                    AppUtils.slideToTopShow(bottomToolbar);

                }
            }
        });

        // With the full version already owned, the button is relabelled and gets no click
        // listener.
        if (PreferenceStore.getBoolean("is_full", false)) {
            buyButton.setText("FULL VERSION");
        } else {
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked again at click time, since onPurchasesVerified can set
                    // it after this listener was attached.
                    if (!PreferenceStore.getBoolean("is_full", false)) {
                        AppUtils helper = new AppUtils(MainActivity.this);
                        helper.showPurchaseDialog(true);
                    }
                }
            });
        }

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens StartUpActivity with action "about"; onActivityResult hides the system UI
                // again when it returns.
                startActivityForResult(new Intent(MainActivity.this, StartUpActivity.class)
                        .setAction("about"), 0);
            }
        });
        // Playback starts automatically 1.5 s after creation; if QuranData is busy then,
        // togglePlayback returns and nothing reschedules it.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                togglePlayback();
            }
        }, 1500);
        // The toolbar hides itself after 10 s if it is still visible.
        startHandler.postDelayed(hideToolbarTask, 10000);
    }
    /**
     * Hides the toolbar only when it is currently shown, so a toolbar the user already hid is left
     * alone.
     */
    Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            if (bottomToolbar.isShown()) {
                AppUtils.slideToBottomHide(bottomToolbar);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-hides the system UI on return from the about screen, the only activity started for a
        // result here.
        AppUtils.hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, static dialog state is cleared and pending auto-play
        // and toolbar tasks are removed so they cannot fire after leaving.
        super.onBackPressed();
        AppUtils.purchaseDialog = null;
        startHandler.removeCallbacksAndMessages(null);
        // Cancels the service's pending task, if any, before its player is torn down.
        if(PlaybackService.getInstance().pendingTask!=null)
            PlaybackService.getInstance().pendingTask.cancel();
        PlayerState.resetState();
        // Any exception from stopping or releasing the player is ignored, so the service release
        // below still runs.
        try {
            PlaybackService.getInstance().player.stop();
            PlaybackService.getInstance().player.release();
        } catch (Exception e) {
        }
        PlaybackService.getInstance().release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity declares it handles, so the views
        // survive and are resized here instead of being rebuilt.
        configChanged = true;

        videoView.getWidth();
        videoView.getHeight();

        Handler h = new Handler();
        // The 200 ms delay gives the video view time to lay out at its new size before those sizes
        // are copied to the image overlay.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageLayout.getLayoutParams().width = videoView.getWidth();
                imageLayout.getLayoutParams().height = videoView.getHeight();
                imageLayout.requestLayout();
            }
        }, 200);
        // Extra-large screens keep their tab text sizes and skip the purchase dialog refresh
        // below.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return;
        }

        // Tab text is 12 in landscape and 11 otherwise; an open purchase dialog is shown again for
        // the new orientation unless the full version is owned.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ayatButton.setTextSize(12);
            suraButton.setTextSize(12);
            pageButton.setTextSize(12);
            reciterButton.setTextSize(12);
            backgroundButton.setTextSize(12);
            if (PreferenceStore.getBoolean("is_full", false)) {
                return;
            }
            if (AppUtils.purchaseDialog != null && AppUtils.purchaseDialog.isShowing()) {
                AppUtils helper = new AppUtils(MainActivity.this);
                helper.showPurchaseDialog(false);
            }

        } else {

            ayatButton.setTextSize(11);
            suraButton.setTextSize(11);
            pageButton.setTextSize(11);
            reciterButton.setTextSize(11);
            backgroundButton.setTextSize(11);
            if (PreferenceStore.getBoolean("is_full", false)) {

                return;
            }
            if (AppUtils.purchaseDialog != null && AppUtils.purchaseDialog.isShowing()) {
                AppUtils helper = new AppUtils(MainActivity.this);
                helper.showPurchaseDialog(false);
            }

        }
    }

    private void selectAya(int position) {
        // position is a zero-based aya index and is stored one-based, so 7 stores 8; a playing
        // recitation restarts from the new aya.
        PreferenceStore.putInt("SELECTEDAYATID", position + 1);
        if (PlaybackService.getInstance().player.isPlaying()) {
            onPlaybackStopped();
            onPlayRequested();
        }
    }

    private void updateSuraInfo() {
        // The header pairs the sura's name, indexed by the zero-based suraIndex, with a single
        // character whose code is the base value plus suraIndex, so consecutive suras get
        // consecutive codes.
        String[] surasNames = getResources().getStringArray(R.array.menu_sura);
        String suraLiteral = String.valueOf((char) (57601 + currentAyaRange.suraIndex));
        suraName.setText("(" + surasNames[currentAyaRange.suraIndex] + ") " + suraLiteral);
        // The count picks the noun form: 1 gives "1 aya", 7 gives "7 ayas".
        if (currentAyaRange.ayaCount > 1) {
            totalAyat.setText(currentAyaRange.ayaCount + " ayas");
        } else {
            totalAyat.setText(currentAyaRange.ayaCount + " aya");
        }
    }

    /* Video Play Lifecycle callbacks */
    public void onLoadingCancel() {
        // Cancelling the loading dialog stops playback entirely.
        onPlaybackStopped();
    }

    /**
     * Quran TV Methods and variables
     */
    private AyatPlayer playbackController;

    // ===================UI Methods & Listeners====================
    private void showAyaImage(int ayaID, int position) {
        // ayaID is one-based while getAya1 takes a zero-based index; the image is rendered at the
        // full screen width.
        String ayaPath = QuranData.cache.getAya1(0, ayaID -  1);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        Bitmap bmAyaImage = imageRenderer.render(this, imageRenderer.decode(ayaPath, this), ayaPath, screenWidth);
        ayaImageView.setImageBitmap(bmAyaImage);
        // The intro animation is kept in ayaAnimation so pauseMedia and resumeMedia can pause and
        // resume it.
        ayaAnimation = AppUtils.createIntroAnimation(position);
        ayaImageView.startAnimation(ayaAnimation);
        ayaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * ayaPosition is one-based within the sura, ayaCount is the sura's length and suraIndex is
     * zero-based.
     */
    static class AyaRange {
        int ayaPosition;
        int ayaCount;
        int suraIndex;
    }

    private AyaRange buildAyaRange(int ayaId) {
        // ayaId is a zero-based global index. Each cache lookup is treated as one-based and
        // shifted down by 1: suraStart is the sura's first zero-based index, and suraEnd is one
        // before the next sura's start.
        int suraIndex = QuranData.cache.ArrQuran(ayaId, Cache1.enum_sura_no) - 1;
        int suraStart = QuranData.cache.ArrRoukh(QuranData.cache.ArrSuraRoukh(suraIndex) - 1) - 1;
        int suraEnd = QuranData.cache.ArrRoukh(QuranData.cache.ArrSuraRoukh(suraIndex + 1) - 1) - 2;
        AyaRange range = new AyaRange();
        // Worked example: if the lookups give suraStart 7 and suraEnd 292, then ayaCount is 286
        // and ayaId 9 yields ayaPosition 3.
        range.ayaCount = suraEnd - suraStart + 1;
        range.ayaPosition = ayaId - suraStart + 1;
        range.suraIndex = suraIndex;
        return range;
    }


    private void loadReciters() {
        // Parse errors are only printed; the code below uses plist either way.
        try {
            plist = (NSDictionary) PropertyListParser.parse(getAssets().open("q/Resources.plist"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        reciterNames = new ArrayList<>();
        NSDictionary reciters = (NSDictionary) plist.objectForKey("Reciters");
        NSDictionary items = (NSDictionary) reciters.objectForKey("Items");
        // Only each item's dictionary key is kept as the reciter name; the other fields read below
        // are not stored, and one specific key is excluded from the list.
        final int totalReciters = items.count();
        String[] names = items.allKeys();
        for (int i = 0; i < totalReciters; i++) {
            NSDictionary item = (NSDictionary) items.objectForKey(names[i]);


            NSObject reciterName = item.objectForKey("name");
            NSObject reciterNameAr = item.objectForKey("name_ar");
            NSObject reciterNameUr = item.objectForKey("name_ur");
            NSObject reciterCreationDate = item.objectForKey("creation_date");
            NSObject reciterSort = item.objectForKey("sort");
            String reciterNameText = reciterName.toString();
            String reciter = names[i];
            if (!reciter.equals("Mishari-Rashid"))
                reciterNames.add(reciter);

        }

    }


    private void updateSelectedAya(int position) {
        // position is the new one-based position within the sura; the stored global id moves by
        // the difference, e.g. stored 10, old position 3, new 5 gives delta 2 and stores 12.
        int oldPosition = currentAyaRange.ayaPosition;
        int delta = position - oldPosition;
        currentAyaRange.ayaPosition = position;
        int ayatId = PreferenceStore.getInt("SELECTEDAYATID", 1);
        ayatId += delta;
        PreferenceStore.putInt("SELECTEDAYATID", ayatId);
    }

    private void showListLayout() {
        // The seek panel and the list share the same area, so one is hidden as the other fades in.
        seekLayout.setVisibility(View.INVISIBLE);
        AppUtils.fadeInOneSecond(listView);
    }

    private void bindViews() {

        ayaImageView = (ImageView) findViewById(R.id.ayat_view);
        playButton = (ImageButton) findViewById(R.id.playbtn);
        videoView = (VideoView) findViewById(R.id.VideoView);
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        seekLayout = (RelativeLayout) findViewById(R.id.seek_layout);

        listView = (RecyclerView) findViewById(R.id.list_row);
        ayatButton = (Button) findViewById(R.id.ayat);
        suraButton = (Button) findViewById(R.id.sura);
        pageButton = (Button) findViewById(R.id.page);
        reciterButton = (Button) findViewById(R.id.reciter);
        backgroundButton = (Button) findViewById(R.id.background);
        ayaSeekBar = (SeekBar) findViewById(R.id.ayat_seekbar);
        seekProgress = (TextView) findViewById(R.id.seek_progress);
        totalAyat = (TextView) findViewById(R.id.total_ayat);
        suraName = (QTextView) findViewById(R.id.sura_name);
        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        // The spacing decoration is added once here, because setupListAdapter runs on every list
        // switch and each addItemDecoration call adds another decoration.
        listView.addItemDecoration(new SpacingDecoration(0));


        buyButton = (Button) findViewById(R.id.buy);
        aboutButton = (Button) findViewById(R.id.about);
    }

    private void showBackgroundList() {
        List<ListItem> backgroundListItems = new ArrayList<>();
        // backgroundNames and backgroundImages are parallel arrays; position i is the index
        // applySelectedItem later stores as background_position.
        for (int i = 0; i < AppUtils.backgroundImages.length; i++) {
            ListItem item = new ListItem();
            item.title = AppUtils.backgroundNames[i];
            item.image = getResources().getDrawable(AppUtils.backgroundImages[i]);
            item.position = i;
            backgroundListItems.add(item);
        }
        // A null drawable makes setupListAdapter give items a zero size instead of one taken from
        // a drawable.
        setupListAdapter(backgroundListItems, null, 4, 13);
    }

    private void showJuzList() {
        Drawable itemDrawable = getResources().getDrawable(R.drawable.para_back);
        List<ListItem> juzItems = new ArrayList<>();
        // Thirty juz items share one drawable; each title is a character whose code is the base
        // plus i, and the subtitle counts from 1.
        for (int i = 0; i < 30; i++) {
            ListItem item = new ListItem();
            item.title = String.valueOf((char) (57716 + i));
            item.image = itemDrawable;
            item.subtitle = "Juz " + (i + 1);
            item.position = i;
            juzItems.add(item);
        }
        setupListAdapter(juzItems, itemDrawable, 6, 13);
    }

    private void showReciterList() {
        List<ListItem> reciterListItems = new ArrayList<>();
        for (int i = 0; i < reciterNames
                .size(); i++) {
            ListItem item = new ListItem();
            item.title = reciterNames
                    .get(i);
            // reciterImages is indexed in parallel with reciterNames, so its order has to follow
            // the order loadReciters produced.
            item.image = getResources().getDrawable(AppUtils.reciterImages[i]);
            item.position = i;
            reciterListItems.add(item);
        }
        setupListAdapter(reciterListItems, null, 4, 3);
    }

    private void showSuraList() {
        Drawable itemDrawable = getResources().getDrawable(R.drawable.sura_back);
        List<ListItem> suraListItems = new ArrayList<>();
        String[] surasNames = getResources().getStringArray(R.array.menu_sura);
        // Builds 114 sura items, so the menu_sura array needs at least that many names; titles use
        // the same character base as updateSuraInfo.
        for (int i = 0; i < 114; i++) {
            ListItem item = new ListItem();
            item.title = String.valueOf((char) (57601 + i));
            item.subtitle = (i + 1) + "-" + surasNames[i];
            item.image = itemDrawable;
            item.position = i;
            suraListItems.add(item);
        }

        setupListAdapter(suraListItems, itemDrawable, 8, 13);
    }

    private void applySelectedItem() {
        int firstAyaIndex;
        // The list tag set by the tab handlers picks how selectedIndex is applied.
        switch (listView.getTag().toString()) {
            case "1":
                // The cache value is taken as one-based and converted to zero-based for selectAya,
                // which stores it one-based again; the list position is also saved for the next
                // start index.
                firstAyaIndex = QuranData.cache.ArrSura(selectedIndex) - 1;
                PreferenceStore.putInt("sura_position", selectedIndex);
                selectAya(firstAyaIndex);
                break;
            case "2":
                firstAyaIndex = QuranData.cache.ArrJuz(selectedIndex) - 1;
                PreferenceStore.putInt("para_position", selectedIndex);
                selectAya(firstAyaIndex);
                break;
            case "3":
                // The reciter is switched before its list position is saved.
                selectReciter(selectedIndex);
                PreferenceStore.putInt("reciter_position", selectedIndex);
                break;
            case "4":
                // A black overlay sized to the video fades in, hiding the switch from one video to
                // the next.
                final ImageView tempView = (ImageView) findViewById(R.id.temp_view);
                tempView.getLayoutParams().height = videoView.getHeight();
                tempView.getLayoutParams().width = videoView.getWidth();
                tempView.setBackgroundColor(Color.BLACK);
                final Handler h = new Handler();

                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.fadeOutMedium(tempView);
                        if(!PlaybackService.getInstance().player.isPlaying())
                        {
                            videoView.pause();
                        }
                    }
                };

                final Animation fadeIn = AppUtils.fadeIn(tempView);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // At fade start the old video is paused and a new URI is chosen by the
                        // item's display name; a name outside these five leaves videoUri
                        // unchanged, so the current video is reloaded.
                        videoView.pause();

                        if(AppUtils.backgroundNames[selectedIndex].equals("Clouds"))
                        {
                            videoUri = "android.resource://" + getPackageName() + "/"
                                    + R.raw.clouds;
                        }
                   else if(AppUtils.backgroundNames[selectedIndex].equals("Cosmos"))
                    {
                        videoUri = "android.resource://" + getPackageName() + "/"
                                + R.raw.cosmos;
                    }
                   else if(AppUtils.backgroundNames[selectedIndex].equals("Clouds Mountains"))
                    {
                        videoUri = "android.resource://" + getPackageName() + "/"
                                + R.raw.clouds_mountains;
                    }
                   else if(AppUtils.backgroundNames[selectedIndex].equals("Earth"))
                    {
                        videoUri = "android.resource://" + getPackageName() + "/"
                                + R.raw.earth;
                    }
                   else if(AppUtils.backgroundNames[selectedIndex].equals("Greenery Plains"))
                    {
                        videoUri = "android.resource://" + getPackageName() + "/"
                                + R.raw.greenery_plains;
                    }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the overlay is opaque, the new URI is loaded and resumed; 100 ms
                        // later the overlay fades out and the video is paused again if no
                        // recitation is playing.
                        videoView.setVideoURI(Uri.parse(videoUri));

                        h.postDelayed(r,100);
                        videoView.resume();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Saved immediately, before the animation ends; onCreate uses it to index its
                // video array.
                PreferenceStore.putInt("background_position", selectedIndex);
                break;
        }
    }

    private void togglePlayback() {
        // While QuranData is busy, the toggle is ignored.
        if (QuranData.isBusy())
            return;

        /* Start playing audio */

        if (playButton.getTag().toString().contains("stopped")) {
            imageLayout.getLayoutParams().width = videoView.getWidth();
            imageLayout.getLayoutParams().height = videoView.getHeight();
            imageLayout.requestLayout();

            int ayatId = PreferenceStore.getInt("SELECTEDAYATID", 1);
            // Resetting currentAyatIndex and recreating the controller makes playback start fresh
            // from the stored aya.
            PlayerState.currentAyatIndex = -1;
            playbackController = playbackController.recreate(this, this, this);
            playButton.setTag("playing");
            // downloadMode 1 marks playback started by the user; onDownloadFailed shows its toast
            // only in this mode.
            PlaybackService.getInstance().downloadMode = 1;
            // Translation-only mode passes the translation name as the audio source, otherwise the
            // chosen reciter.
            String translation = AppUtils.isTranslationOnlyMode() ? PreferenceStore.getString("translation_name",
                    AppConstants.DEFAULT_TRANSLATION) :
                    PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER);
            playButton.setImageResource(R.drawable.pause);

            // The stored one-based id is passed zero-based.
            playbackController.playAyat((ayatId - 1), translation);


        } else if (playButton.getTag().toString().contains("playing")) {


            pauseMedia();
            // The stop path mirrors onPlaybackStopped, without dismissing the loading dialog.
            PlayerState.lastPlayedPath = "";
            playButton.setTag("stopped");
            PlaybackService.getInstance().stopPlayer();
            PlaybackService.getInstance().setPlayerState(PlayerState.state);
            PlaybackService.getInstance().downloadMode = 0;
            playButton.setImageResource(R.drawable.play);
            // If the video never reported a size, half the screen height becomes the divisor;
            // integer division truncates, e.g. 1920 / 1080 gives a ratio of 1 and a 200 by 200
            // target.
            if (videoHeight == 0) {

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                videoHeight = (int) (metrics.heightPixels * .50);
                int aspectRatio = this.videoWidth / videoHeight;
                new ResizeAnimation(videoLayout, videoLayout.getWidth(), videoLayout.getHeight(), 200, aspectRatio * 200);
            } else {
                int aspectRatio = this.videoWidth / videoHeight;
                new ResizeAnimation(videoLayout, videoLayout.getWidth(), videoLayout.getHeight(), 200, aspectRatio * 200);
            }
        }
    }


    /* Reciter list methods */
    private void selectReciter(int position) {
        String reciter = reciterNames.get(position);

        // Nothing happens if the chosen reciter is already stored; otherwise it is saved and a
        // playing recitation restarts with the new voice.
        if (!reciter.equals(PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER))) {
            PreferenceStore.putString("RECITER", reciter);

            if (PlaybackService.getInstance().player.isPlaying()) {
                onPlaybackStopped();
                onPlayRequested();
            }
        }
    }

    private void setupListAdapter(List<ListItem> items, Drawable itemDrawable, int defaultSize,
                                  int letterSize) {
        // A fresh adapter is built on every call; with no drawable the item size is 0 by 0,
        // otherwise the drawable's minimum size.
        SuraAdapter suraAdapter = new SuraAdapter(items, this);
        if (itemDrawable == null)
            suraAdapter.setItemSize(0, 0);
        else
            suraAdapter.setItemSize(itemDrawable.getMinimumWidth(), itemDrawable.getMinimumHeight());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        suraAdapter.setTextSize(defaultSize);
        // The start position comes from the list tag, so the tag must be set before this call; the
        // same index is highlighted and scrolled to.
        int position = AppUtils.getStartIndex((String) listView.getTag());
        suraAdapter.setSelectedPosition(position);
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        listView.scrollToPosition(position);
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(suraAdapter);
        listView.setFocusable(false);
        suraAdapter.setOnItemClickListener(new SuraAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Rapid repeat taps are dropped, and only a position different from selectedIndex
                // is applied.
                if (AppUtils.isRapidClick())
                    return;
                if (selectedIndex != position) {
                    selectedIndex = position;
                    applySelectedItem();
                }
            }
        });

    }

    private void selectTab(int tabNo) {
        // All five tabs are reset to the unselected look before one is highlighted; a tabNo
        // outside 0 to 4 leaves every tab unselected.
        selectedTab = tabNo;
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
        switch (tabNo) {
            case 0:

                ayatButton.setBackgroundResource(R.drawable.buttonshapeselected);
                ayatButton.setTextColor(Color.BLACK);
                break;
            case 1:
                suraButton.setBackgroundResource(R.drawable.buttonshapeselected);
                suraButton.setTextColor(Color.BLACK);
                break;
            case 2:

                pageButton.setBackgroundResource(R.drawable.buttonshapeselected);
                pageButton.setTextColor(Color.BLACK);
                break;
            case 3:
                reciterButton.setBackgroundResource(R.drawable.buttonshapeselected);
                reciterButton.setTextColor(Color.BLACK);
                break;
            case 4:
                backgroundButton.setBackgroundResource(R.drawable.buttonshapeselected);
                backgroundButton.setTextColor(Color.BLACK);
                break;
        }

    }

    private void showSeekLayout() {
        // The range is refreshed from the stored id first, so the panel shows changes made by the
        // lists or by playback.
        updateAyaSeekBar();
        updateSuraInfo();
        AppUtils.fadeInOneSecond(seekLayout);
        listView.setVisibility(View.INVISIBLE);


    }


    void loadInAppSkuDetails() {
        // Queries details of the full-version SKU only.
        List<String> skuList = new ArrayList<String>();
        skuList.add(AppConstants.FULL_VERSION_SKU);
        BillingManager.getInstance(this, this).querySkuDetails("inapp",skuList, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The queried details are not used further.
            }
        });
    }

    @Override
    public void onReady() {
        // Called through the billing listener once billing is ready, and starts the SKU query.
        loadInAppSkuDetails();
    }

    @Override
    public void onPlayRequested() {
        // When playback is disabled for the stored translation, a no-audio dialog is shown and
        // nothing starts.
        if (AppUtils.isPlaybackDisabled(PreferenceStore.getString("translation_name", AppConstants.DEFAULT_TRANSLATION))) {
            AppUtils.showNoAudioDialog();
            return;
        }

        int ayatIndex = PreferenceStore.getInt("SELECTEDAYATID", 1);
        playButton.setImageResource(R.drawable.pause);
        // Unlike the start path of togglePlayback, this also clears the current and previous paths
        // and leaves the image overlay's size alone; selectAya, selectReciter and the seek bar
        // call it right after onPlaybackStopped to restart.
        PlayerState.currentAyatIndex = -1;
        PlayerState.currentPath = "";
        PlayerState.previousPath = "";
        playbackController = playbackController.recreate(this, this, this);
        playButton.setTag("playing");
        PlaybackService.getInstance().downloadMode = 1;
        String translation = AppUtils.isTranslationOnlyMode() ? PreferenceStore.getString("translation_name",
                AppConstants.DEFAULT_TRANSLATION) :
                PreferenceStore.getString("RECITER", AppConstants.DEFAULT_RECITER);
        playbackController.playAyat((ayatIndex - 1), translation);


    }

    @Override
    public void onPlaybackStopped() {
        // Pauses the video and animation, closes any loading dialog and marks the button stopped
        // so togglePlayback's next call starts playback.
        pauseMedia();
        dismissLoadingDialog();
        playButton.setTag("stopped");
        PlaybackService.getInstance().stopPlayer();
        PlaybackService.getInstance().setPlayerState(PlayerState.state);
        PlaybackService.getInstance().downloadMode = 0;
        PlayerState.lastPlayedPath = "";
        playButton.setImageResource(R.drawable.play);
    }

    @Override
    public void onAyatStarted(String ayatId, int position) {
        // ayatId is a zero-based numeric string; parseInt throws on anything else. For "6",
        // SELECTEDAYATID becomes 7 and the image for aya 7 is shown.
        int index = Integer.parseInt(ayatId);

        PreferenceStore.putInt("temp_ayat_id", index);
        // The background video and image animation resume whenever an aya starts.
        resumeMedia();
        PreferenceStore.putInt("SELECTEDAYATID", index + 1);
        index++;
        updateAyaSeekBar();
        showAyaImage(index, position);

        PlayerState.currentAyat = index;
    }


    public void updateAyaSeekBar() {
        // The seek bar is zero-based: a sura of 7 ayas at position 3 gives max 6, progress 2 and
        // the label "Aya 3".
        currentAyaRange = buildAyaRange(PreferenceStore.getInt("SELECTEDAYATID", 1) - 1);
        ayaSeekBar.setMax(currentAyaRange.ayaCount - 1);
        ayaSeekBar.setProgress(currentAyaRange.ayaPosition - 1);
        seekProgress.setText("Aya " + currentAyaRange.ayaPosition);
    }

    @Override
    public String getCurrentUrl() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onDialogDismissed() {
        dismissLoadingDialog();
    }

    public void resumeMedia() {
        // The video is started only when it is not already running.
        if (ayaAnimation != null)
            ayaAnimation.resume();
        if (!videoView.isPlaying()) {
            videoView.start();

        }
    }

    public void pauseMedia() {
        // Pauses the image animation, the video and, if it is playing, the service's audio player.
        if (ayaAnimation != null)
            ayaAnimation.pause();
        videoView.pause();
        if (PlaybackService.getInstance().player.isPlaying()) {
            PlaybackService.getInstance().player.pause();
        }
    }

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

    @Override
    public void onSeekChanged(int position) {

    }

    @Override
    public void onRangeChanged(int start, int end) {

    }

    @Override
    public void onBuffering() {
        // The loading dialog appears only while the audio player exists and is not playing; every
        // call builds a new dialog.
        if (PlaybackService.getInstance().player != null && !PlaybackService.getInstance().player.isPlaying()) {
            showLoadingDialog();
        }
    }

    @Override
    public void onAudioChanged(String path) {

    }

    @Override
    public void onAudioReady(String path) {

    }

    @Override
    public void onStatusUpdate(String message) {

    }

    private void showLoadingDialog() {
        // Each call replaces loadingDialog and progressWheel with new instances.
        loadingDialog = new MaterialDialog.Builder(this)
                .backgroundColorRes(R.color.bgc)
                .customView(R.layout.custom_loading_dialog, false)
                .contentColorRes(R.color.black)
                .build();

        progressWheel = (ProgressWheel) loadingDialog.findViewById(R.id.progressWheel);
        progressWheel.setProgress(0);
        progressWheel.setBarColor(getResources().getColor(R.color.QETextColor));
        progressWheel.setCircleColor(getResources().getColor(R.color.bgc));
        // Back cancels the dialog, but a tap outside does not; cancelling stops playback through
        // onLoadingCancel.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        AppUtils.showDialogSafely(loadingDialog, "");
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLoadingCancel();
            }
        });
    }

    @Override
    public void onDownloadFailed(String name) {
        // The toast shows only for user-started playback (downloadMode 1); the UI resets to
        // stopped only if no audio is playing.
        if (PlaybackService.getInstance().downloadMode == 1) {
            Toast.makeText(this, "Download failed: " + name, Toast.LENGTH_LONG).show();
        }
        if (!PlaybackService.getInstance().player.isPlaying()) {
            playButton.setTag("stopped");
            playButton.setImageResource(R.drawable.play);
            dismissLoadingDialog();
            PlaybackService.getInstance().downloadMode = 0;
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        // loadingDialog is non-null whenever progressWheel is, because showLoadingDialog sets
        // both.
        if (progressWheel != null && loadingDialog.isShowing()) {
            progressWheel.setProgress(progress * 3);
        }
    }

    @Override
    public void onDownloadComplete(String ayat) {

        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAyatChanged() {
        // Saves the service's current aya id, then refreshes the header from currentAyaRange,
        // which reflects the range last built by updateAyaSeekBar.
        AyatPrefs.getInstance().saveAyatId(PlaybackService.getInstance().getCurrentAyatId(), this);
        updateSuraInfo();
    }


    @Override
    public void onPurchasesVerified(List<Purchase> purchases) {
        // An empty list leaves the stored flags unchanged.
        if (purchases.isEmpty()) {
            return;
        }
        // Only the first purchase's first product is checked; a match sets both full-version flags
        // and relabels the buy button, anything else clears both flags.
        Purchase purchase = purchases.get(0);
        List<String> products = purchase.d();
        List<String> owned = (List<String>) (products);
        if (owned.get(0).equals(AppConstants.FULL_VERSION_SKU)) {
            PreferenceStore.putBoolean("is_full", true);
            PreferenceStore.putBoolean(AppConstants.FULL_VERSION_KEY, true);
            buyButton.setText("FULL VERSION");
        } else {
            PreferenceStore.putBoolean("is_full", false);
            PreferenceStore.putBoolean(AppConstants.FULL_VERSION_KEY, false);
        }
    }

    /**
     * Animates a view's layout width and height linearly over 300 ms.
     */
    public class ResizeAnimation extends Animation {
        private View view;
        private float toHeight;
        private float fromHeight;
        private float toWidth;
        private float fromWidth;

        public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
            this.toHeight = toHeight;
            this.toWidth = toWidth;
            this.fromHeight = fromHeight;
            this.fromWidth = fromWidth;
            view = v;
            setDuration(300);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation: from 1000 to 200 at interpolatedTime 0.5 gives 600.
            float height =
                    (toHeight - fromHeight) * interpolatedTime + fromHeight;
            float width =
                    (toWidth - fromWidth) * interpolatedTime + fromWidth;
            ViewGroup.LayoutParams p = view.getLayoutParams();
            p.height = (int) height;
            p.width = (int) width;
            // Each frame also shifts the view horizontally by half the target height and requests
            // layout of both the view and the video view.
            view.setTranslationX(toHeight/2);
            view.requestLayout();
            videoView.requestLayout();
        }

    }
}
