/*
 * Top level of a three-level expandable tree built from an ExpObject. Each group is one child of
 * root, and its single child row is a nested CustomExpandableListView driven by a
 * SecondLevelAdapter over that group's ExpObject. The nested lists and adapters are created once
 * in the constructor and stored in entries, and getChildView hands back the stored list instead of
 * inflating a row. Group clicks inside each nested list go to the listener given at construction.
 */
package cz.dalnodex.iamdj.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.ExpObject;
import cz.dalnodex.iamdj.components.CustomExpandableListView;

public class RootAdapter extends BaseExpandableListAdapter {
	
	private ExpObject root;
	public Entry[] entries;
	private final LayoutInflater inflater;
	
	/**
	 * Pairs a nested list with the adapter set on it, so callers can reach either by group
	 * position.
	 */
	public class Entry{
		public final CustomExpandableListView listView;
		public final SecondLevelAdapter adapter;
		
		public Entry(CustomExpandableListView listView, SecondLevelAdapter adapter){
			this.listView = listView;
			this.adapter = adapter;
		}
	}

	public RootAdapter(Context context, ExpObject root,ExpandableListView.OnGroupClickListener grpLst,ExpandableListView.OnGroupClickListener partsListClick) {
		this.root = root;
		inflater = LayoutInflater.from(context);
		// One nested list and adapter per group is built here and indexed by group position.
		// entries is not rebuilt, so it only matches root's children as they were at construction.
		this.entries=new Entry[root.getChildren().size()];
		CustomExpandableListView celv;
		SecondLevelAdapter adp;
		for (int i = 0; i < root.getChildren().size(); i++) {
			celv = new CustomExpandableListView(context);
			adp=new SecondLevelAdapter(root.getChildren().get(i), context);
			celv.setAdapter(adp);
			// Removes the default group indicator; SecondLevelAdapter draws its own arrows in the
			// group label.
			celv.setGroupIndicator(null);
			// The same grpLst is attached to every nested list, so one listener receives group
			// clicks from all of them.
			celv.setOnGroupClickListener(grpLst);
			entries[i] = new Entry(celv, adp);
			
		}
	}
	
	public RootAdapter(Context context, ExpObject root,ExpandableListView.OnGroupClickListener grpLst) {
		this(context, root, grpLst, null);
	}

	@Override
	public ExpObject getChild(int groupPosition, int childPosition) {
		// Returns the group's own ExpObject whatever childPosition is, since each group has
		// exactly one child, the nested list.
		return root.getChildren().get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, so the same prebuilt list instance is returned for a group on
		// every call.
		return entries[groupPosition].listView;
	}

	public SecondLevelAdapter getSecondAdapter(int groupPos){
		return entries[groupPos].adapter;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group, because the nested list shows all of the group's contents.
		return 1;
	}

	@Override
	public ExpObject getGroup(int groupPosition) {
		return root.getChildren().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return root.getChildren().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View resultView = convertView;
		ViewHolder holder;

		if (resultView == null) {
			resultView = inflater.inflate(R.layout.expandable_group_root, parent, false);
			holder = new ViewHolder();
			holder.textLabel = (TextView) resultView.findViewById(R.id.textViewName);
			resultView.setTag(holder);
		} else {
			holder = (ViewHolder) resultView.getTag();
		}
		final ExpObject item = getGroup(groupPosition);
		holder.textLabel.setText(item.getTitle());
		// Stores the group's genre as the label's tag, while the holder sits on the row itself.
		holder.textLabel.setTag(item.getGenre());

		if (isExpanded) {
			holder.textLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
		} else {
			holder.textLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
		}
		return resultView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private static final class ViewHolder {
		TextView textLabel;
	}
}
