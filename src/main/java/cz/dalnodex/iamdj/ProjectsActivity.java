/*
 * Shows the user's saved projects in a list and a paged grid of music packages, inside a root
 * frame that can also hold a four-page help overlay. Both views use adapters built on
 * mProjectsList and mPackageListAll. These lists are changed in place and then announced with
 * notifyDataSetChanged. downloadAllPacks fetches packages one page at a time at the shared offset.
 * The grid's scroll listener advances that offset, and Refresh and the INTERNET_CHANGED receiver
 * reset it to zero. When offline at start, the grid shows downloaded packages from local storage
 * instead, and projects are reloaded from the data source on every resume and after each delete.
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.dalnodex.iamdj.adapters.PackageGridViewAdapter;
import cz.dalnodex.iamdj.adapters.ProjectsListAdapter;
import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.classes.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectsActivity extends Activity {

    ListView mListViewProjects;
    GridView mPackageGridView;

    List<Project> mProjectsList = null;
    ProjectsListAdapter mProjectListDataAdapter;
    private PackageGridViewAdapter mPackageGridAdapter;
    private ArrayList<MusicPackage> mPackageListAll;

    /**
     * offset is the page start passed to Globals.getPackageUrl. preLast holds the last visible
     * position that already triggered a page load, so the same scroll position never loads twice.
     */
    private int offset = 0;
    private int preLast;
    /**
     * Request code for the package detail screen, matched in onActivityResult.
     */
    public static final int PACKAGE_DETAIL_CODE = 12;



    //help
    FrameLayout overlayFramelayout = null;

    /**
     * The four help pages are tagged "1" to "4" in onCreate, so changeHelp can tell which one is
     * in the frame.
     */
    View mHelpView1 = null;
    View mHelpView2 = null;
    View mHelpView3 = null;
    View mHelpView4 = null;

    private TextView mTextViewInternetConnection = null;
    private FrameLayout mInternetConnection = null;
    private ProgressBar mProgressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root frame's first child is the activity layout, and any second child is a help
        // page. showHideHelp and onBackPressed treat a child count of 1 as "no help showing".
        overlayFramelayout = new FrameLayout(this);

        LogScreenOpen("Projects_Home");

        setContentView(overlayFramelayout);

        View view = getLayoutInflater().inflate(R.layout.activity_projects, overlayFramelayout, false);
        overlayFramelayout.addView(view);

        mHelpView1 = getLayoutInflater().inflate(R.layout.activity_projects_help, overlayFramelayout, false);
        mHelpView2 = getLayoutInflater().inflate(R.layout.activity_projects_help_2, overlayFramelayout, false);
        mHelpView3 = getLayoutInflater().inflate(R.layout.activity_projects_help_3, overlayFramelayout, false);
        mHelpView4 = getLayoutInflater().inflate(R.layout.activity_projects_help_4, overlayFramelayout, false);

        mHelpView1.setTag("1");
        mHelpView2.setTag("2");
        mHelpView3.setTag("3");
        mHelpView4.setTag("4");

        // Help opens by itself only on the first launch. The flag is then written as false, so
        // later launches skip it.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunProjects", true);
        if (isFirstRun) {
            showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunProjects", false).apply();
        }


        MainActivity.setPageTitle(this, R.string.app_name);

        // Must run after the activity layout is added to the frame, because findViewById searches
        // the content view. It must also run before the adapters and listeners below use these
        // fields.
        initViews();

        // set up the list of projects table
        mProjectsList = new ArrayList<Project>();
        // The adapter keeps this same list object, so refreshProjects clears and refills it
        // instead of assigning a new list.
        mProjectListDataAdapter = new ProjectsListAdapter(this, mProjectsList);
        this.mListViewProjects.setAdapter(mProjectListDataAdapter);

        // Add a click listener
        mListViewProjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // get the selected project
                Project proj = mProjectsList.get(position);

                // start the new project activity
                Intent myIntent = new Intent(ProjectsActivity.this, NewProjectActivity.class);
                myIntent.putExtra("project", proj);
                startActivity(myIntent);
            }
        });

        // Long-pressing a project opens the menu built in onCreateContextMenu.
        registerForContextMenu(mListViewProjects);


        //loading packages
        mPackageListAll = new ArrayList<>();
        mPackageGridAdapter = new PackageGridViewAdapter(this, mPackageListAll);
        mPackageGridView.setAdapter(mPackageGridAdapter);

        mPackageGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // For example, firstVisibleItem 6 with 4 visible of 10 gives lastInScreen 10,
                // which equals the total and differs from preLast 0. So preLast becomes 10, offset
                // becomes 10 and a download starts. Further scroll callbacks at the same position
                // are skipped. With fewer than 10 items no request is sent, but offset still
                // grows.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && (preLast != lastInScreen)) {//to avoid multiple calls for last item
                    preLast = lastInScreen;
                    offset += 10;
                    if (totalItemCount >= 10) {
                        downloadAllPacks();
                    }
                }
            }
        });

        // The detail screen is started for a result so onActivityResult can redraw the grid after
        // a download.
        mPackageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // get the selected package
                MusicPackage pack = mPackageListAll.get(position);
                //open new activity with details
                Intent myIntent = new Intent(ProjectsActivity.this, PackageDetailActivity.class);
                myIntent.putExtra("pack", pack);
                startActivityForResult(myIntent, PACKAGE_DETAIL_CODE);
            }

        });


        // When offline, the message frame stays up without the spinner, and the grid is filled
        // from packages stored on the device.
        if (isOnline()) {
            downloadAllPacks();
        } else {
            mInternetConnection.setVisibility(View.VISIBLE);
            mTextViewInternetConnection.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            List<MusicPackage> packs = MyApp.mPackagesDataSource.getAllDownloadedPackages(true);
            mPackageListAll.clear();
            mPackageListAll.addAll(packs);
            mPackageGridAdapter.notifyDataSetChanged();
        }


        // Paired with unregisterReceiver in onDestroy; the receiver reacts to the app's
        // INTERNET_CHANGED action.
        registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_CHANGED"));

    }

    /**
     * Logs a Firebase Analytics "screen_view" event carrying the given screen_name. It is static
     * so other screens can call it without an instance.
     */
    public static void LogScreenOpen(String screenName){
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        MyApp.getInstance().getFirebaseAnalytics().logEvent("screen_view", params);
    }


    /**
     * Looks up the views that the rest of the activity keeps as fields.
     */
    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListViewProjects = (ListView) findViewById(R.id.listViewProjects);
        mInternetConnection = (FrameLayout) findViewById(R.id.frameLayoutInternet);
        mTextViewInternetConnection = (TextView) findViewById(R.id.textViewInternetConnection);
        mPackageGridView = (GridView) findViewById(R.id.gridViewPackages);
    }

    /* Re-populate the projects list when the user returns here */
    @Override
    protected void onResume() {
        super.onResume();
        refreshProjects();
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null), and true
     * while one is connected or still connecting.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only the projects list gets a menu. info.position indexes mProjectsList directly because
        // that list backs the adapter.
        if (v.getId() == R.id.listViewProjects) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            menu.setHeaderTitle(mProjectsList.get(info.position).getName());
            menu.add("Delete");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any selected context item is treated as Delete, because onCreateContextMenu adds only
        // that one item. The project is removed by its id, and the list is then reloaded from
        // storage.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = mProjectsList.get(info.position).getId();
        MyApp.mProjectDataSource.deleteProject(id);

        // refresh the projects
        refreshProjects();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.projects, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Rebuilds the list from the data source in place, so the adapter's reference stays valid.
     */
    private void refreshProjects() {
        mProjectsList.clear();
        mProjectsList.addAll(MyApp.mProjectDataSource.getAllProject());
        mProjectListDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grid is redrawn only when the detail screen returns RESULT_OK with "downloaded"
        // true. The list itself is not refetched; the adapter only redraws the existing package
        // objects.
        if(requestCode == PACKAGE_DETAIL_CODE && resultCode == RESULT_OK){
            boolean isDownloaded = data.getBooleanExtra("downloaded", false);
            if(isDownloaded){
                mPackageGridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            //open settings activity
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.action_help) {
            showHideHelp();
        } else if (id == R.id.action_refresh) {
            if (isOnline()) {
                // offset, preLast and the list are reset before downloading because downloadAllPacks
                // appends pages. Without the reset, a refresh would duplicate items and skip to a
                // later page. Refresh does nothing while offline.
                offset = 0;
                preLast = 0;
                mPackageListAll.clear();
                mPackageGridAdapter.notifyDataSetChanged();
                downloadAllPacks();
            }

        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Acts as a toggle. With only the content child present it adds help page 1. Otherwise it
     * removes all four pages, and removing pages that are absent has no effect.
     */
    private void showHideHelp() {
        if (overlayFramelayout.getChildCount() == 1) {
            overlayFramelayout.addView(mHelpView1);
        } else {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.removeView(mHelpView3);
            overlayFramelayout.removeView(mHelpView4);
        }
    }

    /**
     * Click handler that steps the overlay 1→2→3→4 by finding the shown page by its tag. From page
     * 4 it falls through to showHideHelp, which closes the overlay. If no page is showing, the
     * same call opens page 1.
     */
    public void changeHelp(View v) {
        View view1 = overlayFramelayout.findViewWithTag("1");
        if (view1 != null) {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.addView(mHelpView2);
            return;
        }

        View view2 = overlayFramelayout.findViewWithTag("2");
        if (view2 != null) {
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.addView(mHelpView3);
            return;
        }
        View view3 = overlayFramelayout.findViewWithTag("3");
        if (view3 != null) {
            overlayFramelayout.removeView(mHelpView3);
            overlayFramelayout.addView(mHelpView4);
            return;
        }
        showHideHelp();
    }

    @Override
    public void onBackPressed() {
        // While help is showing, Back closes the overlay instead of leaving the screen.
        if (overlayFramelayout.getChildCount() == 1) {
            super.onBackPressed();
        } else {
            showHideHelp();
        }
    }

    /**
     * A project can only be created once at least one genre is available from MyApp.getAllGenres.
     * Otherwise a toast asks the user to download a pack first.
     */
    public void addNewProjectClick(View v) {
        List<String> items = new ArrayList<>();

        items.addAll(MyApp.getAllGenres());
        if (items.isEmpty()) {
            Toast.makeText(this, R.string.you_need_to_download_a_pack_first, Toast.LENGTH_LONG).show();
        } else {
            Intent myIntent = new Intent(this, CreateNewProjectActivity.class);
            startActivity(myIntent);
        }
    }


    public void onCommingSoonButtonClick(View view) {
        Intent myIntent = new Intent(this, CommingSoonActivity.class);
        myIntent.putExtra("showLoops", false);
        startActivity(myIntent);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the connection returns, the grid is reloaded from the first page, as Refresh does.
            if (isOnline()) {
                offset = 0;
                preLast = 0;
                mPackageListAll.clear();
                mPackageGridAdapter.notifyDataSetChanged();
                downloadAllPacks();
            }
        }
    };

    /**
     * Requests the page at the current offset. The progress frame stays up with the spinner until
     * a response or an error arrives.
     */
    private void downloadAllPacks() {
        // Loading state: the frame is shown with the spinner and without the offline text. The
        // listeners below hide it again.
        mInternetConnection.setVisibility(View.VISIBLE);
        mTextViewInternetConnection.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Globals.getPackageUrl(offset),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mInternetConnection.setVisibility(View.GONE);
                        mTextViewInternetConnection.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);

                        // Each response adds a page to the end of the list, which is why a full
                        // reload must clear the list and reset offset first.
                        mPackageListAll.addAll(PacksActivity.getPackages(response, true));

                        mPackageGridAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is left unchanged, and the error text is shown in a short
                // toast.
                mInternetConnection.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ProjectsActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue.
        MyApp.getRequestQueue(this).add(stringRequest);

    }


    /**
     * Layout click handler that follows the same path as Back, so it also closes an open help page
     * first.
     */
    public void onBackButtonClick(View view) {
        onBackPressed();
    }
}
