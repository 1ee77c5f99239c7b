package com.fendavex.ppcs;

import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.bean.AlermBean;
import com.fendavex.bean.DateBean;
import com.fendavex.bean.MailBean;
import com.fendavex.bean.SdcardBean;
import com.fendavex.bean.WifiBean;
import com.fendavex.struct.EVCommandDefs;

/**
 * A P2P (PPCS) camera, doorbell or drone, driven through NativeCaller.
 */
public class PPCSCamera extends BaseCamera {
	/** Drone settings the device reports. */
	public static class PlaneParams {
		public String WiFiName = "";
		public String DefaultName = "";
		public int showDate;
	}

	/** User name sent with LAN searches. */
	public static String CameraUser;

	/** LAN search; one OnSearch per device that answers on port. */
	public static void StartSearch(ICameraSearchListener listener, int port) {
		// TODO(#5)
	}

	public String DevID;
	// the event searchEvents reports with result 1, and its picture
	public EVCommandDefs.Event event = new EVCommandDefs.Event();
	public String eventFilePath;
	public PlaneParams planeParams = new PlaneParams();
	public boolean planeParams_OK = false;
	// connection retries left
	public int reconnect = 0;

	public PPCSCamera(String name, String id, String user, String pwd) {
		super(name, id, user, pwd);
	}

	@Override
	public boolean Reconnect() {
		if (reconnect > 0) {
			reconnect--;
			return true;
		}
		return false;
	}

	public boolean isOnline() {
		// TODO(#5)
		return false;
	}

	public boolean haveStorage() {
		// TODO(#12)
		return false;
	}

	public boolean isRecording() {
		// TODO(#12)
		return false;
	}

	/** Elapsed time of the running device recording. */
	public String getRecordText() {
		// TODO(#12)
		return "";
	}

	@Override
	public void Start() {
		// TODO(#5)
	}

	@Override
	public void Stop() {
		// TODO(#5)
	}

	@Override
	public void StartVideo() {
		// TODO(#5)
	}

	@Override
	public void StopVideo() {
		// TODO(#5)
	}

	@Override
	public void StartAudio() {
		// TODO(#5)
	}

	@Override
	public void StopAudio() {
		// TODO(#5)
	}

	@Override
	public void StartTalk() {
		// TODO(#5)
	}

	@Override
	public void TalkAudioData(byte[] data, int len) {
		// TODO(#5)
	}

	@Override
	public void StopTalk() {
		// TODO(#5)
	}

	@Override
	public void getWifiParam(WifiBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void wifiScan(ICamera.IWifiScanListener listener) {
		// TODO(#5)
	}

	@Override
	public void setWifiParam(WifiBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setPassword(String newPwd, String oldPwd, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void getAlarmParam(ICamera.IAlarmParamListener listener) {
		// TODO(#5)
	}

	@Override
	public void setAlarmParam(AlermBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void getTimeParam(DateBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setTimeParam(DateBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void getMailParam(MailBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setMailParam(MailBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void getStoreParam(SdcardBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setStoreParam(SdcardBean bean, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void querystorageState(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void formatTF(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setResolution(int resolution) {
		// TODO(#5)
	}

	@Override
	public void setVideoQuality(int quality) {
		// TODO(#5)
	}

	@Override
	public void ptzControl(int command) {
		// TODO(#5)
	}

	@Override
	public void searchRecordList(long beginTime, long endTime, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void recordPlay(String fileName) {
		// TODO(#5)
	}

	@Override
	public void recordStop() {
		// TODO(#5)
	}

	@Override
	public void getCaps(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void downRecord(int utc_time, int offset, ICamera.IDownloadListener listener) {
		// TODO(#5)
	}

	@Override
	public void stopDownRecord(ICamera.IDownloadListener listener) {
		// TODO(#5)
	}

	@Override
	public void searchRecords(int beginTime, int endTime, int with_snap, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void searchEvents(int beginIndex, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void delEvents(byte[] data, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void queryWifiResult(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void snapShot(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void startRecord(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void stopRecord(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setLanguage(int lang, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void getExtThres(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void setExtThres(ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void playMusic(int index, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void stopMusic(int index, ICamera.IRespondListener listener) {
		// TODO(#5)
	}

	@Override
	public void enablePairing(ICamera.IRespondListener listener) {
		// TODO(#5)
	}
}
