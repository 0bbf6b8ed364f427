/*
 * Lists music packs in a grid, fetched as two JSON feeds (samples and loops) through Volley, with
 * an expandable side menu that filters either feed by genre. Both responses are parsed by
 * getPackages, kept per feed in mAllSamples and mAllLoops, and merged into mPackageListAll.
 * showPacks copies the start of that merged list into mPackageListShown, the list the grid adapter
 * draws, and the scroll listener lengthens that start by ten each time the bottom is reached.
 * groupPosition records whether a genre filter or the merged list is showing. A root FrameLayout
 * holds the content and, above it, at most one of three help pages.
 */
package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.dalnodex.iamdj.adapters.PackageGridViewAdapter;
import cz.dalnodex.iamdj.adapters.PacksTypesExpandableListAdapter;
import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.components.PackageComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * downloadSamples must start before downloadLoops, as it does in onCreate and in the refresh
 * action, because only downloadSamples makes the loading overlay visible and both merge checks
 * read that visibility.
 */
public class PacksActivity extends Activity {

    GridView mPackageGridView;
    private ExpandableListView expandableListView;
    private FrameLayout frameLayoutInternet;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    private List<String> genres;
    private ArrayList<MusicPackage> mAllSamples;
    private ArrayList<MusicPackage> mAllLoops;
    private ArrayList<MusicPackage> mPackageListShown;
    private ArrayList<MusicPackage> mPackageListAll;
    private PackageGridViewAdapter mPackageGridAdapter;
    /**
     * -1 while the merged, paged list is showing; 0 (Samples) or 1 (Loops) after a genre is
     * picked, which turns paging off.
     */
    private int groupPosition = -1;
    public int childPosition;
    /**
     * Last lastItem seen at the bottom of the grid, so one arrival there grows offset only once.
     */
    private int preLast;
    /**
     * How many merged packs showPacks copies; it starts at one page of 10 and only ever grows,
     * also across a refresh.
     */
    private int offset = 10;
    /**
     * Help pages; their tags "1" to "3" let changeHelp find which one is on screen.
     */
    private View mHelpView1, mHelpView2, mHelpView3;
    private FrameLayout overlayFramelayout;

