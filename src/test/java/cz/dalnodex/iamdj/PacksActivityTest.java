/*
 * Robolectric tests of the packs screen that start the activity, wait until the grid's adapter
 * reaches an expected count and compare the ordered package ids it holds. The ids helper reads
 * each adapter item as a MusicPackage. The click helper turns a packed group or child position
 * into a flat position before clicking the expandable genre menu, so a group must be expanded
 * before one of its children is clicked.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import cz.dalnodex.iamdj.classes.MusicPackage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacksActivityTest extends AppTestBase {

    @Test
    public void bothFeedsMergedSortedAndPagedOnScrolling() throws Exception {
        PacksActivity packs = start(PacksActivity.class, null);
        final GridView grid = (GridView) packs.findViewById(R.id.gridViewPackages);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // The first page of ten mixes both feeds: loop packs l3 to l1 come first, then sample
        // packs from s13 down to s7, each group newest first.
        assertEquals(Arrays.asList("l3", "l2", "l1", "s13", "s12", "s11", "s10", "s9", "s8", "s7"), ids(grid.getAdapter()));
        // Selecting index 9, the last item, scrolls the grid to its end, and the next page brings
        // the total to 16 = 13 + 3.
        grid.setSelection(9);
        // 13 released sample packs and 3 released loop packs
        waitFor(() -> grid.getAdapter().getCount() == 16);

        // with the loops feed unreachable, the sample packs still show
        failRequests("loops");
        final GridView samples = (GridView) start(PacksActivity.class, null).findViewById(R.id.gridViewPackages);
        waitFor(() -> samples.getAdapter().getCount() == 10);
    }

    @Test
    public void genreMenuFiltersSamplesOrLoopsAndTracksIsComingSoon() throws Exception {
        PacksActivity packs = start(PacksActivity.class, null);
        GridView grid = (GridView) packs.findViewById(R.id.gridViewPackages);
        ExpandableListView menu = (ExpandableListView) packs.findViewById(R.id.expandableListPacksTypes);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // Genre children are found by their position in the packsGenres array, so the test does
        // not depend on the order of that array.
        int techno = Arrays.asList(packs.getResources().getStringArray(R.array.packsGenres)).indexOf("Techno");
        int house = Arrays.asList(packs.getResources().getStringArray(R.array.packsGenres)).indexOf("House");

        // Group 0 filters sample packs and group 1 filters loop packs; each group is clicked first
        // so that its child row gets a flat position.
        click(menu, ExpandableListView.getPackedPositionForGroup(0));
        click(menu, ExpandableListView.getPackedPositionForChild(0, techno));
        // Only the even-numbered sample packs are Techno, still listed newest first.
        assertEquals(Arrays.asList("s12", "s10", "s8", "s6", "s4", "s2"), ids(grid.getAdapter()));

        click(menu, ExpandableListView.getPackedPositionForGroup(1));
        click(menu, ExpandableListView.getPackedPositionForChild(1, house));
        assertEquals(Arrays.asList("l3", "l1"), ids(grid.getAdapter()));

        // The third group is clicked without a child and only raises the coming-soon toast.
        click(menu, ExpandableListView.getPackedPositionForGroup(2));
        assertEquals(packs.getString(R.string.menu_comming_soon), ShadowToast.getTextOfLatestToast());
    }

    private static void click(ExpandableListView menu, long packedPosition) {
        // getFlatListPosition gives a usable position only for a visible row, which is why a group
        // is expanded before its child is clicked.
        int flat = menu.getFlatListPosition(packedPosition);
        // A null view is enough here, because the listener is given the flat position and the row
        // id.
        menu.performItemClick(null, flat, menu.getItemIdAtPosition(flat));
    }

    private static List<String> ids(ListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((MusicPackage) adapter.getItem(i)).getId());
        }
        return ids;
    }
}
