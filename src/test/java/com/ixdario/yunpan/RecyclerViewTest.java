/*
 * Opens a remote catalog from the folder list and checks the thumbnail grid of
 * RecyclerViewActivity. open clicks a child of the expandable list, takes the started activity and
 * waits until the thumbnail fetch has answered. The tests cover layout, viewing an original,
 * selection counts, saving, a cancelled save, deleting, a folder that cannot be deleted, and the
 * back key. cache is where SELF's mine catalog is kept locally.
 */
package com.ixdario.yunpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ixdario.yunpan.p2p.P2pManager;
import com.ixdario.yunpan.utils.Constants;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecyclerViewTest extends AppTestBase {
    /**
     * Thumbnails go into its thumb folder and full pictures sit beside it.
     */
    private final File cache = new File(Constants.FILE_CACHE + SELF + "/mine");

    /** Opens a remote folder from the folder list and waits for its thumbnails. */
    private RecyclerViewActivity open(int group, int child) throws Exception {
        final FolderListActivity list = connect(DEVICE);
        ExpandableListView folders = (ExpandableListView) list.findViewById(R.id.listview);
        // Expanded first so the child has a flat list position to click.
        folders.expandGroup(group);
        int flat = folders.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        folders.performItemClick(null, flat, 0);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        RecyclerViewActivity grid = next(list, RecyclerViewActivity.class);
        // Tasks run in order: once a later one answers, the thumbnail fetch has answered too.
        final AtomicBoolean drained = new AtomicBoolean();
        // execGetUser goes to the same device's queue behind the thumbnail fetch.
        P2pManager.getInstance().execGetUser(result -> drained.set(true), grid, DEVICE);
        waitFor(drained::get);
        return grid;
    }

    private View cell(RecyclerViewActivity grid, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return ((RecyclerView) grid.findViewById(R.id.rv_images)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private int itemCount(RecyclerViewActivity grid) {
        return ((RecyclerView) grid.findViewById(R.id.rv_images)).getAdapter().getItemCount();
    }

    /** Taps a thumbnail and returns the width of the picture the viewer shows. */
    private int tapAndShow(RecyclerViewActivity grid, int position) throws Exception {
        // Remembered so the wait ends only on a new dialog that already shows a bitmap.
        final Dialog before = ShadowDialog.getLatestDialog();
        cell(grid, position, R.id.iv_thum).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && shownBitmap() != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Widths come from setUpDevice: 3, 4 and 5 for a, b and c.
        return shownBitmap().getBitmap().getWidth();
    }

    private static BitmapDrawable shownBitmap() {
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Expects the viewer's picture as the first child of the dialog content.
        ImageView view = (ImageView) content.getChildAt(0);
        return view.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) view.getDrawable() : null;
    }

    private void select(RecyclerViewActivity grid, int... positions) throws Exception {
        // The long press enters selection mode but selects nothing; the 1/3 title after selecting
        // only position 1 shows this.
        cell(grid, 0, R.id.iv_thum).performLongClick();
        // With a condition that is already true, waitFor just runs the main looper once.
        waitFor(() -> true);
        for (int position : positions) {
            cell(grid, position, R.id.cb_item).performClick();
        }
    }

    @Test
    public void openingAFolderShowsItsThumbnailGrid() throws Exception {
        RecyclerViewActivity grid = open(0, 0);
        RecyclerView images = (RecyclerView) grid.findViewById(R.id.rv_images);
        assertEquals(3, itemCount(grid));
        assertEquals(4, ((GridLayoutManager) images.getLayoutManager()).getSpanCount());
        // The first cell starts right of the grid's edge, so item spacing is in place.
        assertTrue(images.getChildAt(0).getLeft() > 0);
        // Opening fetches the thumbnails of all three pictures.
        assertEquals("[a.png, b.png, c.png]", names(new File(cache, "thumb")));
        assertEquals("删除", ((Button) grid.findViewById(R.id.btn_delete)).getText().toString());
    }

    @Test
    public void tapShowsTheOriginalFetchedIntoTheCache() throws Exception {
        RecyclerViewActivity grid = open(0, 0);
        assertFalse(new File(cache, "b.png").exists());
        // Before the tap b.png is absent from the cache; after it the viewer shows a picture 4
        // pixels wide, and the file is there.
        assertEquals(4, tapAndShow(grid, 1));
        assertTrue(new File(cache, "b.png").exists());
    }

    @Test
    public void selectionKeepsTheTitleCount() throws Exception {
        RecyclerViewActivity grid = open(0, 0);
        select(grid, 1);
        // Title reads selected over total.
        assertEquals("已选择[1/3]", grid.getTitle().toString());
        Button check = (Button) grid.findViewById(R.id.btn_check);
        // The check button toggles between selecting all (3/3) and clearing (0/3), and its label
        // changes with it.
        check.performClick();
        waitFor(() -> true);
        assertEquals("已选择[3/3]", grid.getTitle().toString());
        assertEquals("全不选", check.getText().toString());
        check.performClick();
        waitFor(() -> true);
        assertEquals("已选择[0/3]", grid.getTitle().toString());
    }

    @Test
    public void saveFetchesTheSelectedOriginals() throws Exception {
        RecyclerViewActivity grid = open(0, 0);
        select(grid, 0, 2);
        grid.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "已保存到文件管理中的yunpan目录".equals(ShadowToast.getTextOfLatestToast()));
        // Only the selected a.png and c.png are added beside thumb.
        assertEquals("[a.png, c.png, thumb]", names(cache));
    }

    @Test
    public void cancelStopsTheSave() throws Exception {
        RecyclerViewActivity grid = open(0, 0);
        select(grid, 0);
        // The held lock keeps the save from starting until after the cancel.
        synchronized (session()) {
            grid.findViewById(R.id.btn_save).performClick();
            cancelDialog();
        }
        waitFor(() -> "保存文件失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Only thumb remains, so no original was written.
        assertEquals("[thumb]", names(cache));
    }

    @Test
    public void deleteRemovesFromDeviceCacheAndGrid() throws Exception {
        final RecyclerViewActivity grid = open(0, 0);
        // Viewing b.png first puts it in the cache, so the test can check that delete removes it
        // there too.
        tapAndShow(grid, 1);
        select(grid, 1);
        grid.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> itemCount(grid) == 2);
        assertEquals("[a.png, c.png]", names(new File(device, SELF + "/mine")));
        assertFalse(new File(cache, "b.png").exists());
        // Home leaves selection mode before the grid is tapped again.
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> true);
        // With b.png gone, position 1 holds c.png, 5 pixels wide.
        assertEquals(5, tapAndShow(grid, 1));
    }

    @Test
    public void anotherUsersFolderCannotBeDeleted() throws Exception {
        // Group 1 is bob and child 1 his trip catalog; the button is disabled and relabelled.
        Button delete = (Button) open(1, 1).findViewById(R.id.btn_delete);
        assertEquals("不可删除", delete.getText().toString());
        assertFalse(delete.isEnabled());
    }

    @Test
    public void backLeavesSelectionFirstThenCloses() throws Exception {
        RecyclerViewActivity grid = open(0, 0);
        select(grid, 1);
        // The first home only hides the selection bar, and the second one finishes the screen.
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.lyt_selecte).getVisibility());
        assertFalse(grid.isFinishing());
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(grid.isFinishing());
    }
}
