/*
 * Declares the command set every camera kind implements, from session and stream control to
 * settings, storage, records, events and thresholds. Commands are asynchronous: the outcome comes
 * later through the listener passed in, on the SDK's thread. In PPCSCamera a get-call fills the
 * bean it was given before its listener hears the result. Replies arrive there only between Start
 * and Stop, since those add and remove its SDK callback.
 */
package com.fendavex.basecamera;

import com.fendavex.bean.AlermBean;
import com.fendavex.bean.DateBean;
import com.fendavex.bean.MailBean;
import com.fendavex.bean.SdcardBean;
import com.fendavex.bean.WifiBean;
import com.fendavex.bean.WifiScanBean;

/**
 * Commands every camera kind answers; replies come back through the nested listeners.
 */
public interface ICamera {
	public interface IAlarmListener {
		// alarmType 1 = motion, 2 = GPIO
		public void OnAlarm(ICamera camera, int alarmType);
	}

	public interface IAlarmParamListener {
		public void OnAlarmParam(ICamera camera, AlermBean bean);
	}

	public interface IDownloadListener {
		/**
		 * current and total are byte counts of the recording being fetched, current growing
		 * towards total.
		 */
		public void OnProgress(ICamera camera, int current, int total);
	}

	public interface IRespondListener {
		/**
		 * In PPCSCamera cmd is 0 for CGI answers and events and 512 for a record list; result 1
		 * means the device answered 0, and for events 1 means another event and 0 the end.
		 */
		public void OnRespondResult(ICamera camera, int cmd, int result);
	}

	public interface IWifiParamListener {
	}

	public interface IWifiScanListener {
		// one call per access point, then one with null as the end marker
		public void OnScanResult(ICamera camera, WifiScanBean bean);
	}

	public String getID();

	public void Start();
	public void Stop();
	public void StartVideo();
	public void StopVideo();
	public void StartAudio();
	public void StopAudio();
	public void StartTalk();
	/**
	 * Sends one microphone buffer of len bytes; PPCSCamera drops it unless StartTalk ran.
	 */
	public void TalkAudioData(byte[] data, int len);
	public void StopTalk();

	public void getWifiParam(WifiBean bean, IRespondListener listener);
	public void wifiScan(IWifiScanListener listener);
	public void setWifiParam(WifiBean bean, IRespondListener listener);
	public void setPassword(String newPwd, String oldPwd, IRespondListener listener);
	public void getAlarmParam(IAlarmParamListener listener);
	public void setAlarmParam(AlermBean bean, IRespondListener listener);
	public void getTimeParam(DateBean bean, IRespondListener listener);
	public void setTimeParam(DateBean bean, IRespondListener listener);
	public void getMailParam(MailBean bean, IRespondListener listener);
	public void setMailParam(MailBean bean, IRespondListener listener);
	public void getStoreParam(SdcardBean bean, IRespondListener listener);
	public void setStoreParam(SdcardBean bean, IRespondListener listener);
	public void querystorageState(IRespondListener listener);
	public void formatTF(IRespondListener listener);
	public void setResolution(int resolution);
	public void setVideoQuality(int quality);
	public void ptzControl(int command);
	public void searchRecordList(long beginTime, long endTime, IRespondListener listener);
	public void recordPlay(String fileName);
	public void recordStop();
	public void getCaps(IRespondListener listener);
	/**
	 * offset lets a broken download resume at the byte already written.
	 */
	public void downRecord(int utc_time, int offset, IDownloadListener listener);
	public void stopDownRecord(IDownloadListener listener);
	public void searchRecords(int beginTime, int endTime, int with_snap, IRespondListener listener);
	public void searchEvents(int beginIndex, IRespondListener listener);
	/**
	 * data holds one event index per byte, read as 0 to 255.
	 */
	public void delEvents(byte[] data, IRespondListener listener);
	public void queryWifiResult(IRespondListener listener);
	public void snapShot(IRespondListener listener);
	public void startRecord(IRespondListener listener);
	public void stopRecord(IRespondListener listener);
	public void setLanguage(int lang, IRespondListener listener);
	public void getExtThres(IRespondListener listener);
	public void setExtThres(IRespondListener listener);
	public void playMusic(int index, IRespondListener listener);
	public void stopMusic(int index, IRespondListener listener);
	public void enablePairing(IRespondListener listener);
}
