/*
 * Robolectric tests that drive the TV screen with key events, focus changes and card clicks, then
 * check its views, stored preferences, the playback service's MediaPlayer, the media session,
 * audio focus and the background video task. setUp resets and configures Host, leaves touch mode
 * and stores background 3 before launching, and tearDown stops the video task and waits for it.
 * Tests move the clock with Host.run, so each assertion depends on the milliseconds run so far;
 * recitation is expected to start after 900 ms and by 1100 ms. The private helpers read views,
 * send key-down events and find row cards by their tag.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ShadowOverlayContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import app.audio.PlaybackService;
import app.billing.BillingManager;
import app.helper.PreferenceStore;
import util.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class TvScreenTest {
    private TvActivity tv;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.configure();
        new Instrumentation().setInTouchMode(false); // a TV has no touch screen
        // the stored background: Earth
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("background_position", 3).commit();
        // Launching the start-up activity under the leanback launcher category is expected to end
        // on TvActivity, which every test then drives through tv.
        tv = Host.launch(TVStartUpActivity.class, Intent.CATEGORY_LEANBACK_LAUNCHER, TvActivity.class);
    }

    @After
    public void tearDown() {
        // Stops the background video task and waits for it, so it does not keep running once the
        // test is over.
        video().requestStop();
        video().waitForStop();
    }

    @Test
    public void showsTheFirstSuraAndStartsRecitingAfterOneSecond() throws Exception {
        assertEquals("(Al-Faatiha) \ue101", text(R.id.sura_name));
        assertEquals("7 ayas", text(R.id.total_ayat));
        assertEquals("Aya 1", text(R.id.seek_progress));
        assertTrue(tv.findViewById(R.id.ayat_seekbar).isShown());
        // 900 ms in, recitation has not begun, and by 1100 ms in total it has, which brackets the
        // one-second delay.
        Host.run(900);
        assertEquals("stopped", tv.findViewById(R.id.playbtn).getTag());
        Host.run(200);
        assertEquals("playing", tv.findViewById(R.id.playbtn).getTag());
        // Checks the service's real MediaPlayer too, not only the tag of the play button.
        assertTrue(PlaybackService.getInstance().player.isPlaying());
    }

    /** Stays under 1 s of clock, before recitation starts (so no card click restarts it). */
    @Test
    public void tabsFillTheRowHighlightTheStoredItemAndCardsSelect() throws Exception {
        Host.run(100);
        // With the seek bar focused, D-pad right steps one aya: six steps go from aya 1 to aya 7,
        // and SELECTEDAYATID follows.
        tv.findViewById(R.id.ayat_seekbar).requestFocus();
        for (int i = 0; i < 6; i++)
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Aya 7", text(R.id.seek_progress));
        assertEquals(7, PreferenceStore.getInt("SELECTEDAYATID", 0));
        // the last aya of Al-Faatiha: Al-Faatiha stays the stored sura
        focus(R.id.sura, 114);
        // Aya 7 is still in Al-Faatiha, so select_key stays 0 and card 0 is the highlighted one.
        assertEquals(0, PreferenceStore.getInt("select_key", -1));
        assertTrue(highlighted(0));
        assertFalse(highlighted(1));
        assertEquals("", ((ImageCardView) card(0).getChildAt(0)).getTitleText().toString());
        // Clicking the second sura selects its first aya, id 8, since Al-Faatiha's 7 ayas take ids
        // 1 to 7.
        card(1).performClick();
        assertEquals(8, PreferenceStore.getInt("SELECTEDAYATID", 0));
        // The highlight moves only after the clock runs, so it is checked after 50 ms.
        Host.run(50);
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));
        focus(R.id.page, 30);
        assertEquals(0, PreferenceStore.getInt("select_key", -1));
        card(1).performClick();
        // Card 1 of the page tab gives aya id 149, which is Al-Baqara's aya 142 (149 − 7).
        assertEquals(149, PreferenceStore.getInt("SELECTEDAYATID", 0));
        // A count of 0 skips the card-count check for the ayat tab.
        focus(R.id.ayat, 0);
        assertEquals("(Al-Baqara) \ue102", text(R.id.sura_name));
        assertEquals("Aya 142", text(R.id.seek_progress));
        focus(R.id.reciter, 26);
        assertTrue(highlighted(2));
        // The stored reciter's card is highlighted, and its name is the card's second child.
        assertEquals("As-Sudays-Shraym", ((TextView) card(2).getChildAt(1)).getText().toString());
        card(3).performClick();
        // Clicking a reciter card stores the name it shows as RECITER.
        assertEquals(((TextView) card(3).getChildAt(1)).getText(), PreferenceStore.getString("RECITER", ""));
        focus(R.id.background, 5);
        // Background 3, stored in setUp, is the highlighted card.
        assertTrue(highlighted(3));
        // The clock has run 400 ms in all (100, then 50 for each of six steps), so recitation has
        // still not started.
        assertEquals("stopped", tv.findViewById(R.id.playbtn).getTag());
    }

    @Test
    public void keysShowAndHideTheToolbarToggleRecitationAndBackLeaves() throws Exception {
        View toolbar = tv.findViewById(R.id.toolbar_bottom);
        // At 1100 ms recitation is playing, so the first play/pause press stops it.
        Host.run(1100);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("stopped", tv.findViewById(R.id.playbtn).getTag());
        assertFalse(PlaybackService.getInstance().player.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        Host.run(500);
        assertEquals("playing", tv.findViewById(R.id.playbtn).getTag());
        assertTrue(PlaybackService.getInstance().player.isPlaying());
        // At 9900 ms in total the toolbar is still shown; by 11900 ms it has hidden itself.
        Host.run(8300);
        assertTrue(toolbar.isShown());
        Host.run(2000);
        assertFalse(toolbar.isShown());
        // D-pad center brings the toolbar back and puts focus on the ayat tab.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(toolbar.isShown());
        assertTrue(tv.findViewById(R.id.ayat).isFocused());
        // After this key the toolbar stays for at least 15 s and is gone by 22 s.
        Host.run(15000);
        assertTrue(toolbar.isShown());
        Host.run(7000);
        assertFalse(toolbar.isShown());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The first Back only hides the toolbar; the activity is not finishing.
        key(KeyEvent.KEYCODE_BACK);
        Host.run(2000);
        assertFalse(toolbar.isShown());
        assertFalse(tv.isFinishing());
        // Kept before leaving, so its state can be checked after the screen has finished.
        MediaPlayer player = PlaybackService.getInstance().player;
        // The second Back finishes the activity, releases the player to END and deactivates the
        // media session.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(tv.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(((MediaSession) ReflectionHelpers.getField(tv, "mediaSession")).isActive());
        Host.run(200);
        // The background video task has finished within 200 ms of leaving.
        assertTrue(video().state.finished);
    }

    @Test
    public void recitationHoldsTheMediaSessionAndAudioFocus() throws Exception {
        MediaSession session = ReflectionHelpers.getField(tv, "mediaSession");
        MediaMetadata[] metadata = new MediaMetadata[1];
        // Robolectric's session service keeps no metadata: record what the session sends it
        Object binder = ReflectionHelpers.getField(session, "mBinder");
        Class<?> type = Class.forName("android.media.session.ISession");
        // The proxy forwards every call to the real binder and only copies the argument of
        // setMetadata.
        ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("setMetadata"))
                metadata[0] = (MediaMetadata) args[0];
            return method.invoke(binder, args);
        }));
        // The session becomes active only once recitation starts.
        assertFalse(session.isActive());
        Host.run(1100);
        assertTrue(session.isActive());
        assertEquals("Surah Al-Faatiha", metadata[0].getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("As-Sudays-Shraym", metadata[0].getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE));
        AudioManager audio = (AudioManager) tv.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the last focus request is called directly to act as another app taking
        // or giving back focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        // A transient loss pauses recitation and deactivates the session; gain resumes both within
        // 500 ms.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(session.isActive());
        assertFalse(PlaybackService.getInstance().player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.run(500);
        assertTrue(session.isActive());
        assertTrue(PlaybackService.getInstance().player.isPlaying());
        // another app takes focus for good: recitation stops, and the next play asks for focus again
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(session.isActive());
        assertFalse(PlaybackService.getInstance().player.isPlaying());
        Object request = shadowOf(audio).getLastAudioFocusRequest();
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // A different request object shows that a fresh audio focus request was made after the
        // permanent loss.
        assertNotSame(request, shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void backgroundVideoLoopsAndRestartsWithTheChosenBackground() throws Exception {
        // The task playing the stored Earth background, kept to compare with the task that
        // replaces it.
        VideoPlayer.PlayTask earth = video();
        Host.run(500);
        assertFalse(earth.state.finished);
        assertEquals("android.resource://com.zenlator.qurantv/" + R.raw.earth, ReflectionHelpers.getField(tv, "videoUri"));
        focus(R.id.background, 5);
        // Card 4 stores background 4, ends the Earth task and starts a new task within 300 ms.
        card(4).performClick();
        Host.run(300);
        assertEquals(4, PreferenceStore.getInt("background_position", 0));
        assertTrue(earth.state.finished);
        assertNotSame(earth, video());
        assertFalse(video().state.finished);
        assertEquals("android.resource://com.zenlator.qurantv/" + R.raw.greenery_plains, ReflectionHelpers.getField(tv, "videoUri"));
        // stopping the recitation stops the video; the next aya started plays it again
        Host.run(1000);
        // At 1850 ms in total recitation is playing, so this press stops it and, with it, the
        // video.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        Host.run(200);
        VideoPlayer.PlayTask stopped = video();
        assertTrue(stopped.state.finished);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        Host.run(500);
        // The next press starts recitation again with a new video task, not the finished one.
        assertNotSame(stopped, video());
        assertFalse(video().state.finished);
    }

    @Test
    public void buyShowsTheForcedPurchaseDialogAndAboutOpensAbout() throws Exception {
        // Play services are missing under Robolectric, so onResume queried no purchases
        assertNull(ReflectionHelpers.getStaticField(BillingManager.class, "instance"));
        // No billing instance exists, so Buy is expected to show the full-version dialog.
        tv.findViewById(R.id.buy).performClick();
        assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tv.findViewById(R.id.about).performClick();
        // About starts StartUpActivity with the action "about" rather than showing anything inside
        // this screen.
        Intent about = shadowOf(tv).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("about", about.getAction());
    }

    private VideoPlayer.PlayTask video() {
        // Read from the activity's mediaController field each time, so it gives whichever task is
        // current after a restart.
        return ReflectionHelpers.getField(tv, "mediaController");
    }

    private String text(int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }

    private void key(int code) {
        // Only key-down events are sent; no key-up follows.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Focuses a tab and checks the number of cards its row holds. */
    private void focus(int tab, int cards) throws Exception {
        tv.findViewById(tab).requestFocus();
        Host.run(50);
        if (cards > 0)
            assertEquals(cards, ((HorizontalGridView) tv.findViewById(R.id.list_row)).getAdapter().getItemCount());
    }

    /** The card ChapterCardPresenter made for a position, inside its ShadowOverlayContainer. */
    private RelativeLayout card(int position) {
        ViewGroup row = tv.findViewById(R.id.list_row);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each row child is a ShadowOverlayContainer wrapping the card, whose tag holds its
            // adapter position; only cards the row has laid out are searched.
            RelativeLayout card = (RelativeLayout) ((ShadowOverlayContainer) row.getChildAt(i)).getChildAt(0);
            if (card.getTag().equals(position))
                return card;
        }
        throw new AssertionError("no card " + position);
    }

    private boolean highlighted(int position) {
        // The highlight is the background colour of the card's second child, compared with
        // background_highlight.
        return ((ColorDrawable) card(position).getChildAt(1).getBackground()).getColor() == tv.getColor(R.color.background_highlight);
    }
}
