/*
 * Runs the settings screen: it loads saved values from MyApp's globals and shared preferences into
 * the widgets, lets a bottom list switch between three panels, and writes edits back. The
 * disable-push checkbox and the root path are stored as soon as they change. The producer name,
 * the other two checkboxes and the loop volume are stored only by saveSettings, which the close
 * button and back call. As on the save screen, the one-page help is an extra child of the root
 * FrameLayout, and a child count of one means it is hidden.
 */
package cz.dalnodex.iamdj;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dalnodex.iamdj.adapters.SettingsListAdapter;
import cz.dalnodex.iamdj.components.DirectoryChooserDialog;

import java.util.ArrayList;

public class SettingsActivity extends Activity 
{

	/**
	 * Root view: child 0 is the settings layout, and a second child, when present, is the help
	 * page.
	 */
	private FrameLayout overlayFramelayout = null;
	private View mHelpView1 = null;
	private boolean firstRun = false;


	ListView mListItems = null;
	TextView mRootPathTextView = null;
	EditText mProducentName = null;
	RelativeLayout mMainSettingsLayout = null;
	RelativeLayout mAboutLayout = null;
	RelativeLayout mAboutRedheadRomanLayout = null;
	CheckBox checkBoxStahovatData = null;
	CheckBox checkBoxPripojenaSluchatka = null;
	private CheckBox checkBoxDisablePush;
	private EditText editTextVolumeLoops;
	/**
	 * Preference key for the loop volume, stored as the text typed into editTextVolumeLoops rather
	 * than as a number.
	 */
	public static String VOLUME_LOOPS_DB = "VOLUME_LOOPS_DB";

	// nastaveni
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        firstRun = true;

        overlayFramelayout = new FrameLayout(this);
        setContentView(overlayFramelayout);
		// vykreslime menu
        View menu = getLayoutInflater().inflate(R.layout.activity_settings, overlayFramelayout , false);
		// Added before the help so that the child-count check in showHideHelp works.
		overlayFramelayout.addView(menu);
        
        mHelpView1 = getLayoutInflater().inflate(R.layout.activity_settings_help, overlayFramelayout , false);
        mHelpView1.setTag("1");
        // Defaults to true, so the help opens automatically only on the first visit, after which
        // the flag is cleared.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunSettings", true);
        if(isFirstRun)
        {
        	showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunSettings", false).apply();
        }
        
