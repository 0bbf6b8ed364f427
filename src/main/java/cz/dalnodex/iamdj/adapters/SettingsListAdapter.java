package cz.dalnodex.iamdj.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import cz.dalnodex.iamdj.R;

import java.util.ArrayList;

/**
 * A row per settings menu entry, showing its text.
 */
public class SettingsListAdapter extends ArrayAdapter<String> {

    public SettingsListAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.settings_list_row, R.id.textViewSettingsItem, items);
    }
}
