/*
 * Drives IpcamClientActivity, the camera list, against devices from Devices. setUp resets Devices,
 * Pub, CameraList and SystemValue.arrayList, the static list of CameraParamsBean the screen fills.
 * start saves cameras to the database, opens the screen and joins its StartPPPPThread, so every
 * camera has been restarted before a test looks. Tests poll bean statuses with waitStatus and read
 * rows straight from the adapter, whose position 0 is the add header, so bean i sits at row i + 1.
 * They fill AddCameraActivity through add, and tearDown ends the lifecycle and interrupts the
 * status threads so none outlives its test.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.camera.CameraList;
import com.fendavex.table.EventTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import standin.Devices;

/** The camera list on stand-in cameras: status, add, edit, delete, refresh, alarms, taps. */
@RunWith(RobolectricTestRunner.class)
public class IpcamClientActivityTest {
    static final String TUTK = "EVTK0000000000000001"; // admin/123456
    static final String PPPP = "EVCM-000001-ABCDE"; // admin/123456

    private final Application app = RuntimeEnvironment.getApplication();
    private final DataBaseHelper db = DataBaseHelper.getInstance(app);
    private ActivityController<IpcamClientActivity> controller;
    private IpcamClientActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Devices.reset();
        Pub.load(app);
        CameraList.GetInstance().Clear();
        SystemValue.arrayList.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // the 30 s status threads end now instead of in a later test
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof IpcamClientActivity.CameraStatusThread)
                t.interrupt();
        // Runs whatever the ending threads posted, before the next test starts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Saves the cameras (name, did, user, pwd each), then opens the list and waits for its start thread,
     * which restarts every listed camera, to end.
     */
    private void start(String... cameras) throws Exception {
        // Arguments go in fours, one database row each; with none, no camera is saved.
        for (int i = 0; i < cameras.length; i += 4)
            db.createCamera(cameras[i], cameras[i + 1], cameras[i + 2], cameras[i + 3]);
        // Threads alive before the screen is built are left alone; only the ones it starts are
        // candidates to join.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildActivity(IpcamClientActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.listviewCamera);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // the list starts its thread in this group; the JVM's own, some without Java frames, are in others
            if (before.contains(t) || t.getThreadGroup() != Thread.currentThread().getThreadGroup())
                continue;
            StackTraceElement[] stack;
            // a thread just started may not be in its runnable yet
            while ((stack = t.getStackTrace()).length < 2 && t.isAlive())
                Thread.sleep(1);
            // A thread whose stack holds a $StartPPPPThread frame is joined, so its restarts are
            // done before start returns; other threads are left running.
            for (StackTraceElement frame : stack)
                if (frame.getClassName().endsWith("$StartPPPPThread"))
                    t.join();
        }
    }

    private void waitStatus(final int row, final int status) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the bean at index row of SystemValue.arrayList, which is list row row + 1.
                return SystemValue.arrayList.get(row).getStatus() == status;
            }
        });
    }

    /** The text view of list row (0 is the add header). */
    private TextView rowText(int row, int id) {
        // getView with no convertView builds a fresh row, so the text reflects the bean's state at
        // this call.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
    }

    /**
     * Counts rows in the cameras table, closing the cursor each time since this is polled.
     */
    private int savedCameras() {
        Cursor c = db.fetchAllCameras();
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Opens AddCameraActivity as the list started it, fills it in and presses OK. */
    private AddCameraActivity add(Intent started, String name, String did, String user, String pwd) {
        // Fails at once if the list started a screen other than AddCameraActivity. The fields are
        // set on the views, done is pressed, and the looper is idled so the result is posted.
        assertEquals(AddCameraActivity.class.getName(), started.getComponent().getClassName());
        AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, started).setup().get();
        ((TextView) add.findViewById(R.id.editDevName)).setText(name);
        ((TextView) add.findViewById(R.id.editDID)).setText(did);
        ((TextView) add.findViewById(R.id.editUser)).setText(user);
        ((TextView) add.findViewById(R.id.editPwd)).setText(pwd);
        add.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        return add;
    }

    @Test
    public void savedCamerasComeOnline() throws Exception {
        start("Living room", TUTK, "admin", "123456", "Hall", PPPP, "admin", "123456");
        assertEquals(2, SystemValue.arrayList.size());
        // Status 2 is what shows pppp_status_online on the row, as checked below.
        waitStatus(0, 2);
        waitStatus(1, 2);
        assertEquals("Living room", rowText(1, R.id.camera_name).getText().toString());
        assertEquals(PPPP, rowText(2, R.id.camera_id).getText().toString());
        assertEquals(app.getString(R.string.pppp_status_online), rowText(2, R.id.tv_status).getText().toString());
    }

    @Test
    public void addCameraRefusesEmptyFieldsThenConnects() throws Exception {
        start();
        // Row 0 of the adapter is the add header; clicking it starts AddCameraActivity.
        list.getAdapter().getView(0, null, list).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        AddCameraActivity add = add(started, "Hall", PPPP, "", "123456");
        assertEquals(app.getString(R.string.input_camera_user), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(R.id.editDevName)).setText("");
        add.findViewById(R.id.done).performClick();
        // User is still empty here, yet the toast now names the name field, so the name is checked
        // before the user.
        assertEquals(app.getString(R.string.input_camera_name), ShadowToast.getTextOfLatestToast());

        // The same started intent builds a new AddCameraActivity; with all fields filled, the
        // camera is added, connects and is saved.
        add(started, "Hall", PPPP, "admin", "123456");
        waitStatus(0, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return savedCameras() == 1;
            }
        });
        assertEquals("Hall", SystemValue.arrayList.get(0).getName());
    }

    @Test
    public void lanSearchFillsTheId() throws Exception {
        Robolectric.buildService(BridgeService.class).create(); // as the app's start does
        start();
        activity.onItemClick(list, null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, started).setup().get();
        add.findViewById(R.id.btn_searchCamera).performClick();
        final ListView found = (ListView) add.findViewById(R.id.searchcamera_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.getAdapter().getCount() == 2; // the stand-in's PPPP camera and bell
            }
        });
        TextView did = (TextView) add.findViewById(R.id.editDID);
        // The first camera found fills editDID without a tap; tapping position 1 puts the other
        // found id there.
        assertEquals(PPPP, did.getText().toString());
        found.performItemClick(null, 1, 1);
        assertEquals("BELL-000001-ABCDE", did.getText().toString());
    }

    @Test
    public void listKeepsAtMostSix() throws Exception {
        // Six saved cameras fill the list, so a seventh is refused with add_camer_no_add and
        // neither the list nor the database grows.
        start("1", "EVCM-000011-AAAAA", "admin", "1", "2", "EVCM-000012-AAAAA", "admin", "1",
                "3", "EVCM-000013-AAAAA", "admin", "1", "4", "EVCM-000014-AAAAA", "admin", "1",
                "5", "EVCM-000015-AAAAA", "admin", "1", "6", "EVCM-000016-AAAAA", "admin", "1");
        activity.onItemClick(list, null, 0, 0);
        add(shadowOf(activity).getNextStartedActivity(), "Hall", PPPP, "admin", "123456");
        assertEquals(app.getString(R.string.add_camer_no_add), ShadowToast.getTextOfLatestToast());
        assertEquals(6, SystemValue.arrayList.size());
        assertEquals(6, savedCameras());
    }

    @Test
    public void editNameIdAndPassword() throws Exception {
        start("Living room", "EVTK0000000000000002", "admin", "wrong");
        // The wrong password leaves this camera at status 8.
        waitStatus(0, 8);
        activity.findViewById(R.id.main_edit).performClick();
        // In edit mode a row tap opens AddCameraActivity with camera_option 2, and the edit
        // replaces name, did and password in the one saved row.
        activity.onItemClick(list, null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("camera_option", 0));
        add(started, "Porch", TUTK, "admin", "123456");
        waitStatus(0, 2);
        assertEquals("Porch", SystemValue.arrayList.get(0).getName());
        Cursor c = db.fetchAllCameras();
        c.moveToFirst();
        // Cursor columns 1, 2 and 4 hold the name, did and password here.
        assertEquals("Porch", c.getString(1));
        assertEquals(TUTK, c.getString(2));
        assertEquals("123456", c.getString(4));
        c.close();
    }

    @Test
    public void selectAndDeleteWithConfirmation() throws Exception {
        start("Living room", TUTK, "admin", "123456", "Hall", PPPP, "admin", "123456");
        waitStatus(0, 2);
        activity.findViewById(R.id.main_edit).performClick();
        // Select all then reverse selects nothing, so delete shows no dialog.
        activity.findViewById(R.id.main_selectall).performClick();
        activity.findViewById(R.id.main_selectreverse).performClick();
        activity.findViewById(R.id.main_delete_camera).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // nothing selected
        // Adapter row 1 is the first bean, the TUTK camera, and its checkbox alone is ticked
        // before deleting.
        list.getAdapter().getView(1, null, list).findViewById(R.id.camera_edit_cbx).performClick();
        activity.findViewById(R.id.main_delete_camera).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SystemValue.arrayList.size());
        assertEquals(PPPP, SystemValue.arrayList.get(0).getDid());
        assertEquals(1, savedCameras());
        // The adapter count less its header row.
        assertEquals(1, list.getAdapter().getCount() - 1);

        // the deleted camera's session has ended: its alarm reaches nothing
        Devices.get(TUTK).raise(1, 0);
        // Half a second for any alarm to arrive; none may show up as a notification, a log row or
        // an event.
        Thread.sleep(500);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(0, alarmLogs());
        assertTrue(EventTable.getInstance().allEvent(TUTK).isEmpty());

        // added again, it has one session: one alarm, one log row
        activity.findViewById(R.id.main_edit).performClick();
        activity.onItemClick(list, null, 0, 0);
        add(shadowOf(activity).getNextStartedActivity(), "Living room", TUTK, "admin", "123456");
        // The re-added camera is appended, so it is bean 1.
        waitStatus(1, 2);
        alarmCountsOnce();
    }

    @Test
    public void refreshReconnects() throws Exception {
        // An offline device leaves the camera at status 6 until refresh reconnects it.
        Devices.get(PPPP).online = false;
        start("Hall", PPPP, "admin", "123456");
        waitStatus(0, 6);
        Devices.get(PPPP).online = true;
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.refresh).performClick();
        // The header built before the click shows its progress bar while the refresh runs.
        assertEquals(View.VISIBLE, header.findViewById(R.id.progressBar1).getVisibility());
        waitStatus(0, 2);
    }

    @Test
    public void afterARefreshAnAlarmCountsOnce() throws Exception {
        start("Living room", TUTK, "admin", "123456");
        waitStatus(0, 2);
        final View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.refresh).performClick();
        // The progress bar hiding again marks the refresh as done; 10 is passed to waitFor for
        // this longer wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return header.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
            }
        }, 10);
        // A refresh must not leave the camera with two sessions that each report the alarm.
        alarmCountsOnce();
    }

    @Test
    public void unknownFor30sShowsOffline() throws Exception {
        // With reachable off, TUTK stays unknown while PPPP, bean 1, comes online.
        Devices.get(TUTK).reachable = false;
        start("Living room", TUTK, "admin", "123456", "Hall", PPPP, "admin", "123456");
        waitStatus(1, 2);
        // each camera's status thread waits 30 s; the waits are cut short here
        final List<Thread> waiting = new ArrayList<Thread>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                waiting.clear();
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if (t instanceof IpcamClientActivity.CameraStatusThread
                            && SystemValue.arrayList.contains(((IpcamClientActivity.CameraStatusThread) t).bean1))
                        waiting.add(t);
                return waiting.size() == 2;
            }
        });
        for (Thread t : waiting)
            t.interrupt();
        // Cut short, TUTK's wait ends at status 7, shown as pppp_status_connect_timeout, while
        // PPPP stays at 2.
        waitStatus(0, 7);
        assertEquals(app.getString(R.string.pppp_status_connect_timeout), rowText(1, R.id.tv_status).getText().toString());
        assertEquals(2, SystemValue.arrayList.get(1).getStatus());
    }

    /** The TUTK camera's motion count. */
    private String motionCount() {
        // Column 1 holds the did and column 2 the motion count as text; the loop stops on the TUTK
        // row.
        Cursor c = db.fetchAllAlarmCameras();
        while (c.moveToNext())
            if (c.getString(1).equals(TUTK))
                break;
        String count = c.getString(2);
        c.close();
        return count;
    }

    /** Raises a motion alarm on the TUTK camera: one log row, count 1, however many sessions it has. */
    private void alarmCountsOnce() throws Exception {
        // Type 1 is logged as alerm_motion_alarm, as the add test checks.
        Devices.get(TUTK).raise(1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return alarmLogs() > 0;
            }
        });
        Thread.sleep(500); // time for a second session's report
        // Exactly one log row and a count of "1" mean only one session handled the alarm.
        assertEquals(1, alarmLogs());
        assertEquals("1", motionCount());
    }

    private int alarmLogs() {
        Cursor c = db.fetchAlarmLog(TUTK);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void addedCameraAlarmNotifiesLogsCountsAndOpensTheLog() throws Exception {
        start();
        activity.onItemClick(list, null, 0, 0);
        add(shadowOf(activity).getNextStartedActivity(), "Living room", TUTK, "admin", "123456");
        waitStatus(0, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return savedCameras() == 1;
            }
        });
        Devices.get(TUTK).raise(1, 0);
        final NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls for notification id 0, the one the alarm posts here.
                return shadowOf(nm).getNotification(0) != null;
            }
        });
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("1", motionCount());

        // The notification's content intent opens AlarmLogActivity for this camera, titled with
        // its name and holding one motion row.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, open).setup().get();
        assertEquals("Living room", ((TextView) log.findViewById(R.id.alarm_log_cam_name)).getText().toString());
        ListView logs = (ListView) log.findViewById(R.id.listView1);
        assertEquals(1, logs.getAdapter().getCount());
        View row = logs.getAdapter().getView(0, null, logs);
        assertEquals(app.getString(R.string.alerm_motion_alarm),
                ((TextView) row.findViewById(R.id.alarm_log_content)).getText().toString());
        assertEquals(View.GONE, log.findViewById(R.id.no_log).getVisibility());
    }

    @Test
    public void tapOpensLiveViewOnlineOrReconnectsOffline() throws Exception {
        Devices.get(PPPP).online = false;
        start("Living room", TUTK, "admin", "123456", "Hall", PPPP, "admin", "123456");
        waitStatus(0, 2);
        waitStatus(1, 6);
        // Adapter row 1, the online TUTK camera, opens PlayActivity with its id and password as
        // extras.
        activity.onItemClick(list, null, 1, 0);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(TUTK, live.getStringExtra("cameraid"));
        assertEquals("123456", live.getStringExtra("camera_pwd"));

        Devices.get(PPPP).online = true;
        // Row 2 is offline, so the tap starts no screen and reconnects instead; with the device
        // now online, bean 1 reaches status 2.
        activity.onItemClick(list, null, 2, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitStatus(1, 2);
    }

    @Test
    public void rowButtonsOpenSettingsEventsAndAlarmCounts() throws Exception {
        start("Living room", TUTK, "admin", "123456");
        waitStatus(0, 2);
        // One row carries the settings, event list and alarm-count buttons; each click starts a
        // screen, read back in order.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.imgBtnPPPPSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.tv_alarm_event).performClick();
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), events.getComponent().getClassName());
        assertEquals(TUTK, events.getStringExtra("cameraid"));
        row.findViewById(R.id.main_tv_alarm).performClick();
        Intent alarms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmTypeActivity.class.getName(), alarms.getComponent().getClassName());
        // positionID indexes SystemValue.arrayList, so it must point at the TUTK bean.
        CameraParamsBean bean = SystemValue.arrayList.get(alarms.getIntExtra("positionID", -1));
        assertEquals(TUTK, bean.getDid());
    }
}