    /**
     * Parses a JSON array into MusicPackage objects with the shared Jackson mapper. It keeps packs
     * whose getCommingSoon() is <= 0 when onlyActualPackages is true, or > 0 when it is false; &&
     * binds tighter than ||, so the test is exactly one of these two cases. Kept packs are sorted
     * by PackageComparator. If the mapper throws IOException, the trace is printed and an empty
     * list is returned.
     */
    public static ArrayList<MusicPackage> getPackages(String response, boolean onlyActualPackages) {
        ArrayList<MusicPackage> packagesList = new ArrayList<MusicPackage>();
        try {
            ArrayList<MusicPackage> packs = MyApp.jsonObjectMapper.readValue(response, MyApp.jsonObjectMapper.getTypeFactory().constructCollectionType(List.class, MusicPackage.class));
            for (MusicPackage pack : packs) {
                if (onlyActualPackages && pack.getCommingSoon() <= 0 || !onlyActualPackages && pack.getCommingSoon() > 0) {
                    packagesList.add(pack);
                }
            }
            Collections.sort(packagesList, new PackageComparator());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packagesList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectsActivity.LogScreenOpen("Packs_List");

        // The root FrameLayout stacks the inflated content as child 0 under at most one help page,
        // so getChildCount() == 1 elsewhere means no help is shown.
        overlayFramelayout = new FrameLayout(this);
        setContentView(overlayFramelayout);
        View view = getLayoutInflater()
                .inflate(R.layout.activity_packs, overlayFramelayout, false);
        overlayFramelayout.addView(view);

        mHelpView1 = getLayoutInflater().inflate(R.layout.activity_packs_help, overlayFramelayout, false);
        mHelpView2 = getLayoutInflater().inflate(R.layout.activity_packs_help_2, overlayFramelayout, false);
        mHelpView3 = getLayoutInflater().inflate(R.layout.activity_packs_help_3, overlayFramelayout, false);
        mHelpView1.setTag("1");
        mHelpView2.setTag("2");
        mHelpView3.setTag("3");

        // Help opens by itself only on the first visit, because the flag is stored as false
        // straight away.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunPackActivity", true);
        if (isFirstRun) {
            showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunPackActivity", false).apply();
        }

        mAllSamples = new ArrayList<MusicPackage>();
        mAllLoops = new ArrayList<MusicPackage>();
        MainActivity.setPageTitle(this, R.string.app_name);
        mPackageGridView = (GridView) findViewById(R.id.gridViewPackages);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListPacksTypes);
        frameLayoutInternet = (FrameLayout) findViewById(R.id.frameLayoutInternet);

        mPackageListAll = new ArrayList<MusicPackage>();
        mPackageListShown = new ArrayList<MusicPackage>();
        // prepareMenu must run before the adapter is built, since it creates listDataHeader and
        // listDataChild.
        prepareMenu();
        PacksTypesExpandableListAdapter expListAdapter = new PacksTypesExpandableListAdapter(this, listDataHeader, listDataChild);
        expandableListView.setAdapter(expListAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // childPosition indexes genres, the one list that the Samples and Loops groups share.
                PacksActivity.this.groupPosition = groupPosition;
                PacksActivity.this.childPosition = childPosition;
                loadData();
                return false;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition,
                                        long id) {
                // Group 2 is Tracks, which has no children; returning true consumes the click, so
                // the group never expands and only the toast appears.
                if (groupPosition == 2) {
                    Toast.makeText(PacksActivity.this, R.string.menu_comming_soon, Toast.LENGTH_LONG).show();
                    return true;
                }
                return false;
            }
        });

        mPackageGridAdapter = new PackageGridViewAdapter(this, mPackageListShown);
        mPackageGridView.setAdapter(mPackageGridAdapter);
        mPackageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes mPackageListShown, the same list the adapter draws, so it
                // matches both the merged view and a genre filter.
                MusicPackage pack = mPackageListShown.get(position);
                Intent myIntent = new Intent(PacksActivity.this, PackageDetailActivity.class);
                myIntent.putExtra("pack", pack);
                startActivityForResult(myIntent, ProjectsActivity.PACKAGE_DETAIL_CODE);
            }
        });

        mPackageGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                // Example: with 10 packs shown and 6 visible from index 4, lastItem is 10 ==
                // totalItemCount, so offset becomes 20 and showPacks(20) shows up to 20 packs.
                // offset grows here even while a genre filter is showing.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        preLast = lastItem;
                        offset += 10;
                        // A genre filter shows all of its packs, so only the merged list pages.
                        if (totalItemCount >= 10 && groupPosition == -1) {
                            showPacks(offset);
                        }
                    }
                }
            }
        });
        // The order matters: downloadSamples shows the overlay that downloadLoops' merge check
        // reads.
        downloadSamples();
        downloadLoops();
    }

    private void loadData() {
        // childPosition indexes the shared genres list; group 0 filters the sample packs and group
        // 1 the loop packs.
        if (groupPosition == 0) {
            showDataByGenre(false, genres.get(childPosition));
        } else if (groupPosition == 1) {
            showDataByGenre(true, genres.get(childPosition));
        } else {
            Toast.makeText(PacksActivity.this, R.string.menu_comming_soon, Toast.LENGTH_LONG).show();
        }
    }

    private void prepareMenu() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        listDataHeader.add("Samples");
        listDataHeader.add("Loops");
        listDataHeader.add("Tracks");

        // Only Samples and Loops get children; Tracks has no entry in listDataChild.
        genres = Arrays.asList(getResources().getStringArray(R.array.packsGenres));

        // Adding child data
        listDataChild.put(listDataHeader.get(0), genres); // Header, Child data
        listDataChild.put(listDataHeader.get(1), genres);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.projects, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.action_help) {
            showHideHelp();
        } else if (id == R.id.action_refresh) {
            // Emptying the merged list makes the next response count as the first again. The
            // per-feed lists are emptied by their own responses.
            mPackageListAll.clear();
            downloadSamples();
            downloadLoops();
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void onResume() {
        super.onResume();
        // Redraws the grid from mPackageListShown each time the activity returns to the front, for
        // example after PackageDetailActivity.
        mPackageGridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading overlay, which only showPacks hides. On an error a toast appears and the
     * grid shows what the other feed brought.
     */
    private void downloadSamples() {
        // Only this method shows the overlay, which marks that neither feed has been merged and
        // shown yet.
        frameLayoutInternet.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Globals.getAllPacksUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first keeps a repeated response from doubling this feed's list.
                mAllSamples.clear();
                mAllSamples.addAll(getPackages(response, true));
                // Only the response that finds mPackageListAll already non-empty, or the loading
                // overlay already hidden by the other request's error, sorts and shows the grid,
                // normally whichever of the two requests finishes last. If the first response
                // yields no packages, neither callback shows anything.
                boolean hadPackages = !mPackageListAll.isEmpty() || frameLayoutInternet.getVisibility() != View.VISIBLE;
                mPackageListAll.addAll(mAllSamples);
                // Example: samples answers first with 8 packs while the merged list is empty and
                // the overlay is visible, so it only stores them. Loops then finds 8 there, adds
                // its own, sorts them all and shows the first offset packs.
                if (hadPackages) {
                    Collections.sort(mPackageListAll, new PackageComparator());
                    showPacks(offset);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PacksActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                // Showing what is already merged hides the overlay. The other feed's response then
                // sorts and shows its packs even if the merged list is still empty.
                showPacks(offset);
            }
        });
        MyApp.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Same merge rule as downloadSamples, filling mAllLoops from Globals.getAllLoopsUrl().
     */
    private void downloadLoops() {
        // Leaves the overlay as downloadSamples set it.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Globals.getAllLoopsUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mAllLoops.clear();
                mAllLoops.addAll(getPackages(response, true));
                boolean hadPackages = !mPackageListAll.isEmpty() || frameLayoutInternet.getVisibility() != View.VISIBLE;
                mPackageListAll.addAll(mAllLoops);
                if (hadPackages) {
                    Collections.sort(mPackageListAll, new PackageComparator());
                    showPacks(offset);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PacksActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                showPacks(offset);
            }
        });
        MyApp.getRequestQueue(this).add(stringRequest);
    }

    private void showPacks(int offset) {
        // Resetting groupPosition leaves any genre filter and turns paging back on.
        groupPosition = -1;
        frameLayoutInternet.setVisibility(View.VISIBLE);
        mPackageListShown.clear();
        int count = 0;
        // Copies the first offset packs: with 25 merged and offset 20 it shows 20; with offset 30
        // it shows all 25.
        for (MusicPackage sample : mPackageListAll) {
            if (count >= offset) {
                break;
            }
            mPackageListShown.add(sample);
            count++;
        }
        mPackageGridAdapter.notifyDataSetChanged();
        // The overlay ends hidden after every call, and both download callbacks read that state.
        frameLayoutInternet.setVisibility(View.GONE);
    }

    private void showDataByGenre(boolean showLoops, String genre) {
        ArrayList<MusicPackage> packs;
        if (showLoops) {
            packs = mAllLoops;
        } else {
            packs = mAllSamples;
        }
        // The filter shows every match at once, sorted, and leaves offset and groupPosition as
        // they are.
        mPackageListShown.clear();
        for (MusicPackage musicPackage : packs) {
            // Genre names are compared without regard to case, so the resource array and the feed
            // need not agree on case.
            if (musicPackage.getGenre().equalsIgnoreCase(genre)) {
                mPackageListShown.add(musicPackage);
            }
        }
        Collections.sort(mPackageListShown, new PackageComparator());
        mPackageGridAdapter.notifyDataSetChanged();
    }

    private void showHideHelp() {
        // With only the content present, the first help page is added. Otherwise all three are
        // removed, which closes whichever page is up.
        if (overlayFramelayout.getChildCount() == 1) {
            overlayFramelayout.addView(mHelpView1);
        } else {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.removeView(mHelpView3);
        }
    }

    public void changeHelp(View v) {
        // Moves the help on one page per call: 1 to 2, 2 to 3, and from 3 it closes.
        View view = overlayFramelayout.findViewWithTag("1");
        if (view != null) {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.addView(mHelpView2);
        } else {
            view = overlayFramelayout.findViewWithTag("2");
            if (view != null) {
                overlayFramelayout.removeView(mHelpView2);
                overlayFramelayout.addView(mHelpView3);
            } else {
                showHideHelp();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While help is on screen, Back closes it instead of leaving the activity.
        if (overlayFramelayout.getChildCount() == 1) {
            super.onBackPressed();
        } else {
            showHideHelp();
        }

    }

    public void onBackButtonClick(View view) {
        // Goes through onBackPressed, so this button also closes the help first.
        onBackPressed();
    }

    public void onCommingSoonButtonClick(View view) {
        Intent myIntent = new Intent(this, CommingSoonActivity.class);
        startActivity(myIntent);
    }
}
