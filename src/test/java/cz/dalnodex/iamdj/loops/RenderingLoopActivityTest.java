/*
 * Renders loops from the l1 pack with the real RenderingLoopActivity and waits for its result to
 * arrive. A valid part list writes a non-empty .ogg and hands its path to SaveUploadSongActivity,
 * flagged as coming from loops. A missing part file ends in a 'Process failed!' toast and no next
 * activity.
 */
package cz.dalnodex.iamdj.loops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.dalnodex.iamdj.AppTestBase;
import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.SaveUploadSongActivity;
import cz.dalnodex.iamdj.classes.loops.Loop;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class RenderingLoopActivityTest extends AppTestBase {

    @Test
    public void partsAreRenderedIntoTheLoopFile() throws Exception {
        download(true, "l1");
        String pack = MyApp.BASE_PATH + "/LOOPS/House Loops";
        File out = new File(RenderingLoopActivity.LOOPS_DIRECTORY, "Render/groove.ogg");
        out.getParentFile().mkdirs();
        // Deleting any earlier output makes the length check below prove that this run wrote the
        // file.
        out.delete();

        // The empty middle entry stays in the part list, and the render must still produce the
        // file with it there.
        final RenderingLoopActivity activity = render(Arrays.asList(pack + "/Beat/Beat1.wav", "", pack + "/Melody/Melody2.wav"), out);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(out.length() > 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveUploadSongActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(out.getPath(), intent.getStringExtra("filePath"));
        assertTrue(intent.getBooleanExtra("isFromLoops", false));

        // a part that is gone makes ffmpeg fail
        final RenderingLoopActivity failed = render(Arrays.asList(pack + "/Beat/Missing.wav"), new File(out.getParentFile(), "broken.ogg"));
        waitFor(() -> "Process failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /**
     * Builds a 2000 ms loop named groove from the given parts and output path, and starts the
     * activity with it under the extra key NameLoopActivity uses.
     */
    private static RenderingLoopActivity render(java.util.List<String> parts, File out) {
        Loop loop = new Loop();
        loop.setName("groove");
        loop.setParts(parts);
        loop.setPath(out.getPath());
        loop.setTotalDuration(2000);
        return start(RenderingLoopActivity.class, new Intent().putExtra(NameLoopActivity.CURRENT_LOOP_PROJECT, loop));
    }
}
