/*
 * Robolectric tests of the loops screen. A folder tree is read from
 * RenderingLoopActivity.LOOPS_DIRECTORY, and long-pressing a folder deletes it. A dropped wav path
 * sets up the player, the play button toggles it, and the packs grid gates new loops on a
 * downloaded loop pack. drop is package-visible so the loop editor test can feed paths to its
 * slots too. player reads the private mpSample field by reflection to check the player's state.
 */
package cz.dalnodex.iamdj.loops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;

import cz.dalnodex.iamdj.AppTestBase;
import cz.dalnodex.iamdj.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

public class LoopsActivityTest extends AppTestBase {

    private final File loops = new File(RenderingLoopActivity.LOOPS_DIRECTORY);

    @Before
    public void clearLoops() throws Exception {
        // LOOPS_DIRECTORY is fixed when the class loads, so it outlives a test's storage
        FileUtils.deleteDirectory(loops);
    }

    @Test
    public void foldersAreListedAndALongPressedFolderIsDeleted() throws Exception {
        // touch creates each file together with its parent folder.
        FileUtils.touch(new File(loops, "Beats/a.ogg"));
        FileUtils.touch(new File(loops, "Chill/b.ogg"));
        LoopsActivity activity = start(LoopsActivity.class, null);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listViewProjects);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // The groups are compared as a set because the folder order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("Beats", "Chill")), new HashSet<>(Arrays.asList(adapter.getGroup(0), adapter.getGroup(1))));
        String first = (String) adapter.getGroup(0);
        assertEquals(1, adapter.getChildrenCount(0));
        // A child is the File inside its folder.
        assertEquals(new File(loops, first + "/" + (first.equals("Beats") ? "a.ogg" : "b.ogg")), adapter.getChild(0, 0));

        // a file row offers no deletion
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A group row's long press opens a confirmation dialog; confirming deletes the folder from
        // disk and from the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, ExpandableListView.getPackedPositionForGroup(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(loops, first).exists());
        assertEquals(1, adapter.getGroupCount());
        assertFalse(first.equals(adapter.getGroup(0)));
    }

    @Test
    public void aDroppedLoopIsPreparedAndPlayed() throws Exception {
        LoopsActivity activity = start(LoopsActivity.class, null);
        ImageView play = (ImageView) activity.findViewById(R.id.imageButtonPlay);
        activity.playSampleClick(play);
        // Before anything is dropped, play only asks for a sample.
        assertEquals(activity.getString(R.string.please_choose_a_sample), ShadowToast.getTextOfLatestToast());

        String path = new File(loops, "Beats/a.wav").getPath();
        // The registered duration is what the retriever reports for this path, and it becomes the
        // seek bar's maximum.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        drop(activity.findViewById(R.id.waveFormSample), path);
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.seekBarSample)).getMax());

        activity.playSampleClick(play);
        // The first click starts playback and shows the pause drawable; the second pauses it and
        // restores the playing drawable.
        assertTrue(player(activity).getPlayWhenReady());
        assertEquals(R.drawable.play_button_pause_background, shadowOf(play.getDrawable()).getCreatedFromResId());
        activity.playSampleClick(play);
        assertFalse(player(activity).getPlayWhenReady());
        assertEquals(R.drawable.play_button_playing_background, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void packsGridFillsAndNewLoopNeedsALoopPack() throws Exception {
        final LoopsActivity activity = start(LoopsActivity.class, null);
        final GridView grid = (GridView) activity.findViewById(R.id.gridViewLoops);
        // The grid lists three loop packs from the feed.
        waitFor(() -> grid.getAdapter().getCount() == 3);

        // a sample pack is no loop pack
        download(false, "s1");
        activity.addNewProjectClick(null);
        assertEquals(activity.getString(R.string.you_need_to_download_a_pack_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        download(true, "l1");
        activity.addNewProjectClick(null);
        assertEquals(CreateNewLoopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds an ACTION_DROP event whose ClipData carries the path as plain text, dispatches it to
     * the view and idles the main looper so that posted work runs.
     */
    static void drop(View view, String path) {
        view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DROP)
                .setClipData(ClipData.newPlainText("path", path)).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SimpleExoPlayer player(LoopsActivity activity) throws Exception {
        // mpSample is private, so setAccessible is needed before the field can be read.
        Field field = LoopsActivity.class.getDeclaredField("mpSample");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(activity);
    }
}
