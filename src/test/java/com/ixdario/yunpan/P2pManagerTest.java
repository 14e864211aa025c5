/*
 * Calls P2pManager directly, once connect or startApp has set up a session or login. await turns a
 * call into its callback Bundle: a method reference stores the Bundle in an AtomicReference while
 * waitFor runs the looper. extra builds a Bundle from key and value pairs, and the keys are
 * written out as plain strings. The tests cover the device calls, the codes returned for bad
 * input, a download name that leaves its catalog, and a cancel given while nothing runs.
 */
package com.ixdario.yunpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.ixdario.yunpan.p2p.P2pManager;
import com.ixdario.yunpan.utils.Constants;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public class P2pManagerTest extends AppTestBase {
    private final P2pManager p2p = P2pManager.getInstance();

    /** Starts a call that must be accepted (0) and waits for its result. */
    private static Bundle await(Function<P2pManager.MgrRunnable, Integer> call) throws Exception {
        final AtomicReference<Bundle> result = new AtomicReference<Bundle>();
        // result::set serves as the MgrRunnable; a non-zero return fails the test before any wait.
        assertEquals(0, (int) call.apply(result::set));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static Bundle extra(String... keysAndValues) {
        Bundle extra = new Bundle();
        // Arguments alternate key and value; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extra.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extra;
    }

    @Test
    public void callsForCallersReachTheDevice() throws Exception {
        final Activity activity = connect(DEVICE);
        // execBind answers 1 for the connected device.
        assertEquals(1, await(r -> p2p.execBind(r, activity, extra("key_rmt_uuid", DEVICE))).getInt("key_result"));
        assertEquals(Arrays.asList(SELF, "bob"),
                await(r -> p2p.execGetUser(r, activity, DEVICE)).getStringArrayList("key_user_list"));
        // bob's catalogs come back in the order empty, trip.
        assertEquals(Arrays.asList("empty", "trip"), await(r -> p2p.execGetCatalog(r, activity, DEVICE,
                extra("key_user_id", "bob"))).getStringArrayList("key_catalog_list"));
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), await(r -> p2p.execTask(r, activity, DEVICE, 5,
                extra("key_user_id", SELF, "key_catalog_name", "mine"))).getStringArrayList("key_file_list"));

        final File local = image(new File(Constants.ROOT_PATH, "up/new.png"), 7);
        // Only the last part of the catalog name is used: x/y/sent lands as sent under SELF, and
        // the file keeps its own name.
        assertEquals(0, await(r -> p2p.execSendSingleFileTask(r, activity, DEVICE,
                extra("key_catalog_name", "x/y/sent", "key_file_name", local.getPath()))).getInt("key_result"));
        assertTrue(new File(device, SELF + "/sent/new.png").isFile());

        assertEquals(0, await(r -> p2p.execDeleteSingleFileTask(r, activity, DEVICE,
                extra("key_user_id", SELF, "key_catalog_name", "mine", "key_file_name", "a.png"))).getInt("key_result"));
        assertEquals("[b.png, c.png]", names(new File(device, SELF + "/mine")));
    }

    @Test
    public void errorReturns() throws Exception {
        final Activity activity = startApp();
        // Refusals come as the return value, with no callback, so null runnables are enough: -201
        // for a null Bundle or an empty device argument, and -202 for an empty id in the Bundle or
        // an unknown device.
        assertEquals(-201, p2p.execBind(null, activity, null));
        assertEquals(-202, p2p.execBind(null, activity, extra("key_rmt_uuid", "")));
        assertEquals(-201, p2p.execTask(null, activity, "", 5, extra()));
        assertEquals(-202, p2p.execGetUser(null, activity, "nosuch"));
        assertEquals(-202, p2p.execDeleteSingleFileTask(null, activity, "nosuch", extra()));
        // A connect to an unknown device is accepted and fails only in the callback, with -206.
        assertEquals(-206, await(r -> p2p.execConnectEx(r, activity, extra("key_rmt_uuid", "nosuch"))).getInt("key_result"));
    }

    @Test
    public void downloadsStayInsideTheCache() throws Exception {
        final Activity activity = connect(DEVICE);
        image(new File(device, SELF + "/outside.png"), 3);
        // A name with ../ would leave the catalog; it gets -1 and nothing is written outside the
        // cache.
        assertEquals(-1, await(r -> p2p.execDownloadFile(r, activity, DEVICE, extra("key_user_id", SELF,
                "key_catalog_name", "mine", "key_file_name", "../outside.png"))).getInt("key_result"));
        assertFalse(new File(Constants.FILE_CACHE + SELF + "/outside.png").exists());
    }

    @Test
    public void aCancelSetWhileIdleStopsOnlyTheNextSave() throws Exception {
        final Activity activity = connect(DEVICE);
        final Bundle files = extra("key_user_id", SELF, "key_catalog_name", "mine");
        files.putStringArrayList("key_file_list", new ArrayList<String>(Arrays.asList("a.png", "b.png")));
        // The cancel given while nothing runs is taken by the next save, which returns 0 files;
        // the save after it returns 2, with a progress consumer in place of null.
        p2p.cancelSaveMultFilesTask(DEVICE);
        assertEquals(0, await(r -> p2p.execSaveMultFilesTask(r, activity, DEVICE, files, null)).getInt("key_result"));
        assertEquals(2, await(r -> p2p.execSaveMultFilesTask(r, activity, DEVICE, files, report -> { }))
                .getInt("key_result"));
        // b.png shows the second save went through the whole list.
        assertTrue(new File(Constants.FILE_CACHE + SELF + "/mine/b.png").isFile());
    }
}
