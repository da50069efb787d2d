/*
 * Checks that CCFileSelector starts a titled chooser for an openable GET_CONTENT of the given MIME
 * type under its request code, and shows a toast when no app can take it.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CCFileSelectorTest {
    private Activity activity;
    private CCFileSelector selector;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        selector = new CCFileSelector(activity);
        // The request code and title set here are the ones the started intent must carry.
        selector.setRequestCode(7);
        selector.setTitle("Pick a file");
        selector.setFileType("application/pdf");
    }

    @Test
    public void theChooserOpensForTheTypeAndTitleUnderTheRequestCode() {
        selector.ShowSelector("application/pdf");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Pick a file", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real request as EXTRA_INTENT.
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("application/pdf", target.getType());
        assertTrue(target.hasCategory(Intent.CATEGORY_OPENABLE));
    }

    @Test
    public void withNoAppToTakeItAToastShowsInstead() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so nothing is started and one toast is shown instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        selector.ShowSelector("application/pdf");

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
