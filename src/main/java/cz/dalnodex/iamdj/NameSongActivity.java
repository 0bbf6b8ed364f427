/*
 * Collects a song name for a project handed over by the calling screen, then passes both on to the
 * rendering screen. The project arrives as the serializable "project" extra. The name field starts
 * out holding the producer name plus " - ", with the cursor placed at its end. The keyboard's Done
 * action and the create button run the same check, which starts the next screen only when the
 * field has text and otherwise shows a toast.
 */
package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dalnodex.iamdj.classes.Project;

public class NameSongActivity extends Activity {

	private Project mProject;
	EditText mProjectName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_project);

		// The cast expects a Project under "project"; if the extra is missing, null is kept and
		// later passed on as is.
		mProject =(Project) getIntent().getSerializableExtra("project");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mProjectName = (EditText) findViewById(R.id.editTextProjectName);
        mProjectName.setText(MyApp.mProducentName + " - ");
        // The cursor goes after the prefill, so typing adds to it; for a prefix "Ann - " the
        // cursor sits at 6.
        mProjectName.setSelection(mProjectName.getText().length());
        mProjectName.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                		createNewProject();
                    handled = true;
                }
                // Any action other than Done returns false, so the system handles it as usual.
                return handled;
            }
        });
        
        // Tapping outside the text field hides the soft keyboard
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        rl.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mProjectName.getWindowToken(), 0);
            }
        });

	}

	public void goBackButtonClick(View v){
		onBackPressed();
	}
	
	public void createNewProjectClick(View v){
		createNewProject();
	}

	private void createNewProject() {
		
		// The prefilled prefix is never empty, so this check fails only when the user has cleared
		// the whole field.
		if(mProjectName.getText().toString().length() > 0){
			Intent myIntent = new Intent(NameSongActivity.this, RenderingSongActivity.class);
			myIntent.putExtra("project", mProject);
			myIntent.putExtra("projectName", mProjectName.getText().toString());
			// This screen is not finished here, so going back from the rendering screen returns to
			// it.
			startActivity(myIntent);
		}else{
			Toast.makeText(NameSongActivity.this, R.string.please_enter_a_name_of_song, Toast.LENGTH_LONG).show();
		}

	}

}
