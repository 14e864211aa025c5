/*
 * Robolectric tests that drive the app from launch. They cover login at start with and without the
 * phone-state permission, connecting to a device and listing its users and folders, the connect
 * button's input checks, the about screen's rows and the crash handler's report file. Screens are
 * opened and read through AppTestBase helpers, and checks whose result is not set at once are
 * polled with waitFor.
 */
package com.ixdario.yunpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.yunpan.utils.Constants;
import com.ixdario.yunpan.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class StartTest extends AppTestBase {

    @Test
    public void startLogsInWithThePhoneNumber() throws Exception {
        MainActivity main = startApp();
        assertEquals("登录成功:" + SELF, text(main, R.id.text_login));
        System.out.println("launcher shows: " + text(main, R.id.text_login));
    }

    @Test
    public void startWithoutThePhoneStatePermissionReportsAFailedLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both the app's permission and the TelephonyManager shadow's phone-state flag are turned
        // off, so reading phone details is refused at each level.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the failure prefix is checked, and the label is polled because it is not expected
        // to be set right after setup.
        waitFor(() -> text(main, R.id.text_login).startsWith("登录失败"));
    }

    @Test
    public void connectListsTheDevicesUsersAndFolders() throws Exception {
        FolderListActivity list = connect(DEVICE);
        assertEquals("设备标识:" + DEVICE, text(list, R.id.devicename));
        // Groups are the device's users and children are their folders: SELF has 'mine', and bob's
        // two folders are expected in the order empty, trip.
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listview)).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(SELF, adapter.getGroup(0));
        assertEquals("bob", adapter.getGroup(1));
        assertEquals("mine", adapter.getChild(0, 0));
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("empty", adapter.getChild(1, 0));
        assertEquals("trip", adapter.getChild(1, 1));
    }

    @Test
    public void emptyOrUnknownDeviceIdShowsAMessageAndOpensNothing() throws Exception {
        final MainActivity main = startApp();
        // With the id field empty, the toast is already shown after the click, so it is read
        // directly.
        main.findViewById(R.id.btn_connect).performClick();
        assertEquals("请输入设备标识", ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.edit_rmt_uuid)).setText("nosuch");
        main.findViewById(R.id.btn_connect).performClick();
        // The unknown id's failure toast is polled rather than read at once, and neither click may
        // start another activity.
        waitFor(() -> ("连接设备失败:nosuch").equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsInstalledAndLatestVersion() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.btn_about).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("版本: 1.0.0.0", text(about, R.id.text_version));
        ListView rows = (ListView) about.findViewById(R.id.lst_about);
        StringBuilder shown = new StringBuilder();
        // getView gets no view to reuse, so each call builds a fresh row. The joined left=right;
        // text doubles as the failure message, so every row is listed when a check fails.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView left = rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_about_left);
            TextView right = rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_about_right);
            shown.append(left.getText()).append('=').append(right.getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("最新版本=1.2.0.3;"));
        assertTrue(shown.toString(), shown.toString().contains("云传官网=http://www.cloudsync.example;"));
    }

    @Test
    public void crashHandlerWritesAReport() throws Exception {
        // startApp runs first so the app is set up before the crash hook is called; afterwards
        // exactly one crash-*.txt report must exist in Constants.CARSH_DIR.
        startApp();
        CrashHandler.onNativeCrashed();
        File[] reports = new File(Constants.CARSH_DIR).listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".txt"));
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report.contains("APP Package      = com.ixdario.yunpan"));
        assertTrue(report.contains("crashed here"));
    }
}