		// Header init
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        //sleep mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        LayoutInflater li = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        // Looks up this app's own package to show its versionName; on failure only the stack trace
        // is printed and the label keeps its layout text.
        try 
        {
        	// verze
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView verze = (TextView) findViewById(R.id.textViewVersion);
			verze.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

        checkBoxStahovatData = (CheckBox) findViewById(R.id.checkBoxStahovatData);
        
        checkBoxPripojenaSluchatka = (CheckBox) findViewById(R.id.checkBoxZakazatPrehravani);
        
        //nacti hlasitost loopu
		editTextVolumeLoops = (EditText) findViewById(R.id.editTextVolumeLoops);
		// Shows "6" until a volume has been saved.
		editTextVolumeLoops.setText(MyApp.mSharedPref.getString(VOLUME_LOOPS_DB, "6"));
        
        
        // vypineme nebo zapneme noti
        boolean disablePush = MyApp.mSharedPref.getBoolean("disablePush", false);
        checkBoxDisablePush = (CheckBox) findViewById(R.id.checkBoxDisablePush);
        checkBoxDisablePush.setChecked(disablePush);
        // Written with apply on every change, so this setting persists however the screen is left.
        checkBoxDisablePush.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MyApp.mSharedPref.edit().putBoolean("disablePush", isChecked).apply();
				
			}
		});
        
        // set nastaveni
        ((TextView) findViewById(R.id.textViewHeader)).setText(R.string.settings);
        
        mListItems = (ListView)findViewById(R.id.listViewSettings);
        mRootPathTextView = (TextView)findViewById(R.id.textViewRootPath);
        mProducentName = (EditText)findViewById(R.id.editTextProducentName);
        
        mMainSettingsLayout = (RelativeLayout)findViewById(R.id.relativeLayoutMainSettings);
        mAboutLayout = (RelativeLayout)findViewById(R.id.relativeLayoutAbout);
        mAboutRedheadRomanLayout = (RelativeLayout)findViewById(R.id.relativeLayoutAboutRedheadRoman);
        
        mRootPathTextView.setText(MyApp.getBASE_PATH());
        // list item - sem se plni nazvy z xml
        ArrayList<String> mMenu = new ArrayList<String>();
        mMenu.add(getString(R.string.main_settings));
        mMenu.add(getString(R.string.about_wa_production));
        mMenu.add(getString(R.string.about_redhead_roman));
        
        SettingsListAdapter menuAdapter = new SettingsListAdapter(this, mMenu);
        mListItems.setAdapter(menuAdapter);
        // set listener na dolnim seznamu menu
        mListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
            {
            	
            	// All three panels are hidden first so that exactly one is visible afterwards:
            	// position 0 shows main settings, 1 shows about, and any other position shows the
            	// third panel.
            	mAboutLayout.setVisibility(View.GONE);
            	mMainSettingsLayout.setVisibility(View.GONE);
            	mAboutRedheadRomanLayout.setVisibility(View.GONE);
            	
            	// settings
            	if(position == 0)
            	{
            		mMainSettingsLayout.setVisibility(View.VISIBLE);
            	}
            	// about
            	else if(position == 1)
            	{
            		mAboutLayout.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		mAboutRedheadRomanLayout.setVisibility(View.VISIBLE);
            	}
            }
        });
        
        // Each logo opens a web page through an ACTION_VIEW intent with the BROWSABLE category.
        ImageView img = (ImageView) findViewById(R.id.imageView2);
        img.setOnClickListener(new View.OnClickListener() {
        	@Override 
        	public void onClick(View v) 
        	{
        		Intent intent = new Intent();
        		intent.setAction("android.intent.action.VIEW");
        		intent.addCategory("android.intent.category.BROWSABLE");
        		intent.setData(Uri.parse("http://studio-apps.example"));
        		startActivity(intent);
        	}
    	});
        
        ImageView img1 = (ImageView) findViewById(R.id.imageView1);
        img1.setOnClickListener(new View.OnClickListener() {
        	@Override 
        	public void onClick(View v) 
        	{
        		Intent intent = new Intent();
        		intent.setAction("android.intent.action.VIEW");
        		intent.addCategory("android.intent.category.BROWSABLE");
        		intent.setData(Uri.parse("http://sample-packs.example"));
        		startActivity(intent);
        	}
    	});
        
        ImageView logoRedheadRoman = (ImageView) findViewById(R.id.logoRedheadRoman);
        logoRedheadRoman.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setAction("android.intent.action.VIEW");
        		intent.addCategory("android.intent.category.BROWSABLE");
        		intent.setData(Uri.parse("https://www.facebook.com/sample.artist"));
        		startActivity(intent);
        	}
    	});
        
        // data nastaveni
        checkBoxStahovatData.setChecked(MyApp.mIsMobileDataDownloadDisabled);
        checkBoxPripojenaSluchatka.setChecked(MyApp.mIsOnlySluchatkaEnabled);
        mProducentName.setText(MyApp.mProducentName);
    }
    


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    
    public void changeHelp(View v)
    {
        showHideHelp();
    }
    
    private void showHideHelp() 
    {
        if(overlayFramelayout.getChildCount() == 1)
        {
        	overlayFramelayout.addView(mHelpView1);
        }
        else 
        {
        	overlayFramelayout.removeView(mHelpView1);
        }	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) 
        {
            // Picking settings while already here is consumed and does nothing.
            return true;
        }
        else if(id == R.id.action_help)
         {
        	 showHideHelp();
        	 return true;
         }
        else if(id == android.R.id.home)
        {
			// Home opens ProjectsActivity, clearing whatever sits above it in the task, and
			// finishes this screen without calling saveSettings.
			Intent intent = new Intent(this, ProjectsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
        }
        return super.onOptionsItemSelected(item);
    }


	public void closeSettingsClick(View v) 
	{
		// Settings are saved before finish, so the globals already hold the new values when the
		// previous screen comes back.
		saveSettings();
		finish();
	}

	 @Override
	 public void onBackPressed() 
	 {
		// Back saves and leaves only when no help is showing; otherwise it just closes the help.
		if(overlayFramelayout.getChildCount() == 1)
		{
			saveSettings();
			super.onBackPressed();
		}
		else
		{
			showHideHelp();
		}
	 }
	

	
	//nastaveni ulozeni
	private void saveSettings() 
	{
		//nastav globalni proemnna
		MyApp.mProducentName = mProducentName.getText().toString();
		// The globals are set as well as the preferences, so code reading MyApp sees the new
		// values without reading storage again.
		MyApp.mIsMobileDataDownloadDisabled = checkBoxStahovatData.isChecked();
		MyApp.mIsOnlySluchatkaEnabled = checkBoxPripojenaSluchatka.isChecked();
		//uloz zapis do toho v telefonu
		SharedPreferences.Editor edit = MyApp.mSharedPref.edit();
		edit.putString("ProducentName", MyApp.mProducentName);
		edit.putBoolean("mobilniData", MyApp.mIsMobileDataDownloadDisabled);
		edit.putBoolean("pripojenaSluchatka", MyApp.mIsOnlySluchatkaEnabled);
		edit.putString(VOLUME_LOOPS_DB, editTextVolumeLoops.getText().toString());
		// commit writes synchronously, so the values are stored before closeSettingsClick calls
		// finish.
		edit.commit();
	}	
	
	public void changeRootPathClick (View v)
	{
		DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(this, new DirectoryChooserDialog.ChosenDirectoryListener() {
            @Override
            public void onChosenDir(String chosenDir) 
            {
            	// The chosen folder replaces the global base path at once, so later copies from
            	// the save screen go there. It is also stored under ROOT_PATH and shown in the
            	// label.
            	MyApp.BASE_PATH = chosenDir;
                MyApp.mSharedPref.edit().putString("ROOT_PATH", MyApp.BASE_PATH).commit();
            	mRootPathTextView.setText(MyApp.BASE_PATH);
            }
        });
		
		// Lets the user create a new folder from inside the chooser.
		directoryChooserDialog.setNewFolderEnabled(true);
		directoryChooserDialog.chooseDirectory("");
	}
}
