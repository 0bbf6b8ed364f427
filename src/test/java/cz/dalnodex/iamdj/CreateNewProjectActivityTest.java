/*
 * Checks the project form's guards and its success path. With no downloaded pack, a toast asks for
 * one; with a pack but no genre chosen, a toast asks for a genre. Only a name plus a genre stores
 * a Project row and starts NewProjectActivity with it. AppTestBase.download supplies the pack the
 * way the detail screen does.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import cz.dalnodex.iamdj.classes.Project;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CreateNewProjectActivityTest extends AppTestBase {

    @Test
    public void needsADownloadedPackAndAGenre() throws Exception {
        CreateNewProjectActivity create = start(CreateNewProjectActivity.class, null);
        create.createNewProjectClick(null);
        // ShadowToast gives the text of the last toast shown, so this proves which guard answered.
        assertEquals(create.getString(R.string.you_need_to_download_a_pack_first), ShadowToast.getTextOfLatestToast());

        download(false, "s2");
        create = start(CreateNewProjectActivity.class, null);
        create.createNewProjectClick(null);
        assertEquals(create.getString(R.string.please_select_main_genre), ShadowToast.getTextOfLatestToast());
        // The genre guard stops before the editor is opened and before any row is written.
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(0, MyApp.mProjectDataSource.getAllProject().size());
    }

    @Test
    public void storesTheProjectAndOpensTheEditor() throws Exception {
        download(false, "s2");
        CreateNewProjectActivity create = start(CreateNewProjectActivity.class, null);
        ((EditText) create.findViewById(R.id.editTextProjectName)).setText("Night Set");
        ((Spinner) create.findViewById(R.id.spinnerMusicGenders)).setSelection(1);
        // Spinner position 1 is expected to be stored as the genre "Techno".
        create.createNewProjectClick(null);

        // Only this row is expected, so get(0) is the project the click created.
        Project row = MyApp.mProjectDataSource.getAllProject().get(0);
        assertEquals("Night Set", row.getName());
        assertEquals("Techno", row.getGenre());
        Intent intent = shadowOf(create).getNextStartedActivity();
        assertEquals(NewProjectActivity.class.getName(), intent.getComponent().getClassName());
        // The editor receives the stored project, matched by its database id and not just by its
        // name.
        assertEquals(row.getId(), ((Project) intent.getSerializableExtra("project")).getId());
    }
}
