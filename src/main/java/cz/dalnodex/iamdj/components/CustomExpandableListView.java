package cz.dalnodex.iamdj.components;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An expandable list nested in a row of another list. It measures itself tall enough for all its
 * rows, so the outer list shows it whole instead of a scrolling window of it.
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a spec can carry, as an upper bound: the list takes the height of its rows.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
