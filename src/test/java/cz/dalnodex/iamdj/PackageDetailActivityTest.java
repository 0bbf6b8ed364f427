/*
 * Checks the pack detail screen's Download button. A free pack unpacks into a folder named after
 * it and is recorded in the packages table, and the screen then finishes with a "downloaded"
 * result. A pack already downloaded only shows "downloaded". A paid pack, or any download over
 * mobile data when that is turned off, only shows a toast. open finds the pack by id in the feed
 * fetched through the pack server and starts the screen with it.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import cz.dalnodex.iamdj.classes.MusicPackage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PackageDetailActivityTest extends AppTestBase {

    @Test
    public void freePacksUnpackIntoTheirFoldersOnce() throws Exception {
        // s1 is a free samples pack; the download runs in the background, so the test waits for
        // the screen to finish.
        final PackageDetailActivity detail = open(false, "s1");
        button(detail).performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("downloaded", false));
        // Sample packs unpack under SAMPLES/<pack name>, with one folder per part, and the stored
        // path points there.
        String folder = MyApp.BASE_PATH + "/SAMPLES/Deep House Kit";
        assertTrue(new File(folder, "Drums/Drums1.ogg").isFile());
        assertTrue(new File(folder, "Bass/Bass2.ogg").isFile());
        assertEquals(folder, MyApp.mPackagesDataSource.getPackageByID("s1").getPackagePath());
        assertEquals("s1", MyApp.mPackagesDataSource.getAllDownloadedPackages(true).get(0).getId());

        // Loop packs unpack under LOOPS instead, and they are listed under the false flag of
        // getAllDownloadedPackages.
        final PackageDetailActivity loop = open(true, "l1");
        button(loop).performClick();
        waitFor(() -> loop.isFinishing());
        assertTrue(new File(MyApp.BASE_PATH + "/LOOPS/House Loops/Beat/Beat1.wav").isFile());
        // each loop part has its waveform picture beside it, as the loop tracker loads it
        for (File part : new File(MyApp.BASE_PATH + "/LOOPS/House Loops").listFiles()) {
            // Every .wav file must have a .png of the same name, for example Beat1.wav beside
            // Beat1.png.
            for (File wav : part.listFiles((dir, name) -> name.endsWith(".wav"))) {
                assertTrue(wav.getPath(), new File(wav.getPath().replace(".wav", ".png")).isFile());
            }
        }
        assertEquals("l1", MyApp.mPackagesDataSource.getAllDownloadedPackages(false).get(0).getId());

        // Opening s1 again shows the button labelled as downloaded, and a click neither disables
        // it nor closes the screen.
        PackageDetailActivity again = open(false, "s1");
        assertEquals(again.getString(R.string.downloaded), button(again).getText().toString());
        button(again).performClick();
        assertTrue(button(again).isEnabled());
        assertFalse(again.isFinishing());
    }

    @Test
    public void paidPackOrMobileDataWhenDisabledDownloadsNothing() throws Exception {
        // s13 is a paid pack; the click only points the user to the store and leaves the button
        // enabled.
        PackageDetailActivity paid = open(false, "s13");
        button(paid).performClick();
        assertEquals(paid.getString(R.string.package_detail_in_store), ShadowToast.getTextOfLatestToast());
        assertTrue(button(paid).isEnabled());

        // the default active network of Robolectric is a mobile one
        MyApp.mIsMobileDataDownloadDisabled = true;
        // With mobile downloads turned off, nothing is stored and not even the SAMPLES folder is
        // created.
        PackageDetailActivity mobile = open(false, "s2");
        button(mobile).performClick();
        assertEquals(mobile.getString(R.string.package_detail_mobile_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(button(mobile).isEnabled());
        assertTrue(MyApp.mPackagesDataSource.getAllDownloadedPackages(true).isEmpty());
        assertFalse(new File(MyApp.BASE_PATH + "/SAMPLES").exists());
    }

    /**
     * Picks the pack by id from the feed, parsed the way the grid parses it, and opens its detail
     * screen. It throws if the id is absent.
     */
    private static PackageDetailActivity open(boolean loops, String id) throws Exception {
        String url = loops ? Globals.getAllLoopsUrl() : Globals.getAllPacksUrl();
        for (MusicPackage pack : PacksActivity.getPackages(new String(fetch(url), "UTF-8"), true)) {
            if (pack.getId().equals(id)) {
                return start(PackageDetailActivity.class, new Intent().putExtra("pack", pack));
            }
        }
        throw new AssertionError("no pack " + id);
    }

    /**
     * The download button, which also shows the pack's state as its label.
     */
    private static Button button(Activity detail) {
        return (Button) detail.findViewById(R.id.buttonPackageDetailDownload);
    }
}
