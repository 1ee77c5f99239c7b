/*
 * Round-trips the camera's wire structs through StructPacker and StructUnpacker in little-endian
 * order. It checks fixed sizes per struct, values that survive pack then unpack, and reply lists
 * that read a header and then as many entries as it announces. The helpers pack objects back to
 * back, cut a buffer to a prefix to model a reply cut short, and build sample event and
 * access-point entries. The time-zone part switches the JVM default zone and restores it in
 * finally, because the conversion between GMT fields and local text depends on that zone.
 */
package com.fendavex.tutk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteOrder;
import java.util.TimeZone;

import org.junit.Test;

import com.fendavex.struct.EVCommandDefs;
import com.fendavex.struct.EV_CAPS_STRUCT;

import struct.StructPacker;
import struct.StructUnpacker;

/** The camera wire format: the first commit's structs through the struct library. */
public class StructWireTest {
	/**
	 * Every buffer in these tests is both built and read with this one byte order, so multi-byte
	 * fields line up.
	 */
	private static final ByteOrder LE = ByteOrder.LITTLE_ENDIAN;

	/**
	 * Structs are written one after another with nothing between them, so a header followed by
	 * entries gives the layout of a list reply.
	 */
	private static byte[] pack(Object... objs) throws Exception {
		StructPacker p = new StructPacker(LE);
		for (Object o : objs)
			p.writeObject(o);
		return p.toArray();
	}

	/**
	 * Returns the first n bytes; an n larger than b.length makes System.arraycopy throw.
	 */
	private static byte[] cut(byte[] b, int n) {
		byte[] r = new byte[n];
		System.arraycopy(b, 0, r, 0, n);
		return r;
	}

	/**
	 * Only the date, the seconds and the event type are set; the seconds tell the entries apart
	 * after reading.
	 */
	private static EventStruct event(int sec, int type) {
		EventStruct e = new EventStruct();
		e.stTime = new DateTimeStruct();
		e.stTime.year = 2024;
		e.stTime.month = 3;
		e.stTime.day = 9;
		e.stTime.second = (byte) sec;
		e.event = (byte) type;
		return e;
	}

	private static WifiAPStruct ap(String ssid, int signal) {
		WifiAPStruct a = new WifiAPStruct();
		a.ssid.setString(ssid);
		a.signal = (byte) signal;
		return a;
	}

	@Test
	public void packedStructsHaveTheCommentedSizes() throws Exception {
		StructPacker p = new StructPacker(LE);
		assertEquals(QVMailStruct.struct_size, p.pack(new QVMailStruct()).length);
		// The mail struct's size is pinned as a plain number, so any change to its layout shows up
		// here.
		assertEquals(432, QVMailStruct.struct_size);
		assertEquals(QVTFOperationStruct.struct_size, p.pack(new QVTFOperationStruct()).length);
		assertEquals(QVServerTimeStruct.struct_size, p.pack(new QVServerTimeStruct()).length);
		assertEquals(QVDateTimeStruct.struct_size, p.pack(new QVDateTimeStruct()).length);
		assertEquals(QVDiskStateStruct.struct_size, p.pack(new QVDiskStateStruct()).length);
		assertEquals(TimingStruct.struct_size, p.pack(new TimingStruct()).length);
		assertEquals(68, p.pack(new WifiParamStruct()).length);
		assertEquals(76, p.pack(new WifiSettingStruct()).length);
		assertEquals(64, p.pack(new PasswordSettingStruct()).length);
		assertEquals(16, p.pack(new FrameInfoStruct()).length);
		assertEquals(268, p.pack(new TimeZoneStruct()).length);
		assertEquals(12, p.pack(new QVConfigRespondStruct()).length);
		assertEquals(12, p.pack(new RecordControlRespondStruct()).length);
		assertEquals(8, p.pack(new SimpleRespondStruct()).length);
		assertEquals(12, p.pack(new EV_CAPS_STRUCT()).length);
		// with the 8-byte DateTimeStruct inside
		assertEquals(8 + 16, p.pack(new EventReportStruct()).length);
		assertEquals(12 + 8 + 4, p.pack(new RecordControlStruct()).length);
		assertEquals(4 + 8 + 8 + 4, p.pack(new SearchRecordRequestStruct()).length);
	}

