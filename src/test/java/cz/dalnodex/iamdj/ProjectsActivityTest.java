/*
 * Robolectric tests of the projects screen. They cover the stored project list, which is backed by
 * the SQLite data source, and the paged grid of packs fetched from the server. They also cover the
 * offline fallback to downloaded sample packs and the reload that follows a connectivity
 * broadcast. The database test closes and reopens MyApp's static data sources around a hand-built
 * file, so it must restore them before the activity is created.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.classes.Project;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ProjectsActivityTest extends AppTestBase {

    @Test
    public void storedProjectsOpenInEditorAndDelete() {
        // a database left at version 1 gets the sample columns added since
        MyApp.mProjectDataSource.close();
        MyApp.mPackagesDataSource.close();
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("iamdj.db");
        SQLiteDatabase old = app.openOrCreateDatabase("iamdj.db", Context.MODE_PRIVATE, null);
        // The hand-written table has eight sample columns and a tester column, as at version 1.
        old.execSQL("CREATE TABLE projects(_id integer primary key autoincrement, text text, genre text, sample1 text, sample2 text,"
                + " sample3 text, sample4 text, sample5 text, sample6 text, sample7 text, sample8 text, tester text)");
        old.setVersion(1);
        old.close();
        MyApp.mProjectDataSource.open();
        MyApp.mPackagesDataSource.open();
        MyApp.mProjectDataSource.createProject("First", "House");
        // setup() runs create, start and resume; the controller is kept so the activity can later
        // be paused and resumed.
        ActivityController<ProjectsActivity> controller = Robolectric.buildActivity(ProjectsActivity.class).setup();
        ProjectsActivity projects = controller.get();
        ListView list = (ListView) projects.findViewById(R.id.listViewProjects);
        assertEquals(1, list.getAdapter().getCount());
        MyApp.mProjectDataSource.createProject("Second", "Techno");
        // The second project appears only after a pause and resume cycle, so the list is reloaded
        // when the screen resumes.
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is Second; the click starts NewProjectActivity with the Project under the
        // project extra.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(projects).getNextStartedActivity();
        assertEquals(NewProjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Second", ((Project) intent.getSerializableExtra("project")).getName());

        // RoboMenuItem returns no menu info, so an anonymous subclass supplies
        // AdapterContextMenuInfo for position 0. Deleting that row leaves only Second, both in the
        // list and in the database.
        projects.onContextItemSelected(new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Second", MyApp.mProjectDataSource.getAllProject().get(0).getName());
    }

    @Test
    public void packsGridPagesOnScrollingToItsEnd() throws Exception {
        ProjectsActivity projects = start(ProjectsActivity.class, null);
        final GridView grid = (GridView) projects.findViewById(R.id.gridViewPackages);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // The first page starts at s10 and runs down to s1, newest first.
        assertEquals("s10", ((MusicPackage) grid.getAdapter().getItem(0)).getId());
        grid.setSelection(9);
        // the second page holds s11..s15, of which s14 and s15 are only announced; each page comes sorted
        waitFor(() -> grid.getAdapter().getCount() == 13);
        // Index 10 is the first item of the appended second page; s13 leads because each page is
        // sorted newest first before it is added.
        assertEquals("s13", ((MusicPackage) grid.getAdapter().getItem(10)).getId());
        // Refresh empties the grid at once; a request that fails takes the loading frame away
        failRequests("");
        projects.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The count is read right after the menu call, before any request can finish, so Refresh
        // clears the grid synchronously.
        assertEquals(0, grid.getCount());
        final View progress = projects.findViewById(R.id.frameLayoutInternet);
        waitFor(() -> progress.getVisibility() == View.GONE);
        failRequests(null);
        // after Refresh the end of the grid asks for the second page again
        projects.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> grid.getAdapter().getCount() == 10);
        grid.setSelection(9);
        // Reaching 13 again, with s13 at index 10, shows that the second page was fetched rather
        // than a later one.
        waitFor(() -> grid.getAdapter().getCount() == 13);
        assertEquals("s13", ((MusicPackage) grid.getAdapter().getItem(10)).getId());
    }

    @Test
    public void offlineShowsDownloadedSamplePacksAndNewProjectNeedsOne() throws Exception {
        // The manager is taken from the application, so shadow changes to its active network are
        // what the activity sees.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a loop pack is on disk at first, and the offline grid stays empty because it lists
        // downloaded sample packs.
        download(true, "l1");
        // A null active network is how the shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProjectsActivity projects = start(ProjectsActivity.class, null);
        GridView grid = (GridView) projects.findViewById(R.id.gridViewPackages);
        assertEquals(0, grid.getAdapter().getCount());
        projects.addNewProjectClick(null);
        assertEquals(projects.getString(R.string.you_need_to_download_a_pack_first), ShadowToast.getTextOfLatestToast());
        // No activity is started when no sample pack is downloaded; only the toast appears.
        assertNull(shadowOf(projects).getNextStartedActivity());

        download(false, "s2");
        projects = start(ProjectsActivity.class, null);
        grid = (GridView) projects.findViewById(R.id.gridViewPackages);
        // A fresh activity picks up the newly downloaded s2 as the only stored pack.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("s2", ((MusicPackage) grid.getAdapter().getItem(0)).getId());
        projects.addNewProjectClick(null);
        assertEquals(CreateNewProjectActivity.class.getName(), shadowOf(projects).getNextStartedActivity().getComponent().getClassName());

        // the message shows above the stored packs, which stay in sight and open their detail
        shadowOf(Looper.getMainLooper()).idle();
        View message = projects.findViewById(R.id.frameLayoutInternet);
        assertEquals(View.VISIBLE, projects.findViewById(R.id.textViewInternetConnection).getVisibility());
        // Layout exists only after the looper idles. The grid must have height, and the message's
        // bottom must not pass below the grid's top.
        assertTrue(message.isShown() && grid.getHeight() > 0 && message.getBottom() <= grid.getTop());
        // Clicking the stored pack starts PackageDetailActivity with the MusicPackage under the
        // pack extra.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(projects).getNextStartedActivity();
        assertEquals(PackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s2", ((MusicPackage) detail.getSerializableExtra("pack")).getId());
    }

    @Test
    public void connectivityChangeMakesTheScreenAskTheServerAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is kept so that it can be restored later to simulate
        // reconnecting.
        android.net.NetworkInfo mobile = cm.getActiveNetworkInfo();
        download(false, "s1");
        download(false, "s2");
        shadowOf(cm).setActiveNetworkInfo(null);
        ProjectsActivity projects = start(ProjectsActivity.class, null);
        final GridView grid = (GridView) projects.findViewById(R.id.gridViewPackages);
        final View progress = projects.findViewById(R.id.frameLayoutInternet);
        // Offline, the grid shows the two downloaded sample packs.
        assertEquals(2, grid.getAdapter().getCount());

        // each change reloads the first page in place of what the grid held
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Two passes check that a repeated change again replaces the grid rather than appending to
        // it.
        for (int change = 0; change < 2; change++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling lets the broadcast receiver run on the main looper before the test waits for
            // the progress frame to hide.
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> progress.getVisibility() == View.GONE);
            assertEquals(10, grid.getAdapter().getCount());
            for (int i = 0; i < 10; i++) {
                // The grid holds s10 down to s1, in place of the two stored packs.
                assertEquals("s" + (10 - i), ((MusicPackage) grid.getAdapter().getItem(i)).getId());
            }
            // and its end asks for the second page
            grid.setSelection(9);
            waitFor(() -> grid.getAdapter().getCount() == 13);
            // Index 12, the last item, is s11 because the second page arrives as s13, s12, s11.
            assertEquals("s11", ((MusicPackage) grid.getAdapter().getItem(12)).getId());
        }
    }
}
