/*
 * Covers syncing a local folder to the device from the folder list. localFolder makes
 * ROOT_PATH/DCIM/cam/trip with two images, one of them in a subfolder, and a text file. The device
 * is then expected to hold catalog DCIM@trip under SELF. The tests cover the shown path, a first
 * and a second sync, a cancel made before the worker starts, and the checks that refuse or ask
 * before a sync.
 */
package com.ixdario.yunpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixdario.yunpan.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class FolderListTest extends AppTestBase {

    private File catalog() {
        // Catalog name worked out from the chosen path DCIM/cam/trip: its first and last parts
        // joined by "@".
        return new File(device, SELF + "/DCIM@trip");
    }

    private File localFolder() throws Exception {
        File folder = new File(Constants.ROOT_PATH, "DCIM/cam/trip");
        // With notes.txt beside them, the count of 2 shows that the image in the subfolder is sent
        // and the text file is not.
        image(new File(folder, "p1.jpg"), 3);
        image(new File(folder, "sub/p2.png"), 4);
        new File(folder, "notes.txt").createNewFile();
        return folder;
    }

    @Test
    public void chosenFolderIsShown() throws Exception {
        File folder = localFolder();
        FolderListActivity list = connect(DEVICE);
        choose(list, "DCIM", "cam", "trip");
        // The label shows the full local path that the chooser returned.
        assertEquals("已选择路径:" + folder.getPath(), text(list, R.id.pathname));
    }

    @Test
    public void syncUploadsTheImagesOnceAndListsTheCatalog() throws Exception {
        localFolder();
        final FolderListActivity list = connect(DEVICE);
        choose(list, "DCIM", "cam", "trip");
        list.findViewById(R.id.btnTongbu).performClick();
        waitFor(() -> text(list, R.id.pathname).contains("已同步成功"));
        // p2.png arrives at the top of the catalog, without its sub folder.
        assertTrue(text(list, R.id.pathname).startsWith("目录[DCIM@trip] 已同步成功文件数:2"));
        assertEquals("[p1.jpg, p2.png]", names(catalog()));
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listview)).getExpandableListAdapter();
        // Group 0 is the own user, whose catalogs are mine and then the new one.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("DCIM@trip", adapter.getChild(0, 1));

        // A second sync sends nothing that is already there, and a name that is only part of a
        // longer remote name is sent.
        Files.write(new File(catalog(), "p1.jpg").toPath(), "kept".getBytes());
        // p1.jpg now holds "kept", so a resend would show as changed content; after the rename
        // only xp2.png contains the name p2.png.
        assertTrue(new File(catalog(), "p2.png").renameTo(new File(catalog(), "xp2.png")));
        ((TextView) list.findViewById(R.id.pathname)).setText("");
        list.findViewById(R.id.btnTongbu).performClick();
        waitFor(() -> text(list, R.id.pathname).contains("已同步成功"));
        assertEquals("kept", new String(Files.readAllBytes(new File(catalog(), "p1.jpg").toPath())));
        assertEquals("[p1.jpg, p2.png, xp2.png]", names(catalog()));
        // Still 2: addChild does not add the repeated catalog name.
        assertEquals(2, adapter.getChildrenCount(0));
    }

    @Test
    public void cancelStopsTheSync() throws Exception {
        localFolder();
        final FolderListActivity list = connect(DEVICE);
        choose(list, "DCIM", "cam", "trip");
        // Holding the lock keeps the worker from starting the sync, so the cancel comes before any
        // file is sent.
        synchronized (session()) {
            list.findViewById(R.id.btnTongbu).performClick();
            cancelDialog();
        }
        waitFor(() -> text(list, R.id.pathname).contains("同步失败"));
        // Not even the catalog folder was created.
        assertFalse(catalog().exists());
    }

    @Test
    public void syncMistakesShowTheirMessageAndSendNothing() throws Exception {
        // A folder with only a text file, for the no-images check.
        new File(Constants.ROOT_PATH, "docs").mkdirs();
        new File(Constants.ROOT_PATH, "docs/a.txt").createNewFile();
        localFolder();
        final FolderListActivity list = connect(DEVICE);
        list.findViewById(R.id.btnTongbu).performClick();
        // Without a chosen path, the click only shows a toast.
        assertEquals("请先选择路径", ShadowToast.getTextOfLatestToast());

        choose(list, "docs");
        list.findViewById(R.id.btnTongbu).performClick();
        assertEquals("所选择的路径中没有图片", ShadowToast.getTextOfLatestToast());

        choose(list, "DCIM", "cam", "trip");
        ((CheckBox) list.findViewById(R.id.CheckBoxWiFi)).setChecked(true);
        list.findViewById(R.id.btnTongbu).performClick();
        // The negative answer refuses with a toast, and SELF's folder still holds only mine.
        answerNetStateDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("移动网络状态下禁止同步", ShadowToast.getTextOfLatestToast());
        assertEquals("[mine]", names(new File(device, SELF)));

        // 确定 on that dialog goes on with the sync.
        list.findViewById(R.id.btnTongbu).performClick();
        answerNetStateDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(list, R.id.pathname).contains("已同步成功"));
        assertEquals("[p1.jpg, p2.png]", names(catalog()));
    }

    private static void answerNetStateDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
