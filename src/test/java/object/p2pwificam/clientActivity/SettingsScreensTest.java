/*
 * Checks two settings screens through their real layouts: the event reserve-days spinner and the
 * two audio threshold fields. Each test stores values through Pub on the activity before it is
 * created, so onCreate reads them. It then clicks OK or Cancel and reads Pub back to see what was
 * kept.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.fendavex.EvcamStart.R;

import object.p2pipcam.utils.Pub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The two small settings screens: event reserve days and the audio thresholds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void eventSettingShowsNextLargerChoiceAndStoresThePick() {
        ActivityController<EventSettingActivity> c = Robolectric.buildActivity(EventSettingActivity.class);
        // 14 is stored before setup, so the spinner's first selection comes from it; with 14 the
        // screen shows 30.
        Pub.set_event_reserve_days(c.get(), 14);
        EventSettingActivity a = c.setup().get();
        Spinner spin = (Spinner) a.findViewById(R.id.spinner_reserve_days);
        assertEquals("30", spin.getSelectedItem());
        // Item 2 is the choice that stores 90.
        spin.setSelection(2);
        a.findViewById(R.id.alerm_ok).performClick();
        assertEquals(90, Pub.get_event_reserve_days(a));
        assertTrue(a.isFinishing());

        // A new screen opens on the stored 90; choosing item 3 and cancelling leaves 90 and still
        // finishes the screen.
        EventSettingActivity b = Robolectric.buildActivity(EventSettingActivity.class).setup().get();
        ((Spinner) b.findViewById(R.id.spinner_reserve_days)).setSelection(3);
        b.findViewById(R.id.alerm_cancel).performClick();
        assertEquals(90, Pub.get_event_reserve_days(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void systemSettingShowsAndStoresThresholds() {
        ActivityController<SystemSettingActivity> c = Robolectric.buildActivity(SystemSettingActivity.class);
        // Stored through c.get() before setup, so the fields open showing 300 and 120.
        Pub.set_ao_start_thred(c.get(), 300);
        Pub.set_ao_continue_thred(c.get(), 120);
        SystemSettingActivity a = c.setup().get();
        EditText limit = (EditText) a.findViewById(R.id.edit_volume_limit);
        EditText out = (EditText) a.findViewById(R.id.edit_output_limit);
        assertEquals("300", limit.getText().toString());
        assertEquals("120", out.getText().toString());
        // an emptied field stores neither value and keeps the screen
        limit.setText("450");
        out.setText("");
        a.findViewById(R.id.alerm_ok).performClick();
        // 450 was typed but not kept, so one emptied field blocks the whole store, not only its
        // own value.
        assertEquals(300, Pub.get_ao_start_thred(a));
        assertFalse(a.isFinishing());
        // With both fields filled, one OK stores both numbers.
        out.setText("75");
        a.findViewById(R.id.alerm_ok).performClick();
        assertEquals(450, Pub.get_ao_start_thred(a));
        assertEquals(75, Pub.get_ao_continue_thred(a));
    }
}
