/*
 * Shows a splash screen with a progress bar for about two seconds, then opens either the
 * producer-name screen or the main screen. onCreate first checks for Google Play services and,
 * only if they are available, fetches the Firebase messaging token, logging just whether one came
 * back. A Runnable reposts itself on timeHandler every TIME_DELAY milliseconds, advancing
 * currentDelay and the bar, and calls loadingDone once the delay passes 2000.
 */
package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

public class StartScreenActivity extends Activity 
{
	
	/**
	 * Tick length in milliseconds, and also the progress step added on each tick.
	 */
	final int TIME_DELAY = 100;
	boolean mStopHandler = false;
	ProgressBar mPB = null;
	private Handler timeHandler = new Handler();
	private int currentDelay = 0;
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_screen);
        
        mPB = (ProgressBar) findViewById(R.id.progressBar);
        
        
		if(checkPlayServices())
		{
			// ziskame FCM token
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			Log.d("IamDJ", "Refreshed FCM token obtained: " + (refreshedToken != null));
		}
             
        Runnable runnable = new Runnable() {

        	public void run()
        	{
        		currentDelay = currentDelay + TIME_DELAY;
        		if(mPB != null)
        			mPB.setProgress(currentDelay);
        		// Trace: at 100, 200 and on up to 2000 the runnable reschedules itself; at 2100,
        		// on the 21st tick, it stops and calls loadingDone, about 2.1 seconds after the
        		// start.
        		if(currentDelay > 2000)
        			mStopHandler = true;
        		if(!mStopHandler)
        			timeHandler.postDelayed(this, TIME_DELAY);
        		else
        			loadingDone();
        	}

        };
        timeHandler.post(runnable);
    }

    /**
     * A splash that is closed (back, or a device without Play Services) opens nothing.
     */
    @Override
    protected void onDestroy()
    {
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	private boolean checkPlayServices() 
	{
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
	    // A resolvable problem shows the Play services dialog while the splash keeps running, and
	    // an unresolvable one finishes the activity; in both cases no token is fetched.
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (apiAvailability.isUserResolvableError(resultCode)) {
	            apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
	                    .show();
	        } else {
	            Log.i("IamDJ", "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}
    
    private void loadingDone()
    {
    	// A null producer name sends the user to set one first. NEW_TASK together with CLEAR_TASK
    	// empties the task, so back cannot return to the splash.
    	if(MyApp.getmProducentName() == null)
        {
            Intent intent = new Intent(this, ProducentNameActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else 
        {
        	Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
    

}
