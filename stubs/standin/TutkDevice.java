// Stand-in for a camera device's TUTK firmware: answers the IO control messages of an IOTC session
// from the device's state, in the struct layouts the app's com.fendavex.tutk package parses.
package standin;

import com.fendavex.struct.EVCommandDefs;
import com.fendavex.tutk.*;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import struct.StructException;
import struct.StructPacker;
import struct.StructUnpacker;

public class TutkDevice {
    /** Where the replies go: the SDK session. */
    public interface Replies {
        void reply(int type, byte[] data);
    }

    public static final int PLAYBACK_CHANNEL = 1;
    private static final int PAGE = 10;
    private static final int PIECE = 64 * 1024;
    private final Device _dev;

    public TutkDevice(Device dev) {
        _dev = dev;
    }

    /** Handles one IO control message; messages it does not know get no reply. */
    public void ioctrl(int type, byte[] data, Replies r) throws StructException {
        StructUnpacker up = new StructUnpacker(data, ByteOrder.LITTLE_ENDIAN);
        Device d = _dev;
        switch (type) {
        case -16775934: { // config query: header, then the payload it asks for
            QVConfigStruct q = new QVConfigStruct();
            up.readObject(q);
            Object payload = config(q.cmd);
            byte[] body = payload == null ? new byte[0] : pack(payload);
            QVConfigRespondStruct s = new QVConfigRespondStruct();
            s.cmd = q.cmd;
            // unknown commands fail; a date/time query on an older model answers with no payload
            s.result = payload != null || q.cmd == QVConfigStruct.QV_CMD_GET_DATETIME ? 0 : 1;
            s.datasize = body.length;
            r.reply(-16775933, concat(pack(s), body));
            break;
        }
        case -16775932: { // config set: header, then the payload (read by layout, not by datasize)
            QVConfigStruct q = new QVConfigStruct();
            up.readObject(q);
            QVConfigRespondStruct s = new QVConfigRespondStruct();
            s.cmd = q.cmd;
            s.result = setConfig(q.cmd, up) ? 0 : 1;
            r.reply(-16775931, pack(s));
            break;
        }
        case 836: {
            WifiParamStruct s = new WifiParamStruct();
            s.ssid.setString(d.wifiSsid);
            s.password.setString(d.wifiKey);
            s.mode = 1;
            s.enctype = (byte) d.wifiEnc;
            for (Device.Ap ap : d.scan)
                if (ap.ssid.equals(d.wifiSsid))
                    s.signal = (byte) ap.signal;
            s.status = 1;
            r.reply(837, pack(s));
            break;
        }
        case 832: {
            WifiAPListStruct s = new WifiAPListStruct();
            s.count = d.scan.size();
            StructPacker p = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            p.writeObject(s);
            for (Device.Ap ap : d.scan) {
                WifiAPStruct a = new WifiAPStruct();
                a.ssid.setString(ap.ssid);
                a.mode = 1;
                a.enctype = (byte) ap.enc;
                a.signal = (byte) ap.signal;
                p.writeObject(a);
            }
            r.reply(833, p.toArray());
            break;
        }
        case 834: {
            WifiSettingStruct s = new WifiSettingStruct();
            up.readObject(s);
            d.wifiSsid = s.ssid.asCString();
            d.wifiKey = s.password.asCString();
            d.wifiEnc = s.enctype;
            r.reply(835, result(0));
            break;
        }
        case 818: {
            PasswordSettingStruct s = new PasswordSettingStruct();
            up.readObject(s);
            boolean ok = d.password.equals(s.oldPassword.asCString());
            if (ok)
                d.password = s.newPassword.asCString();
            r.reply(819, result(ok ? 0 : 1));
            break;
        }
        case 800: // stream quality: channel, quality byte; no reply
            d.quality = data[4];
            break;
        case 4097: { // PTZ: 0 stops; no reply
            PTZControlStruct s = new PTZControlStruct();
            up.readObject(s);
            d.lastPtz = s.control;
            if (s.control == 0)
                d.ptzStops++;
            break;
        }
        case 792:
            searchRecords(up, r);
            break;
        case 794: {
            RecordControlStruct s = new RecordControlStruct();
            up.readObject(s);
            RecordControlRespondStruct a = new RecordControlRespondStruct();
            a.command = s.command;
            if (s.command == RecordControlStruct.RECORD_PLAY_START) {
                long t = utc(s.stTimeDay);
                a.result = -1;
                for (final Device.Record rec : d.records)
                    if (rec.time == t) {
                        d.playing = rec.fileName;
                        d.playback = true;
                        a.result = PLAYBACK_CHANNEL;
                        // the playback ends with the record
                        new java.util.Timer(true).schedule(new java.util.TimerTask() {
                            public void run() {
                                if (rec.fileName.equals(_dev.playing))
                                    _dev.playing = null;
                            }
                        }, rec.seconds * 1000L);
                    }
            } else if (s.command == RecordControlStruct.RECORD_PLAY_STOP) {
                d.playing = null;
                d.playback = false;
            } else if (s.command == RecordControlStruct.RECORD_DOWNLOAD) {
                // the record's bytes from Param on, in pieces after the reply header; result: its size
                for (Device.Record rec : d.records)
                    if (rec.time == utc(s.stTimeDay))
                        for (int off = s.Param; off < rec.bytes; off += PIECE) {
                            a.result = rec.bytes;
                            // Each piece carries bytes from Record.read, a pattern made from the
                            // record's start time, so a download here never holds real video,
                            // whereas a camera sends the recorded file's own bytes.
                            r.reply(795, concat(pack(a), rec.read(off, Math.min(PIECE, rec.bytes - off))));
                        }
                return;
            }
            r.reply(795, pack(a));
            break;
        }
        case 928: {
            TimeZoneStruct s = new TimeZoneStruct();
            s.cbSize = 268;
            s.nIsSupportTimeZone = 1;
            s.nGMTDiff = d.timezone / 60;
            r.reply(929, pack(s));
            break;
        }
        case 944: {
            TimeZoneStruct s = new TimeZoneStruct();
            up.readObject(s);
            d.timezone = s.nGMTDiff * 60;
            r.reply(945, result(0));
            break;
        }
        case -16775906: {
            TimingStruct s = new TimingStruct();
            up.readObject(s);
            d.setNow(s.time & 0xFFFFFFFFL);
            r.reply(-16775905, result(0));
            break;
        }
        case -16775862: {
            EVCommandDefs.ExtThresholds s = new EVCommandDefs.ExtThresholds();
            s.count = d.thres.length;
            for (int i = 0; i < d.thres.length; i++) {
                s.values[i].item_type = d.thres[i][0];
                s.values[i].alarm_upper = d.thres[i][1];
                s.values[i].alarm_lower = d.thres[i][2];
            }
            r.reply(-16775861, pack(s));
            break;
        }
        case -16775860: {
            EVCommandDefs.ExtThresholds s = new EVCommandDefs.ExtThresholds();
            up.readObject(s);
            int[][] t = new int[Math.min(s.count, s.values.length)][];
            for (int i = 0; i < t.length; i++)
                t[i] = new int[] {s.values[i].item_type, s.values[i].alarm_upper, s.values[i].alarm_lower};
            d.thres = t;
            r.reply(-16775859, result(0));
            break;
        }
        }
    }

