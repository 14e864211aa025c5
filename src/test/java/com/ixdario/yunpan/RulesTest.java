/*
 * Checks the app's parsing and file helpers with fixed strings or freshly made files, comparing
 * each call with an exact expected result. It covers the user-and-folder text parser,
 * FolderListActivity's folder-name converter (reached by reflection), FileOperator's recursive
 * image scan and extension check, and FileOperator's date ordering and delete helpers.
 */
package com.ixdario.yunpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdario.yunpan.utils.Constants;
import com.ixdario.yunpan.utils.FileOperator;
import com.ixdario.yunpan.utils.UserInfos;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesTest extends AppTestBase {

    @Test
    public void getalldirParsesUsersAndFolders() {
        UserInfos infos = new UserInfos();
        // The text has five '|' entries but gives three users: u1 with a and b, u2 with no folders
        // because it has no colon, and u3 with c. The bare ':' and the 'u4:d' after it add no user
        // to the count.
        new FolderListActivity().getalldir(infos, "u1:a*b|u2|u3:c|:|u4:d");
        assertEquals(3, infos.userCnt);
        assertEquals("u1", infos.userInfo.get(0).user_name);
        assertEquals(Arrays.asList("a", "b"), infos.userInfo.get(0).folder);
        assertEquals(0, infos.userInfo.get(1).folderCnt);
        assertEquals(Collections.singletonList("c"), infos.userInfo.get(2).folder);
    }

    @Test
    public void transferFolderNameKeepsFirstAndLastFolder() throws Exception {
        Method name = FolderListActivity.class.getDeclaredMethod("TransferFolderName", String.class);
        name.setAccessible(true);
        FolderListActivity list = new FolderListActivity();
        String root = Constants.ROOT_PATH;
        // The root and a path outside it give an empty name. Trailing slashes are ignored, and a
        // deeper path keeps only its first and last folders joined by '@', so a/b/c gives a@c.
        assertEquals("", name.invoke(list, root));
        assertEquals("", name.invoke(list, "/elsewhere/a"));
        assertEquals("a", name.invoke(list, root + "/a//"));
        assertEquals("a@c", name.invoke(list, root + "/a/b/c/"));
    }

    @Test
    public void imageScanFindsVisibleImagesInSubfolders() throws Exception {
        File dir = new File(Constants.ROOT_PATH, "scan");
        image(new File(dir, "a.JPG"), 1);
        image(new File(dir, "deep/b.png"), 1);
        // The hidden picture and the .txt file must be skipped, and deep/b.png shows that the scan
        // goes into subfolders.
        image(new File(dir, ".hidden.png"), 1);
        new File(dir, "c.txt").createNewFile();
        List<String> found = new ArrayList<String>();
        for (File f : FileOperator.getInstance().getImagelistFromPath(dir.getPath())) {
            found.add(f.getName());
        }
        // File listings have no set order, so the names are sorted before comparing.
        Collections.sort(found);
        assertEquals(Arrays.asList("a.JPG", "b.png"), found);
        assertTrue(FileOperator.getInstance().getImagelistFromPath(dir.getPath() + "/c.txt").isEmpty());

        // Case is ignored. A bare 'bmp' passes because the end of the string is matched without
        // needing a dot, and only the last extension counts.
        assertTrue(FileOperator.checkIsImageFile("x/y.Jpeg"));
        assertTrue(FileOperator.checkIsImageFile("bmp"));
        assertFalse(FileOperator.checkIsImageFile("photo"));
        assertFalse(FileOperator.checkIsImageFile("a.png.txt"));
    }

    @Test
    public void folderHelpersOrderAndDelete() throws Exception {
        File dir = tmp.newFolder("helpers");
        new File(dir, "new").mkdir();
        new File(dir, "old").mkdir();
        new File(dir, "file.txt").createNewFile();
        new File(dir, "new").setLastModified(2000000000000L);
        new File(dir, "old").setLastModified(1000000000000L);
        // The oldest folder comes first, and file.txt is left out of the result.
        assertEquals(Arrays.asList("old", "new"), FileOperator.orderByDate(dir.getPath()));

        // The listed names are kept and the rest deleted, so only 'old' goes.
        FileOperator.Cmplist_deleteFiles(Arrays.asList("new", "file.txt"), dir);
        assertEquals("[file.txt, new]", names(dir));

        // A plain file given behind the Constants.FILE_PREFIX prefix is deleted, while the folder
        // 'new' is refused.
        assertTrue(FileOperator.deleteSingleFile(Constants.FILE_PREFIX + new File(dir, "file.txt").getPath()));
        assertFalse(FileOperator.deleteSingleFile(Constants.FILE_PREFIX + new File(dir, "new").getPath()));
        new File(dir, "x.png").createNewFile();
        FileOperator.deleteFiles(dir);
        assertEquals("[]", names(dir));
    }
}
