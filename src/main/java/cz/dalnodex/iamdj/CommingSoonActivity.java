/*
 * Shows a grid of music packages fetched from the server: the loops feed, the packs feed, or both
 * merged into one list. The intent extra showLoops picks the feed at start. Without that extra
 * both feeds load, and the Samples and Loops buttons later switch to a single feed. Every load
 * goes through downloadProjects, whose Volley callbacks fill mPackageListAll (the list the grid
 * adapter was built on) and then notify the adapter. A receiver for the INTERNET_CHANGED broadcast
 * is registered in onCreate and unregistered in onDestroy; it reloads in the current mode whenever
 * the device is online.
 */
package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.dalnodex.iamdj.adapters.PackageGridViewAdapter;
import cz.dalnodex.iamdj.classes.MusicPackage;

import java.util.ArrayList;

public class CommingSoonActivity extends Activity {
    /**
     * Backing list handed to the grid adapter; item clicks index straight into it by position.
     */
    private ArrayList<MusicPackage> mPackageListAll;
    private PackageGridViewAdapter mPackageGridAdapter;
    private boolean showLoops;
    /**
     * True while no single feed has been chosen; set from the intent in onCreate and cleared by
     * either feed button.
     */
    private boolean showBoth;
    GridView mPackageGridView;
    /**
     * Reloads in the current mode when an INTERNET_CHANGED broadcast arrives and a network is up,
     * so a screen opened offline fills in once connectivity returns.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOnline()) {
                downloadProjects(showLoops);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comming_soon);
        MainActivity.setPageTitle(this, R.string.menu_comming_soon);
        mPackageGridView = (GridView) findViewById(R.id.gridViewPackages);
        mPackageListAll = new ArrayList<MusicPackage>();
        mPackageGridAdapter = new PackageGridViewAdapter(this, mPackageListAll);
        mPackageGridView.setAdapter(mPackageGridAdapter);
        mPackageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                // The clicked package goes to the detail screen as the "pack" extra, which
                // requires MusicPackage to be Parcelable or Serializable.
                MusicPackage pack = mPackageListAll.get(position);
                Intent myIntent = new Intent(CommingSoonActivity.this, PackageDetailActivity.class);
                myIntent.putExtra("pack", pack);
                startActivity(myIntent);
            }
        });
        // A missing extra gives showLoops=false and showBoth=true; an extra of true or false gives
        // showBoth=false and selects that one feed.
        showLoops = getIntent().getBooleanExtra("showLoops", false);
        showBoth = !getIntent().hasExtra("showLoops");
        // When offline nothing is requested here; the grid stays empty until the broadcast
        // receiver or the refresh menu item triggers a load.
        if (isOnline()) {
            if (!getIntent().hasExtra("showLoops")) {
                downloadAllData();
            } else {
                if (showLoops) {
                    onLoopsButtonClick(null);
                } else {
                    onSamplesButtonClick(null);
                }
            }
        }
        registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_CHANGED"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comming_soon, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Reload in the current mode: both feeds while no feed was chosen, else the given one, whose
     * response replaces the current items (clear=true).
     */
    private void downloadProjects(boolean showLoops) {
        if (showBoth) {
            downloadAllData();
        } else {
            downloadProjects(showLoops, true);
        }
    }

    /**
     * The list is emptied first, then both feeds use clear=false so the second response appends
     * to the first. The responses arrive in no fixed order, so either feed's items may come first.
     */
    private void downloadAllData() {
        mPackageGridAdapter.clear();
        downloadProjects(true, false);
        downloadProjects(false, false);
    }

    private void downloadProjects(boolean showLoops, final boolean clear) {
        String url;
        if (showLoops) {
            url = Globals.getAllLoopsUrl();
        } else {
            url = Globals.getAllPacksUrl();
        }


        // Volley calls these listeners on the main thread, so the list and the adapter are changed
        // on the UI thread.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (clear) {
                                mPackageListAll.clear();
                            }
                            // Parsing failures are caught below and only printed, with no message
                            // to the user.
                            mPackageListAll.addAll(PacksActivity.getPackages(response, false));
                            mPackageGridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the VolleyError's text in a short toast.
                        Toast.makeText(CommingSoonActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    }
                });

// Access the RequestQueue through your singleton class.
        MyApp.getRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.action_refresh) {
            if (isOnline()) {
                downloadProjects(showLoops);
            }
        } else if (id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities above MainActivity in its task, so pressing back
            // afterwards does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    public void onSamplesButtonClick(View view) {
        // Clearing showBoth makes later refreshes and network-change reloads fetch only the packs
        // feed, replacing the grid contents each time.
        showBoth = false;
        showLoops = false;
        downloadProjects(showLoops);
    }

    public void onLoopsButtonClick(View view) {
        // Same as the samples button but for the loops feed; onCreate also calls this with a null
        // view when the intent asks for loops.
        showBoth = false;
        showLoops = true;
        downloadProjects(showLoops);
    }
}
