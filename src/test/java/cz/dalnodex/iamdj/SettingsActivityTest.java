/*
 * Robolectric tests of the settings screen, reading results back from MyApp's shared preferences
 * and static fields. Closing stores the edited fields, while going home drops them. The push
 * checkbox, unlike the other fields, is written as soon as it changes. The side list switches
 * between the main and about panels, and a folder dialog sets the root path in three places.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void closeStoresTheSettings() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        // The defaults shown are a loop volume of 6 and version 1.0.
        assertEquals("6", ((EditText) settings.findViewById(R.id.editTextVolumeLoops)).getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.textViewVersion)).getText().toString());
        edit(settings, "DJ New", "-3");

        // closeSettingsClick writes the name, the loop volume and both ticked checkboxes, then
        // finishes the screen.
        settings.closeSettingsClick(null);
        assertTrue(settings.isFinishing());
        assertEquals("DJ New", MyApp.mSharedPref.getString("ProducentName", null));
        assertTrue(MyApp.mSharedPref.getBoolean("mobilniData", false));
        assertTrue(MyApp.mSharedPref.getBoolean("pripojenaSluchatka", false));
        assertEquals("-3", MyApp.mSharedPref.getString(SettingsActivity.VOLUME_LOOPS_DB, null));
        // The static MyApp flags are updated together with the stored values, so other code
        // reading them sees the change.
        assertTrue(MyApp.mIsMobileDataDownloadDisabled && MyApp.mIsOnlySluchatkaEnabled);
    }

    @Test
    public void homeDropsTheEditsButPushIsStoredAtOnce() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        edit(settings, "DJ New", "-3");
        ((CheckBox) settings.findViewById(R.id.checkBoxDisablePush)).setChecked(true);

        // Home starts ProjectsActivity without writing the edited name or volume.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(ProjectsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApp.mSharedPref.contains("ProducentName"));
        assertFalse(MyApp.mSharedPref.contains(SettingsActivity.VOLUME_LOOPS_DB));
        // disablePush is already stored, because the checkbox saves its value when it changes
        // rather than on close.
        assertTrue(MyApp.mSharedPref.getBoolean("disablePush", false));
    }

    @Test
    public void listShowsOnePanelAndRootFolderIsChosenInTheDialog() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        ListView list = (ListView) settings.findViewById(R.id.listViewSettings);
        // Item 1 shows the about panel and hides the main settings; item 0 brings the main
        // settings back.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relativeLayoutAbout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.relativeLayoutMainSettings).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relativeLayoutMainSettings).getVisibility());

        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The Music folder is created under external storage so that the chooser lists it.
        music.mkdirs();
        settings.changeRootPathClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = (ListView) shadowOf(dialog).getView();
        // The folder is searched for by name because the listing's order depends on what is on
        // storage.
        int index = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Music".equals(folders.getAdapter().getItem(i))) {
                index = i;
            }
        }
        folders.performItemClick(null, index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen path lands in the ROOT_PATH preference, in MyApp.BASE_PATH and in the path
        // label.
        assertEquals(music.getAbsolutePath(), MyApp.mSharedPref.getString("ROOT_PATH", null));
        assertEquals(music.getAbsolutePath(), MyApp.BASE_PATH);
        assertEquals(music.getAbsolutePath(), ((TextView) settings.findViewById(R.id.textViewRootPath)).getText().toString());
    }

    /**
     * Fills the name and loop volume fields and ticks the two checkboxes that the close test
     * expects to be stored as true.
     */
    private static void edit(SettingsActivity settings, String name, String volume) {
        ((EditText) settings.findViewById(R.id.editTextProducentName)).setText(name);
        ((EditText) settings.findViewById(R.id.editTextVolumeLoops)).setText(volume);
        ((CheckBox) settings.findViewById(R.id.checkBoxStahovatData)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.checkBoxZakazatPrehravani)).setChecked(true);
    }
}
