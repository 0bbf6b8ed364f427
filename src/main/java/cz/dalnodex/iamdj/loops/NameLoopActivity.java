/*
 * Lets the user name the Loop passed in through the intent and choose a folder under
 * RenderingLoopActivity.LOOPS_DIRECTORY, then hands the Loop to RenderingLoopActivity. The folder
 * choices come from getAllLoopDir(true), whose last entry opens a dialog that adds a typed name to
 * the front of the spinner list. The folder is created on disk only when the project is confirmed.
 * LoopsActivity also uses getAllLoopDir to fill its folder list.
 */
package cz.dalnodex.iamdj.loops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.dalnodex.iamdj.MainActivity;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.loops.Loop;

import java.io.File;
import java.util.ArrayList;

public class NameLoopActivity extends Activity {

    public static final String CURRENT_LOOP_PROJECT = "CURRENT_LOOP_PROJECT";

    EditText mProjectName = null;
    private Spinner spinnerLoopDirectory;

    private ArrayList<String> dirs;
    private ArrayAdapter<String> adapter;

    private Loop mCurrentLoop;

    /**
     * Creates the loops root if it is missing and returns the names of its subfolders, in the
     * order listFiles gives them. Example with folders A and B: false gives [A, B] and true gives
     * [A, B, 'New directory']. With no folders, true gives [mix folder, 'New directory'] and false
     * gives [].
     */
    public static ArrayList<String> getAllLoopDir(boolean addCreateFolder) {
        ArrayList<String> dirs = new ArrayList<>();
        File f = new File(RenderingLoopActivity.LOOPS_DIRECTORY);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();
        // null when the folder can't be listed (no storage or no permission): no folders then
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            if (file.isDirectory()) {
                dirs.add(file.getName());
            }
        }
        // Gives the spinner a default folder to choose when none exists yet.
        if (dirs.isEmpty() && addCreateFolder) {
            dirs.add("mix folder");
        }
        // Always the last entry; the spinner listener opens the create-folder dialog when the
        // entry at the last index is selected.
        if (addCreateFolder) {
            dirs.add("'New directory'");
        }

        return dirs;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                // CLEAR_TOP returns to an existing MainActivity in the task and closes the screens
                // above it, instead of stacking a new copy.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_loop);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launching intent must carry a Loop under CURRENT_LOOP_PROJECT; it is changed here
        // and passed on.
        mCurrentLoop = (Loop) bundle.getSerializable(CURRENT_LOOP_PROJECT);

        dirs = getAllLoopDir(true);

        spinnerLoopDirectory = (Spinner) findViewById(R.id.spinnerLoopDirectory);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dirs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLoopDirectory.setAdapter(adapter);

        spinnerLoopDirectory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With true, the list always has at least two entries, so the spinner's first
                // automatic selection of position 0 never opens the dialog.
                if(position == dirs.size() - 1){
                    showCreateNewFolderDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mProjectName = (EditText) findViewById(R.id.editTextProjectName);
        // Puts the cursor after any text already in the field.
        mProjectName.setSelection(mProjectName.getText().length());
        mProjectName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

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

        MainActivity.setPageTitle(this, R.string.name_your_loop);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the background hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mProjectName.getWindowToken(), 0);
            }
        });
    }


    /**
     * Adds the typed name only to the spinner list. The folder is created later, by the mkdirs
     * call in createNewProject.
     */
    private void showCreateNewFolderDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText edittext = new EditText(this);
        alert.setMessage("Zadejte název nové složky");
        alert.setTitle("Vytvořit novou složku");

        alert.setView(edittext);

        alert.setPositiveButton("Vytvořit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newDirName = edittext.getText().toString();
                // Inserted at index 0, so 'New directory' stays last and the last-index check in
                // the spinner listener still finds it.
                dirs.add(0, newDirName);
                spinnerLoopDirectory.setSelection(0);
                adapter.notifyDataSetChanged();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel moves the selection off the 'New directory' entry, back to the first
                // folder.
                spinnerLoopDirectory.setSelection(0);
                adapter.notifyDataSetChanged();
            }
        });

        alert.show();
    }

    public void goBackButtonClick(View v) {
        onBackPressed();
    }

    public void createNewProjectClick(View v) {
        createNewProject();
    }

    private void createNewProject() {
        // An empty name is rejected with a hint and nothing is rendered.
        if (mProjectName.getText().toString().length() <= 0) {
            Toast.makeText(this, R.string.please_enter_a_name_of_song, Toast.LENGTH_LONG).show();
        } else {
            mCurrentLoop.setName(mProjectName.getText().toString());

            // Example: folder "mix folder" and name "beat" give LOOPS_DIRECTORY/mix
            // folder/beat.ogg.
            File out = new File(RenderingLoopActivity.LOOPS_DIRECTORY + File.separator + spinnerLoopDirectory.getSelectedItem().toString(),
                    mCurrentLoop.getName() + ".ogg");
            // An existing file is never overwritten; the user must choose another name.
            if(out.exists()){
                Toast.makeText(this, "Loop with this name already exists. Please rename it.", Toast.LENGTH_LONG).show();
            }else{

                // Creates the chosen folder, including one that was only typed into the dialog.
                out.getParentFile().mkdirs();

                mCurrentLoop.setPath(out.getAbsolutePath());

                Intent myIntent = new Intent(this, RenderingLoopActivity.class);
                Bundle bundle = new Bundle();
                // The Loop, now holding its name and output path, goes to RenderingLoopActivity
                // under the same key that this screen reads.
                bundle.putSerializable(NameLoopActivity.CURRENT_LOOP_PROJECT, mCurrentLoop);
                myIntent.putExtras(bundle);
                startActivity(myIntent);

            }
        }
    }
}
