/*
 * Drives EventDetailActivity through its list, title, purge, selection, deletion and menu. Each
 * test builds an EventsRig, has its device raise events, waits until EventTable holds them, and
 * opens the screen from the notification's intent, so the screen starts as a user reaches it.
 * Helpers read the title, count laid-out rows, read the table directly, and press menu entries and
 * the dialog's OK. Menu positions 0 to 3 act as select mode, delete ten, delete all and settings.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.table.EventTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import object.p2pipcam.bean.EventDetailBean;

/** The event list of a stand-in camera, opened from the event notification. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
	private EventsRig rig;
	private EventDetailActivity screen;
	private ListView list;

	@Before
	public void start() throws Exception {
		rig = new EventsRig();
	}

	@After
	public void stop() throws Exception {
		rig.close();
	}

	/** The device raises count motion alarms a second apart; then the notification is opened. */
	private void open(int count) throws Exception {
		long now = rig.device.now();
		// Event times run from now - count to now - 1, oldest raised first. Type 1 shows as
		// "Motion alarm", and a third argument of 0 leaves record_info hidden.
		for (int i = count; i > 0; i--)
			rig.device.raise(1, now - i, 0);
		// Waiting on the table rather than the screen means the list opened next holds all count
		// events.
		rig.stored(count);
		screen = EventsRig.open(EventDetailActivity.class, rig.notified());
		list = (ListView) screen.findViewById(R.id.listView1);
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.event_title)).getText().toString();
	}

	/** Rows the list shows after a layout pass. */
	private int shownRows() {
		// getChildCount counts only laid-out rows, so the main looper is idled first.
		EventsRig.idle();
		return list.getChildCount();
	}

	private List<EventDetailBean> stored() {
		return EventTable.getInstance().allEvent(EventsRig.ID);
	}

	private void menu(int item) {
		screen.findViewById(R.id.button_menu).performClick();
		// menu is a private PopupWindow field; its content view is the ListView whose item
		// position picks the action.
		PopupWindow menu = ReflectionHelpers.getField(screen, "menu");
		((ListView) menu.getContentView()).performItemClick(null, item, item);
	}

	/**
	 * Presses OK on the latest dialog, then idles so the work it posts is done before the asserts.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EventsRig.idle();
	}

	@Test
	public void eventsShowWithTheirCountInTheTitle() throws Exception {
		open(3);
		assertEquals("Living room events (3)", title());
		assertEquals(3, list.getAdapter().getCount());
		View row = EventsRig.row(list, 0);
		assertEquals("Motion alarm", ((TextView) row.findViewById(R.id.event_detail_type)).getText());
		assertEquals(View.GONE, row.findViewById(R.id.record_info).getVisibility());
	}

	@Test
	public void aNewIntentShowsTheCameraItNames() throws Exception {
		rig.device.raise(1, rig.device.now(), 0);
		rig.stored(1);
		ActivityController<EventDetailActivity> c = Robolectric.buildActivity(EventDetailActivity.class, rig.notified()).setup();
		screen = c.get();
		// The new intent names a camera with no stored events, so the title switches to Hall with
		// a count of 0.
		c.newIntent(new Intent(rig.app, EventDetailActivity.class).putExtra("cameraid", "EVCM-000001-ABCDE")
				.putExtra("camera_name", "Hall"));
		assertEquals("Hall events (0)", title());
	}

	@Test
	public void eventsPastTheReserveDaysArePurgedWithTheToast() throws Exception {
		long now = rig.device.now();
		// 40 * 86400 seconds is 40 days back, past the reserve days, so opening the screen purges
		// that event; the type 2 event raised now is the one left.
		rig.device.raise(1, now - 40 * 86400, 0);
		rig.device.raise(2, now, 0);
		rig.stored(2);
		screen = EventsRig.open(EventDetailActivity.class, rig.notified());
		assertEquals("1 old events removed", ShadowToast.getTextOfLatestToast());
		assertEquals("Living room events (1)", title());
		assertEquals(1, stored().size());
		assertEquals(2, stored().get(0).getEventType());
	}

	@Test
	public void selectAllReverseAndDeleteTheSelected() throws Exception {
		open(3);
		int newest = stored().get(0).getEventTime();
		menu(0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());
		// Select all then reverse leaves nothing selected, and ticking row 0 then selects only
		// that row. What remains starts with an older time, so row 0 held the newest stored event.
		screen.findViewById(R.id.main_selectall).performClick();
		screen.findViewById(R.id.main_selectreverse).performClick();
		EventsRig.row(list, 0).findViewById(R.id.select).performClick();
		screen.findViewById(R.id.main_delete_camera).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("Living room events (2)", title());
		assertEquals(2, shownRows());
		assertEquals(2, stored().size());
		assertTrue(stored().get(0).getEventTime() < newest);
	}

	@Test
	public void deleteTheLastTen() throws Exception {
		// Twelve events with ten deleted leave two, and the first stored event, read before the
		// delete, is still first.
		open(12);
		int newest = stored().get(0).getEventTime();
		menu(1);
		confirm();
		assertEquals("Living room events (2)", title());
		assertEquals(2, shownRows());
		assertEquals(2, stored().size());
		assertEquals(newest, stored().get(0).getEventTime());
	}

	@Test
	public void deleteAllClosesTheScreen() throws Exception {
		open(3);
		menu(2);
		confirm();
		assertEquals(0, stored().size());
		// Once nothing is left the screen finishes instead of showing an empty list.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void menuOpensTheEventSettings() throws Exception {
		open(1);
		menu(3);
		assertEquals(EventSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyRecordingEventsGetTheDownload() throws Exception {
		long now = rig.device.now();
		// A third argument five seconds after the event turns on record_info; the download button
		// stays hidden for this event.
		rig.device.raise(1, now, (int) now + 5);
		rig.stored(1);
		screen = EventsRig.open(EventDetailActivity.class, rig.notified());
		View row = EventsRig.row((ListView) screen.findViewById(R.id.listView1), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.record_info).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.event_detail_down).getVisibility());
	}
}
