/*
 * Robolectric tests of the song flow. The naming screen turns a project into a render request. The
 * render screen writes an mp3 under BASE_PATH/temp/proc and passes its path on, or toasts and
 * closes when a sample file is missing. The save screen copies, plays and shares the file and
 * links to the SoundCloud store page. The first test reads the started intents with peek so that
 * the queued render intent can still be followed into the next screen.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.classes.Sample;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SongTest extends AppTestBase {

    @Test
    public void namedSongIsRenderedToMp3AndOffered() throws Exception {
        MusicPackage pack = download(false, "s1");
        // Sample paths point inside the downloaded pack's folder, BASE_PATH/SAMPLES/ followed by
        // the pack's name.
        String packDir = MyApp.BASE_PATH + "/SAMPLES/" + pack.getName();
        Project project = new Project();
        project.getTracker().getSamples().add(new Sample(packDir + "/Drums/Drums1.ogg", 1000, 1));
        project.getTracker().getSamples().add(new Sample(packDir + "/Bass/Bass1.ogg", 1000, 1));
        project.setSeconds(2);
        MyApp.mProducentName = "DJ Test";

        NameSongActivity name = start(NameSongActivity.class, new Intent().putExtra("project", project));
        EditText field = (EditText) name.findViewById(R.id.editTextProjectName);
        // The title field is prefilled from MyApp.mProducentName as the name followed by " - ".
        assertEquals("DJ Test - ", field.getText().toString());
        field.setText("");
        // An empty title only raises a toast; peek shows that no activity was started.
        name.createNewProjectClick(null);
        assertEquals(name.getString(R.string.please_enter_a_name_of_song), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(name).peekNextStartedActivity());

        field.setText("DJ Test - Intro");
        name.createNewProjectClick(null);
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
        Intent intent = shadowOf(name).peekNextStartedActivity();
        assertEquals(RenderingSongActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("DJ Test - Intro", intent.getStringExtra("projectName"));
        // The project passed on still carries both samples.
        assertEquals(2, ((Project) intent.getSerializableExtra("project")).getTracker().getSamples().size());

        final RenderingSongActivity render = (RenderingSongActivity) next(name);
        // Rendering is awaited by polling until the render screen starts its follow-up activity.
        waitFor(() -> shadowOf(render).peekNextStartedActivity() != null);
        String filePath = shadowOf(render).getNextStartedActivity().getStringExtra("filePath");
        // The output path is BASE_PATH/temp/proc/ + projectName + ".mp3".
        assertEquals(MyApp.BASE_PATH + "/temp/proc/DJ Test - Intro.mp3", filePath);
        assertTrue(new File(filePath).length() > 0);
        assertTrue(((TextView) render.findViewById(R.id.textViewPercentage)).getText().toString().endsWith("%"));

        // a song whose sample is gone can't be rendered: the screen says so and closes
        Project gone = new Project();
        gone.getTracker().getSamples().add(new Sample(packDir + "/Drums/Gone.ogg", 1000, 1));
        // Gone.ogg is never written, so the render cannot read it.
        final RenderingSongActivity failed = start(RenderingSongActivity.class,
                new Intent().putExtra("project", gone).putExtra("projectName", "Gone"));
        waitFor(() -> failed.isFinishing());
        assertEquals("Process failed!", ShadowToast.getTextOfLatestToast());
        // A failed render finishes the screen without starting anything.
        assertEquals(null, shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void saveScreenCopiesUploadsPlaysAndShares() throws Exception {
        File song = new File(MyApp.BASE_PATH + "/temp/proc/Intro.mp3");
        song.getParentFile().mkdirs();
        // A three-byte file is enough for copying, playing and sharing, since its content is never
        // decoded.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        SaveUploadSongActivity save = start(SaveUploadSongActivity.class,
                new Intent().putExtra("projectName", "Intro").putExtra("filePath", song.getPath()));

        save.downloadClick(null);
        File copy = new File(MyApp.BASE_PATH, "Intro.mp3");
        // Saving copies the file to BASE_PATH under the same name, all three bytes, and reports
        // the path in a dialog.
        assertEquals(3, copy.length());
        assertEquals("The song was saved to: " + copy.getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        save.uploadToSoundCloudClick(null);
        // Confirming the upload dialog opens the store page of the SoundCloud app through a market
        // URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.soundcloud.android", intent.getDataString());

        save.onPlaySongClick(null);
        intent = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(song), intent.getData());
        assertEquals("audio/*", intent.getType());

        save.onShareButtonClick(null);
        intent = shadowOf(save).getNextStartedActivity();
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        save.onBackPressed();
        // Back only shows the musite_do_hlavniho_menu toast.
        assertEquals(save.getString(R.string.musite_do_hlavniho_menu), ShadowToast.getTextOfLatestToast());
    }
}
