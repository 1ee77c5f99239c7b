/*
 * Alarm configuration payload for one channel: a size int, enable and sensitivity bytes, a 32-byte
 * region array, a 168-byte hour array, then mostly one-byte action flags.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVMDAlarmStruct {
	
	public static int struct_size = 244;
	
	@StructField(order=0) public int dwSize;
	@StructField(order=1) public byte chn;
	@StructField(order=2) public byte bEnable;
	@StructField(order=3) public byte Sensitive;
	@StructField(order=4) public byte RegionSetting[] = new byte[32];
	/**
	 * Same 168-byte length as the hour array in QVRecordStruct.
	 */
	@StructField(order=5) public byte hour[] = new byte[168];
	@StructField(order=6) public byte bSAD;
	/**
	 * Seven reserved bytes sit between bSAD and the output flags and must stay to keep later
	 * offsets.
	 */
	@StructField(order=7) public byte reserver[] = new byte[7];
	@StructField(order=8) public byte bBuzzerMoo;
	@StructField(order=9) public byte bAlarmOut;
	/**
	 * Sixteen bytes, the only multi-byte array after the schedule.
	 */
	@StructField(order=10) public byte bRecord[] = new byte[16];
	
	/**
	 * The nine remaining fields are single-byte flags packed after bRecord in declared order,
	 * ending with bSaveFlash.
	 */
	@StructField(order=11) public byte bPreRecord;
	@StructField(order=12) public byte bShotSnap;
	@StructField(order=13) public byte bPtzMove;
	@StructField(order=14) public byte bSendEmail;
	@StructField(order=15) public byte bFTP;
	@StructField(order=16) public byte bESMS;
	@StructField(order=17) public byte bFullSreen;
	@StructField(order=18) public byte bSendCenter;
	@StructField(order=19) public byte bSaveFlash;
}