	@Test
	public void packedStructsUnpackToTheSameValues() throws Exception {
		QVConfigStruct head = new QVConfigStruct();
		head.cmd = QVConfigStruct.QV_CMD_SET_EMAIL;
		head.datasize = QVMailStruct.struct_size;
		QVMailStruct mail = new QVMailStruct();
		mail.dwSize = QVMailStruct.struct_size;
		mail.csEmailServer.setString("smtp.example.org");
		mail.csEmailPass.setString("secret");
		mail.text.setString("motion");
		mail.port = 465;
		mail.ssl = 1;
		EVCommandDefs.ExtThresholds thres = new EVCommandDefs.ExtThresholds();
		thres.count = 2;
		thres.values[1].item_type = 1002;
		thres.values[1].alarm_upper = 655;
		thres.values[1].alarm_lower = -100;
		byte[] b = pack(head, mail, thres);
		// 8-byte header, 432-byte mail, a 4-byte count and 8 threshold entries of 12 bytes: 8 +
		// 432 + 4 + 96 = 540.
		assertEquals(8 + 432 + 4 + 8 * 12, b.length);
		// The command 0x12C (300) comes first, low byte first: 0x2C, 0x01, 0, 0.
		assertArrayEquals(new byte[] {0x2C, 0x01, 0, 0}, cut(b, 4)); // little endian

		StructUnpacker up = new StructUnpacker(b, LE);
		QVConfigStruct head2 = new QVConfigStruct();
		QVMailStruct mail2 = new QVMailStruct();
		EVCommandDefs.ExtThresholds thres2 = new EVCommandDefs.ExtThresholds();
		up.readObject(head2);
		up.readObject(mail2);
		up.readObject(thres2);
		assertEquals(0x12C, head2.cmd);
		assertEquals(432, head2.datasize);
		assertEquals("smtp.example.org", mail2.csEmailServer.asCString());
		assertEquals("secret", mail2.csEmailPass.toString());
		assertEquals("motion", mail2.text.asCString());
		// A field that was never set unpacks as an empty C string.
		assertEquals("", mail2.csEmailTo0.asCString());
		assertEquals(465, mail2.port);
		assertEquals(1, mail2.ssl);
		assertEquals(2, thres2.count);
		assertEquals(1002, thres2.values[1].item_type);
		assertEquals(655, thres2.values[1].alarm_upper);
		assertEquals(-100, thres2.values[1].alarm_lower);

		QVDiskStateStruct disk = new QVDiskStateStruct();
		// 8L << 30 is 8589934592, which is beyond int range, so this checks that the disk size
		// field keeps all 64 bits.
		disk.DISKTotalSize[0] = 8L << 30;
		disk.DISKState[7] = 2;
		QVDiskStateStruct disk2 = new QVDiskStateStruct();
		new StructUnpacker(pack(disk), LE).readObject(disk2);
		assertEquals(8L << 30, disk2.DISKTotalSize[0]);
		assertEquals(2, disk2.DISKState[7]);

		// the search window goes out as GMT date-times; a record's time text parses back
		TimeZone saved = TimeZone.getDefault();
		// A zone at GMT+9 with no daylight saving puts the local time past midnight: 22:13:20 GMT
		// becomes 07:13:20 on the next day.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			SearchRecordRequestStruct s = new SearchRecordRequestStruct();
			s.setBeginTime(1700000000L); // 2023-11-14 22:13:20 GMT, a Tuesday
			SearchRecordRequestStruct s2 = new SearchRecordRequestStruct();
			new StructUnpacker(pack(s), LE).readObject(s2);
			DateTimeStruct t = s2.BeginTime;
			assertEquals("2023-11-14 22:13:20 wday 2",
					t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.minute + ":" + t.second + " wday " + t.wday);
			// getLocalTime renders the stored GMT fields in the default zone.
			assertEquals("2023-11-15 07:13:20", t.getLocalTime());
			RecordControlStruct rc = new RecordControlStruct();
			// Parsing the local text back must give the same GMT fields, weekday included, byte
			// for byte.
			rc.stTimeDay.parse(t.getLocalTime());
			assertArrayEquals(pack(t), pack(rc.stTimeDay));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void repliesReadFromBytesFillTheFields() throws Exception {
		EventListStruct head = new EventListStruct();
		head.total = 3;
		head.count = 3;
		head.endflag = 1;
		byte[] b = pack(head, event(1, 5), event(2, 6), event(3, 7));
		EventListStruct list = new EventListStruct();
		// The header announces 3 entries, so read takes three 12-byte events after it.
		assertEquals(1, list.read(new StructUnpacker(b, LE)));
		assertEquals(3, list.total);
		assertEquals(3, list.eventList.size());
		assertEquals(7, list.eventList.get(2).event);
		assertEquals(2, list.eventList.get(1).stTime.second);
		assertEquals(2024, list.eventList.get(0).stTime.year);

		WifiAPListStruct aps = new WifiAPListStruct();
		aps.count = 2;
		// -56 stored as a byte reads back unsigned as 256 - 56 = 200.
		b = pack(aps, ap("home", 80), ap("office", -56));
		WifiAPListStruct aps2 = new WifiAPListStruct();
		aps2.read(new StructUnpacker(b, LE));
		assertEquals(2, aps2.list.length);
		assertEquals("home", aps2.list[0].ssid.asCString());
		assertEquals("office", aps2.list[1].ssid.asCString());
		assertEquals(200, aps2.list[1].signal & 0xFF);

		FrameInfoStruct f = new FrameInfoStruct();
		f.codec_id = 0x4E;
		f.flags = 1;
		f.timestamp = 123456;
		FrameInfoStruct f2 = new FrameInfoStruct();
		new StructUnpacker(pack(f), LE).readObject(f2);
		assertEquals(0x4E, f2.codec_id);
		assertEquals(1, f2.flags);
		assertEquals(123456, f2.timestamp);
	}

	@Test
	public void repliesCutShortKeepWhatWasRead() throws Exception {
		EventListStruct head = new EventListStruct();
		head.count = 3;
		head.endflag = 1;
		byte[] b = pack(head, event(1, 5), event(2, 6), event(3, 7));
		EventListStruct list = new EventListStruct();
		list.eventList.add(event(0, 9)); // never cleared by read
		// header and two whole events, the third cut in the middle
		assertEquals(1, list.read(new StructUnpacker(cut(b, 12 + 12 * 2 + 5), LE)));
		assertEquals(3, list.eventList.size());
		assertEquals(6, list.eventList.get(2).event);

		WifiAPListStruct aps = new WifiAPListStruct();
		aps.count = 3;
		b = pack(aps, ap("a", 1), ap("b", 2), ap("c", 3));
		WifiAPListStruct aps2 = new WifiAPListStruct();
		// 4 + 36 * 2 + 10 = 86 bytes: the header, two whole 36-byte entries and 10 bytes of the
		// third. The count keeps the header's 3, while the array holds only the two entries that
		// were read whole.
		aps2.read(new StructUnpacker(cut(b, 4 + 36 * 2 + 10), LE));
		assertEquals(3, aps2.count);
		assertEquals(2, aps2.list.length);
		assertEquals("b", aps2.list[1].ssid.asCString());

		// the header itself cut short: the 20 empty slots stay
		WifiAPListStruct aps3 = new WifiAPListStruct();
		// Two bytes are fewer than the 4-byte header, so nothing is read and the list keeps its
		// default 20 null slots.
		aps3.read(new StructUnpacker(new byte[2], LE));
		assertEquals(20, aps3.list.length);
		assertNull(aps3.list[0]);
	}
}
