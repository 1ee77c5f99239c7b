/*
 * Adapts a TUTK IOTC Camera session to the app's BaseCamera interface. Outgoing calls pack
 * little-endian structs and send them as IO control messages on channel 0. Replies come back
 * asynchronously through receiveIOCtrlData, which parses them and calls whichever listener the
 * matching request stored. Config reads and writes share one QVConfigStruct header followed by a
 * payload struct, and replies to those reads are dispatched by their inner command in
 * receiveQVConfig. Caller-supplied beans for wifi, date, mail and storage are kept in fields and
 * filled in when the reply arrives, so the get call must come before its reply is handled.
 */
package com.fendavex.tutk;

import android.graphics.Bitmap;
import android.os.Handler;

import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.bean.AlermBean;
import com.fendavex.bean.DateBean;
import com.fendavex.bean.MailBean;
import com.fendavex.bean.SdcardBean;
import com.fendavex.bean.WifiBean;
import com.fendavex.bean.WifiScanBean;
import com.fendavex.struct.EVCommandDefs;
import com.fendavex.table.EventTable;
import com.fendavex.table.RecordTable;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.Pub;

import struct.StructException;
import struct.StructPacker;
import struct.StructUnpacker;

public class TUTKCamera extends BaseCamera implements IRegisterIOTCListener {
    /**
     * Records whether Camera.init has run, so init calls it only once and later calls do nothing.
     */
    private static int _init = 0;
    public static void init(){
        if(_init == 0 ) {
            Camera.init();
            _init = 1;
        }
    }
    private static final int PTZ_DELAY = 1500;

    /**
     * Calls Camera.SearchLAN once and reports each device found, on the calling thread, as a
     * CameraSearchInfo with CameraType 1. When the search returns null or an empty array the
     * listener is never called, and no end-of-search marker is sent.
     */
    public static void StartSearch(ICameraSearchListener listener){

        st_LanSearchInfo[] arrResp = Camera.SearchLAN();
        if(arrResp != null && arrResp.length > 0){
            for(st_LanSearchInfo resp:arrResp){
                CameraSearchInfo info = new CameraSearchInfo();
                info.CameraType = 1;
                // UID and IP arrive as byte arrays; after conversion with the default charset,
                // trim removes surrounding characters up to U+0020, including trailing NULs.
                info.ID = new String(resp.UID).trim();
                info.IP = new String(resp.IP).trim();
                info.port = resp.port;
                if(listener != null)
                    listener.OnSearch(info);
            }
        }
    }
    /**
     * Only the length is checked, so any 20-character string passes, while a 19- or 21-character
     * ID returns false; id must not be null.
     */
    public static boolean IsValidID(String id){
        if(id.length() == 20)
            return true;
        else
            return false;
    }

    /**
     * Four-byte payload shared by requests that carry no struct of their own (836, 832, 928,
     * -16775862). playMusic and stopMusic set its first byte to 1 or 2 before sending it on
     * -16775895.
     */
    private byte[] _comm_data = new byte[4];


    private ICamera.IWifiParamListener _wifiParamListener = null;
    private ICamera.IWifiScanListener _wifiScanListener = null;
    /**
     * Single slot for most request callbacks. Each request replaces it, so a reply to an earlier
     * request that is still pending is reported to the newest listener.
     */
    private ICamera.IRespondListener _respondListener = null;
    private ICamera.IAlarmParamListener _alarmParamListener = null;
    /**
     * The threshold listeners are kept apart from _respondListener, so threshold replies reach
     * their own caller even if other requests run in between.
     */
    private ICamera.IRespondListener _extThresListener = null;
    private ICamera.IRespondListener _extSetThresListener = null;

    /**
     * Header reused by every config get and set. Each call rewrites cmd and datasize and packs the
     * header at once, so two requests in a row, as in getStoreParam, each carry their own values.
     */
    private QVConfigStruct _qvConfig = new QVConfigStruct();
    /**
     * _mdAlarm, _dateTime, _mail and _record keep the last payload read from the device. The set
     * calls overwrite only some of their fields, so the rest are sent back as last read, or as
     * initial values if no get came first.
     */
    private QVMDAlarmStruct _mdAlarm = new QVMDAlarmStruct();
    private QVDateTimeStruct _dateTime = new QVDateTimeStruct();
    private QVMailStruct _mail = new QVMailStruct();
    /**
     * The load fields of _diskState and _record act as arrival flags for the two replies that
     * getStoreParam waits on.
     */
    private QVDiskStateStruct _diskState = new QVDiskStateStruct();
    private QVRecordStruct _record = new QVRecordStruct();
    /**
     * Beans are supplied by the get calls and filled in by receiveIOCtrlData or receiveQVConfig
     * when the reply comes.
     */
    private WifiBean _wifiBean = null;
    private DateBean _dateBean = null;
    private MailBean _mailBean = null;
    private SdcardBean _sdcardBean = null;
    /**
     * Set when a date/time reply had no payload, which makes setTimeParam send the time zone and
     * the clock as separate messages instead of one config write. It changes only in
     * receiveQVConfig, so getTimeParam must run first for it to reflect the device.
     */
    private boolean _setTimeZone = false;
    private Camera _tutk = new Camera();
    /**
     * Channel opened for record playback by a 795 reply, or -1 when none is open; recordStop
     * closes it and resets it.
     */
    private int _playChannel = -1;

