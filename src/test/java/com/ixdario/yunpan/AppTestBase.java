/*
 * Base class for Robolectric tests that drive the app through its screens. Before each test,
 * setUpDevice builds a device folder under a temporary root, wipes ROOT_PATH and lets the app read
 * SELF as its phone number. The helpers follow the app's own flow: startApp waits for the login,
 * connect opens the folder list, and choose walks the folder chooser and hands its result back.
 * P2P work runs on its own thread, so waitFor keeps the main looper moving while a condition is
 * polled. session reaches P2pManager's private map so a test can hold a device's lock.
 */
package com.ixdario.yunpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.yunpan.p2p.P2pManager;
import com.ixdario.yunpan.selectfilepath.MyFileManager;
import com.ixdario.yunpan.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Runs the app from its launcher activity against a device folder made for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Phone number given to the shadow TelephonyManager; the device folder holds a user folder
     * under this name.
     */
    static final String SELF = "13800000000";
    /**
     * Device id typed into the launcher, and the name of the device folder under the temporary
     * root.
     */
    static final String DEVICE = "dev1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File device;

    @Before
    public void setUpDevice() throws IOException {
        // Set before any activity is built, with the temporary root that holds the device folder.
        System.setProperty("yunpan.p2p.root", tmp.getRoot().getPath());
        System.setProperty("yunpan.p2p.apkVerCode", "1203");
        device = tmp.newFolder(DEVICE);
        // Widths 3, 4 and 5 let tapAndShow tell a.png, b.png and c.png apart. bob's x.jpg holds
        // PNG data despite its name.
        image(new File(device, SELF + "/mine/a.png"), 3);
        image(new File(device, SELF + "/mine/b.png"), 4);
        image(new File(device, SELF + "/mine/c.png"), 5);
        image(new File(device, "bob/trip/x.jpg"), 6);
        // An empty folder, so bob has two catalogs, empty and trip.
        new File(device, "bob/empty").mkdirs();
        // ROOT_PATH is fixed and shared by all tests, so it is wiped and made again to drop files
        // left by an earlier test.
        delete(new File(Constants.ROOT_PATH));
        new File(Constants.ROOT_PATH).mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        // The permission and the number let the app read SELF as its own phone number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(SELF);
    }

    /** Writes a real PNG whose width tells the pictures apart. */
    static File image(File file, int width) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static String names(File dir) {
        // list() returns null for a missing folder and Arrays.sort then throws; sorting makes the
        // result independent of file-system order.
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    static void delete(File file) {
        // Children go first because File.delete fails on a folder that is not empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    /** Runs the main looper until the condition holds; the P2P work runs on its own thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round advances the main looper 20 ms so posted UI work runs, and
        // the sleep leaves time for the P2P thread.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static MainActivity startApp() throws Exception {
        // setup() runs create, start and resume, so the login request has already been made.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.text_login).startsWith("登录成功"));
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the activity that the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the last started activity is of another type; the started intent, with its
        // extras, builds the new activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app and connects to the device from the launcher. */
    static FolderListActivity connect(String deviceId) throws Exception {
        final MainActivity main = startApp();
        ((TextView) main.findViewById(R.id.edit_rmt_uuid)).setText(deviceId);
        main.findViewById(R.id.btn_connect).performClick();
        // peek leaves the intent in place for next to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, FolderListActivity.class);
    }

    /** Chooses a folder below Constants.ROOT_PATH through the folder chooser. */
    static void choose(FolderListActivity list, String... folders) {
        list.findViewById(R.id.selectpath).performClick();
        // Kept so the chooser's result can be matched to this request.
        Intent request = shadowOf(list).peekNextStartedActivity();
        MyFileManager chooser = next(list, MyFileManager.class);
        ListView rows = (ListView) chooser.findViewById(R.id.lst_folders);
        for (String folder : folders) {
            int position = 0;
            // An absent name runs the index past the end, and getItem then throws.
            while (!folder.equals(rows.getAdapter().getItem(position))) {
                position++;
            }
            // Each click goes down one level, so folders are given from the outermost, e.g. DCIM,
            // cam, trip.
            rows.performItemClick(null, position, position);
        }
        chooser.findViewById(R.id.btn_select).performClick();
        // Robolectric does not pass results back by itself; the chooser's code and intent are
        // delivered to the list screen here.
        shadowOf(list).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The P2P session of the device, whose lock keeps its worker from starting the next task. */
    static Object session() throws Exception {
        // Static field read by reflection; its map is keyed by device id.
        Field sessions = P2pManager.class.getDeclaredField("mConnSession");
        sessions.setAccessible(true);
        return ((Map<?, ?>) sessions.get(null)).get(DEVICE);
    }

    /** Clicks the negative (cancel) button of the dialog shown last. */
    static void cancelDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the button's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