    /** The payload a config query asks for, null when the device has none. */
    private Object config(int cmd) {
        Device d = _dev;
        switch (cmd) {
        case QVConfigStruct.QV_CMD_GET_DATETIME: {
            if (!d.dateTimeConfig)
                return null;
            QVDateTimeStruct s = new QVDateTimeStruct();
            s.dwSize = QVDateTimeStruct.struct_size;
            s.set_mask = 3;
            s.utc_time = (int) d.now();
            s.timezone = d.timezone;
            return s;
        }
        case QVConfigStruct.QV_CMD_GET_EMAIL: {
            QVMailStruct s = new QVMailStruct();
            s.dwSize = QVMailStruct.struct_size;
            s.csEmailServer.setString(d.mailServer);
            s.csEMailUser.setString(d.mailUser);
            s.csEmailPass.setString(d.mailPwd);
            s.csEmailFrom.setString(d.mailFrom);
            s.csEmailTo0.setString(d.mailTo[0]);
            s.csEmailTo1.setString(d.mailTo[1]);
            s.csEmailTo2.setString(d.mailTo[2]);
            s.port = d.mailPort;
            s.ssl = (byte) d.mailSsl;
            s.bEnableEmail = 1;
            return s;
        }
        case QVConfigStruct.QV_CMD_GET_DISK_STATE: {
            QVDiskStateStruct s = new QVDiskStateStruct();
            s.dwSize = QVDiskStateStruct.struct_size;
            s.DISKState[0] = (byte) d.sdState;
            s.DISKTotalSize[0] = d.sdSize;
            s.DISKFreeSize[0] = d.sdFree;
            s.DISKFreeRecord[0] = d.sdFree;
            return s;
        }
        case QVConfigStruct.QV_CMD_GET_REC_CONFIG: {
            QVRecordStruct s = new QVRecordStruct();
            s.dwSize = QVRecordStruct.struct_size;
            s.enable = (byte) d.recordEnable;
            s.PackTime = (byte) d.recordPackTime;
            return s;
        }
        case QVConfigStruct.QV_CMD_GET_MD_ALARM: {
            QVMDAlarmStruct s = new QVMDAlarmStruct();
            s.dwSize = QVMDAlarmStruct.struct_size;
            s.bEnable = (byte) d.alarmEnable;
            s.Sensitive = (byte) d.alarmSensitivity;
            s.bSendEmail = (byte) d.alarmMail;
            s.bRecord[0] = (byte) d.alarmRecord;
            return s;
        }
        }
        return null;
    }

