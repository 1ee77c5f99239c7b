/*
 * Packed event report: a DateTimeStruct timestamp followed by four ints for time, channel, event
 * and value.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class EventReportStruct {
	@StructField(order=0) public DateTimeStruct stTime = new DateTimeStruct();
	@StructField(order=1) public int time;
	@StructField(order=2) public int channel;
	@StructField(order=3) public int event;
	@StructField(order=4) public int value;
}
