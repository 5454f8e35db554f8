/*
 * Robolectric tests build and fully start the Main activity before each test, then check its
 * full-screen window, portrait lock, bundled page, web client, JavaScript alert handling and
 * survival across a configuration change. Alert tests pass messages to the activity's chrome
 * client together with one shared JsResult whose callback records the confirmation in answer. The
 * main looper is advanced by hand, so delayed dialogs and view redraws run only when a test idles
 * it.
 */
package com.garrobex.guitaristsreference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static final String PAGE = "file:///android_asset/index.html";
    private ActivityController<Main> controller;
    private Main main;
    private WebView browser;
    private Boolean answer;
    /**
     * The callback fires when the alert is confirmed or cancelled, so answer stays null until then
     * and becomes TRUE on confirm.
     */
    private final JsResult result = new JsResult(r -> answer = r.getResult());

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        browser = main.findViewById(R.id.wv1);
    }

    private void alert(String message) {
        // A true return means the client handles the alert itself instead of leaving it to the
        // WebView's default.
        assertTrue(shadowOf(browser).getWebChromeClient().onJsAlert(browser, PAGE, message, result));
    }

    private void pressOk(String message) {
        // Two seconds of looper time cover delayed posts, such as the 1000 ms sound in
        // soundAlertPlaysThenShowsOver finishing before its Over dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        // Showing the dialog must not confirm the result; only the click below does.
        assertNull(answer);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer);
    }

    @Test
    public void startsFullScreenWithTheLayout() {
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit of the flags mask, so a nonzero AND means it is set.
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotNull(main.findViewById(R.id.progress_bar));
        assertNotNull(browser);
    }

    @Test
    public void viewModeOneLocksPortrait() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void loadsTheBundledPageWithJavaScriptAndAlerts() throws Exception {
        assertEquals(PAGE, shadowOf(browser).getLastLoadedUrl());
        // open throws if the asset named by the string resource is absent, which fails the test;
        // close releases the stream.
        main.getAssets().open(main.getString(R.string.local_index_filename)).close();
        assertTrue(browser.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(browser).getWebChromeClient() instanceof Main.MyWebChromeClient);
    }

    @Test
    public void webClientKeepsLinksInsideAndRedrawsProgress() {
        Main.MyWebViewClient client = main.new MyWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(browser, "http://localhost/next.html"));
        assertEquals("http://localhost/next.html", shadowOf(browser).getLastLoadedUrl());
        View progress = main.findViewById(R.id.progress_bar);
        // Flushing pending work and then clearing the flag ensures that only the redraw caused by
        // onPageFinished is counted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(progress).clearWasInvalidated();
        client.onPageFinished(browser, "http://localhost/next.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(progress).wasInvalidated());
    }

    @Test
    public void messageAlertShowsItsTextUntilOk() {
        alert("Tune each string to its note.");
        pressOk("Tune each string to its note.");
    }

    @Test
    public void soundAlertPlaysThenShowsOver() {
        // Registers the raw resource URI with a 1000 ms duration and no preparation delay, so the
        // shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.note_a),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        alert("note_a.MP3");
        // No dialog is shown while the sound is still playing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pressOk("Over");
    }

    @Test
    public void soundAlertWithNoRawSoundIsPrintedAndConfirmed() {
        // There is no raw resource with this name, so the alert is expected to be confirmed
        // without a dialog and to leave the activity running.
        alert("missing.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Boolean.TRUE, answer);
        assertFalse(main.isFinishing());
    }

    @Test
    public void configurationChangeKeepsActivityAndPage() {
        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // assertSame means the activity was not recreated, so the same WebView keeps its loaded
        // page.
        assertSame(main, controller.get());
        assertSame(browser, main.findViewById(R.id.wv1));
        assertEquals(PAGE, shadowOf(browser).getLastLoadedUrl());
    }
}