    /** Applies a config set; false for a command the device does not know. */
    private boolean setConfig(int cmd, StructUnpacker up) throws StructException {
        Device d = _dev;
        switch (cmd) {
        case QVConfigStruct.QV_CMD_SET_DATETIME: {
            QVDateTimeStruct s = new QVDateTimeStruct();
            up.readObject(s);
            // mask bit 1: the time, bit 2: the zone
            if ((s.set_mask & 1) != 0)
                d.setNow(s.utc_time & 0xFFFFFFFFL);
            if ((s.set_mask & 2) != 0)
                d.timezone = s.timezone;
            return true;
        }
        case QVConfigStruct.QV_CMD_SET_EMAIL: {
            QVMailStruct s = new QVMailStruct();
            up.readObject(s);
            d.mailServer = s.csEmailServer.asCString();
            d.mailUser = s.csEMailUser.asCString();
            d.mailPwd = s.csEmailPass.asCString();
            d.mailFrom = s.csEmailFrom.asCString();
            d.mailTo = new String[] {s.csEmailTo0.asCString(), s.csEmailTo1.asCString(), s.csEmailTo2.asCString()};
            d.mailPort = s.port;
            d.mailSsl = s.ssl;
            return true;
        }
        case QVConfigStruct.QV_CMD_SET_REC_CONFIG: {
            QVRecordStruct s = new QVRecordStruct();
            up.readObject(s);
            d.recordEnable = s.enable;
            d.recordPackTime = s.PackTime;
            return true;
        }
        case QVConfigStruct.QV_CMD_SET_MD_ALARM: {
            QVMDAlarmStruct s = new QVMDAlarmStruct();
            up.readObject(s);
            d.alarmEnable = s.bEnable;
            d.alarmSensitivity = s.Sensitive;
            d.alarmMail = s.bSendEmail;
            d.alarmRecord = s.bRecord[0];
            return true;
        }
        case QVConfigStruct.QV_CMD_OPERATE_SD: {
            QVTFOperationStruct s = new QVTFOperationStruct();
            up.readObject(s);
            if (s.opt != 3 || d.sdState == 0)
                return false;
            // format: the card is emptied
            d.records.clear();
            d.sdFree = d.sdSize;
            return true;
        }
        }
        return false;
    }

    /** Record list pages of the records between the two times; the last page has endflag 1. */
    private void searchRecords(StructUnpacker up, Replies r) throws StructException {
        SearchRecordRequestStruct q = new SearchRecordRequestStruct();
        up.readObject(q);
        long begin = utc(q.BeginTime), end = utc(q.EndTime);
        List<Device.Record> found = new ArrayList<Device.Record>();
        for (Device.Record rec : _dev.records)
            if (rec.time >= begin && rec.time <= end)
                found.add(rec);
        int page = 0;
        do {
            EventListStruct s = new EventListStruct();
            s.total = found.size();
            s.index = (byte) page;
            int from = page * PAGE, to = Math.min(found.size(), from + PAGE);
            s.count = (byte) (to - from);
            s.endflag = (byte) (to == found.size() ? 1 : 0);
            StructPacker p = new StructPacker(ByteOrder.LITTLE_ENDIAN);
            p.writeObject(s);
            for (int i = from; i < to; i++) {
                EventStruct e = new EventStruct();
                e.stTime = dateTime(found.get(i).time);
                p.writeObject(e);
            }
            r.reply(793, p.toArray());
            page++;
            if (s.endflag == 1)
                break;
        } while (true);
    }

    /** The event report (8191) of a raised alarm. */
    public byte[] eventReport(Device.Event e) throws StructException {
        EventReportStruct s = new EventReportStruct();
        s.stTime = dateTime(e.time);
        s.time = (int) e.time;
        s.event = e.type;
        s.value = e.value;
        return pack(s);
    }

    /** The 16-byte frame header: H.264 (codec 78), key frame flag, channel, time stamp. */
    public byte[] frameHeader(int channel, int timestamp) throws StructException {
        FrameInfoStruct s = new FrameInfoStruct();
        s.codec_id = 78;
        s.flags = 1;
        s.cam_index = (byte) channel;
        s.onlineNum = 1;
        s.timestamp = timestamp;
        return pack(s);
    }

    private static DateTimeStruct dateTime(long utc) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(utc * 1000);
        DateTimeStruct t = new DateTimeStruct();
        t.setCalendar(cal);
        return t;
    }

    private static long utc(DateTimeStruct t) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return cal.getTimeInMillis() / 1000;
    }

    private static byte[] result(int result) throws StructException {
        SimpleRespondStruct s = new SimpleRespondStruct();
        s.result = result;
        return pack(s);
    }

    private static byte[] pack(Object o) throws StructException {
        return new StructPacker(ByteOrder.LITTLE_ENDIAN).pack(o);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
