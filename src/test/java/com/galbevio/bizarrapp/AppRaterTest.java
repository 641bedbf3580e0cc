/*
 * Drives AppRater through repeated launches of MainActivity under Robolectric, rewriting the
 * "apprater" preferences to imitate elapsed time. Each launch builds a fresh activity, whose
 * onCreate calls AppRater.app_launched, and the latest alert dialog is taken as the rating prompt.
 * Preferences persist between launches within one test. Together the tests show the prompt needs
 * both a fourth launch and a first launch at least a day old. Rating or declining stops it for
 * good, while postponing restarts the count.
 */
package com.galbevio.bizarrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    MainActivity main;

    /** Starts the main screen and returns the rating prompt it shows, or null. */
    AlertDialog launch() {
        // Forgets earlier dialogs, so null means this launch showed none rather than an old one
        // still remembered.
        ShadowAlertDialog.reset();
        main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            assertEquals("¡Calificá la app!", shadowOf(dialog).getTitle());
        }
        return dialog;
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs queued main-looper work so the button's effects, such as a started activity or a
        // toast, exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the first launch a day or more into the past. */
    void dayPassed() {
        // Writes 1, an instant long past, so the day condition holds from here on.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("date_firstlaunch", 1).commit();
    }

    @Test
    public void promptFromFourthLaunchOpensMarketAndStops() {
        assertNull(launch());
        // Comes after the first launch, which is the launch that records the first-launch date.
        dayPassed();
        // A day has now passed but only two launches have been counted, so the prompt waits for
        // the fourth.
        assertNull(launch());
        assertNull(launch());
        AlertDialog dialog = launch();
        assertNotNull(dialog);

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        assertNull(launch());
    }

    @Test
    public void rateWithoutStoreKeepsAppRunning() {
        // With checkActivities on, starting an activity that nothing resolves throws, which
        // imitates a device without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < 3; i++) {
            launch();
        }
        dayPassed();
        click(launch(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No se encontró una tienda de apps", ShadowToast.getTextOfLatestToast());
        assertNull(launch());
    }

    @Test
    public void laterWaitsAgainAndNeverStops() {
        for (int i = 0; i < 3; i++) {
            launch();
        }
        dayPassed();
        click(launch(), DialogInterface.BUTTON_NEUTRAL);
        // Counting starts over, and four launches within the first day still show nothing.
        for (int i = 0; i < 4; i++) {
            assertNull(launch());
        }
        dayPassed();
        // Declining after another full wait also ends the prompts, as the last launch shows.
        click(launch(), DialogInterface.BUTTON_NEGATIVE);
        dayPassed();
        assertNull(launch());
    }
}
