package cz.dalnodex.iamdj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cz.dalnodex.iamdj.R;

import java.util.HashMap;
import java.util.List;

/**
 * The pack types menu: a group per header, each with the genres the map holds for it. A header
 * with no entry in the map (Tracks) has no children.
 */
public class PacksTypesExpandableListAdapter extends BaseExpandableListAdapter {

    private final List<String> mHeaders;
    private final HashMap<String, List<String>> mChildren;
    private final LayoutInflater mInflater;

    public PacksTypesExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        mHeaders = headers;
        mChildren = children;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = mChildren.get(mHeaders.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mHeaders.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mChildren.get(mHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_group_root, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewName)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_child_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewName)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child clicks pick the genre, and the list only reports clicks on selectable children.
        return true;
    }
}
