/*
 * Drives the home screen: a banner list that leads to the packs, loops and projects screens, plus
 * a four-page help overlay. The root FrameLayout holds the main layout as its first child, and a
 * help page, when shown, sits over it as a second child. A child count of 1 therefore means no
 * help is visible, and showHideHelp and onBackPressed test this. onCreate shows the help once on
 * first run, reads settings into MyApp through initGlobals, then requests the banners. Their JSON
 * response is parsed with Jackson into the adapter's backing list. setPageTitle is a static helper
 * other activities call to install the shared action-bar header.
 */
package cz.dalnodex.iamdj;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.dalnodex.iamdj.adapters.BannersListAdapter;
import cz.dalnodex.iamdj.classes.AppRater;
import cz.dalnodex.iamdj.classes.Banner;
import cz.dalnodex.iamdj.loops.LoopsActivity;
import cz.dalnodex.iamdj.sqlite.PackagesDataSource;
import cz.dalnodex.iamdj.sqlite.ProjectsDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Backing list of the banner adapter; click positions index into it.
     */
    ArrayList<Banner> mBanners = null;
    private FrameLayout overlayFramelayout;
    private ListView listViewBanners;
    private BannersListAdapter adapter;
    private View mHelpView1;
    private View mHelpView2;
    private View mHelpView3;
    private View mHelpView4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectsActivity.LogScreenOpen("Main_Home");
        // A FrameLayout root lets help pages be added on top of the main layout and removed again
        // without rebuilding it.
        overlayFramelayout = new FrameLayout(this);
        setContentView(overlayFramelayout);

        //normal view with some help view
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with attachToRoot=false so each view gets the frame's layout params but is
        // added only when needed.
        View view = inflater.inflate(R.layout.activity_main, overlayFramelayout, false);
        overlayFramelayout.addView(view);
        mHelpView1 = inflater.inflate(R.layout.activity_main_help, overlayFramelayout, false);
        mHelpView2 = inflater.inflate(R.layout.activity_main_help_2, overlayFramelayout, false);
        mHelpView3 = inflater.inflate(R.layout.activity_main_help_3, overlayFramelayout, false);
        mHelpView4 = inflater.inflate(R.layout.activity_main_help_4, overlayFramelayout, false);
        // changeHelp finds the visible page by these tags.
        mHelpView1.setTag("1");
        mHelpView2.setTag("2");
        mHelpView3.setTag("3");
        mHelpView4.setTag("4");

        // The flag defaults to true, so help appears once on a fresh install and is then switched
        // off.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunMainActivity", true);
        if (isFirstRun) {
            showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunMainActivity", false).apply();
        }
        mBanners = new ArrayList<>();
        adapter = new BannersListAdapter(this, mBanners);
        listViewBanners = (ListView) findViewById(R.id.listViewBanners);
        listViewBanners.setAdapter(adapter);
        listViewBanners.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Banner b = mBanners.get(position);
                // Banner type 0 opens packs, 1 opens loops, and any other value opens projects.
                if (b.getType() == 0) {
                    onPacksButtonClick(null);
                } else if (b.getType() == 1) {
                    onLoopsButtonClick(null);
                } else {
                    onProjectsButtonClick(null);
                }
            }
        });
        AppRater.app_launched(this);
        setPageTitle(this, R.string.app_name);
        // initGlobals runs before the banner request and sets BASE_PATH, the download flags and
        // the data sources in MyApp.
        initGlobals();
        downloadBanners();
    }

    private void showHideHelp() {
        // Toggles the overlay: with only the main layout present it adds page 1; otherwise it
        // removes all four pages, which covers whichever page is showing.
        if (overlayFramelayout.getChildCount() == 1) {
            //show help
            overlayFramelayout.addView(mHelpView1);
        } else {
            //hide help
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.removeView(mHelpView3);
            overlayFramelayout.removeView(mHelpView4);
        }
    }

    /**
     * Advances the help overlay to its next page, hiding it after the last one.
     */
    public void changeHelp(View v) {
        View view = overlayFramelayout.findViewWithTag("1");
        if (view != null) {
            //we change view 1 to view 2
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.addView(mHelpView2);
        } else {
            if (overlayFramelayout.findViewWithTag("2") != null) {
                //we change view 2 to view3
                overlayFramelayout.removeView(mHelpView2);
                overlayFramelayout.addView(mHelpView3);
            } else {
                if (overlayFramelayout.findViewWithTag("3") != null) {
                    //we change view 3 to view4
                    overlayFramelayout.removeView(mHelpView3);
                    overlayFramelayout.addView(mHelpView4);
                } else {
                    // Reached on page 4: with two children present, showHideHelp removes the
                    // overlay.
                    showHideHelp();
                }
            }
        }
    }

    /**
     * Set by the first back press and reset 2000 ms later, so exiting needs two presses within
     * that window.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Back only counts toward exiting when no help page is shown; otherwise it closes the
        // help. Example: presses at 0 s and 1.5 s exit, while a second press at 2.5 s just shows
        // the toast again.
        if (overlayFramelayout.getChildCount() == 1) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.please_click_back_again_to_exit, Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            showHideHelp();
        }

    }

    private void downloadBanners() {


        StringRequest stringRequest = new StringRequest(Request.Method.GET, Globals.getBannersUrl(),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must be a JSON array of Banner objects; on a parse
                            // error the old banners stay in place.
                            ArrayList<Banner> banners = MyApp.jsonObjectMapper.readValue(response, MyApp.jsonObjectMapper.getTypeFactory().constructCollectionType(List.class, Banner.class));
                            mBanners.clear();
                            mBanners.addAll(banners);
                            adapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored, leaving whatever banners are already shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

// Access the RequestQueue through your singleton class.
        MyApp.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Installs the custom action_bar_layout view, enables the home button and keeps the screen on
     * for the calling activity, then sets the header text. The activity must have an action bar,
     * since getActionBar() is used without a null check. textViewHeader is looked up after
     * setCustomView so the new header is found.
     */
    public static void setPageTitle(Activity act, int resString) {
        ActionBar actionBar = act.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LayoutInflater inflator = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflator.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        TextView header = (TextView) act.findViewById(R.id.textViewHeader);
        header.setText(resString);
    }

    private void initGlobals() {
        // BASE_PATH defaults to an IAMDJ folder on external storage when no ROOT_PATH preference
        // is saved.
        MyApp.BASE_PATH = MyApp.mSharedPref.getString("ROOT_PATH", Environment.getExternalStorageDirectory() + "/IAMDJ");
        MyApp.mIsMobileDataDownloadDisabled = MyApp.mSharedPref.getBoolean("mobilniData", false);
        MyApp.mIsOnlySluchatkaEnabled = MyApp.mSharedPref.getBoolean("pripojenaSluchatka", false);
        // The base folder and its .nomedia entry are created only when missing, so repeated
        // launches change nothing.
        File f = new File(MyApp.BASE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        File fnomedia = new File(MyApp.BASE_PATH, ".nomedia");
        if (!fnomedia.exists()) {
            fnomedia.mkdirs();
        }
        // Same null guards as MyApp.onCreate, so an already opened data source is reused rather
        // than opened again.
        if (MyApp.mProjectDataSource == null) {
            MyApp.mProjectDataSource = new ProjectsDataSource(this);
            MyApp.mProjectDataSource.open();
        }
        if (MyApp.mPackagesDataSource == null) {
            MyApp.mPackagesDataSource = new PackagesDataSource(this);
            MyApp.mPackagesDataSource.open();
        }
    }

    public void onProjectsButtonClick(View view) {
        Intent myIntent = new Intent(this, ProjectsActivity.class);
        startActivity(myIntent);
    }

    public void onPacksButtonClick(View view) {
        Intent myIntent = new Intent(this, PacksActivity.class);
        startActivity(myIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.projects, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.action_help) {
            // The Help item toggles the overlay, so choosing it while help is shown hides it.
            showHideHelp();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onLoopsButtonClick(View view) {
        Intent myIntent = new Intent(this, LoopsActivity.class);
        startActivity(myIntent);
    }
}
