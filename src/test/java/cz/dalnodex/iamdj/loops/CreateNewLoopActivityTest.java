/*
 * Robolectric test of the loop editor. A downloaded loop pack fills a two-level parts tree, and
 * dropped part paths are mixed into a temp wav under external storage. Export sends a Loop with
 * seven part slots, and a long press clears a slot and remixes. The mix helper drops a path on a
 * slot through LoopsActivityTest.drop, then waits until the progress frame hides and the temp file
 * exists.
 */
package cz.dalnodex.iamdj.loops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import cz.dalnodex.iamdj.AppTestBase;
import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.adapters.RootAdapter;
import cz.dalnodex.iamdj.adapters.SecondLevelAdapter;
import cz.dalnodex.iamdj.classes.loops.Loop;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class CreateNewLoopActivityTest extends AppTestBase {

    @Test
    public void partsDroppedIntoSlotsAreMixedAndExported() throws Exception {
        download(true, "l1");
        // Every media source reports 2000 ms, and the exported loop's total duration takes that
        // value.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        final CreateNewLoopActivity activity = start(CreateNewLoopActivity.class, null);

        RootAdapter tree = (RootAdapter) ((ExpandableListView) activity.findViewById(R.id.expandableListViewSamples)).getExpandableListAdapter();
        // entries[0] lists the packs. Clicking its only group, House Loops, fills the parts level
        // at index 1 with two folders, the first holding two files.
        ExpandableListView packs = tree.entries[0].listView;
        assertEquals(1, packs.getExpandableListAdapter().getGroupCount());
        assertEquals("House Loops", tree.getSecondAdapter(0).getGroup(0).getTitle());
        packs.performItemClick(packs.getExpandableListAdapter().getGroupView(0, false, null, packs), 0, 0);
        SecondLevelAdapter parts = tree.getSecondAdapter(1);
        assertEquals(2, parts.getGroupCount());
        assertEquals(2, parts.getChildrenCount(0));

        String pack = MyApp.BASE_PATH + "/LOOPS/House Loops";
        String beat = pack + "/Beat/Beat1.wav";
        String melody = pack + "/Melody/Melody1.wav";
        File temp = new File(Environment.getExternalStorageDirectory(), "IAMDJ/Temp/temp.wav");
        View slot2 = activity.findViewById(R.id.waveFormViewSongPart2);
        mix(activity, activity.findViewById(R.id.waveFormViewSongPart1), beat, temp);
        // The beat-only mix is kept so it can be compared against later.
        byte[] beatOnly = Files.readAllBytes(temp.toPath());
        mix(activity, slot2, melody, temp);
        // Adding the melody to slot 2 changes the mixed bytes.
        assertFalse(Arrays.equals(beatOnly, Files.readAllBytes(temp.toPath())));
        // Both slots show a waveform once their drawables are set.
        waitFor(() -> activity.mImageViewWaveForms.get(0).getDrawable() != null && activity.mImageViewWaveForms.get(1).getDrawable() != null);

        activity.exportSong(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NameLoopActivity.class.getName(), intent.getComponent().getClassName());
        Loop loop = (Loop) intent.getSerializableExtra(NameLoopActivity.CURRENT_LOOP_PROJECT);
        // The Loop has seven part slots; unused ones are empty strings, in slot order.
        assertEquals(Arrays.asList(beat, melody, "", "", "", "", ""), loop.getParts());
        assertEquals(2000, loop.getTotalDuration());

        // Long-pressing slot 2 asks for confirmation. Clearing the slot remixes down to the beat
        // alone, byte for byte as before.
        slot2.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.findViewById(R.id.frameLayoutProgress).getVisibility() == View.GONE);
        assertArrayEquals(beatOnly, Files.readAllBytes(temp.toPath()));
    }

    private static void mix(final CreateNewLoopActivity activity, View slot, String path, final File temp) throws Exception {
        LoopsActivityTest.drop(slot, path);
        waitFor(() -> activity.findViewById(R.id.frameLayoutProgress).getVisibility() == View.GONE && temp.exists());
        // the red marker stays a short line at the seek bar: the parts tree and the button row stay in the window
        assertRowsInWindow(activity);
    }
}
