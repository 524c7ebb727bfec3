/*
 * Drives the phone main screen under Robolectric with native graphics. Each test resets and
 * configures the host, then launches from the launcher splash into MainActivity. It then checks
 * what the screen shows, what taps store in PreferenceStore, and how playback, the background
 * video and the toolbar react as Host.run advances looper time. The selection is shared through
 * the SELECTEDAYATID preference, which the seek bar, the sura and juz tabs and
 * AppUtils.getStartIndex read or write. The later tests call SuraAdapter, the AppUtils helpers and
 * PausableAnimationSet directly against the launched activity.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.PlaybackService;
import app.helper.AppUtils;
import app.helper.PreferenceStore;
import model.ListItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Background colour of the selected card in the lists; unselected cards are white, and the
     * colour checks compare against both.
     */
    private static final int HIGHLIGHT = 0xFFF2C14E;
    /**
     * Prefix of the android.resource URI given to the video view; appending a raw resource id
     * names the clip, so VIDEO + R.raw.clouds is the default background.
     */
    private static final String VIDEO = "android.resource://com.zenlator.qurantv/";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.configure();
        // a fresh process: no click yet
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        // Launching through the splash means every test sees MainActivity after the data copy,
        // with no stored selection and so aya 1 selected.
        main = Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
    }

    @Test
    public void mainScreenShowsTheSelectedAyaPlaysTheVideoAndHidesTheToolbar() throws Exception {
        // With nothing stored, the screen opens on the first sura; its sura_name text has a
        // trailing character after the name.
        assertEquals("(Al-Faatiha) " + (char) 0xE101, text(R.id.sura_name));
        assertEquals("7 ayas", text(R.id.total_ayat));
        // Seven ayas give a seek bar from 0 to 6. Progress is the zero-based aya index, and the
        // label shows it plus one.
        assertEquals(6, ((SeekBar) main.findViewById(R.id.ayat_seekbar)).getMax());
        assertEquals("Aya 1", text(R.id.seek_progress));
        assertEquals(VIDEO + R.raw.clouds, shadowOf(main.videoView).getVideoURIString());
        View toolbar = main.findViewById(R.id.toolbar_bottom);
        // At 1.4 s the recitation has not begun and the play button is still tagged stopped; by
        // 9.9 s in total it has.
        Host.run(1400);
        assertEquals("stopped", main.findViewById(R.id.playbtn).getTag());
        Host.run(8500);
        assertEquals("playing", main.findViewById(R.id.playbtn).getTag());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // view animations advance one 15 ms frame per 50 ms step of Host.run
        Host.run(2000);
        // After two more seconds the bottom toolbar has hidden itself, and a tap on the video area
        // brings it back.
        assertEquals(View.GONE, toolbar.getVisibility());
        main.findViewById(R.id.video_layout).performClick();
        assertTrue(toolbar.isShown());
    }

    @Test
    public void dragOnTheSeekBarSelectsTheAyaAndRestartsRecitation() throws Exception {
        Host.run(1600);
        SeekBar seekBar = main.findViewById(R.id.ayat_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The drag is replayed by hand in the listener's call order: start tracking, set progress
        // 3, report a user change, stop tracking.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3);
        listener.onProgressChanged(seekBar, 3, true);
        listener.onStopTrackingTouch(seekBar);
        // Progress 3 is the fourth aya, so the label reads Aya 4 and the stored id is 4.
        assertEquals("Aya 4", text(R.id.seek_progress));
        assertEquals(4, PreferenceStore.getInt("SELECTEDAYATID", 0));
        Host.run(1000);
        // aya 4 of 001-01 runs from 6 s to 8 s
        int position = PlaybackService.getInstance().player.getCurrentPosition();
        // The player must have sought into aya 4's span. Because it has not reached aya 5 within
        // the second, the stored selection is still 4.
        assertTrue(position + " ms", position > 6000 && position < 8000);
        assertEquals(4, PreferenceStore.getInt("SELECTEDAYATID", 0));
    }

    @Test
    public void suraTabListsTheSurasAndATapSelectsTheSurasFirstAya() throws Exception {
        // The sura tab fills list_row with all 114 suras, and the card of the current sura, the
        // first, starts highlighted.
        main.findViewById(R.id.sura).performClick();
        RecyclerView list = list();
        assertEquals(114, list.getAdapter().getItemCount());
        assertEquals(HIGHLIGHT, colour(card(list, 0)));
        assertEquals(Color.WHITE, colour(card(list, 1)));
        card(list, 1).performClick();
        // Tapping sura 2 selects its first aya, global id 8, since sura 1 holds ids 1 to 7.
        assertEquals(8, PreferenceStore.getInt("SELECTEDAYATID", 0));
        // After a short run the highlight has moved from the first card to the tapped one.
        Host.run(100);
        assertEquals(Color.WHITE, colour(card(list, 0)));
        assertEquals(HIGHLIGHT, colour(card(list, 1)));
        // Back on the aya tab, the header shows sura 2 and its 286 ayas.
        main.findViewById(R.id.ayat).performClick();
        assertEquals("(Al-Baqara) " + (char) 0xE102, text(R.id.sura_name));
        assertEquals("286 ayas", text(R.id.total_ayat));
    }

    @Test
    public void juzTabListsTheJuzAndATapSelectsTheJuzsFirstAya() throws Exception {
        main.findViewById(R.id.page).performClick();
        RecyclerView list = list();
        // The juz tab holds 30 cards. Tapping the second selects id 149, the first aya of juz 2.
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("Juz 1", text(card(list, 0), R.id.sura_name));
        assertEquals("Juz 2", text(card(list, 1), R.id.sura_name));
        card(list, 1).performClick();
        assertEquals(149, PreferenceStore.getInt("SELECTEDAYATID", 0));
    }

    @Test
    public void reciterTabListsThePlistsRecitersAndATapStoresTheReciter() throws Exception {
        main.findViewById(R.id.reciter).performClick();
        RecyclerView list = list();
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("Mishari-Rashid", text(card(list, 4), R.id.title));
        assertEquals("Saad-Al-Ghamdi", text(card(list, 5), R.id.title));
        // Tapping a reciter card stores that card's title under RECITER.
        card(list, 0).performClick();
        assertEquals("Abdul-Baasit", PreferenceStore.getString("RECITER", ""));
    }

    @Test
    public void backgroundTabFadesOverToTheChosenVideo() throws Exception {
        main.findViewById(R.id.background).performClick();
        RecyclerView list = list();
        assertEquals(5, list.getAdapter().getItemCount());
        // Choosing the fourth background covers the video with an opaque black view and stores
        // position 3. After 4.5 s the cover is hidden and the video view has the earth clip.
        card(list, 3).performClick();
        View cover = main.findViewById(R.id.temp_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) cover.getBackground()).getColor());
        assertEquals(3, PreferenceStore.getInt("background_position", 0));
        Host.run(4500);
        assertEquals(View.INVISIBLE, cover.getVisibility());
        assertEquals(VIDEO + R.raw.earth, shadowOf(main.videoView).getVideoURIString());
    }

    @Test
    public void rotationResizesTheTabsAndShowsAnOpenPurchaseDialogAgain() throws Exception {
        // The purchase dialog is opened before rotating so the test can check that it stays
        // showing across the change with a fresh banner.
        main.findViewById(R.id.buy).performClick();
        View banner = AppUtils.bannerAd;
        TextView tab = main.findViewById(R.id.ayat);
        // The test delivers the new configuration itself by calling onConfigurationChanged after
        // switching qualifiers.
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        // Landscape gives 12 px tab text and a 468 wide banner; portrait gives 11 px and 320. The
        // replacement banner sits inside the dialog's purchase_dialog layout.
        assertEquals(12, tab.getTextSize(), 0.01);
        assertTrue(AppUtils.purchaseDialog.isShowing());
        assertNotSame(banner, AppUtils.bannerAd);
        assertEquals(468, AppUtils.bannerAd.getMinWidth());
        assertSame(AppUtils.purchaseDialog.findViewById(R.id.purchase_dialog), AppUtils.bannerAd.getParent());
        RuntimeEnvironment.setQualifiers("+port");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        assertEquals(11, tab.getTextSize(), 0.01);
        assertEquals(320, AppUtils.bannerAd.getMinWidth());
    }

    @Test
    public void screenshotShowsTheTabsTheAyaAreaAndTheSeekBar() throws Exception {
        // Half a second lets the screen lay out before the decor view is drawn into an ARGB bitmap
        // of its full size.
        Host.run(500);
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The selected aya tab shows the highlight colour and the unselected sura tab its plain
        // colour, each read just inside the tab's corner.
        assertEquals(HIGHLIGHT, pixel(shot, R.id.ayat));
        assertEquals(0xFF2E4A3A, pixel(shot, R.id.sura));
        // Text areas need more than 20 pixels with green of at least 0xC0, and the seek bar more
        // than 100 with at least 0x30. This shows that they drew without pinning exact glyphs.
        assertTrue(lit(shot, R.id.sura_name, 0xC0) > 20);
        assertTrue(lit(shot, R.id.seek_progress, 0xC0) > 20);
        assertTrue(lit(shot, R.id.ayat_seekbar, 0x30) > 100);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adapterSizesTitleOnlyCardsFromDensityAndHighlightsOnlyTheSelectedCard() {
        // These are two title-only items; the second carries an -HQ suffix that the bound card
        // does not show.
        List<ListItem> items = new ArrayList<>();
        for (String name : new String[] {"Abdul-Baasit", "Mishari-Rashid-HQ"}) {
            ListItem item = new ListItem();
            item.title = name;
            items.add(item);
        }
        SuraAdapter adapter = new SuraAdapter(items, main);
        // A size of 0 by 0 lets the adapter size cards itself, which at xhdpi comes to 280 by 225
        // px.
        adapter.setItemSize(0, 0);
        adapter.setSelectedPosition(0);
        SuraAdapter.SuraViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        assertEquals(280, holder.itemView.getLayoutParams().width);
        assertEquals(225, holder.itemView.getLayoutParams().height);
        // Binding the selected position paints its card with the highlight.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(HIGHLIGHT, colour(holder.itemView));
        // the recycled holder loses the highlight
        adapter.onBindViewHolder(holder, 1);
        assertEquals(Color.WHITE, colour(holder.itemView));
        assertEquals("Mishari-Rashid", text(holder.itemView, R.id.title));
        // A non-zero size is used as given, here 100 by 50 px.
        adapter.setItemSize(100, 50);
        holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        assertEquals(100, holder.itemView.getLayoutParams().width);
        assertEquals(50, holder.itemView.getLayoutParams().height);
        // An xlarge screen with the application as context gives 420 by 337 px. That is 1.5 times
        // 280 by 225, with the height 337.5 truncated.
        RuntimeEnvironment.setQualifiers("+xlarge");
        adapter = new SuraAdapter(items, RuntimeEnvironment.getApplication());
        adapter.setItemSize(0, 0);
        holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        assertEquals(420, holder.itemView.getLayoutParams().width);
        assertEquals(337, holder.itemView.getLayoutParams().height);
    }

    @Test
    public void startIndexIsTheListPositionOfTheSelection() {
        // The argument picks a list. "1" (suras) and "2" (juz) map the stored aya id to a list
        // position, "3" and "4" give the stored reciter and background positions, and "5" gives 0
        // here.
        assertEquals(0, AppUtils.getStartIndex("1"));
        assertEquals(0, AppUtils.getStartIndex("2"));
        // the last aya of a sura (1:7) and of a juz (2:141) still belongs to it
        PreferenceStore.putInt("SELECTEDAYATID", 7);
        assertEquals(0, AppUtils.getStartIndex("1"));
        // Id 148 is in sura 2, which starts at 8, but still in juz 1, so the indices are 1 and 0;
        // id 149 starts juz 2.
        PreferenceStore.putInt("SELECTEDAYATID", 148);
        assertEquals(1, AppUtils.getStartIndex("1"));
        assertEquals(0, AppUtils.getStartIndex("2"));
        PreferenceStore.putInt("SELECTEDAYATID", 149);
        assertEquals(1, AppUtils.getStartIndex("2"));
        // With no positions stored, "3" defaults to 2 and "4" to 0.
        assertEquals(2, AppUtils.getStartIndex("3"));
        assertEquals(0, AppUtils.getStartIndex("4"));
        PreferenceStore.putInt("reciter_position", 5);
        PreferenceStore.putInt("background_position", 3);
        assertEquals(5, AppUtils.getStartIndex("3"));
        assertEquals(3, AppUtils.getStartIndex("4"));
        assertEquals(0, AppUtils.getStartIndex("5"));
    }

    @Test
    public void aClickWithinHalfASecondOfTheLastAcceptedOneIsRapid() {
        // With lastClickTime reset to 0 in setUp, the check after 500 ms is accepted and records
        // its time. The check 400 ms later falls inside the half-second window.
        idle(500);
        assertFalse(AppUtils.isRapidClick());
        idle(400);
        assertTrue(AppUtils.isRapidClick());
        // 500 ms after the last accepted click; the rejected one does not count
        idle(100);
        assertFalse(AppUtils.isRapidClick());
        // The check just accepted restarts the window, so an immediate second one is rapid.
        assertTrue(AppUtils.isRapidClick());
    }

    @Test
    public void pausedAnimationHoldsItsFrameAndGoesOnWhenResumed() {
        // A linear fade from 0 to 1 over 1000 ms, starting at time 0, gives alpha t/1000 while it
        // runs.
        AppUtils.PausableAnimationSet set = new AppUtils.PausableAnimationSet(false);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(1000);
        fade.setInterpolator(new LinearInterpolator());
        set.addAnimation(fade);
        set.setStartTime(0);
        Transformation t = new Transformation();
        set.getTransformation(200, t);
        // Pausing after the 200 ms frame still lets the 300 ms frame reach 0.3. From then on the
        // value holds however far time moves. After resume, 800 ms gives 0.4, because the 400 ms
        // spent paused are not counted.
        set.pause();
        set.getTransformation(300, t);
        assertEquals(0.3f, t.getAlpha(), 0.001);
        set.getTransformation(700, t);
        assertEquals(0.3f, t.getAlpha(), 0.001);
        set.resume();
        set.getTransformation(800, t);
        assertEquals(0.4f, t.getAlpha(), 0.001);
    }

    private String text(int id) {
        // Looks the TextView up anywhere in the main window.
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private RecyclerView list() throws InterruptedException {
        // Waits half a second for the tab's list to be filled before returning it.
        Host.run(500);
        return main.findViewById(R.id.list_row);
    }

    private View card(RecyclerView list, int position) throws InterruptedException {
        // Scrolling creates the holder, and 100 ms lets the list lay it out;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        Host.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view);
    }

    private static int colour(View card) {
        // Cards show selection through the colour of back_layout's ColorDrawable background.
        return ((ColorDrawable) card.findViewById(R.id.back_layout).getBackground()).getColor();
    }

    /** A pixel just inside the view's top left corner. */
    private int pixel(Bitmap shot, int id) {
        int[] at = new int[2];
        main.findViewById(id).getLocationInWindow(at);
        // Window coordinates equal bitmap coordinates because the whole decor view was drawn from
        // its origin.
        return shot.getPixel(at[0] + 3, at[1] + 3);
    }

    /** How many of the view's pixels have at least this much green. */
    private int lit(Bitmap shot, int id, int min) {
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int count = 0;
        // Scans every pixel within the view's bounds in window coordinates, comparing only the
        // green channel.
        for (int x = at[0]; x < at[0] + view.getWidth(); x++)
            for (int y = at[1]; y < at[1] + view.getHeight(); y++)
                count += Color.green(shot.getPixel(x, y)) >= min ? 1 : 0;
        return count;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by the given time, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
