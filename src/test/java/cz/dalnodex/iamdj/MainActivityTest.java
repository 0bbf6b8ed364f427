/*
 * Covers the home screen. Its banner list opens the screen matching each banner's type, and its
 * help shows on a first run and can be opened again from the menu. A rate prompt appears once
 * enough launches are stored and stops appearing after it is declined. Back exits only on a second
 * press. The rate prompt's counters live in their own "apprater" preferences, apart from
 * MyApp.mSharedPref.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import cz.dalnodex.iamdj.loops.LoopsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void bannersOpenTheScreenOfTheirType() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        final ListView banners = (ListView) main.findViewById(R.id.listViewBanners);
        // The banners come from the network, so the test waits until all three have arrived.
        waitFor(() -> banners.getAdapter().getCount() == 3);

        // Banner position 0 should open Packs, position 1 Loops and position 2 Projects.
        Class<?>[] opens = {PacksActivity.class, LoopsActivity.class, ProjectsActivity.class};
        for (int i = 0; i < 3; i++) {
            // The position and the id are both i, and the null view is enough for the click
            // listener.
            banners.performItemClick(null, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void helpShowsOnFirstRunAndStepsThroughFourPages() {
        // This overrides the false that resetApp stored, so this start counts as a first run.
        MyApp.mSharedPref.edit().putBoolean("isFirstRunMainActivity", true).commit();
        MainActivity main = start(MainActivity.class, null);
        // Each help page carries its number as a tag, "1" to "4". Page "1"'s parent is the frame
        // holding the layout and the overlay.
        FrameLayout frame = (FrameLayout) main.getWindow().getDecorView().findViewWithTag("1").getParent();
        // The flag is cleared as soon as the help shows, so it appears only once by itself.
        assertFalse(MyApp.mSharedPref.getBoolean("isFirstRunMainActivity", true));
        for (int page = 2; page <= 4; page++) {
            main.changeHelp(null);
            // Child 1 of the frame is the overlay, and its tag tells which page is shown.
            assertEquals(String.valueOf(page), frame.getChildAt(1).getTag());
        }
        main.changeHelp(null);
        assertEquals(1, frame.getChildCount());

        // The help item in the menu brings the overlay back as a second child.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(2, frame.getChildCount());
        // With help open, Back closes the help and leaves the screen running.
        main.onBackPressed();
        assertEquals(1, frame.getChildCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ratePromptComesAfterEnoughLaunchesUntilDeclined() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The first launch was 4 days ago (4 × 24 × 3600 × 1000 = 345,600,000 ms). Together with a
        // count of 5, the two starts below show the app to be one launch short of the prompt.
        rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        start(MainActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        start(MainActivity.class, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button declines. Idling runs the click's work on the main looper.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the shadow's latest dialog makes the next null check see only what the third
        // start does.
        ShadowAlertDialog.reset();
        start(MainActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = start(MainActivity.class, null);
        main.onBackPressed();
        // The first Back shows the "click again" toast and keeps the screen open.
        assertEquals(main.getString(R.string.please_click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
