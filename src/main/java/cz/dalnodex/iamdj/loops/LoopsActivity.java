/*
 * Shows a grid of loop packs fetched from the server page by page, a list of local loop folders,
 * and a preview player for a sample dropped onto the waveform image. Paging keeps a static offset:
 * onCreate requests offset 0, and the grid's scroll listener raises it by 10 and requests the next
 * page, which is appended to mLoopsAllList, the list the grid adapter shows. The folder list dirs
 * is shared with LoopsListAdapter and is refilled in onResume and after each delete. One
 * SimpleExoPlayer lives for the whole screen: it is prepared on each drop, driven by the play
 * button and seek bar, tracked by a Handler runnable while playing, and released in onDestroy.
 * Help pages are stacked as extra children on the root FrameLayout.
 */
package cz.dalnodex.iamdj.loops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import cz.dalnodex.iamdj.CommingSoonActivity;
import cz.dalnodex.iamdj.Globals;
import cz.dalnodex.iamdj.MainActivity;
import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.PackageDetailActivity;
import cz.dalnodex.iamdj.PacksActivity;
import cz.dalnodex.iamdj.ProjectsActivity;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.SettingsActivity;
import cz.dalnodex.iamdj.adapters.LoopsListAdapter;
import cz.dalnodex.iamdj.adapters.PackageGridViewAdapter;
import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.helpers.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LoopsActivity extends Activity {

    ExpandableListView mListViewLoops;
    LoopsListAdapter mLoopsListAdapter;

    GridView mPackageGridView;
    private PackageGridViewAdapter mPackageGridAdapter;

    private ArrayList<MusicPackage> mLoopsAllList;
    private ArrayList<String> dirs;

    /**
     * Static, so it is shared by every instance and outlives the activity; onCreate resets it to 0
     * before the first request. It is the paging position passed to Globals.getLoopsUrl.
     */
    private static int offset = 0;
    /**
     * Item count at which the last page was requested. onScroll fires many times while the grid
     * rests at its end, and this value stops a second request for the same end.
     */
    private int preLast = 0;

    /**
     * Root of the content view. Child 0 is the screen layout and any further child is a help page,
     * so getChildCount() == 1 means no help is showing.
     */
    private FrameLayout overlayFramelayout;
    private View mHelpView1;
    private View mHelpView2;
    private View mHelpView3;

    private SimpleExoPlayer mpSample;

    private Handler seekSampleHandler = new Handler();
    private SeekBar mSeekBarSample;
    private ImageView mWaveformViewSample;
    private ImageView mPlaySampleButton;

    /**
     * Path of the sample dropped on the waveform view. It stays empty until the first drop, and
     * playSampleClick refuses to play while it is empty.
     */
    private String samplePath = "";

    /**
     * Copies the player position (ms) into the seek bar every POST_DELAY ms. It reschedules itself
     * only while playWhenReady is true, so a pause ends the chain on its next run; stopExoPlayer
     * and onStartTrackingTouch also drop any pending run.
     */
    private Runnable mUpdateSeekBarSample = new Runnable() {
        public void run() {
            if (mpSample.getPlayWhenReady()) {
                mSeekBarSample.setProgress((int) mpSample.getCurrentPosition());
                seekSampleHandler.postDelayed(this, CreateNewLoopActivity.POST_DELAY);
            }
        }
    };

    /**
     * Pauses playback while the thumb is dragged and applies a single seek on release, instead of
     * seeking on every progress step.
     */
    private SeekBar.OnSeekBarChangeListener mySeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // wasPlaying records the play state at touch start. mProgress is -1 until the user moves
        // the thumb during the current touch.
        private boolean wasPlaying = false;
        private int mProgress = -1;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only if onProgressChanged reported a user move in this touch. Programmatic
            // setProgress calls arrive with fromUser false, so they never set mProgress.
            if (mProgress >= 0) {
                if (null == mpSample) {
                    createSamplePlayer();
                }

                // Progress is in ms, because the seek bar max was set to the player duration in
                // onPlayerStateChanged.
                mpSample.seekTo(mProgress);
                if (wasPlaying) {
                    mpSample.setPlayWhenReady(true);
                    seekSampleHandler.postDelayed(mUpdateSeekBarSample, CreateNewLoopActivity.POST_DELAY);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Reset so that a value from an earlier drag is not applied again.
            mProgress = -1;
            seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
            if (mpSample != null) {
                wasPlaying = mpSample.getPlayWhenReady();
                mpSample.setPlayWhenReady(false);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mProgress = progress;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectsActivity.LogScreenOpen("Loops_Home");

        // The screen is wrapped in its own FrameLayout so help pages can be laid over it as extra
        // children.
        overlayFramelayout = new FrameLayout(this);
        setContentView(overlayFramelayout);
        View view = getLayoutInflater().inflate(R.layout.activity_loops, overlayFramelayout, false);
        overlayFramelayout.addView(view);

        mHelpView1 = getLayoutInflater().inflate(R.layout.activity_loops_help, overlayFramelayout, false);
        mHelpView2 = getLayoutInflater().inflate(R.layout.activity_loops_help_2, overlayFramelayout, false);
        mHelpView3 = getLayoutInflater().inflate(R.layout.activity_loops_help_3, overlayFramelayout, false);

        // The tags let changeHelp find which help page is showing with findViewWithTag.
        mHelpView1.setTag("1");
        mHelpView2.setTag("2");
        mHelpView3.setTag("3");

        // Help opens by itself only on the first visit; the flag is cleared right after it is
        // shown.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunLoopsActivity", true);
        if (isFirstRun) {
            showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunLoopsActivity", false).apply();
        }

        // Created once here. createSamplePlayer only gives it a new media source on each drop.
        mpSample = createExoPlayer();
        mpSample.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Sets the seek bar range to the duration in ms; for example, a 4-second sample
                // gives a max of 4000, which matches the positions used by the update runnable and
                // seekTo.
                if (playbackState == ExoPlayer.STATE_READY) {
                    mSeekBarSample.setMax((int) mpSample.getDuration());
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    mSeekBarSample.setProgress(0);
                    stopExoPlayer();
                    mpSample.seekTo(0);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });

        MainActivity.setPageTitle(this, R.string.app_name);

        initViews();

        // grid view
        offset = 0;
        preLast = 0;
        mLoopsAllList = new ArrayList<>();
        mPackageGridAdapter = new PackageGridViewAdapter(this, mLoopsAllList);
        mPackageGridView.setAdapter(mPackageGridAdapter);
        mPackageGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(
                    AbsListView view,
                    final int firstVisibleItem,
                    final int visibleItemCount,
                    final int totalItemCount) {
                // Example: 10 items, all visible: 0 + 10 == 10 and preLast 0 != 10, so preLast
                // becomes 10, offset goes from 0 to 10, and the next page is requested. When 20
                // items are loaded and the end is reached again, offset becomes 20.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (totalItemCount > 0 && (preLast != lastItem)) {
                        preLast = lastItem;
                        offset += 10;
                        // Asks for more only when at least 10 items are loaded. With fewer, offset
                        // is still raised but no request is sent.
                        if (totalItemCount >= 10) {
                            downloadAllLoops();
                        }
                    }
                }
            }
        });
        mPackageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent myIntent = new Intent(LoopsActivity.this, PackageDetailActivity.class);
                // Passes the tapped pack to the detail screen, which is started with
                // PACKAGE_DETAIL_CODE as its request code.
                myIntent.putExtra("pack", mLoopsAllList.get(position));
                startActivityForResult(myIntent, ProjectsActivity.PACKAGE_DETAIL_CODE);
            }
        });

        // projects list view
        dirs = new ArrayList<>();
        mLoopsListAdapter = new LoopsListAdapter(this, dirs);
        mListViewLoops.setAdapter(mLoopsListAdapter);
        mListViewLoops.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In an ExpandableListView the long-click id is a packed position. Only group rows
                // (folders) open the delete dialog; child rows are ignored.
                int itemType = ExpandableListView.getPackedPositionType(id);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(id);

                    showFolderDeleteDialog(groupPosition);
                }
                // Returns false, so the long press is not consumed and the context menu registered
                // below can still show.
                return false;
            }
        });
        registerForContextMenu(mListViewLoops);

        mSeekBarSample.setOnSeekBarChangeListener(mySeekBarListener);
        mWaveformViewSample.setOnDragListener(new MyDragListener());

        mLoopsAllList.clear();
        downloadAllLoops();
    }

    /**
     * Uses the default track selector and load control; the media source is attached later in
     * createSamplePlayer.
     */
    private SimpleExoPlayer createExoPlayer() {

        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        return ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses the preview and stops seek-bar updates. The player itself is
        // kept until onDestroy.
        stopExoPlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released once the screen is gone.
        mpSample.release();
        super.onDestroy();
    }

    /**
     * groupPosition indexes dirs, the same list LoopsListAdapter shows, so it names the folder
     * that was long-pressed.
     */
    private void showFolderDeleteDialog(final int groupPosition) {
        new AlertDialog.Builder(this)
                .setTitle("Smazat složku")
                .setMessage("Opravdu chcete smazat tuto složku?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Deletes the folder and everything in it, then reloads so dirs
                            // matches the disk again. On IOException the error is shown and the
                            // list is reloaded too, since part of the folder may be gone.
                            FileUtils.deleteDirectory(new File(RenderingLoopActivity.LOOPS_DIRECTORY + "/" + dirs.get(groupPosition)));
                            loadFolders();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(LoopsActivity.this, "Error: " + e, Toast.LENGTH_SHORT).show();
                            loadFolders();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Handles three cases: with no sample it prompts for one; if playing it pauses; otherwise it
     * plays, unless MyApp.mIsOnlySluchatkaEnabled is set and isHeadPhonesConnected returns false.
     * samplePath is set only on a drop, which also prepares the player.
     */
    public void playSampleClick(View v) {
        if (TextUtils.isEmpty(samplePath)) {
            Toast.makeText(this, R.string.please_choose_a_sample, Toast.LENGTH_LONG).show();
        } else if (mpSample != null && mpSample.getPlayWhenReady()) {
            stopExoPlayer();
        } else {
            if (MyApp.mIsOnlySluchatkaEnabled && !CreateNewLoopActivity.isHeadPhonesConnected(this)) {
                Toast.makeText(this, R.string.sluchatka, Toast.LENGTH_LONG).show();
            } else {
                mPlaySampleButton.setImageResource(R.drawable.play_button_pause_background);
                // Resumes from the current position. The first seek-bar update comes after
                // POST_DELAY.
                mpSample.setPlayWhenReady(true);
                seekSampleHandler.postDelayed(mUpdateSeekBarSample, CreateNewLoopActivity.POST_DELAY);
            }
        }
    }

    /**
     * Builds a media source for the local file at samplePath and prepares the shared player
     * paused, which replaces any previous sample. The seek bar max is set once the new source
     * reaches STATE_READY.
     */
    private void createSamplePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "IamTheDJ"), bandwidthMeter);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        MediaSource videoSource = new ExtractorMediaSource(Uri.fromFile(new File(samplePath)), dataSourceFactory, extractorsFactory, null, null);
        mpSample.setPlayWhenReady(false);
        mpSample.prepare(videoSource);

        mSeekBarSample.setProgress(0);
    }

    /**
     * Pauses only, without releasing or rewinding, so the position is kept for the next play. It
     * also restores the play icon and cancels pending seek-bar updates.
     */
    private void stopExoPlayer() {
        mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
        seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
        mpSample.setPlayWhenReady(false);
    }

    /**
     * Must run after activity_loops is inflated into the root and before onCreate attaches
     * listeners to these views.
     */
    private void initViews() {
        mSeekBarSample = (SeekBar) findViewById(R.id.seekBarSample);
        mListViewLoops = (ExpandableListView) findViewById(R.id.listViewProjects);
        mWaveformViewSample = (ImageView) findViewById(R.id.waveFormSample);
        mPlaySampleButton = (ImageView) findViewById(R.id.imageButtonPlay);
        mPackageGridView = (GridView) findViewById(R.id.gridViewLoops);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the folder list on every return, so folders and loops saved on other screens
        // appear.
        loadFolders();
    }

    /**
     * Fills dirs in place because the adapter holds this same list object. The false argument
     * leaves out the folder-creation entries used by NameLoopActivity.
     */
    private void loadFolders() {
        dirs.clear();
        dirs.addAll(NameLoopActivity.getAllLoopDir(false));
        mLoopsListAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one page at the current offset. Each response is parsed by
     * PacksActivity.getPackages and appended, so pages add up in the grid. The error listener is
     * empty, so a failed page leaves the grid unchanged.
     */
    private void downloadAllLoops() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Globals.getLoopsUrl(offset),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mLoopsAllList.addAll(PacksActivity.getPackages(response, true));
                        mPackageGridAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MyApp.getRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.projects, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        // Settings opens SettingsActivity, help toggles the overlay, and home behaves like back,
        // which closes help first.
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
            ret = true;
        } else if (id == R.id.action_help) {
            showHideHelp();
            ret = true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Opens loop creation only when at least one pack is downloaded; otherwise it shows a hint.
     */
    public void addNewProjectClick(View v) {
        List<MusicPackage> items = new ArrayList<>();
        items.addAll(MyApp.mPackagesDataSource.getAllDownloadedPackages(false));

        if (items.isEmpty()) {
            Toast.makeText(this, R.string.you_need_to_download_a_pack_first, Toast.LENGTH_LONG).show();
        } else {
            Intent myIntent = new Intent(this, CreateNewLoopActivity.class);
            startActivity(myIntent);
        }
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    public void onCommingSoonButtonClick(View view) {
        Intent myIntent = new Intent(this, CommingSoonActivity.class);
        myIntent.putExtra("showLoops", true);
        startActivity(myIntent);
    }

    /**
     * Toggles help. When only the screen is showing it adds page 1; otherwise it removes all three
     * pages, because any one of them may be the one on screen.
     */
    private void showHideHelp() {
        if (overlayFramelayout.getChildCount() == 1) {
            overlayFramelayout.addView(mHelpView1);
        } else {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.removeView(mHelpView3);
        }
    }

    /**
     * Advances help from page 1 to 2 to 3. A tap on page 3 closes the overlay.
     */
    public void changeHelp(View v) {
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
        // With help open, back closes it; the next back leaves the screen.
        if (overlayFramelayout.getChildCount() == 1) {
            super.onBackPressed();
        } else {
            showHideHelp();
        }
    }

    /**
     * Drop target on the waveform image. Each drop loads a new preview sample.
     */
    private class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:

                    ClipData data = event.getClipData();

                    // Takes the text of the first clip item as the sample's file path. Other drag
                    // actions fall through with no effect.
                    samplePath = data.getItemAt(0).getText().toString();

                    mSeekBarSample.setVisibility(View.VISIBLE);
                    mSeekBarSample.setProgress(0);
                    // Playback is stopped before re-preparing so that the button icon and update
                    // handler match the paused player.
                    stopExoPlayer();

                    createSamplePlayer();

                    Glide.with(LoopsActivity.this).load(Utils.getRandomLoopImage(LoopsActivity.this)).into(mWaveformViewSample);
                    break;
            }
            // Returns true for every action, including ACTION_DRAG_STARTED, so this view keeps
            // receiving events up to the drop.
            return true;
        }
    }

}
