/*
 * Record search request: a channel, begin and end DateTimeStruct, event and status filter bytes
 * and two reserved bytes; the two setters fill the times from epoch seconds.
 */
package com.fendavex.tutk;

import java.util.Calendar;
import java.util.TimeZone;

import struct.StructClass;
import struct.StructField;

@StructClass
public class SearchRecordRequestStruct {
	
	@StructField(order=0) public int channel;
	@StructField(order=1) public DateTimeStruct BeginTime = new DateTimeStruct();
	@StructField(order=2) public DateTimeStruct EndTime = new DateTimeStruct();
	@StructField(order=3) public byte event;
	@StructField(order=4) public byte status;
	@StructField(order=5) public byte reserved[] = new byte[2];
	
	/**
	 * time is in seconds since the epoch and is multiplied by 1000 for Calendar; the zone resolves
	 * to GMT, so 0 becomes midnight at the epoch start.
	 */
	public void setBeginTime(long time){
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		cal.setTimeInMillis(time*1000);
		BeginTime.setCalendar(cal);
	}
	
	/**
	 * Same conversion as setBeginTime, written into EndTime.
	 */
	public void setEndTime(long time){
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		cal.setTimeInMillis(time*1000);
		EndTime.setCalendar(cal);
	}
}
