/*
 * Collects a project name and a main genre, saves a new project through MyApp.mProjectDataSource
 * and opens NewProjectActivity with it. The genre choices are the distinct genres of downloaded
 * packages from MyApp.getAllGenres, shown in a spinner wrapped by NothingSelectedSpinnerAdapter
 * with a placeholder row layout. The create button and the keyboard's Done action both call
 * createNewProject, which checks the spinner position before saving.
 */
package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.dalnodex.iamdj.adapters.NothingSelectedSpinnerAdapter;
import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.sqlite.PackagesDataSource;

import java.util.ArrayList;
import java.util.List;

public class CreateNewProjectActivity extends Activity {

    Spinner mMusicGendersSpinner = null;
    EditText mProjectName = null;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_project);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMusicGendersSpinner = (Spinner) findViewById(R.id.spinnerMusicGenders);
        mProjectName = (EditText) findViewById(R.id.editTextProjectName);
        // Only IME_ACTION_DONE creates the project; returning false for other actions lets the
        // default editor handling run.
        mProjectName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createNewProject();
                    handled = true;
                }
                return handled;
            }
        });
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        // A tap on the background layout hides the soft keyboard.
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mProjectName.getWindowToken(), 0);
            }
        });
        // getAllGenres reads mPackagesDataSource, so it is created and opened here if no earlier
        // code did so.
        if (MyApp.mPackagesDataSource == null) {
            MyApp.mPackagesDataSource = new PackagesDataSource(this);
            MyApp.mPackagesDataSource.open();
        }
        List<String> items = new ArrayList<String>();
        items.addAll(MyApp.getAllGenres());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // createNewProject treats position 0 as the placeholder row and a negative position as no
        // selection at all.
        mMusicGendersSpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapter, R.layout.genre_spinner_row_nothing_selected, this));
    }

    public void createNewProjectClick(View v) {
        createNewProject();
    }


    public void goBackButtonClick(View v) {
        onBackPressed();
    }

    private void createNewProject() {
        // A negative position is taken to mean the spinner has no genres, so the user is told to
        // download a pack first.
        if (mMusicGendersSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(this, R.string.you_need_to_download_a_pack_first, Toast.LENGTH_LONG).show();
        } else if (mMusicGendersSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, R.string.please_select_main_genre, Toast.LENGTH_LONG).show();
            // Focus moves to the spinner so the user sees which field is missing.
            mMusicGendersSpinner.setFocusable(true);
            mMusicGendersSpinner.setFocusableInTouchMode(true);
            mMusicGendersSpinner.requestFocus();
        } else {
            // The name is used exactly as typed; the id returned by createProject is set on the
            // Project so NewProjectActivity works with the stored record. Project must be
            // Parcelable or Serializable to travel as the "project" extra.
            int id = MyApp.mProjectDataSource.createProject(mProjectName.getText().toString(), mMusicGendersSpinner.getSelectedItem().toString());
            Project proj = new Project();
            proj.setName(mProjectName.getText().toString());
            proj.setGenre(mMusicGendersSpinner.getSelectedItem().toString());
            proj.setId(id);
            Intent myIntent = new Intent(CreateNewProjectActivity.this, NewProjectActivity.class);
            myIntent.putExtra("project", proj);
            // This screen is not finished, so back from NewProjectActivity returns here.
            startActivity(myIntent);
        }
    }
}
