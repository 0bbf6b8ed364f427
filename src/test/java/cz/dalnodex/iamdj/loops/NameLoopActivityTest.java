/*
 * Drives the loop-naming screen through Robolectric, with the loops folder replaced by a plain
 * file. The folder spinner then offers only a default folder and a 'New directory' entry, and
 * choosing that entry opens a dialog whose confirmed name becomes a new, selected folder. Creating
 * the project is then refused with an empty name and with a name whose .ogg already exists in the
 * chosen folder. Last, it succeeds and starts RenderingLoopActivity with a Loop named groove at
 * Beats/groove.ogg under the loops folder.
 */
package cz.dalnodex.iamdj.loops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import cz.dalnodex.iamdj.AppTestBase;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.loops.Loop;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class NameLoopActivityTest extends AppTestBase {

    @Test
    public void folderAndNameLeadToRendering() throws Exception {
        File loops = new File(RenderingLoopActivity.LOOPS_DIRECTORY);
        // LOOPS_DIRECTORY is fixed when the class loads, so it outlives a test's storage
        FileUtils.deleteDirectory(loops);
        // a loops folder that can't be listed (here a file stands in its place) offers the default folder
        FileUtils.touch(loops);
        NameLoopActivity activity = start(NameLoopActivity.class,
                new Intent().putExtra(NameLoopActivity.CURRENT_LOOP_PROJECT, new Loop()));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerLoopDirectory);
        assertEquals(2, spinner.getCount());
        assertEquals("mix folder", spinner.getItemAtPosition(0));
        assertEquals("'New directory'", spinner.getItemAtPosition(1));
        loops.delete();

        spinner.setSelection(1);
        // Idling the main looper lets the selection callback run and show the dialog before the
        // latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Beats");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count goes from 2 to 3 because the confirmed name is added as a folder entry and
        // selected.
        assertEquals(3, spinner.getCount());
        assertEquals("Beats", spinner.getSelectedItem());

        activity.createNewProjectClick(null);
        assertEquals(activity.getString(R.string.please_enter_a_name_of_song), ShadowToast.getTextOfLatestToast());

        FileUtils.touch(new File(loops, "Beats/taken.ogg"));
        EditText name = (EditText) activity.findViewById(R.id.editTextProjectName);
        name.setText("taken");
        activity.createNewProjectClick(null);
        assertEquals("Loop with this name already exists. Please rename it.", ShadowToast.getTextOfLatestToast());
        // No queued start shows that the duplicate name stops the flow before rendering.
        assertNull(shadowOf(activity).getNextStartedActivity());

        name.setText("groove");
        activity.createNewProjectClick(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RenderingLoopActivity.class.getName(), intent.getComponent().getClassName());
        Loop loop = (Loop) intent.getSerializableExtra(NameLoopActivity.CURRENT_LOOP_PROJECT);
        assertEquals("groove", loop.getName());
        assertEquals(new File(loops, "Beats/groove.ogg").getAbsolutePath(), loop.getPath());
    }
}
