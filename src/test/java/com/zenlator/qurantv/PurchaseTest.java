/*
 * Checks the free version's purchase paths on phone and TV. It covers the billing manager bound to
 * the launching activity, the purchase dialogs with their Buy and Later buttons, the check of a
 * reported purchase, and the timers that space out the offers. Dialog timing lives in the
 * purchase_dialog_delay and purchase_dialog_delay_free preference clocks and the paid state in
 * is_full. Tests set those clocks to zero or to past times to control when a dialog is due.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.billing.BillingManager;
import app.billing.BillingSecurity;
import app.helper.AppConstants;
import app.helper.AppUtils;
import app.helper.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() {
        Host.reset();
        Host.configure();
    }

    private static MainActivity launchPhone() throws InterruptedException {
        return Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
    }

    private static boolean storedNow(String clock) {
        // True when the clock preference holds a time within a minute of now, that is, when it was
        // written during this test.
        return Math.abs(System.currentTimeMillis() - PreferenceStore.getLong(clock, 0)) < 60000;
    }

    private static void assertUnpaid(Button buy) {
        // Unpaid means is_full is unset and the button is still labelled Buy and still clickable.
        assertFalse(PreferenceStore.getBoolean("is_full", false));
        assertEquals("Buy", buy.getText().toString());
        assertTrue(buy.hasOnClickListeners());
    }

    @Test
    public void unpaidLaunchStartsThePurchaseFlowAndStaysUnpaid() throws Exception {
        MainActivity main = launchPhone();
        // The billing singleton is read by reflection to show that it holds the MainActivity that
        // launched it.
        Object billing = ReflectionHelpers.getStaticField(BillingManager.class, "instance");
        assertSame(main, ReflectionHelpers.getField(billing, "activity"));
        Host.run(1000);
        assertUnpaid(main.findViewById(R.id.buy));
    }

    @Test
    public void phoneBuyShowsTheDialogWhoseButtonsCloseItAndResetItsClocks() throws Exception {
        MainActivity main = launchPhone();
        Button buy = main.findViewById(R.id.buy);
        buy.performClick();
        MaterialDialog dialog = AppUtils.purchaseDialog;
        assertTrue(dialog.isShowing());
        assertEquals("Full Version", dialog.getTitleView().getText().toString());
        assertEquals(main.getString(R.string.purchase_dialog_message),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("Later", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.purchase_dialog);
        // The dialog layout's second child is an AdView banner laid out below the content text.
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) layout.getChildAt(1).getLayoutParams();
        assertTrue(layout.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
        assertEquals(R.id.content, banner.getRules()[RelativeLayout.BELOW]);

        assertEquals("Buy", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // Buy closes the dialog and stamps purchase_dialog_delay with the current time.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(storedNow("purchase_dialog_delay"));
        Host.run(1000); // the billing flow ends cancelled
        assertUnpaid(buy);

        buy.performClick(); // the same dialog again, its old banner replaced
        // Reopening reuses the same dialog; its layout still has two children, so the old banner
        // was removed rather than stacked.
        assertEquals(2, layout.getChildCount());
        // With the clock cleared, Later must write both clocks for storedNow to see them.
        PreferenceStore.putLong("purchase_dialog_delay", 0);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(storedNow("purchase_dialog_delay") && storedNow("purchase_dialog_delay_free"));
    }

    @Test
    public void tvQueriesNoPurchasesWithoutPlayServicesAndItsForcedDialogsEndWithoutAnAd() throws Exception {
        TvActivity tv = Host.launch(TVStartUpActivity.class, Intent.CATEGORY_LEANBACK_LAUNCHER, TvActivity.class);
        Host.run(3000); // the recitation starts and the due purchase dialog shows
        // No billing manager is created on TV here.
        assertNull(ReflectionHelpers.getStaticField(BillingManager.class, "instance"));
        AlertDialog timed = AppUtils.alertDialog;
        timed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(100); // cancelling asks for the interstitial, which never loaded
        assertFalse(timed.isShowing());
        // Only the timed dialog has been shown, so cancelling it opened no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Button buy = tv.findViewById(R.id.buy);
        buy.performClick();
        AlertDialog dialog = AppUtils.alertDialog;
        assertTrue(dialog.isShowing());
        assertEquals("Full Version", shadowOf(dialog).getTitle().toString());
        assertEquals(tv.getString(R.string.purchase_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Buy", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        PreferenceStore.putLong("purchase_dialog_delay", 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(1000);
        assertFalse(dialog.isShowing());
        assertTrue(storedNow("purchase_dialog_delay"));
        // The two shown dialogs are the timed one and this one, so Buy opened nothing more.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertUnpaid(buy);
    }

    @Test
    public void aReportedPurchaseFailsVerificationWithoutTheKey() throws Exception {
        // A full_version purchase is registered before launch. The launch must hand it to
        // BillingSecurity, which records the activity, while the app stays unpaid.
        Purchase purchase = new Purchase("{\"productId\":\"full_version\",\"purchaseToken\":\"t1\","
                + "\"packageName\":\"com.zenlator.qurantv\",\"purchaseTime\":\"1\"}", "c2lnbmF0dXJl");
        com.android.billingclient.api.a_2.addPurchaseForTest(purchase);
        // Cleared first so that the later assertSame proves verification ran during this launch.
        BillingSecurity.activity = null;
        MainActivity main = launchPhone();
        Host.run(1000);
        assertSame(main, BillingSecurity.activity); // handlePurchase asked for verification
        assertFalse(purchase.e()); // only a verified purchase is acknowledged
        assertUnpaid(main.findViewById(R.id.buy));
    }

    @Test
    public void timedDialogsShowOncePerIntervalAndNoAudioWhenNothingCanPlay() throws Exception {
        MainActivity main = launchPhone();
        Host.run(3000); // the recitation starts and the never-shown purchase dialog is due
        MaterialDialog dialog = AppUtils.purchaseDialog;
        assertTrue(dialog.isShowing() && storedNow("purchase_dialog_delay"));
        // Right after showing, the dialog is not due again because its clock was just stamped.
        dialog.dismiss();
        AppUtils.showPurchaseDialogIfDue();
        assertFalse(dialog.isShowing());
        long now = System.currentTimeMillis();
        // Moving the clock back one interval plus a second makes the dialog due again.
        PreferenceStore.putLong("purchase_dialog_delay", now - AppConstants.PURCHASE_DIALOG_INTERVAL_MS - 1000);
        AppUtils.showPurchaseDialogIfDue();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        AppUtils.showFreePurchaseDialog(); // the first call only starts the free clock
        assertFalse(dialog.isShowing());
        assertTrue(storedNow("purchase_dialog_delay_free"));
        // The free clock works the same way: once it is older than FREE_DIALOG_INTERVAL_MS, the
        // dialog shows and the clock is restamped.
        long old = now - AppConstants.FREE_DIALOG_INTERVAL_MS - 1000;
        PreferenceStore.putLong("purchase_dialog_delay_free", old);
        AppUtils.showFreePurchaseDialog();
        assertTrue(dialog.isShowing() && storedNow("purchase_dialog_delay_free"));
        dialog.dismiss();
        PreferenceStore.putLong("purchase_dialog_delay_free", old);
        // Once is_full is set, the free dialog stays hidden even when due, and its clock is left
        // untouched.
        PreferenceStore.putBoolean("is_full", true);
        AppUtils.showFreePurchaseDialog();
        assertFalse(dialog.isShowing());
        assertEquals(old, PreferenceStore.getLong("purchase_dialog_delay_free", 0));

        // With neither a reciter nor a translation, a play request shows a No audio dialog instead
        // of playing.
        PreferenceStore.putString("RECITER", "None");
        PreferenceStore.putString("translation_name", "None");
        main.onPlayRequested();
        MaterialDialog noAudio = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(noAudio.isShowing());
        assertEquals("No audio", noAudio.getTitleView().getText().toString());
    }
}
