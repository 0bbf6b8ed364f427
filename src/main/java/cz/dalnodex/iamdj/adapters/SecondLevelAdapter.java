/*
 * Adapts one ExpObject subtree for a nested expandable list: groups are the subtree's children,
 * and each group's children are their own children. Group rows show the trimmed title and child
 * rows the title's base name, with the ExpObject path put in the label tags and, for children, in
 * a ChildViewHolder. Index lookups clamp a group position past the end to the last group. A long
 * press on a child row starts a drag carrying that path as plain text.
 */
package cz.dalnodex.iamdj.adapters;

import android.content.ClipData;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.ExpObject;

import org.apache.commons.io.FilenameUtils;

public class SecondLevelAdapter extends BaseExpandableListAdapter {

	Context mContext;

	public ExpObject child;

	LayoutInflater inflater;

	public SecondLevelAdapter(ExpObject child, Context context) {
		this.child = child;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public ExpObject getChild(int groupPosition, int childPosition) {
		
		// clamp to the last group
		if(groupPosition >= child.getChildren().size()){
			// For example, with three groups a position of 5 reads group index 2.
			groupPosition = child.getChildren().size()-1;
		}
		
		// childPosition is not clamped and must be within the chosen group's child list.
		return child.getChildren().get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View layout = convertView;

		final ExpObject item = getChild(groupPosition, childPosition);
		ChildViewHolder holder;

		if (layout == null) {

			layout = inflater.inflate(R.layout.expandable_child_row, parent, false);

			holder = new ChildViewHolder();

			holder.textLabel = (TextView) layout.findViewById(R.id.textViewName);

			layout.setTag(holder);

		} else {
			holder = (ChildViewHolder) layout.getTag();
		}

		// Both the holder and the label tag get the path on each bind, so a recycled row never
		// keeps the previous item's path.
		holder.mPath = item.getPath();
		// getBaseName drops any directory part and the extension, so a title like drums/beat.wav
		// is shown as beat.
		holder.textLabel.setText(FilenameUtils.getBaseName(item.getTitle()));
		holder.textLabel.setTag(item.getPath());

		layout.setOnLongClickListener(new MyTouchListener());

		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		int cnt = 0;
		// The size check comes first because clamping an empty list would give index -1.
		if(child.getChildren().size() > 0){
			if(groupPosition >= child.getChildren().size()){
				groupPosition = child.getChildren().size()-1;
			}
			cnt = child.getChildren().get(groupPosition).getChildren().size();
		}
		
		
		
		return cnt;
	}

	@Override
	public ExpObject getGroup(int groupPosition) {
		
		// Same clamp as getChild, so a stale group position returns the last group instead of
		// reading past the end.
		if(groupPosition >= child.getChildren().size()){
			groupPosition = child.getChildren().size()-1;
		}
		
		return child.getChildren().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return child.getChildren().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View layout = convertView;

		final ExpObject item = getGroup(groupPosition);
		ViewHolder holder;

		if (layout == null) {

			layout = inflater.inflate(R.layout.expandable_group_parent, parent, false);

			holder = new ViewHolder();

			holder.textLabel = (TextView) layout.findViewById(R.id.textViewName);

			layout.setTag(holder);

		} else {

			holder = (ViewHolder) layout.getTag();

		}

		// The title is trimmed for display only; the path goes into the label tag.
		holder.textLabel.setText(item.getTitle().trim());
		holder.textLabel.setTag(item.getPath());
		
		if (isExpanded) {
			holder.textLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
		} else {
			holder.textLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
		}

		return layout;
	}

	private static class ViewHolder {
		ImageView imageIndicator;
		TextView textLabel;
	}

	public static class ChildViewHolder {

		String mPath;

		TextView textLabel;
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
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	class MyTouchListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Reads the path from the ChildViewHolder tag set in getChildView and passes the row
			// as drag local state. Returning false reports the long click as not consumed.
			ClipData data = ClipData.newPlainText("path", ((ChildViewHolder) v.getTag()).mPath);
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v, 0);
			return false;
		}
	}

}
