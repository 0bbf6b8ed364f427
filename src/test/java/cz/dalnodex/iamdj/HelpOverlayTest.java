/*
 * Sets every first-run flag back to true before each screen starts, then taps through the screen's
 * help by calling its changeHelp method through reflection. On each page the content root should
 * hold two children, the layout and the help overlay, and after the last page it should hold one.
 * The page count depends on the screen and, for SaveUploadSongActivity, on whether it was opened
 * from loops.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.loops.CreateNewLoopActivity;
import cz.dalnodex.iamdj.loops.LoopsActivity;

import org.junit.Test;

import java.io.File;
import java.util.Map;

/** Each screen with help shows its first page on the first visit, and each tap moves on until it closes. */
public class HelpOverlayTest extends AppTestBase {

    @Test
    public void firstVisitShowsHelpAndTapsStepThroughItsPages() throws Exception {
        // An empty file is enough: SaveUploadSongActivity only needs a path that exists.
        File song = new File(MyApp.BASE_PATH, "song.mp3");
        song.createNewFile();
        // The editor needs a project extra, and the genre is the only field set on it here.
        Project project = new Project();
        project.setGenre("House");

        check(ProjectsActivity.class, null, 4);
        check(PacksActivity.class, null, 3);
        check(LoopsActivity.class, null, 3);
        check(NewProjectActivity.class, new Intent().putExtra("project", project), 5);
        check(CreateNewLoopActivity.class, null, 5);
        check(SaveUploadSongActivity.class, new Intent().putExtra("filePath", song.getPath()), 5);
        // Opened with "isFromLoops", the same screen expects a single help page instead of five.
        check(SaveUploadSongActivity.class, new Intent().putExtra("filePath", song.getPath()).putExtra("isFromLoops", true), 1);
        check(SettingsActivity.class, null, 1);
    }

    private static void check(Class<? extends Activity> cls, Intent intent, int pages) throws Exception {
        SharedPreferences.Editor editor = MyApp.mSharedPref.edit();
        // Only keys already in the preferences are reset. resetApp wrote all nine flags, so each
        // is present, and flags cleared by the previous check become true again.
        for (Map.Entry<String, ?> e : MyApp.mSharedPref.getAll().entrySet()) {
            if (e.getKey().startsWith("isFirstRun")) {
                editor.putBoolean(e.getKey(), true);
            }
        }
        editor.commit();
        Activity activity = start(cls, intent);
        // The first child of the content view is the screen's root layout, and the overlay is
        // expected to be added to it.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int page = 1; page <= pages; page++) {
            assertEquals(cls.getSimpleName() + " page " + page, 2, frame.getChildCount());
            // Reflection is used because cls is only known as some Activity. A null View stands
            // for a tap on the help.
            cls.getMethod("changeHelp", View.class).invoke(activity, (View) null);
        }
        // After as many taps as there are pages, the overlay is gone and only the layout remains.
        assertEquals(cls.getSimpleName(), 1, frame.getChildCount());
    }
}
