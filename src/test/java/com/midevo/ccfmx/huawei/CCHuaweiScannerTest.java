/*
 * Tests CCHuaweiScanner in Robolectric. StartScan starts ScanActivity for a result. Each test
 * builds that activity from the recorded intent, drives it, and hands its result to
 * ParseScanResult. A listener records every MediaPlayer created, so the beep's state can be
 * checked, and the shadow Vibrator shows whether the device vibrated and for how long.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.hms.hmsscankit.ScanActivity;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CCHuaweiScannerTest {
    /**
     * Filled by the create listener, so players.get(0) is the first MediaPlayer created, the one
     * the assertions treat as the beep.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Activity activity;
    private CCHuaweiScanner scanner;

    @Before
    public void setUp() {
        // The media framework knows the beep: a 200 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        scanner = new CCHuaweiScanner(activity);
        // Runs in setUp, so every test finds a started scan request and a created player.
        scanner.StartScan();
    }

    private void assertNoBeepNorVibration() {
        // PREPARED rather than STARTED: the beep was loaded but never played.
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void aScannedCodeIsReturnedToastedBeepedAndVibrated() {
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        // The scan screen's first content child holds an EditText, then a Button. Typing a code
        // and clicking sets the activity's result.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("6901234567892");
        ((Button) layout.getChildAt(1)).performClick();

        ShadowActivity shadow = shadowOf(screen);
        // The request code comes from the recorded launch, and the result code and intent are
        // whatever the screen set.
        String code = scanner.ParseScanResult(scan.requestCode, shadow.getResultCode(), shadow.getResultIntent());

        assertEquals("6901234567892", code);
        assertEquals("6901234567892", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Besides vibrating, the scanner asked for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aCancelledScanGivesNothing() {
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        // Finishing by back press gives no code.
        screen.onBackPressed();
        ShadowActivity shadow = shadowOf(screen);

        assertEquals("", scanner.ParseScanResult(scan.requestCode, shadow.getResultCode(), shadow.getResultIntent()));
        // RESULT_OK with a null intent also gives an empty string, with no exception.
        assertEquals("", scanner.ParseScanResult(scan.requestCode, Activity.RESULT_OK, null));
        assertNull(ShadowToast.getLatestToast());
        assertNoBeepNorVibration();
    }

    @Test
    public void anotherRequestOrAnEmptyCodeToastsOnlyAnEmptyText() {
        Intent result = new Intent().putExtra("SCAN_RESULT", new HmsScan("6901234567892"));
        // Request code 1 gives an empty string even with a valid HmsScan under SCAN_RESULT.
        assertEquals("", scanner.ParseScanResult(1, Activity.RESULT_OK, result));
        // Request code 9000 with no SCAN_RESULT extra also gives an empty string.
        assertEquals("", scanner.ParseScanResult(9000, Activity.RESULT_OK, new Intent()));

        // Both calls still show a toast, each with empty text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNoBeepNorVibration();
    }
}
