/*
 * Covers the privacy agreement step of start-up. AgreementAction.dealAgreement either shows an
 * AgreementDialog hosting a web page or calls the listener at once. The page's bridge,
 * AgreementJsImpl, then reports agreement, an agreed update or a refusal. The agreed flag and the
 * accepted privacy URL live in shared preferences, and a stored URL that differs from the current
 * one brings the dialog back in update mode. A server switch skips the dialog entirely, and the
 * agreed counter records how often start-up was allowed to go on.
 */
package com.velvonex.core.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.screens.ScreensEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AgreementFlowTest {
    private Activity activity;
    private final AtomicInteger agreed = new AtomicInteger();
    private final AgreementListener listener = agreed::incrementAndGet;

    @Before
    public void setUp() {
        activity = ScreensEnv.start();
    }

    private AgreementDialog deal() {
        AgreementAction.getInstance().dealAgreement(activity, listener, false);
        ScreensEnv.idle();
        Dialog dialog = ScreensEnv.dialog();
        // null means dealAgreement went on without a visible dialog.
        return dialog instanceof AgreementDialog && dialog.isShowing() ? (AgreementDialog) dialog : null;
    }

    @Test
    public void firstRunShowsAgreementAndAgreeLetsInitGoOn() throws Exception {
        AgreementDialog dialog = deal();
        assertTrue(dialog != null);
        assertEquals(0, agreed.get());
        WebView page = ScreensEnv.find(dialog.getWindow().getDecorView(), WebView.class);
        // A first run loads the confirm page with the version passed as a query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/pages/agreement_confirm.html?sdkVersion="));

        AgreementJsImpl js = (AgreementJsImpl) ScreensEnv.js(dialog);
        JSONObject urls = new JSONObject(js.getAgreeUrl());
        // scene 1 marks the first-time confirm page; the update page reports 2.
        assertEquals(1, urls.getInt("scene"));
        assertTrue(urls.getString("privacy_agreement_url").endsWith("/pages/privacy_v1.html"));
        assertTrue(urls.has("user_agreement_url") && urls.has("permission_agreement_url"));

        js.agreeAgreement();
        ScreensEnv.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, agreed.get());
        // The flag persists, so the next call skips the dialog.
        assertTrue(SharedPreferencesHelper.getBoolean("IS_PRIVACY_AGREED"));

        // agreed once: the next start goes on without the dialog
        Dialog before = ScreensEnv.dialog();
        // No idle is needed: with the flag set, the listener is called synchronously and no dialog
        // is created.
        AgreementAction.getInstance().dealAgreement(activity, listener, false);
        assertEquals(2, agreed.get());
        assertTrue(before == ScreensEnv.dialog());
    }

    @Test
    public void agreementPageLoadsNoHttpIntoHttpsAndPastesOnlyText() {
        WebView page = ScreensEnv.find(deal().getWindow().getDecorView(), WebView.class);
        // Mixed content is never allowed, so an https page cannot load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A URI clip, not text: the long-press paste must ignore it and evaluate no script.
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://gallery/1")));
        longPress(page);
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        clipboard.setPrimaryClip(ClipData.newPlainText("name", "张三"));
        longPress(page);
        // Plain text is inserted into the focused field through execCommand, with the text written
        // as a quoted JSON string.
        assertEquals("document.execCommand('insertText', false, \"张三\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    /** What the system calls on a long press (the page's own listener). */
    private static void longPress(WebView page) {
        ((View.OnLongClickListener) page).onLongClick(page);
    }

    @Test
    public void refusingClosesThePageAndInitWaits() {
        AgreementDialog dialog = deal();
        // the page closes itself without agreeing
        ((AgreementJsImpl) ScreensEnv.js(dialog)).closeCurrentView();
        // No agree call was made, so after the dismissal the listener stays at 0 and the flag
        // stays false.
        ScreensEnv.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, agreed.get());
        assertFalse(SharedPreferencesHelper.getBoolean("IS_PRIVACY_AGREED"));
        // asked again on the next start
        assertTrue(deal() != null);
    }

    @Test
    public void changedPrivacyUrlAsksAgainAsUpdate() throws Exception {
        // A stored privacy URL that differs from the current one, together with an earlier
        // agreement, brings up the update page.
        SharedPreferencesHelper.save("PRIVACY_PROTOCOL", "http://old/privacy.html");
        SharedPreferencesHelper.save("IS_PRIVACY_AGREED", true);
        AgreementDialog dialog = deal();
        WebView page = ScreensEnv.find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/pages/agreement_update.html"));
        AgreementJsImpl js = (AgreementJsImpl) ScreensEnv.js(dialog);
        // scene 2 tells the page this is an update, not a first confirm.
        assertEquals(2, new JSONObject(js.getAgreeUrl()).getInt("scene"));
        js.agreeAgreementUpdate();
        ScreensEnv.idle();
        assertEquals(1, agreed.get());
        // Agreeing to the update stores the current URL, so the next start does not ask again.
        assertTrue(SharedPreferencesHelper.getString("PRIVACY_PROTOCOL").endsWith("/pages/privacy_v1.html"));
    }

    @Test
    public void noConfirmSwitchAgreesAtOnce() {
        // Turns off show_agreement_confirm in the server's switch_info; appInit fetches it before
        // dealAgreement runs.
        ScreensEnv.setting("switch_info", "show_agreement_confirm", false);
        ScreensEnv.appInit(activity);
        assertTrue(deal() == null);
        // With the switch off, the listener is called at once and no dialog is shown.
        assertEquals(1, agreed.get());
    }
}
