/*
 * Declares fixed-layout blocks that the struct library packs and unpacks in the order given by
 * each StructField: a device event, one alarm range, and a counted table of up to MAX_THRES
 * ranges.
 */
package com.fendavex.struct;

import struct.StructClass;
import struct.StructField;

/**
 * Device event and threshold blocks, packed by the struct library.
 */
public class EVCommandDefs {

	/** One device event: 2 + 4 × 4 = 18 bytes packed. value is the event's end time. */
	@StructClass
	public static class Event {
		@StructField(order=0) public short event_type;
		@StructField(order=1) public int event_time;
		@StructField(order=2) public int value;
		@StructField(order=3) public int record_index;
		@StructField(order=4) public int index;
	}

	/** One alarm range, in tenths. item_type 1001 humidity, 1002 temperature, 1003 body temperature. */
	@StructClass
	public static class ExtThresValue {
		@StructField(order=0) public int item_type;
		@StructField(order=1) public int alarm_upper;
		@StructField(order=2) public int alarm_lower;
	}

	public static final int MAX_THRES = 8;

	/** count, then MAX_THRES ranges of which the first count are used: 4 + 8 × 12 = 100 bytes. */
	@StructClass
	public static class ExtThresholds {
		@StructField(order=0) public int count;
		/**
		 * The array always has MAX_THRES slots, so the packed size stays fixed; slots from count
		 * onward are carried but unused.
		 */
		@StructField(order=1) public ExtThresValue values[] = new ExtThresValue[MAX_THRES];

		/**
		 * Every slot gets its own object, so each of the eight ranges has fields to pack or fill
		 * even when count is smaller.
		 */
		public ExtThresholds() {
			for (int i = 0; i < values.length; i++)
				values[i] = new ExtThresValue();
		}
	}
}
