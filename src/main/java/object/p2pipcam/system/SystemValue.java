package object.p2pipcam.system;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/** App-wide values shared between screens and the service. */
public class SystemValue {
	/** The cameras of the list, in list order. */
	public static ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();
	/** SD card state last reported by the device. */
	public static int checkSDStatus = 0;
	/** True while BridgeService runs. */
	public static boolean ISRUN = false;
}
