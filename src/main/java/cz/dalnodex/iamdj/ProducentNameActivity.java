/*
 * Asks for a producer name, keeps the screen on while shown, and hides the soft keyboard when the
 * background layout is tapped. Saving stores the name in MyApp.mProducentName and in shared
 * preferences, then opens MainActivity as a new task.
 */
package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class ProducentNameActivity  extends Activity {

    EditText mEditTextProdName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_producent_name);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mEditTextProdName = (EditText) findViewById(R.id.editTextProducentName);
        RelativeLayout layoutMain = (RelativeLayout)findViewById(R.id.relativeLayoutMain);

        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextProdName.getWindowToken(), 0);
            }
        });
	}
	public void saveProducentNameClick(View v) {
        MyApp.mProducentName = mEditTextProdName.getText().toString();
        // commit() writes synchronously, so the name is stored before the task is cleared.
        MyApp.mSharedPref.edit().putString("ProducentName", MyApp.mProducentName).commit();
        Intent myIntent = new Intent(this, MainActivity.class);
        // These flags clear the current task, so Back from MainActivity cannot come back here.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
	}
}
