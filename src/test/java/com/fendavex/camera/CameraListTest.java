package com.fendavex.camera;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fendavex.ppcs.PPCSCamera;
import com.fendavex.tutk.TUTKCamera;

/** A 20-character id makes a TUTK camera, any other a PPCS one. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	@Test
	public void addPicksTheCameraKindById() {
		CameraList list = CameraList.GetInstance();
		list.Clear();
		list.Add("Living room", "EVTK0000000000000001", "admin", "123456");
		list.Add("Hall", "EVCM-000001-ABCDE", "admin", "123456");
		assertTrue(list.getCamera("EVTK0000000000000001") instanceof TUTKCamera);
		assertTrue(list.getCamera("EVCM-000001-ABCDE") instanceof PPCSCamera);
		list.Clear();
		assertNull(list.getCamera("EVCM-000001-ABCDE"));
	}
}
