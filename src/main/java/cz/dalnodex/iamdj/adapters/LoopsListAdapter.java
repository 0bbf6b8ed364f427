/*
 * Feeds a two-level expandable list from the file system. Each group is a subdirectory name from
 * dirs under RenderingLoopActivity.LOOPS_DIRECTORY, and its children are the files listed in that
 * directory. Children are looked up by listing the directory again on each call, so counts and
 * positions follow whatever the directory holds at that moment. Child rows carry the file path in
 * a ChildViewHolder tag, and a long press starts a drag whose clip data is that path.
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
import cz.dalnodex.iamdj.loops.RenderingLoopActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class LoopsListAdapter extends BaseExpandableListAdapter {

	boolean isProjectList = false;
	
	Context mContext;

	ArrayList<String> dirs;

	LayoutInflater inflater;

	public LoopsListAdapter(Context context, ArrayList<String> dirs) {
		this.dirs = dirs;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public File getChild(int groupPosition, int childPosition) {
		// Re-lists the group's directory and indexes the result. File.listFiles gives no ordering
		// guarantee, so childPosition maps to a file only while listings stay the same between
		// getChildrenCount and this call.
		return new File(RenderingLoopActivity.LOOPS_DIRECTORY + "/" + dirs.get(groupPosition)).listFiles()[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View layout = convertView;

		final File item = getChild(groupPosition, childPosition);
		ChildViewHolder holder;

		if (layout == null) {

			layout = inflater.inflate(R.layout.expandable_child_row, parent, false);

			holder = new ChildViewHolder();

			holder.textLabel = (TextView) layout.findViewById(R.id.textViewName);

			layout.setTag(holder);

		} else {
			holder = (ChildViewHolder) layout.getTag();
		}

		// The path is rewritten on every bind because recycled rows keep their old holder, and the
		// drag listener reads it back from the tag.
		holder.mPath = item.getPath();
		// Shows the name without directory or extension, e.g. a path ending in kick.wav is
		// labelled kick.
		holder.textLabel.setText(FilenameUtils.getBaseName(item.getPath()));

		layout.setOnLongClickListener(new MyTouchListener());

		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		File[] files = new File(RenderingLoopActivity.LOOPS_DIRECTORY + "/" + dirs.get(groupPosition)).listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// is reported as an empty group.
		if(files == null){
			return 0;
		}
		
		return files.length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return dirs.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dirs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View layout = convertView;
		String item = getGroup(groupPosition);
		ViewHolder holder;

		if (layout == null) {

			layout = inflater.inflate(R.layout.expandable_group_parent, parent, false);

			holder = new ViewHolder();
			
			holder.textLabel = (TextView) layout.findViewById(R.id.textViewName);

			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}

		holder.textLabel.setText(item);
		
		// When isProjectList is true, every group shows a dot and the expanded state is ignored;
		// otherwise the arrow reflects whether the group is open.
		if(isProjectList){
			holder.textLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_dot, 0, 0, 0);
		} else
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
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	class MyTouchListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Relies on the tag set in getChildView being a ChildViewHolder. The row itself is
			// passed as drag local state, and returning false reports the long click as not
			// consumed.
			ClipData data = ClipData.newPlainText("path", ((ChildViewHolder) v.getTag()).mPath);
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v, 0);
			return false;
		}
	}

}
