package cz.dalnodex.iamdj.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cz.dalnodex.iamdj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog for picking a folder: it lists the subfolders of the current folder (with ".." to go
 * up), a tap goes into one, "New folder" creates one inside the current folder and goes into it,
 * and OK hands the current folder's absolute path to the listener.
 */
public class DirectoryChooserDialog {

    public interface ChosenDirectoryListener {
        void onChosenDir(String chosenDir);
    }

    private final Context mContext;
    private final ChosenDirectoryListener mChosenDirectoryListener;
    private boolean mIsNewFolderEnabled = true;
    private String mDir = "";
    private final List<String> mSubdirs = new ArrayList<String>();
    private ArrayAdapter<String> mListAdapter;
    private AlertDialog mDialog;

    public DirectoryChooserDialog(Context context, ChosenDirectoryListener chosenDirectoryListener) {
        mContext = context;
        mChosenDirectoryListener = chosenDirectoryListener;
    }

    public void setNewFolderEnabled(boolean isNewFolderEnabled) {
        mIsNewFolderEnabled = isNewFolderEnabled;
    }

    /**
     * Opens the dialog in dir; "" starts at the external storage root.
     */
    public void chooseDirectory(String dir) {
        if (dir.equals("")) {
            mDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            mDir = new File(dir).getAbsolutePath();
        }

        mListAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mSubdirs);
        ListView listView = new ListView(mContext);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mSubdirs.get(position);
                if (name.equals("..")) {
                    mDir = new File(mDir).getParent();
                } else {
                    mDir = new File(mDir, name).getAbsolutePath();
                }
                updateDirectory();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mDir)
                .setView(listView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChosenDirectoryListener.onChosenDir(mDir);
                    }
                });
        if (mIsNewFolderEnabled) {
            builder.setNeutralButton(R.string.dirchooser_new_folder, null);
        }
        mDialog = builder.create();
        updateDirectory();
        mDialog.show();

        if (mIsNewFolderEnabled) {
            // Set after show so that the button keeps the dialog open.
            mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askNewFolderName();
                }
            });
        }
    }

    private void askNewFolderName() {
        final EditText input = new EditText(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dirchooser_new_folder_name)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File newDir = new File(mDir, input.getText().toString());
                        if (newDir.mkdir()) {
                            mDir = newDir.getAbsolutePath();
                            updateDirectory();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Refills the list with the subfolders of mDir, sorted by name, after ".." unless mDir is the
     * file system root.
     */
    private void updateDirectory() {
        mSubdirs.clear();
        File dir = new File(mDir);
        if (dir.getParent() != null) {
            mSubdirs.add("..");
        }
        List<String> names = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        mSubdirs.addAll(names);
        mListAdapter.notifyDataSetChanged();
        mDialog.setTitle(mDir);
    }
}
