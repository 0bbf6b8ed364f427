/*
 * Drives the project editor with a real downloaded pack, s1. It picks the pack from the sample
 * tree, drops its parts onto the play area and the song slots, plays, deletes slots, exports and
 * saves. It then checks durations, toasts, started activities and the sample paths stored for the
 * project. openEditor downloads the pack, gives each part a one-second length and creates the
 * project row. drop sends a drag the way the system does, and savedSamples reads the stored order
 * back.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.dalnodex.iamdj.adapters.RootAdapter;
import cz.dalnodex.iamdj.adapters.SecondLevelAdapter;
import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.classes.Sample;
import cz.dalnodex.iamdj.components.CustomExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class NewProjectActivityTest extends AppTestBase {

    /**
     * The folder the s1 pack unpacks into; every dropped path is built from it, and openEditor
     * sets it.
     */
    private String packDir;
    /**
     * The id of the row created in openEditor; savedSamples finds the saved project by it.
     */
    private int projectId;

    @Test
    public void packPartsGoToPlayAreaAndSlotsAndAreSaved() throws Exception {
        NewProjectActivity editor = openEditor();
        ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.expandableListViewSamples);
        RootAdapter root = (RootAdapter) list.getExpandableListAdapter();
        // Root group 0 lists the packs of the project's main genre; only one downloaded pack
        // matches.
        SecondLevelAdapter mainGenre = root.getSecondAdapter(0);
        assertEquals(1, mainGenre.getGroupCount());
        assertEquals("Deep House Kit", mainGenre.getGroup(0).getTitle());

        // The pack row is built by the nested adapter and clicked inside the nested list, as a tap
        // on it would be.
        CustomExpandableListView nested = root.entries[0].listView;
        View packRow = mainGenre.getGroupView(0, false, null, nested);
        nested.performItemClick(packRow, 0, 0);
        // Picking the pack fills root group 2 with its parts and expands that group.
        SecondLevelAdapter parts = root.getSecondAdapter(2);
        // Sets are compared because the test does not fix the order of the parts.
        assertEquals(new HashSet<>(Arrays.asList("Drums", "Bass")),
                new HashSet<>(Arrays.asList(parts.getGroup(0).getTitle(), parts.getGroup(1).getTitle())));
        assertTrue(list.isGroupExpanded(2));

        // A drop on the play area loads the sample. Its name shows with the 1000 ms length from
        // openEditor as "00:01".
        drop(editor, R.id.relativeLayoutPlaySample, packDir + "/Drums/Drums1.ogg");
        assertEquals("Drums1 (00:01)", text(editor, R.id.textViewCurrentSongName));
        editor.playSampleClick(null);
        // The first Play click starts the sample player.
        assertTrue(editor.mpSample.getPlayWhenReady());
        // while the sample's bar is dragged, its thumb stays where the finger put it
        SeekBar bar = (SeekBar) editor.findViewById(R.id.seekBarSample);
        // While tracking is on, idling 400 ms of main-looper time lets any timed updates run, yet
        // the thumb must stay at 500.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(500, bar.getProgress());
        drag.onStopTrackingTouch(bar);
        // A second click on the same button pauses the player.
        editor.playSampleClick(null);
        assertFalse(editor.mpSample.getPlayWhenReady());

        // Two one-second samples in slots 1 and 2 make a two-second song, "00:02".
        drop(editor, R.id.linearLayoutSongPart1, packDir + "/Drums/Drums1.ogg");
        drop(editor, R.id.linearLayoutSongPart2, packDir + "/Bass/Bass1.ogg");
        assertEquals("00:02", text(editor, R.id.TextViewTrackDuration));
        // the waveform pictures beside the samples show in the slots
        waitFor(() -> editor.mImageViewWaveForms.get(0).getDrawable() != null && editor.mImageViewWaveForms.get(1).getDrawable() != null);
        // Slot 4 after slot 2 would leave slot 3 empty, so the drop is refused with a toast and
        // the duration stays 00:02.
        drop(editor, R.id.linearLayoutSongPart4, packDir + "/Bass/Bass2.ogg");
        assertEquals(editor.getString(R.string.you_cannot_add_sample_here), ShadowToast.getTextOfLatestToast());
        assertEquals("00:02", text(editor, R.id.TextViewTrackDuration));

        // Saving stores the slot paths in slot order and then opens Projects.
        editor.saveProjectClick(null);
        assertEquals(Arrays.asList(packDir + "/Drums/Drums1.ogg", packDir + "/Bass/Bass1.ogg"), savedSamples());
        assertEquals(ProjectsActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slotDeletionAndExportAndHeadphoneRules() throws Exception {
        // opened without a project, the editor sends the user to Projects and closes
        ActivityController<NewProjectActivity> none = Robolectric.buildActivity(NewProjectActivity.class).create();
        // Without a "project" extra, the editor finishes already in onCreate and starts Projects.
        assertTrue(none.get().isFinishing());
        assertEquals(ProjectsActivity.class.getName(), shadowOf(none.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroy ends the lifecycle of the controller that was only created.
        none.destroy();

        NewProjectActivity editor = openEditor();
        // An empty tracker blocks export with a toast.
        editor.exportSong(null);
        assertEquals(editor.getString(R.string.you_have_to_add_some_sample_to_tracker), ShadowToast.getTextOfLatestToast());

        drop(editor, R.id.linearLayoutSongPart1, packDir + "/Drums/Drums1.ogg");
        drop(editor, R.id.linearLayoutSongPart2, packDir + "/Drums/Drums2.ogg");
        drop(editor, R.id.linearLayoutSongPart3, packDir + "/Bass/Bass1.ogg");
        // the song's seek bar takes its row only: the sample tree and the button row stay in the window
        assertRowsInWindow(editor);
        // The long press opens a dialog naming the sample and its pack, and the positive button
        // deletes the slot.
        deleteSlot(editor, R.id.linearLayoutSongPart2);
        assertEquals("Sample: Drums2\nPack: Deep House Kit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        editor.exportSong(null);
        // Slot 2 is now empty between slots 1 and 3, so export is refused and no activity starts.
        assertEquals(editor.getString(R.string.cannot_export_song_please_fill_empty_places_between_samples), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());

        // Removing slot 3 leaves one one-second sample, so the length drops to "00:01" and export
        // passes.
        deleteSlot(editor, R.id.linearLayoutSongPart3);
        assertEquals("00:01", text(editor, R.id.TextViewTrackDuration));
        editor.exportSong(null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(NameSongActivity.class.getName(), intent.getComponent().getClassName());
        // The exported project carries a tracker with just the remaining sample.
        List<Sample> samples = ((Project) intent.getSerializableExtra("project")).getTracker().getSamples();
        assertEquals(1, samples.size());
        assertEquals(packDir + "/Drums/Drums1.ogg", samples.get(0).getPath());

        // With the headphone-only setting on, playing the song is expected to show that toast.
        MyApp.mIsOnlySluchatkaEnabled = true;
        editor.playOwnSong(null);
        assertEquals(editor.getString(R.string.sluchatka), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the editor opened on a fresh project of the s1 pack's genre. It sets packDir and
     * projectId as it goes.
     */
    private NewProjectActivity openEditor() throws Exception {
        MusicPackage pack = download(false, "s1");
        packDir = MyApp.BASE_PATH + "/SAMPLES/" + pack.getName();
        for (String part : new String[]{"Drums/Drums1", "Drums/Drums2", "Bass/Bass1", "Bass/Bass2"}) {
            // Robolectric's retriever reports only the metadata added here, so each of the four
            // parts reads 1000 ms.
            ShadowMediaMetadataRetriever.addMetadata(packDir + "/" + part + ".ogg", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        Project project = new Project();
        project.setName("My song");
        project.setGenre(pack.getGenre());
        // The id from the data source is set on the Project, so the editor saves into the same row
        // that savedSamples reads.
        projectId = MyApp.mProjectDataSource.createProject(project.getName(), project.getGenre());
        project.setId(projectId);
        return start(NewProjectActivity.class, new Intent().putExtra("project", project));
    }

    /** A drag as the system delivers it: a view takes the drop only after it has accepted the start. */
    private static void drop(NewProjectActivity editor, int viewId, String path) {
        View target = editor.findViewById(viewId);
        ClipData data = ClipData.newPlainText("path", path);
        // Clip data goes only with the DROP event. The STARTED event first lets the view accept
        // the drag.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setClipDescription(data.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? data : null).build());
        }
        // Idling runs anything the drop posted to the main looper before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A long press asks to delete the slot, and the positive button confirms it. Idling lets the
     * removal finish.
     */
    private static void deleteSlot(NewProjectActivity editor, int viewId) {
        editor.findViewById(viewId).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(NewProjectActivity editor, int viewId) {
        return ((TextView) editor.findViewById(viewId)).getText().toString();
    }

    /**
     * Reads the stored samples of projectId in slot order. It throws if the row cannot be found.
     */
    private List<String> savedSamples() {
        for (Project p : MyApp.mProjectDataSource.getAllProject()) {
            if (p.getId() == projectId) {
                String[] paths = new String[p.getTracker().getSamples().size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = p.getTracker().getSamples().get(i).getPath();
                }
                return Arrays.asList(paths);
            }
        }
        throw new AssertionError("no project " + projectId);
    }
}
