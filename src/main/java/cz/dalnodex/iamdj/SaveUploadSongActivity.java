/*
 * Shows the screen reached after a mix or loop has been made, and lets the user copy, play or
 * share the audio file, or send it to SoundCloud. onCreate reads the project name, file path and a
 * loop flag from the starting intent. It puts the main layout in a FrameLayout and prepares help
 * pages that are later stacked on top of it as extra children. The FrameLayout's child count is
 * the shared state: one child means no help is shown, and more means a help page is showing.
 * mMp3File is set once in onCreate and read by every action handler.
 */
package cz.dalnodex.iamdj;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SaveUploadSongActivity extends Activity {

	/**
	 * Project name from the intent extra, which is null if the extra is absent; it is sent as the
	 * track title when uploading to SoundCloud.
	 */
	String mProjectName = "";
	/**
	 * The rendered audio file that the copy, play, share and upload handlers all work on.
	 */
	File mMp3File = null;
	
	/**
	 * Root view: child 0 is the main layout, and any further child is a help page laid over it.
	 */
	FrameLayout overlayFramelayout = null;
	View mHelpView1 = null;
	View mHelpView2 = null;
	View mHelpView3 = null;
	View mHelpView4 = null;
	View mHelpView5 = null;
	/**
	 * Which project help page is showing, from 1 to 5, or 0 when the help is hidden; changeHelp
	 * reads it to pick the next page.
	 */
	int indexHelp = 0;
	
	/*
	 * plneni a vytvareni views v okne uvolneni songu, uklada nebo nahrava, nebo jen sdili
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //analytics
        ProjectsActivity.LogScreenOpen("Save_Upload_Screen");
        
        //parametry predane v intentu
        Intent myIntent = getIntent();
        mProjectName = myIntent.getStringExtra("projectName");
        String filePath = myIntent.getStringExtra("filePath");
        boolean isFromLoops = myIntent.getBooleanExtra("isFromLoops", false);
        // new File(null) throws a NullPointerException, so the starting intent must carry
        // filePath.
        mMp3File = new File(filePath);
        
        overlayFramelayout = new FrameLayout(getApplicationContext());
        setContentView(overlayFramelayout);
        LayoutInflater inflater = getLayoutInflater();
        
        //vytvori okno save
        View menu = inflater.inflate(R.layout.activity_save_upload_project, overlayFramelayout , false);
        // Added first so it stays child 0 under any help page, which is what makes a child count
        // of 1 mean that no help is shown.
        overlayFramelayout.addView(menu);

        indexHelp = 0;
        
        // Loop mode prepares a single help page, while project mode prepares five that changeHelp
        // shows in turn.
        if(!isFromLoops)
        	createProjectHelp(inflater);
        else
        	createLoopHelp(inflater);
        
		// Header init
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        //disable sleep mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        ((TextView) findViewById(R.id.textViewHeader)).setText(R.string.save_or_upload_song);
    }

    private void createProjectHelp(LayoutInflater inflater)
    {
    	//vytvoreni stranek napovedy
        mHelpView1 = inflater.inflate(R.layout.activity_save_upload_project_help, overlayFramelayout , false);
        mHelpView2 = inflater.inflate(R.layout.activity_save_upload_project_help_2, overlayFramelayout , false);
        mHelpView3 = inflater.inflate(R.layout.activity_save_upload_project_help_3, overlayFramelayout , false);
        mHelpView4 = inflater.inflate(R.layout.activity_save_upload_project_help_5, overlayFramelayout , false);
        mHelpView5 = inflater.inflate(R.layout.activity_save_upload_project_help_4, overlayFramelayout , false);
        
        // The flag defaults to true, so the help opens by itself on the first visit only and the
        // flag is then cleared; projects and loops use separate keys.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunUpload", true);
        if(isFirstRun)
        {
        	showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunUpload", false).apply();
        }
    }

    private void createLoopHelp(LayoutInflater inflater)
    {
    	//vytvoreni napovedy pro loop
        mHelpView1 = inflater.inflate(R.layout.activity_save_upload_project_help_loop, overlayFramelayout , false);
        
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunUploadLoop", true);
        if(isFirstRun)
        {
        	showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunUploadLoop", false).apply();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    

    @Override
    public void onBackPressed() {
    	// Back never leaves this screen: with no help shown it only shows a toast, and otherwise
    	// it closes the help.
    	if(overlayFramelayout.getChildCount() == 1)
    		Toast.makeText(this, R.string.musite_do_hlavniho_menu, Toast.LENGTH_LONG).show();
    	else
    		showHideHelp();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Returning true marks the item as handled, and only unmatched ids go to the superclass.
        if (id == R.id.action_settings) {
        	Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        }
        else if(id == R.id.action_help)
        {
        	showHideHelp();
        }
        //detekuje klik na tlicitko home v toolbar
        else if(id == android.R.id.home)
        {
        	// jdi do hlavniho menu
        	mainMenuClick(null);
        }
        else
        	return super.onOptionsItemSelected(item);
        return true;
    }
    
    
    
    //zobraz nebo skryj napovedu
    private void showHideHelp() 
    {
        // With only the main layout present the first page is added. Otherwise every page is
        // removed, and removing a page that is not attached does nothing, so whichever page is
        // showing goes away.
        if(overlayFramelayout.getChildCount() == 1)
        {
           	overlayFramelayout.addView(mHelpView1);
    		indexHelp = 1;
        }
        else 
        {
        	overlayFramelayout.removeView(mHelpView1);
        	// mHelpView2 is null in loop mode, where only page one exists.
        	if(mHelpView2 != null)
        	{
            	overlayFramelayout.removeView(mHelpView2);
            	overlayFramelayout.removeView(mHelpView3);
            	overlayFramelayout.removeView(mHelpView4);
            	overlayFramelayout.removeView(mHelpView5);
        	}
    		indexHelp = 0;
        }	
    }
    
    //prepne na dalsi stranku napovedy, po posledni ji skryje
    public void changeHelp(View v)
    {
    	// In loop mode there is no second page, so a tap closes the help. In project mode, a tap
    	// on page 3 swaps in page 4 and sets indexHelp to 4, and a tap on page 5 closes the help
    	// and resets indexHelp to 0.
    	if(mHelpView2 == null)
    	{
    		showHideHelp();
    	}
    	else if(indexHelp == 1)
    	{
    		indexHelp = 2;
    		overlayFramelayout.removeView(mHelpView1);
    		overlayFramelayout.addView(mHelpView2);
    	}
    	else if(indexHelp == 2)
    	{
    		indexHelp = 3;
    		overlayFramelayout.removeView(mHelpView2);
    		overlayFramelayout.addView(mHelpView3);
    	}
    	else if(indexHelp == 3)
    	{
    		indexHelp = 4;
    		overlayFramelayout.removeView(mHelpView3);
    		overlayFramelayout.addView(mHelpView4);
    	}
    	else if(indexHelp == 4)
    	{
    		indexHelp = 5;
    		overlayFramelayout.removeView(mHelpView4);
    		overlayFramelayout.addView(mHelpView5);
    	}
    	else if(indexHelp == 5)
    	{
    		showHideHelp();
    	}
    }
    
    //tlacitko pro navrat do main menu div MainActivity
    public void mainMenuClick(View v)
    {
    	Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task so that it
		// returns to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }
    

    // zkopiruje mix nebo loop do korenove slozky aplikace
    public void downloadClick(View v)
    {
    	// The copy keeps the source file name and goes into MyApp.BASE_PATH, which the settings
    	// screen can change. FileUtils.copyFile replaces a file of the same name that is already
    	// there.
    	File newFile = new File(MyApp.BASE_PATH, mMp3File.getName());
    	try
    	{
    		FileUtils.copyFile(mMp3File, newFile);    
    		// The dialog is built only after the copy succeeded, and it shows the destination's
    		// absolute path.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		//vycleme dialog
    		builder.setTitle("I am DJ")
                   .setMessage(getString(R.string.song_was_successfully_created_to_the) + newFile.getAbsolutePath())
                   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                   {
                       public void onClick(DialogInterface dialog, int id) {
                       }
                   });
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
    	catch(IOException e)
    	{
    		// If the copy fails, for example because the source is missing or the folder can't be
    		// written, the exception message appears as a toast and no dialog opens.
    		e.printStackTrace();
    		Toast.makeText(this, "Chyba: " + e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }
    
	
	/*
     * nahraje vytvoreny mix na SoundCloud
     */
    public void uploadToSoundCloudClick(View v)
    {	
    	//zkontroluje jestli mame stazen SoundCloud
    	if(isCompatibleSoundCloudInstalled(this))
		{
        	// SoundCloud present: a confirm dialog comes first, and only its OK button fires the
        	// share intent with the file stream and the project name as title.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("SoundCloud")
			       .setMessage(R.string.sound_cloud_upload)
			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			           	 	//zobrazi soundcloud objevi se hlasky
			           		Intent intent = new Intent("com.soundcloud.android.SHARE")
	 	                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mMp3File))
	 	                    .putExtra("com.soundcloud.android.extra.title", mProjectName);
	 	                    // Request code 2; onActivityResult is empty, so the outcome of the
	 	                    // upload is not acted on here.
	 	                    startActivityForResult(intent, 2);
			           }
			       });
        	AlertDialog dialog = builder.create();
        	dialog.show();		
		}
    	//nejakej clovek si nestahnul SoundCLound
		else
		{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("SoundCloud")
			       .setMessage(R.string.you_have_to_download_a_soundcloud_app)
			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			       {
			           // OK opens the store listing of the SoundCloud app so the user can install
			           // it.
			           public void onClick(DialogInterface dialog, int id) 
			           {
			           	//jdi na GOOGLE PLAY a stahni si SC
			           	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soundcloud.android")));
			           }
			       })
			       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			               // User cancelled the dialog
			           }
			       });
        	AlertDialog dialog = builder.create();
        	dialog.show();
		}
	}


	/*
	 * zjisti jestli je nainstalovana kompatibilni verze SoundCloud
	 */
	private boolean isCompatibleSoundCloudInstalled(Context context) 
	{
	    boolean installed = false;
	    try {
	          // getPackageInfo throws NameNotFoundException when the package is absent, which
	          // leaves installed false. An installed copy with a versionCode below 22 also gives
	          // false.
	          PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.soundcloud.android", PackageManager.GET_META_DATA);
	          if (packageInfo != null && packageInfo.versionCode >= 22) {
	            installed = true;
	          }
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	    }
	    return installed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}
    
	//prehraje mix
	public void onPlaySongClick(View v)
	{
		try
		{
	        Intent intent = new Intent();
	        intent.setAction(android.content.Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(mMp3File), "audio/*");
	        startActivity(intent);
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void onShareButtonClick(View view) 
		{
			try
			{
				//pripravi data a vyvola sharing
			    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			    // The same file is sent as EXTRA_STREAM, and createChooser makes the system show
			    // its app picker.
			    sharingIntent.setType("audio/*");
			    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Music");
			    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mMp3File));
			    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Your own loop");
			    startActivity(Intent.createChooser(sharingIntent, "Share to ..."));
			}
			catch (Exception ex)
			{
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