    public TUTKCamera(String name,String id, String user, String pwd) {
        super(name,id, user, pwd);
    }

    @Override
    public void Start() {
        // Disconnect runs before connect, so a repeated Start begins from a fresh connect on the
        // same Camera object. The listener is registered before connect so that session and
        // channel results from this connection reach this object.
        _tutk.disconnect();
        _tutk.registerIOTCListener(this);
        _tutk.connect(getID());
        // Channel 0 is started with the stored credentials. Every IO control request in this class
        // is sent on channel 0, as are live video, audio and talk.
        _tutk.start(0,getUser(),getPwd());
        // query supported streams, device info and audio output format
        _tutk.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        _tutk.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        _tutk.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());



    }

    @Override
    public void Stop() {
        _tutk.disconnect();
    }

    @Override
    public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen) {
        // A new 1,382,400-byte buffer (1920*720) is allocated for each frame. The native decoder
        // writes into it and stores the width and height in wAndh.
        byte[] yuvbuff = new byte[1920*720];
        int[] wAndh = new int[2];
        int result = NativeCaller.DecodeH264Frame(data, 1, yuvbuff, dataLen, wAndh);
        // A positive result is passed on as the length of decoded data in yuvbuff; for zero or a
        // negative result nothing goes to OnVideoData for this frame.
        if(result > 0) {
            int width = wAndh[0];
            int height = wAndh[1];
            OnVideoData(yuvbuff,result,width,height);
        }


        // The raw frame is forwarded with the flags from its little-endian header even when
        // decoding produced nothing; only a header parse failure keeps it from OnH264Data.
        StructUnpacker up = new StructUnpacker(framehead,ByteOrder.LITTLE_ENDIAN);
        FrameInfoStruct s = new FrameInfoStruct();
        try {
            up.readObject(s);
            OnH264Data(data, dataLen, s.flags);
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Session and channel result codes both go to OnParam unchanged, so its receiver sees them
        // in one stream without telling them apart.
        OnParam(resultCode);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        OnParam(resultCode);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Each reply is parsed as little-endian and routed by message type, and unknown types are
        // ignored. A StructException is printed and leaves the listener uncalled, so a caller
        // waiting on a malformed reply gets no callback.
        StructUnpacker up = new StructUnpacker(data,ByteOrder.LITTLE_ENDIAN);
        switch (avIOCtrlMsgType){
            // Replies to config reads sent with -16775934. The header names the inner command and
            // datasize, and receiveQVConfig reads any payload from the same unpacker, which now
            // sits just after the header.
            case -16775933:{
                // config query response, dispatched by its inner command
                QVConfigRespondStruct s = new QVConfigRespondStruct();
                try {
                    up.readObject(s);
                    receiveQVConfig(up,s);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case -16775931:{
                // config set acknowledgement
                QVConfigRespondStruct s = new QVConfigRespondStruct();
                try {
                    up.readObject(s);
                    // The device result is inverted for the listener: 0 is reported as 1, and 1 as
                    // 0.
                    if(_respondListener != null)
                        _respondListener.OnRespondResult(this,s.cmd,1-s.result);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;

            case -16775905:{
                // No payload is read here. The listener always gets QV_CMD_GET_DATETIME with 1,
                // the same code that getTimeParam's reply reports.
                if(_respondListener != null)
                    _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_GET_DATETIME,1);
            }
            break;
            case -16775888:{
                // audio play acknowledgement
                SimpleRespondStruct s = new SimpleRespondStruct();
                try {
                    up.readObject(s);
                    // Unlike the config acknowledgements, the result is passed through unchanged,
                    // with the message type itself as the command code; playMusic sets
                    // _playAudioListener.
                    if(_playAudioListener != null)
                        _playAudioListener.OnRespondResult(this,-16775888,s.result);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case -16775863:{

                try {
                    // _extInfo is filled in place, then OnCustom(16, 0) is raised with no further
                    // data.
                    up.readObject(_extInfo);
                    OnCustom(16, 0);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case -16775861:{

                try {
                    // _extThres is overwritten in place, so a caller reads the values from it
                    // after code 279 arrives and edits it before setExtThres sends it back.
                    up.readObject(_extThres);
                    if(_extThresListener != null)
                        _extThresListener.OnRespondResult(this,279,0);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case -16775859:{
                SimpleRespondStruct s = new SimpleRespondStruct();
                try {
                    // The set reply reports code 280 with the device result unchanged, not
                    // inverted as in -16775931.
                    up.readObject(s);
                    if(_extSetThresListener != null)
                        _extSetThresListener.OnRespondResult(this,280,s.result);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 793:{
                // record list page; endflag marks the last one
                _eventList.read(up);
                if(_eventList.endflag == 1)
                    if(_respondListener != null)
                        _respondListener.OnRespondResult(this,512,1);
            }
            break;
            case 795:{
                // playback control response; result carries the playback channel
                RecordControlRespondStruct s = new RecordControlRespondStruct();
                try {
                    up.readObject(s);
                    // Only command 16, the one recordPlay sends, opens a channel; recordStop closes it.
                    if(s.command == RecordControlStruct.RECORD_PLAY_START){
                        // The channel number is kept so recordStop can stop showing it and close
                        // it. start and startShow open it with the same credentials as channel 0.
                        _playChannel = s.result;
                        _tutk.start(s.result,getUser(),getPwd());
                        _tutk.startShow(s.result);
                    }
                    // a piece of a downloaded record follows the 12-byte header; result is its size
                    else if(s.command == RecordControlStruct.RECORD_DOWNLOAD)
                        receiveRecordData(s.result, data);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 819:
            case 835:{
                // Shared handling for two acknowledgements: the listener gets the message type
                // itself as the command and the inverted device result, so 0 becomes 1.
                SimpleRespondStruct s = new SimpleRespondStruct();
                try {
                    up.readObject(s);
                    if(_respondListener != null)
                        _respondListener.OnRespondResult(this,avIOCtrlMsgType,1-s.result);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 833:{
                // wifi scan result; a null bean marks the end of the list
                WifiAPListStruct s = new WifiAPListStruct();
                // s.count entries are reported one by one. The closing null is sent even when
                // count is 0, so a listener always gets an end marker for a parsed reply.
                s.read(up);
                for(int i = 0; i < s.count;i++){
                    WifiScanBean bean = new WifiScanBean();
                    bean.setSecurity(s.list[i].enctype);
                    bean.setSsid(s.list[i].ssid.asCString());
                    bean.setDbm0(s.list[i].signal);
                    if(_wifiScanListener != null)
                        _wifiScanListener.OnScanResult(this,bean);
                }
                if(_wifiScanListener != null)
                    _wifiScanListener.OnScanResult(this,null);
            }
            break;
            case 837:{
                WifiParamStruct s = new WifiParamStruct();
                try {
                    up.readObject(s);
                    // Fills the bean passed to getWifiParam. Only the auth type and SSID come from
                    // the device, and enable is set to 1 for every reply.
                    _wifiBean.setAuthtype(s.enctype);
                    _wifiBean.setSsid(s.ssid.asCString());
                    _wifiBean.setEnable(1);
                    if(_respondListener != null)
                        _respondListener.OnRespondResult(this,avIOCtrlMsgType,1);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 929:{
                // time zone response
                TimeZoneStruct tz = new TimeZoneStruct();
                try {
                    up.readObject(tz);
                    // The time zone reply carries no clock, so now is set to 0. nGMTDiff is scaled
                    // by 60 (8 becomes 480), the reverse of the division in setTimeParam.
                    _dateBean.setNow(0);
                    _dateBean.setTz(tz.nGMTDiff*60);
                    if(_respondListener != null)
                        _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_GET_DATETIME,1);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 8191:{
                // event report from the device
                EventReportStruct s = new EventReportStruct();
                try {
                    up.readObject(s);
                    EVCommandDefs.Event event = new EVCommandDefs.Event();
                    // The event type is narrowed to short for the Event and for the EventTable
                    // row, while OnAlarm receives s.event as read. The event is stored, shown and
                    // raised, in that order.
                    event.event_type = (short)s.event;
                    event.event_time = s.time;
                    event.value = s.value;
                    EventTable.getInstance().Save(getID(), event.event_type, s.time, s.value);
                    Pub.showNotification(this,event);
                    OnAlarm(s.event);
                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Handles the payload that follows a config reply header, with each case reading into its own
     * struct. The cases match the commands sent by getTimeParam, getMailParam, getStoreParam,
     * getAlarmParam and formatTF.
     */
    private void receiveQVConfig(StructUnpacker up,QVConfigRespondStruct respond){
        switch (respond.cmd){
            case QVConfigStruct.QV_CMD_GET_DATETIME: {
                // no date/time payload: fall back to the time zone request
                if(respond.datasize == 0){
                    // The 928 request is answered by 929 in receiveIOCtrlData, which completes
                    // _dateBean and reports QV_CMD_GET_DATETIME, so the caller gets the same code
                    // either way.
                    _setTimeZone = true;
                    _tutk.sendIOCtrl(0, 928, _comm_data);
                }else {
                    try {
                        up.readObject(_dateTime);
                        // A full payload clears _setTimeZone, so a later setTimeParam uses the
                        // single config write.
                        _setTimeZone = false;
                        _dateBean.setNow(_dateTime.utc_time);
                        _dateBean.setTz(_dateTime.timezone);
                        if(_respondListener != null)
                            _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_GET_DATETIME,1);

                    } catch (StructException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case QVConfigStruct.QV_CMD_GET_EMAIL:{
                try {
                    up.readObject(_mail);
                    _mailBean.setSvr(_mail.csEmailServer.asCString());
                    _mailBean.setSender(_mail.csEmailFrom.asCString());
                    _mailBean.setReceiver1(_mail.csEmailTo0.asCString());
                    _mailBean.setReceiver2(_mail.csEmailTo1.asCString());
                    _mailBean.setReceiver3(_mail.csEmailTo2.asCString());
                    _mailBean.setPort(_mail.port);
                    _mailBean.setSsl(_mail.ssl);
                    _mailBean.setAuth(_mail.logintype);
                    // The login user is taken from the sender address, and the auth value from
                    // logintype.
                    _mailBean.setUser(_mail.csEmailFrom.asCString());
                    _mailBean.setPwd(_mail.csEmailPass.asCString());

                    if(_respondListener != null)
                        _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_GET_EMAIL,1);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case QVConfigStruct.QV_CMD_GET_REC_CONFIG:{
                // record schedule; reported once the disk state has arrived too
                try {
                    up.readObject(_record);
                    _record.load = 1;
                    // record_conver_enable is always 1 here; the schedule enable and the pack time
                    // come from the device.
                    _sdcardBean.setRecord_conver_enable(1);
                    _sdcardBean.setRecord_time_enable(_record.enable);
                    _sdcardBean.setRecord_timer(_record.PackTime);
                    // Whichever of the two storage replies arrives second reports, using its own
                    // command code. The listener may therefore see either QV_CMD_GET_REC_CONFIG or
                    // QV_CMD_GET_DISK_STATE for the same request.
                    if(_diskState.load == 1)
                        if(_respondListener != null)
                            _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_GET_REC_CONFIG,1);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case QVConfigStruct.QV_CMD_GET_DISK_STATE:{
                // disk state; reported once the record schedule has arrived too
                try {
                    up.readObject(_diskState);
                    _diskState.load = 1;
                    // Only the first disk is used. Sizes are divided by 1,048,576 and then cast to
                    // int; 1,073,741,824 becomes 1024.
                    long free = _diskState.DISKFreeSize[0]/(1024*1024);
                    long total = _diskState.DISKTotalSize[0]/(1024*1024);
                    _sdcardBean.setSdfree((int)free);
                    _sdcardBean.setSdtotal((int)total);
                    // A card counts as present only when its total is at least 1,048,576, since
                    // smaller totals divide to 0.
                    if(total > 0)
                        _sdcardBean.setRecord_sd_status(1);
                    else
                        _sdcardBean.setRecord_sd_status(0);
                    if(_record.load == 1)
                        if(_respondListener != null)
                            _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_GET_DISK_STATE,1);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case QVConfigStruct.QV_CMD_GET_MD_ALARM:{
                try {
                    up.readObject(_mdAlarm);
                    // A new AlermBean is built for each reply, and only the first bRecord entry is
                    // used.
                    AlermBean bean = new AlermBean();
                    bean.setMotion_armed(_mdAlarm.bEnable);
                    bean.setMail(_mdAlarm.bSendEmail);
                    bean.setMotion_sensitivity(_mdAlarm.Sensitive);
                    bean.setRecord(_mdAlarm.bRecord[0]);
                    if(_alarmParamListener != null)
                        _alarmParamListener.OnAlarmParam(this,bean);

                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
            break;
            case QVConfigStruct.QV_CMD_OPERATE_SD:{
                // No payload is read here; the listener is told QV_CMD_OPERATE_SD with 1 whatever
                // the device sent.
                if(_respondListener != null)
                    _respondListener.OnRespondResult(this,QVConfigStruct.QV_CMD_OPERATE_SD,1);
            }
            break;
            default: {
            }
        }
    }


    @Override
    public void StartVideo() {
        // Live video, audio and talk act on channel 0 only; a playback channel opened for
        // recordPlay is handled in the 795 reply and in recordStop.
        _tutk.startShow(0);
    }

    @Override
    public void StopVideo() {
        _tutk.stopShow(0);
    }

    @Override
    public void StartAudio() {
        // Mute is cleared before listening starts, and StopAudio sets it again before stopping.
        _tutk.SetMute(0, false);
        _tutk.startListening(0);
    }

    @Override
    public void StopAudio() {
        _tutk.SetMute(0, true);
        _tutk.stopListening(0);
    }

    @Override
    public void StartTalk() {
        _tutk.startSpeaking(0);
    }

    @Override
    public void TalkAudioData(byte[] data, int len) {

    }

    @Override
    public void StopTalk() {
        _tutk.stopSpeaking(0);
    }

    @Override
    public void getWifiParam(WifiBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null){
            // The bean is kept and filled by the 837 reply, which also reports to the listener.
            _wifiBean = bean;
            _respondListener = listener;
            _tutk.sendIOCtrl(0, 836, _comm_data);
        }
    }

    @Override
    public void wifiScan(ICamera.IWifiScanListener listener) {
        if(_tutk != null){
            // Results come back as message 833: one callback per access point, plus a closing
            // null.
            _wifiScanListener = listener;
            _tutk.sendIOCtrl(0, 832, _comm_data);
        }
    }

    @Override
    public void setWifiParam(WifiBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null){
            _respondListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            WifiSettingStruct s = new WifiSettingStruct();
            // SSID, key, auth type and mode are copied into the packed struct. The bean is not
            // kept, so the reply updates no wifi fields.
            s.ssid.setString(bean.getSsid());
            s.password.setString(bean.getWpa_psk());
            s.enctype = (byte)bean.getAuthtype();
            s.mode = (byte)bean.getMode();
            try {
                _tutk.sendIOCtrl(0, 834, packer.pack(s));
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPassword(String newPwd, String oldPwd,ICamera.IRespondListener listener) {
        if(_tutk != null){
            _respondListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            // Both passwords go in one struct sent as 818, and the reply goes to _respondListener.
            PasswordSettingStruct s = new PasswordSettingStruct();
            s.newPassword.setString(newPwd);
            s.oldPassword.setString(oldPwd);
            try {
                _tutk.sendIOCtrl(0, 818, packer.pack(s));
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getAlarmParam(ICamera.IAlarmParamListener listener) {
        if(_tutk != null){
            _alarmParamListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_GET_MD_ALARM;
            try {
                // Only the header is sent; datasize gives the size of the payload expected back,
                // here QVMDAlarmStruct.struct_size.
                _qvConfig.datasize = QVMDAlarmStruct.struct_size;
                _tutk.sendIOCtrl(0, -16775934, packer.pack(_qvConfig));
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAlarmParam(AlermBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_SET_MD_ALARM;
            _qvConfig.datasize = QVMDAlarmStruct.struct_size;
            _mdAlarm.dwSize = QVMDAlarmStruct.struct_size;
            // Arm, record, mail and sensitivity come from the bean, and bSaveFlash is set to 1.
            // The header and this payload are packed back to back into one buffer for -16775932.
            _mdAlarm.bEnable = (byte) bean.getMotion_armed();
            _mdAlarm.bRecord[0] = (byte) bean.getRecord();
            _mdAlarm.bSendEmail = (byte) bean.getMail();
            _mdAlarm.Sensitive = (byte) bean.getMotion_sensitivity();
            _mdAlarm.bSaveFlash = 1;
            try {
                packer.writeObject(_qvConfig);
                packer.writeObject(_mdAlarm);
                _tutk.sendIOCtrl(0, -16775932, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getTimeParam(DateBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null){
            _respondListener = listener;
            // The bean is kept for the reply. The reply fills it from the date/time payload or, if
            // that payload is empty, through the 928/929 time zone exchange.
            _dateBean = bean;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_GET_DATETIME;
            try {
                _qvConfig.datasize = QVDateTimeStruct.struct_size;
                _tutk.sendIOCtrl(0, -16775934, packer.pack(_qvConfig));
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setTimeParam(DateBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            // Chosen by the last getTimeParam reply; before any reply it is false, and the config
            // write is used.
            if (_setTimeZone) {
                // device without date/time config: set time zone and time separately
                TimeZoneStruct timezone = new TimeZoneStruct();
                timezone.cbSize = 268;
                timezone.nIsSupportTimeZone = 1;
                // Integer division truncates, so a tz of 480 sends 8 and a tz of 90 sends 1.
                timezone.nGMTDiff = bean.getTz() / 60;
                StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
                try {
                    packer.writeObject(timezone);
                    _tutk.sendIOCtrl(0, 944, packer.toArray());
                } catch (StructException e) {
                    e.printStackTrace();
                }

                // When now is 0 only the time zone is sent; otherwise the clock follows as a
                // separate -16775906 message.
                if (bean.getNow() != 0) {
                    StructPacker packer1 = new StructPacker(ByteOrder.LITTLE_ENDIAN);
                    TimingStruct s = new TimingStruct();
                    s.channel = 0;
                    s.size = TimingStruct.struct_size;
                    s.time = bean.getNow();
                    try {
                        packer1.writeObject(s);
                        _tutk.sendIOCtrl(0, -16775906, packer1.toArray());
                    } catch (StructException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
                _qvConfig.cmd = QVConfigStruct.QV_CMD_SET_DATETIME;
                _qvConfig.datasize = QVDateTimeStruct.struct_size;
                _dateTime.dwSize = QVDateTimeStruct.struct_size;
                // Mask 3 is used when a time is given and 2 when utc_time is 0, matching the other
                // branch, which skips the clock message when now is 0.
                _dateTime.set_mask = 3;
                _dateTime.utc_time = bean.getNow();
                if(_dateTime.utc_time == 0)
                    _dateTime.set_mask = 2;
                _dateTime.timezone = bean.getTz();
                try {
                    packer.writeObject(_qvConfig);
                    packer.writeObject(_dateTime);
                    _tutk.sendIOCtrl(0, -16775932, packer.toArray());
                } catch (StructException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getMailParam(MailBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null){
            _respondListener = listener;

            // The bean is filled when the email payload arrives.
            _mailBean = bean;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_GET_EMAIL;
            try {
                _qvConfig.datasize = QVMailStruct.struct_size;
                _tutk.sendIOCtrl(0, -16775934, packer.pack(_qvConfig));
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setMailParam(MailBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_SET_EMAIL;
            _qvConfig.datasize = QVMailStruct.struct_size;
            // The mail payload is packed after the header; logintype and the fields not set here
            // are sent as last read into _mail.
            _mail.dwSize = QVMailStruct.struct_size;
            _mail.csEmailServer.setString(bean.getSvr());
            _mail.csEmailFrom.setString(bean.getSender());
            _mail.csEmailTo0.setString(bean.getReceiver1());
            _mail.csEmailTo1.setString(bean.getReceiver2());
            _mail.csEmailTo2.setString(bean.getReceiver3());
            _mail.port = bean.getPort();
            _mail.ssl = (byte) bean.getSsl();
            _mail.csEmailPass.setString(bean.getPwd());
            try {
                packer.writeObject(_qvConfig);
                packer.writeObject(_mail);
                _tutk.sendIOCtrl(0, -16775932, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getStoreParam(SdcardBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            // Both arrival flags are cleared first, so the combined report waits for two fresh
            // replies and not for ones left from an earlier call.
            _diskState.load = 0;
            _record.load = 0;
            _sdcardBean = bean;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_GET_DISK_STATE;
            try {
                _qvConfig.datasize = QVDiskStateStruct.struct_size;
                _tutk.sendIOCtrl(0, -16775934, packer.pack(_qvConfig));
            } catch (StructException e) {
                e.printStackTrace();
            }

            // A separate packer is used for the second header, so each sendIOCtrl gets its own
            // array even though _qvConfig is shared.
            StructPacker packer1 = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_GET_REC_CONFIG;
            try {
                _qvConfig.datasize = QVRecordStruct.struct_size;
                _tutk.sendIOCtrl(0, -16775934, packer1.pack(_qvConfig));
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setStoreParam(SdcardBean bean, ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_SET_REC_CONFIG;
            _qvConfig.datasize = QVRecordStruct.struct_size;
            _record.dwSize = QVRecordStruct.struct_size;
            // Only enable and pack time come from the bean, and bSaveFlash is set to 1; the rest
            // of _record is sent as last read.
            _record.enable = (byte) bean.getRecord_time_enable();
            _record.PackTime = (byte) bean.getRecord_timer();
            _record.bSaveFlash = 1;
            try {
                packer.writeObject(_qvConfig);
                packer.writeObject(_record);
                _tutk.sendIOCtrl(0, -16775932, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void querystorageState(ICamera.IRespondListener listener) {
    }

    @Override
    public void formatTF(ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            _qvConfig.cmd = QVConfigStruct.QV_CMD_OPERATE_SD;
            _qvConfig.datasize = QVTFOperationStruct.struct_size;
            // opt is sent as 3 on channel 0, and the reply is reported through the
            // QV_CMD_OPERATE_SD case.
            QVTFOperationStruct s = new QVTFOperationStruct();
            s.dwSize = QVTFOperationStruct.struct_size;
            s.chn = 0;
            s.opt = 3;
            try {
                packer.writeObject(_qvConfig);
                packer.writeObject(s);
                _tutk.sendIOCtrl(0, -16775932, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setResolution(int resolution) {
        // The stream level sent is resolution plus 1, so 0 sends 1, while _quality keeps the raw
        // value.
        _quality = resolution;
        if(_tutk != null)
            _tutk.sendIOCtrl(0,800,
                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0,(byte)(resolution+1)));
    }

    @Override
    public void setVideoQuality(int quality) {
        _quality = quality;
        if(_tutk != null) {
            // Maps a quality value to a level by integer division: 100 gives 5-5=0, 59 gives 5-2=3
            // and 0 gives 5.
            int val = 5-quality/20;
            _tutk.sendIOCtrl(0,800,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0,(byte)val));
        }
    }

    @Override
    public void ptzControl(int command) {
        if(_tutk != null) {
            // Commands 0, 2, 4 and 6 map to control codes 1, 2, 3 and 6. Any other command keeps
            // the default 1, the same as 0.
            int ptz = 1;
            switch (command){
                case 0:
                    ptz = 1;
                    break;
                case 2:
                    ptz = 2;
                    break;
                case 4:
                    ptz = 3;
                    break;
                case 6:
                    ptz = 6;
                    break;
            }
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            PTZControlStruct s = new PTZControlStruct();
            s.control = (byte)ptz;
            s.speed = 8;
            try {
                packer.writeObject(s);
                _tutk.sendIOCtrl(0, 4097, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
            // new Handler() binds to the calling thread's Looper, so ptzControl must run on a
            // thread that has one, such as the main thread. The delayed message posted here runs
            // on that thread.
            Handler handler = new Handler();

            // stop the movement after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Control 0 is sent at the same speed PTZ_DELAY (1500 ms) after the start.
                    // Each call posts its own, so rapid calls each get one.
                    StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
                    PTZControlStruct s = new PTZControlStruct();
                    s.control = 0;
                    s.speed = 8;
                    try {
                        packer.writeObject(s);
                        _tutk.sendIOCtrl(0, 4097, packer.toArray());
                    } catch (StructException e) {
                        e.printStackTrace();
                    }
                }
            },PTZ_DELAY);
        }
    }

    @Override
    public void searchRecordList(long beginTime, long endTime, ICamera.IRespondListener listener) {
        if(_tutk != null) {
            _respondListener = listener;
            // The list is cleared before the request, so 793 pages from this search are not mixed
            // with an older one.
            _eventList.eventList.clear();
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            SearchRecordRequestStruct s = new SearchRecordRequestStruct();
            s.setBeginTime(beginTime);
            s.setEndTime(endTime);
            try {
                packer.writeObject(s);
                _tutk.sendIOCtrl(0, 792, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void recordPlay(String fileName) {
        if(_tutk != null) {
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            RecordControlStruct s = new RecordControlStruct();
            s.channel = 0;
            s.command = RecordControlStruct.RECORD_PLAY_START;
            // stTimeDay is parsed from fileName.
            s.stTimeDay.parse(fileName);

            try {
                packer.writeObject(s);
                _tutk.sendIOCtrl(0, 794, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void recordStop() {
        if(_tutk != null) {
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            RecordControlStruct s = new RecordControlStruct();
            s.channel = 0;
            s.command = RecordControlStruct.RECORD_PLAY_STOP;

            try {
                packer.writeObject(s);
                _tutk.sendIOCtrl(0, 794, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
            // The stop message is sent first. The local channel is closed only if a 795 reply
            // opened one, and resetting to -1 makes a second call skip this step.
            if(_playChannel >= 0) {
                _tutk.stopShow(_playChannel);
                _tutk.stop(_playChannel);
                _playChannel = -1;
            }
        }
    }

    @Override
    public void getCaps(ICamera.IRespondListener listener) {
        //not support
    }

    private ICamera.IDownloadListener _downListener = null;
    private int _downTime, _downOffset;

    /** Downloads the record starting at utc_time from offset into RecordTable's file. */
    @Override
    public void downRecord(int utc_time, int offset,ICamera.IDownloadListener listener) {
        // These fields hold the state that receiveRecordData uses to place each piece. A new call
        // replaces them, so only one download is tracked at a time.
        _downListener = listener;
        _downTime = utc_time;
        _downOffset = offset;
        RecordControlStruct s = new RecordControlStruct();
        s.command = RecordControlStruct.RECORD_DOWNLOAD;
        // Param carries the byte offset to resume from, the same position where receiveRecordData
        // writes the first piece.
        s.Param = offset;
        // The time is converted in GMT so the day and time fields match utc_time. The 1000L keeps
        // the multiply in long: 3,000,000 seconds gives 3,000,000,000 ms, above the int limit of
        // 2,147,483,647.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(utc_time * 1000L);
        s.stTimeDay.setCalendar(cal);
        try {
            _tutk.sendIOCtrl(0, 794, new StructPacker(ByteOrder.LITTLE_ENDIAN).pack(s));
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one downloaded piece into the record file. total is the size from the 795 reply, and
     * pieces must arrive in order, since each one is placed at _downOffset.
     */
    private void receiveRecordData(int total, byte[] data) {
        ICamera.IDownloadListener listener = _downListener;
        // A null listener, as after stopDownRecord, drops the piece without writing it.
        if(listener == null)
            return;
        File file = RecordTable.getFile(getID(), _downTime);
        try {
            file.getParentFile().mkdirs();
            // The file is opened and closed for each piece. Mode "rw" creates it if missing and
            // keeps earlier bytes, so a download resumed at an offset extends the existing file.
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            f.seek(_downOffset);
            f.write(data, 12, data.length - 12);
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the offset is not advanced and no progress is reported.
            return;
        }
        // With offset 0, a 1,036-byte message writes 1,024 bytes and moves the offset to 1,024.
        // Once the offset reaches total the record is saved in RecordTable, and progress is
        // reported for every piece, including the last.
        _downOffset += data.length - 12;
        if(_downOffset >= total)
            RecordTable.getInstance().Save(getID(), _downTime);
        listener.OnProgress(this, _downOffset, total);
    }

    @Override
    public void searchRecords(int beginTime, int endTime, int with_snap, ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void searchEvents(int beginIndex, ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void queryWifiResult(ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void snapShot(ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void startRecord(ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void stopRecord(ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void setLanguage(int lang, ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void getExtThres(ICamera.IRespondListener listener) {
        // The reply lands in _extThres through -16775861 and is reported with code 279.
        _extThresListener = listener;
        _tutk.sendIOCtrl(0, -16775862, _comm_data);
    }

    @Override
    public void setExtThres(ICamera.IRespondListener listener) {
        _extSetThresListener = listener;
        if(_tutk != null) {
            StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            try {
                // Sends _extThres as it stands, so it should first be filled by getExtThres and
                // then edited.
                packer.writeObject(_extThres);
                _tutk.sendIOCtrl(0, -16775860, packer.toArray());
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void playMusic(int index, ICamera.IRespondListener listener) {
        _playAudioListener = listener;
        // Byte 0 is 1 to start and 2 to stop, and index is not sent. Only playMusic sets the
        // listener for the -16775888 reply.
        _comm_data[0] = 1;
        _tutk.sendIOCtrl(0,-16775895,_comm_data);
    }

    @Override
    public void stopMusic(int index, ICamera.IRespondListener listener) {
        _comm_data[0] = 2;
        _tutk.sendIOCtrl(0,-16775895,_comm_data);
    }

    @Override
    public void delEvents(byte [] data,ICamera.IRespondListener listener) {
        //not support
    }
    @Override
    public void enablePairing(ICamera.IRespondListener listener) {
        //not support
    }

    @Override
    public void stopDownRecord(ICamera.IDownloadListener listener) {
        // The listener is cleared before recordStop, so pieces still arriving are dropped by
        // receiveRecordData.
        _downListener = null;
        recordStop();
    }
}
