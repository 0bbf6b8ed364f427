/*
 * Checks that CommingSoonActivity fills its grid with the announced packs of the feed named by the
 * "showLoops" extra, switches feeds on its Loops and Samples buttons, and loads again on Refresh
 * and on a connectivity broadcast. Each grid fills only after the network answer reaches the main
 * looper, so every check goes through waitFor. The condition comes from shows, which compares the
 * grid's items with the expected pack ids by position.
 */
package cz.dalnodex.iamdj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import cz.dalnodex.iamdj.classes.MusicPackage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

public class CommingSoonActivityTest extends AppTestBase {

    @Test
    public void showsAnnouncedPacksOfTheChosenFeed() throws Exception {
        // A true "showLoops" picks the loops feed, whose only announced pack here is l4.
        GridView loopsGrid = (GridView) start(CommingSoonActivity.class, new Intent().putExtra("showLoops", true))
                .findViewById(R.id.gridViewPackages);
        waitFor(shows(loopsGrid, "l4"));

        // opened from Loops offline, the screen loads the loops feed when the connection returns
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be put back after the offline start below.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        GridView offline = (GridView) start(CommingSoonActivity.class, new Intent().putExtra("showLoops", true))
                .findViewById(R.id.gridViewPackages);
        // The network is restored before the broadcast, so the screen finds a connection when it
        // reacts.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // The test expects CONNECTIVITY_ACTION, and not a restart, to make the offline screen load
        // its feed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(shows(offline, "l4"));

        CommingSoonActivity screen = start(CommingSoonActivity.class, new Intent().putExtra("showLoops", false));
        GridView grid = (GridView) screen.findViewById(R.id.gridViewPackages);
        // The samples feed is expected in this order, s14 before s15, because shows checks each
        // position.
        waitFor(shows(grid, "s14", "s15"));
        screen.onLoopsButtonClick(null);
        waitFor(shows(grid, "l4"));

        // the adapter draws the screen's own list, so clearing it shows what a reload brings back
        ((ArrayAdapter<?>) grid.getAdapter()).clear();
        // A RoboMenuItem with the refresh id stands for the user tapping Refresh in the action
        // bar.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(shows(grid, "l4"));

        screen.onSamplesButtonClick(null);
        waitFor(shows(grid, "s14", "s15"));
        ((ArrayAdapter<?>) grid.getAdapter()).clear();
        // While online, a connectivity broadcast also reloads the feed in use, here the samples
        // one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(shows(grid, "s14", "s15"));

        // opened with no feed chosen, both feeds load and Refresh loads both again
        CommingSoonActivity both = start(CommingSoonActivity.class, null);
        final GridView all = (GridView) both.findViewById(R.id.gridViewPackages);
        // Both feeds together give 3 items: s14 and s15 from samples plus l4 from loops. Only the
        // count is checked, not the order.
        waitFor(() -> all.getAdapter().getCount() == 3);
        ((ArrayAdapter<?>) all.getAdapter()).clear();
        both.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> all.getAdapter().getCount() == 3);
    }

    /**
     * The condition holds only when the counts match and every id matches its position. For
     * example, ids s14, s15 against a grid of s15, s14 fail at i = 0, and a grid with one extra
     * item fails on the count.
     */
    private static Callable<Boolean> shows(final GridView grid, final String... ids) {
        return () -> {
            if (grid.getAdapter().getCount() != ids.length) {
                return false;
            }
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals(((MusicPackage) grid.getAdapter().getItem(i)).getId())) {
                    return false;
                }
            }
            return true;
        };
    }
}
