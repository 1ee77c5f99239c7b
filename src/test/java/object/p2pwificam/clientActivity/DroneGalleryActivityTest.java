/*
 * Drives the drone gallery from the live view. The test opens it with the live view's gallery
 * button, waits for the list to load, deletes two items in edit mode, downloads one recording, and
 * leaves. Grid positions index the visible children, newest first, so each tap or count assumes
 * the step before it has finished. click idles the looper 100 ms after each press so the grid
 * redraws. tearDown presses back again and closes the rig, and it needs gallery to have been set
 * by the test.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.fendavex.EvcamStart.R;
import com.fendavex.table.RecordTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Drone;

/** The drone's gallery, opened from the live view on the stand-in drone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BellRig.JoiningWifiManager.class)
public class DroneGalleryActivityTest {
    private DroneRig rig;
    private ActivityController<DroneGalleryActivity> gallery;

    @After
    public void tearDown() {
        gallery.get().findViewById(R.id.back).performClick();
        rig.close();
    }

    private void click(int id) {
        gallery.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    // taps the picture of the grid's item at position (to select it in edit mode)
    private void tap(int position) {
        GridView grid = (GridView) gallery.get().findViewById(R.id.gridview);
        grid.getChildAt(position).findViewById(R.id.ItemImage).performClick();
    }

    @Test
    public void listsDeletesAndDownloads() throws Exception {
        rig = new DroneRig(true);
        rig.play.findViewById(R.id.drone_gallery).performClick();
        gallery = Robolectric.buildActivity(DroneGalleryActivity.class,
                shadowOf(rig.play).getNextStartedActivity()).setup();
        final GridView grid = (GridView) gallery.get().findViewById(R.id.gridview);
        // a picture and three recordings, newest event first
        DroneRig.until(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.get().findViewById(R.id.progressLayout).getVisibility() == View.INVISIBLE;
            }
        });
        // Extra idling after the progress layout hides lets the grid lay out its children before
        // they are counted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(4, grid.getChildCount());
        // record_info shows on recordings but not on the picture: position 0, the newest, is a
        // recording, and position 3, the oldest, is the picture.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.record_info).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.record_info).getVisibility());

        // delete the oldest two (the picture and the first recording)
        click(R.id.button_edit);
        tap(2);
        tap(3);
        click(R.id.button_delete);
        // The grid drops both items at once, but the drone's event list shrinks later, hence the
        // wait. The remaining second event then has index 3.
        assertEquals(2, grid.getChildCount());
        final Drone drone = Drone.of(rig.drone);
        DroneRig.until(new Callable<Boolean>() {
            public Boolean call() {
                return drone.events.size() == 2;
            }
        });
        assertEquals(3, drone.events.get(1).index);
        // outside edit mode a recording's picture without a local copy takes no tap (none selects it)
        tap(0);

        // download the newest recording
        click(R.id.button_edit);
        tap(0);
        click(R.id.button_export);
        // Record 2, the newest, is expected at RecordTable's file for this drone. The wait ends
        // when the table's path for it equals that file, and the file's length must then match the
        // drone's record size.
        final File file = RecordTable.getFile(DroneRig.DRONE, 2);
        DroneRig.until(new Callable<Boolean>() {
            public Boolean call() {
                return RecordTable.getInstance() != null
                        && file.getPath().equals(RecordTable.getInstance().getVideoPath(DroneRig.DRONE, 2));
            }
        });
        assertEquals(rig.drone.records.get(2).bytes, file.length());

        // leaving the gallery ends its status thread
        click(R.id.back);
        DroneRig.until(new Callable<Boolean>() {
            public Boolean call() {
                // A thread belongs to this gallery when its outer-instance field this$0 is this
                // activity. The wait ends once no such status thread is left.
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if (t instanceof DroneGalleryActivity.StatusThread
                            && ReflectionHelpers.getField(t, "this$0") == gallery.get())
                        return false;
                return true;
            }
        });
    }
}
