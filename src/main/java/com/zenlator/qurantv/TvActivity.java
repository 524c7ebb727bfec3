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
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.i0_2;
import androidx.leanback.widget.s_2;
import androidx.leanback.widget.u_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dd.plist.g_2;
import com.dd.plist.i_2;
import com.zenlator.qurantv.Utility.ProgressWheel;
import com.zenlator.qurantv.Utility.QTextView;

import g1.j_2;

import common.PlaybackListener;
import common.RowItem;

import quran.ImageRenderer;
import quran.QuranData;

import app.helper.AppUtils;
import util.CardPresenter;
import util.Constants;
import util.Prefs;
import util.VideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import audio.AudioPlayer;
import audio.AyatListener;
import audio.DownloadListener;
import audio.PlaybackState;
import audio.RecitationPlayer;
import audio.TrackNotifier;

import app.billing.BillingManager;

import p0.f_2;

public class TvActivity extends Activity implements PlaybackListener, DownloadListener, AyatListener, SurfaceHolder.Callback, VideoPlayer.FrameListener, VideoPlayer.StopListener, QuranData.LoadListener, BillingManager.BillingListener {
    static j_2 interstitialAd;
    private ImageButton playButton;
    private ImageView ayatView;
    private f_2 loadingDialog;
    private RecitationPlayer player;
    private ImageRenderer ayatRenderer;
    AppUtils.AyatAnimation ayatAnimation;
    HorizontalGridView listRow;
    MediaSession mediaSession;
    /*
    *  Loading panel
    */
    private ProgressWheel loadingWheel;
    private int tabIndex;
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
    private g_2 resourcesPlist;
    Boolean isFullVersion = false;
    private int selectedIndex;
    private SeekBar ayatSeekBar;
    private boolean seeking = false;
    private TextView seekProgress;
    private TextView totalAyat;
    QTextView suraName;
    private AyaInfo currentAya;
    String videoUri;
    VideoPlayer videoPlayer;
    private VideoPlayer.PlayTask mediaController;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Toolbar bottomToolbar;
    AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private boolean canHideToolbar = true;
    private boolean audioFocusGranted = false;
    private Handler hideHandler = new Handler();
    Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            if (bottomToolbar.isShown()) {
                AppUtils.animateHide(bottomToolbar);
            }
        }
    };
    String TAG = "TvActivity";

    public static void showInterstitial() {
        interstitialAd.h();
    }

    private static void requestNewInterstitial() {
        g1.d_2 adRequest = new g1.d_2.a_2().c("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").d();
        interstitialAd.b(adRequest);
    }

    @Override
    public void onFileDownloaded(String fileName) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_layout);
        bindViews();
        loadReciters();
        ayatRenderer = new ImageRenderer();
        QuranData.init(this);
        player = new RecitationPlayer(this, this, this);
        boolean isDebug = getResources().getBoolean(R.bool.isDebug);

        int ayaIndex = Prefs.getInt("SELECTEDAYATID", 1);
        refreshAyaControls();
        updateSuraHeader();
        AppUtils.forcePurchaseDialog = true;

        hideHandler.postDelayed(hideToolbarTask, 10 * 1000);
        highlightTab(0);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        if (!Prefs.getBoolean("is_full", false)) {
            interstitialAd = new j_2(AppUtils.activity.getApplicationContext());
            interstitialAd.e(getResources().getString(R.string.interstitial_ad_unit_id));
            interstitialAd.c(new g1.b_2() {
                @Override
                public void f() {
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

        ayatSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        seekProgress.setText("Aya " + String.valueOf(progress + 1));
                        setAyaPosition(progress + 1);
                        if (fromUser) {
                            if (playButton.getTag().equals("playing")) {
                                stopRecitation();
                                startRecitation();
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

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bottomToolbar.isShown()) {
                    AppUtils.animateShow(bottomToolbar);
                }
            }
        });

        if (Prefs.getBoolean("is_full", false)) {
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
                Intent intent = new Intent(TvActivity.this, StartUpActivity.class).setAction("about");
                startActivityForResult(intent, 0);
            }
        });

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                togglePlayPause();
            }
        }, 1000);
    }

    private void setAyaPosition(int aya) {
        int index = aya;
        int delta = index - currentAya.ayaNumber;
        currentAya.ayaNumber = index;
        int tempPosition = Prefs.getInt("SELECTEDAYATID", 1);
        Prefs.putInt("SELECTEDAYATID", tempPosition + delta);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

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

    private void loadReciters() {
        try {
            resourcesPlist = (g_2) com.dd.plist.l_2.a(getAssets().open("q/Resources.plist"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        reciters = new ArrayList<String>();

        g_2 recitersDict = (g_2) resourcesPlist.t("Reciters");
        g_2 recitersItems = (g_2) recitersDict.t("Items");

        int recitersCount = recitersItems.r();
        String recitersKeys[] = recitersItems.q();
        for (int i = 0; i <= recitersCount - 1; i++) {
            g_2 oneReciter = (g_2) recitersItems.t(recitersKeys[i]);
            i_2 reciterName = oneReciter.t("name");
            i_2 reciterName_Ar = oneReciter.t("name_ar");
            i_2 reciterName_Ur = oneReciter.t("name_ur");
            i_2 reciterCreationDate = oneReciter.t("creation_date");
            i_2 reciterSort = oneReciter.t("sort");
            String reciterNameTemp = reciterName.toString();
            String reciter_key = recitersKeys[i].toString();
            if (!reciter_key.equals("Mishari-Rashid")) {
                reciters.add(reciter_key);
            }

        }
    }

    public boolean isPlayServicesAvailable(Activity activity) {
        com.google.android.gms.common.g_2 googleApiAvailability = com.google.android.gms.common.g_2
                .m();
        int status = googleApiAvailability.g(activity);
        // 0 means the services are available
        if (status != 0) {
            return false;
        }
        return true;
    }

    private void selectAyat(int i) {
        int ayat = i + 1;
        Prefs.putInt("SELECTEDAYATID", Integer.valueOf(ayat).intValue());
        refreshAyaControls();
        updateSuraHeader();
        boolean isPlaying = AudioPlayer.getInstance().player.isPlaying();
        if (isPlaying) {
            stopRecitation();
            startRecitation();
        }
    }

    private void refreshAyaControlsAndHeader() {
        refreshAyaControls();
        updateSuraHeader();
        totalAyat.setVisibility(View.VISIBLE);
        seekProgress.setVisibility(View.VISIBLE);
        suraName.setVisibility(View.VISIBLE);
        ayatSeekBar.setVisibility(View.VISIBLE);
        listRow.setVisibility(View.INVISIBLE);

    }

    private void updateSuraHeader() {
        int i = 0,

        sIndex = 0,
                count;
        String buf, buf1;

        sIndex = currentAya.suraIndex;
        Resources resources = getResources();
        final String[] localResArray =
                resources.getStringArray(R.array.menu_sura);

        // glyph of the sura name in the Quran font
        i = 0xe101 + sIndex;
        buf = Character.toString((char) i);

        buf1 = localResArray[sIndex];

        count = currentAya.ayaCount;
        if (count > 1) {
            totalAyat.setText(currentAya.ayaCount + " ayas");
        } else {
            totalAyat.setText(currentAya.ayaCount + " aya");
        }
        suraName.setText("(" + buf1 + ") " + buf);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        int action = event.getAction();
        boolean down = action == KeyEvent.ACTION_DOWN;

        // On Back press and bottomToolbar is not visible we are allowing activity to handle it.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (down) {
                if (bottomToolbar.isShown()) {
                    if (!canHideToolbar) {
                        return true;
                    }
                    Animation fadeOut = AppUtils.animateHide(bottomToolbar);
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
                    if (QuranData.isBusy()) return true;
                    if (!playButton.getTag().equals("playing")) {
                        startRecitation();
                    } else {
                        stopRecitation();
                    }
                    return true;
                }
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (down) {
                    if (!bottomToolbar.isShown()) {
                        AppUtils.animateShow(bottomToolbar);
                        hideHandler.removeCallbacksAndMessages(null);
                        hideHandler.postDelayed(hideToolbarTask, 20 * 1000);
                        ayatButton.requestFocus();
                        return true;
                    }
                }

            }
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
        AppUtils.currentDialog = null;
        if (bottomToolbar.isShown()) {
            return;
        }
        if (AudioPlayer.getInstance().downloadTask != null) {
            AudioPlayer.getInstance().downloadTask.cancel();
        }
        PlaybackState.reset();
        try {
            AudioPlayer.getInstance().player.stop();
            AudioPlayer.getInstance().player.release();
        } catch (Exception e) {
            // ignore errors from a player in an invalid state
        }
        AudioPlayer.getInstance().destroy();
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
        if (isPlayServicesAvailable == true && Prefs.getBoolean("is_full", false) == false) {
            BillingManager.getInstance(this, this).queryPurchases(Constants.PURCHASE_SKU, "inapp");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaController.requestStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaController.requestStop();
    }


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

    private void showRowList() {
        seekProgress.setVisibility(View.INVISIBLE);
        suraName.setVisibility(View.INVISIBLE);
        totalAyat.setVisibility(View.INVISIBLE);
        ayatSeekBar.setVisibility(View.INVISIBLE);
        listRow.setVisibility(View.VISIBLE);
    }

    public void refreshAyaControls() {
        int ayaIndex = Prefs.getInt("SELECTEDAYATID", 1) - 1;
        currentAya = computeAyaInfo(ayaIndex);
        ayatSeekBar.setMax(currentAya.ayaCount - 1);
        ayatSeekBar.setProgress(currentAya.ayaNumber - 1);
        ayatSeekBar.setKeyProgressIncrement(1);

        seekProgress.setText("Aya " + String.valueOf(currentAya.ayaNumber));
    }

    private void showLoadingDialog() {

        f_2.d_2 loadingDialogBuilder = new f_2.d_2(this);

        loadingDialogBuilder.b(R.color.black_overlay);

        loadingDialog = loadingDialogBuilder.j(R.layout.custom_loading_dialog, false).c();

        loadingWheel = (ProgressWheel) loadingDialog.findViewById(R.id.progressWheel);
        loadingWheel.setProgress(0);
        loadingWheel.setBarColor(getResources().getColor(R.color.QETextColor));
        loadingWheel.setCircleColor(Color.TRANSPARENT);
        loadingWheel.setContourColor(Color.TRANSPARENT);

        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (loadingWheel != null) {
            if (loadingDialog.isShowing())
                loadingWheel.setProgress(progress * 3);
        }
    }

    @Override
    public void onSuraChanged() {
        TrackNotifier.getInstance().notifyTrack(AudioPlayer.getInstance().getCurrentTrack(), this);
        updateSuraHeader();
    }

    @Override
    public void onDownloadComplete(String fileName) {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDownloadProgress() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    private AyaInfo computeAyaInfo(int ayaIndex) {

        int sIndex, ayaCount, suraStart, suraEnd, ayaNumber;
        int sura = QuranData.cache.ArrQuran(ayaIndex, 1);
        suraStart = QuranData.cache.ArrRoukh(QuranData.cache.ArrSuraRoukh(sura - 1) - 1) - 1;
        suraEnd = QuranData.cache.ArrRoukh(QuranData.cache.ArrSuraRoukh(sura + 1 - 1) - 1) - 2;
        ayaCount = suraEnd - suraStart + 1;
        ayaNumber = ayaIndex - suraStart + 1;
        sIndex = sura - 1;
        AyaInfo info = new AyaInfo();
        info.ayaCount = ayaCount;
        info.ayaNumber = ayaNumber;
        info.suraIndex = sIndex;
        return info;
    }

    @Override
    public boolean isRepeatEnabled() {
        return false;
    }

    @Override
    public void onDownloadQueued(String fileName) {
    }

    private void loadSuraList() {
        List<RowItem> list = new ArrayList<>();
        Drawable picture = getResources().getDrawable(R.drawable.sura_back);

        int sura = 114;
        for (int index = 0; index < sura; ++index) {
            RowItem item = new RowItem();
            item.title = Character.toString((char) (0xe101 + index));
            item.image = picture;
            item.index = index;
            list.add(item);
        }
        setupRowAdapter(list, picture, 24, 8 + 5);
    }

    private void loadParaList() {

        List<RowItem> list = new ArrayList<>();
        Drawable picture = getResources().getDrawable(R.drawable.para_back);

        for (int index = 0; index < 30; ++index) {
            RowItem item = new RowItem();
            item.title = Character.toString((char) (0xe174 + index));
            item.image = picture;
            item.index = index;
            list.add(item);
        }
        setupRowAdapter(list, picture, 20, 8 + 5);

    }

    private void setupRowAdapter(List<RowItem> list, Drawable picture, int textSize, int gravity) {
        CardPresenter headerPresenter = new CardPresenter(getApplicationContext());
        if (picture == null) {
            headerPresenter.setImageSize(0, 0);
        } else {
            headerPresenter.setImageSize(picture.getMinimumWidth(), picture.getMinimumHeight());

        }
        headerPresenter.setTextSize(textSize);
        headerPresenter.setGravity(gravity);
        androidx.leanback.widget.a_2 adapter = new androidx.leanback.widget.a_2(headerPresenter);
        adapter.l(0, list);
        s_2 rowAdapter = buildRowAdapter(adapter);

        int selectedIndex = AppUtils.getSelectedPosition((String) listRow.getTag());
        Prefs.putInt("select_key", selectedIndex);
        listRow.setAdapter(rowAdapter);
        listRow.setSelectedPosition(selectedIndex);
        listRow.setItemAlignmentOffsetWithPadding(true);
        listRow.setItemAlignmentOffset(100);
        listRow.setClickable(true);
    }

    private void loadBackgroundList() {
        List<RowItem> list = new ArrayList<>();
        for (int i = 0; i < AppUtils.backgroundImages.length; i++) {
            RowItem option = new RowItem();
            option.title = AppUtils.backgroundNames[i];
            option.image = getResources().getDrawable(AppUtils.backgroundImages[i]);
            option.index = i;
            list.add(option);
        }
        setupRowAdapter(list, null, 12, 3);
    }

    private void loadReciterList() {
        List<RowItem> list = new ArrayList<>();
        for (int i = 0; i < reciters.size(); i++) {
            RowItem option = new RowItem();
            option.title = reciters.get(i);
            option.image = getResources().getDrawable(AppUtils.reciterImages[i]);
            option.index = i;
            list.add(option);
        }
        setupRowAdapter(list, null, 12, 3);
    }

    public s_2 buildRowAdapter(u_2 adapter) {

        final s_2 rowAdapter = new s_2(adapter);
        rowAdapter.F(new s_2.d_2() {
            @Override
            public View a(View view) {
                i0_2 cardView = new i0_2(view.getContext());

                ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 20, 10, 0);
                cardView.setLayoutParams(params);
                cardView.b(true, true, false);
                cardView.setOverlayColor(Color.TRANSPARENT);
                return cardView;
            }

            @Override
            public void b(View view, View cardView) {
                cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            highlightTab(tabIndex);

                        }

                    }
                });

                cardView.setNextFocusUpId(getTabViewId());
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        RelativeLayout layout = (RelativeLayout) v;
                        selectedIndex = (int) layout.getTag();
                        int oldIndex = Prefs.getInt("select_key", 0);
                        Prefs.putInt("select_key", selectedIndex);
                        rowAdapter.j(selectedIndex);
                        rowAdapter.j(oldIndex);
                        onRowItemClicked();
                    }
                });

                ((i0_2) view).h(cardView);
            }
        });

        androidx.leanback.widget.g_2.c(rowAdapter, 2, false);
        return rowAdapter;
    }

    private void onRowItemClicked() {
        int ayaIndex = 0;
        String key = listRow.getTag().toString();
        switch (key) {
            case "1":
                ayaIndex = QuranData.cache.ArrSura(selectedIndex);
                ayaIndex -= 1;
                Prefs.putInt("sura_position", selectedIndex);
                selectAyat(ayaIndex);
                break;
            case "2":
                ayaIndex = QuranData.cache.ArrJuz(selectedIndex);
                Prefs.putInt("para_position", selectedIndex);
                ayaIndex = ayaIndex - 1;
                selectAyat(ayaIndex);
                break;
            case "3":
                loadReciterSelection(selectedIndex);
                Prefs.putInt("reciter_position", selectedIndex);
                break;
            case "4":
                final ImageView tempView = (ImageView) findViewById(R.id.temp_view);
                tempView.getLayoutParams().height = surfaceView.getHeight();
                tempView.getLayoutParams().width = surfaceView.getWidth();
                tempView.setBackgroundColor(Color.BLACK);
                final Handler handler = new Handler();
                final Runnable fadeOutTask = new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.fadeOut(tempView);
                    }
                };
                Animation fadeIn = AppUtils.fadeIn(tempView);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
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
                Prefs.putInt("background_position", selectedIndex);
                break;
        }
    }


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
    public void onBillingClientReady() {
        loadSkuDetails();
    }

    @Override
    public void onBillingSetupFinished() {
    }


    void loadSkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(Constants.PURCHASE_SKU);

        BillingManager.getInstance(this, this).querySkuDetails("inapp",
                skuList,
                new s0.e_2() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult, List<SkuDetails> skuDetailsList) {

                        if (skuDetailsList != null) {
                            if (skuDetailsList.size() > 0) {
                                SkuDetails details = skuDetailsList.get(0);
                            }
                        }
                    }
                });


    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (!purchases.isEmpty()) {
            if (purchases.get(0).d().get(0).equals(Constants.PURCHASE_SKU)) {
                Prefs.putBoolean("is_full", true);
                Prefs.putBoolean(Constants.FULL_VERSION_KEY, true);
                buyButton.setText("FULL VERSION");
            } else {
                Prefs.putBoolean("is_full", false);


                Prefs.putBoolean(Constants.FULL_VERSION_KEY, false);
            }
        }
    }


    @Override
    public void onLoadingFinished() {
        dismissLoadingDialog();
    }

    @Override
    public void onLoadingStarted() {
        if (AudioPlayer.getInstance().player != null && !AudioPlayer.getInstance().player.isPlaying()) {
            showLoadingDialog();
        }
    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onBufferingUpdate(int i) {

    }

    @Override
    public void onDownloadCancelled() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public String getCurrentFile() {
        return null;
    }

    static class AyaInfo {
        int ayaNumber;
        int ayaCount;
        int suraIndex;
    }

    static class TrackInfo {
        String subtitle;
        String title;
    }


    @Override
    public void onAyaCountChanged(int curAyaCount, int ayaMax) {

    }

    @Override
    public void startRecitation() {

        if (AppUtils.needsDownload(Prefs.getString("translation_name", Constants.DEFAULT_TRANSLATION))) {
            AppUtils.showDownloadDialog();

        } else {
            int ayaIndex = Prefs.getInt("SELECTEDAYATID", 1);
            startPlaybackSession();
            playButton.setImageResource(R.drawable.pause);

            PlaybackState.lastAyat = -1;
            PlaybackState.currentFile = "";
            PlaybackState.currentReciter = "";
            player = player.recreate(this, this, this);
            playButton.setTag("playing");
            AudioPlayer.getInstance().playState = 1;
            String reciterName = (AppUtils.isTranslationEnabled() ? Prefs.getString("translation_name", Constants.DEFAULT_TRANSLATION)
                    : Prefs.getString("RECITER", Constants.DEFAULT_RECITER));

            player.playAyat(ayaIndex - 1, reciterName);
        }
    }

    @Override
    public void onDownloadFailed(String s) {

        AudioPlayer audio = AudioPlayer.getInstance();

        if (audio.playState == 1) {
            Toast.makeText(this, "Download failed: " + s, Toast.LENGTH_LONG).show();
        }

        if (!audio.player.isPlaying()) {
            playButton.setTag("stopped");
            playButton.setImageResource(R.drawable.play);

            dismissLoadingDialog();
            audio.playState = 0;
        }

    }

    @Override
    public void stopRecitation() {
        AudioPlayer audio = AudioPlayer.getInstance();
        dismissLoadingDialog();
        playButton.setTag("stopped");
        audio.stop();
        audio.setAudioSource(PlaybackState.defaultSource);
        audio.playState = 0;
        PlaybackState.playingFile = "";
        playButton.setImageResource(R.drawable.play);
        stopPlayback();
    }

    public void resetBackgroundVideo() {

        if (ayatAnimation != null)
            ayatAnimation.resetAnimation();

        if (mediaController != null && mediaController.state.finished) {
            mediaController.requestStop();
            mediaController.waitForStop();
            int position = Prefs.getInt("background_position", 0);
            playBackgroundVideo(surfaceHolder, position);
        }
    }

    @Override
    public void onAyatChanged(String ayatId, int duration) {

        int audio = Integer.parseInt(ayatId);
        Prefs.putInt("temp_ayat_id", audio);

        resetBackgroundVideo();

        audio = Integer.valueOf(ayatId).intValue();
        Prefs.putInt("SELECTEDAYATID", audio + 1);

        int quranAya = audio + 1;

        refreshAyaControls();
        showAyatImage(quranAya, duration);

        PlaybackState.currentAyat = quranAya;

    }


    private void togglePlayPause() {
        if (QuranData.isBusy()) {
            return;
        }
        if (playButton.getTag().toString().contains("stopped")) {
            int ayaIndex = Prefs.getInt("SELECTEDAYATID", 1);
            startPlaybackSession();
            PlaybackState.lastIndex = -1;

            player = player.recreate(this, this, this);
            playButton.setTag("playing");

            AudioPlayer.getInstance().playState = 1;

            String reciterName = (AppUtils.isTranslationEnabled() ? Prefs.getString("translation_name", Constants.DEFAULT_TRANSLATION)
                    : Prefs.getString("RECITER", Constants.DEFAULT_RECITER));

            playButton.setImageResource(R.drawable.pause);

            player.playAyat(ayaIndex - 1, reciterName);
        } else if (playButton.getTag().toString().contains("playing")) {
            PlaybackState.playingFile = "";
            playButton.setTag("stopped");

            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().setAudioSource(PlaybackState.defaultSource);
            AudioPlayer.getInstance().playState = 0;
            playButton.setImageResource(R.drawable.play);
            stopPlayback();

        }
    }

    public void stopPlayback() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
            requestVisibleBehind(false);
        }

        if (ayatAnimation != null)
            ayatAnimation.pauseAnimation();

        mediaController.requestStop();
        AudioPlayer audio = AudioPlayer.getInstance();

        if (audio.player.isPlaying()) {
            audio.player.pause();
        }

    }

    public void setupMediaSession() {
        // if >= Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // media session will allow communication between other media apps, hardware buttons and services
            mediaSession = new MediaSession(this, "MusicService");
            mediaSession.setCallback(new MediaSession.Callback() {
            });
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            startRecitation();

                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            stopRecitation();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                    }
                }
            };

        }
    }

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

    private void startPlaybackSession() {
        requestAudioFocus();
        Resources resources = getResources();
        final String[] localResArray =
                resources.getStringArray(R.array.menu_sura);
        int sIndex = currentAya.suraIndex;


        TrackInfo track = new TrackInfo();

        track.title = "Surah " + localResArray[sIndex];
        track.subtitle = Prefs.getString("RECITER", Constants.DEFAULT_RECITER);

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
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, "test");

            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, track.subtitle);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, "ABC");
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, track.title);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, "ABC");

            // A small bitmap for the artwork
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.screen);
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bmp);

            mediaSession.setMetadata(metadataBuilder.build());
        }

    }

    void playBackgroundVideo(final SurfaceHolder holder, int position) {
        try {
            if (AppUtils.backgroundNames[position].equals("Clouds")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.clouds;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Cosmos")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.cosmos;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Clouds Mountains")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.clouds_2;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Earth")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.earth;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            } else if (AppUtils.backgroundNames[position].equals("Greenery Plains")) {
                videoUri = "android.resource://" + getPackageName() + "/" + R.raw.planes;
                videoPlayer = new VideoPlayer(Uri.parse(videoUri), holder.getSurface(), this, this);
            }
            mediaController = new VideoPlayer.PlayTask(videoPlayer, this);
            mediaController.setLoopMode(true);
            mediaController.execute();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void loadReciterSelection(int reciterNumber) {
        String reciterKey = reciters.get(reciterNumber);
        String currentReciter = Prefs.getString("RECITER", Constants.DEFAULT_RECITER);
        if (!reciterKey.equals(currentReciter)) {
            boolean isPlaying;

            Prefs.putString("RECITER", reciterKey);
            isPlaying = AudioPlayer.getInstance().player.isPlaying();
            if (isPlaying) {
                stopRecitation();
                startRecitation();
            }
        }
    }

    private void showAyatImage(int ayat, int duration) {
        String ayaText;
        Bitmap bitmap;

        ayaText = QuranData.cache.getAya1(0, ayat - 1);

        // Get the width of the display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        ImageRenderer renderer = ayatRenderer;
        bitmap = renderer.renderAyat(this, renderer.splitAyat(ayaText, this), ayaText, width);
        ayatView.setImageBitmap(bitmap);
        ayatView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ayatAnimation = AppUtils.createAyatAnimation(duration);
        ayatView.startAnimation(ayatAnimation);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int position = Prefs.getInt("background_position", 0);
        playBackgroundVideo(holder, position);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaController.requestStop();
    }


}
