/*
 * Disk state payload for up to QV_MAX_DISK_NUM (8) disks: a size int, one state byte per disk, a
 * reserved int and three long arrays.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVDiskStateStruct {
	
	/**
	 * 4 + 8 + 4 + 3 * 8 * 8 = 208: size int, eight state bytes, rev int, then three arrays of
	 * eight 8-byte longs.
	 */
	public static int struct_size = 4 + QVConfigStruct.QV_MAX_DISK_NUM + 4 + 3 * 8 * QVConfigStruct.QV_MAX_DISK_NUM;
	
	/**
	 * Not annotated, so it is never packed or unpacked.
	 */
	public int load;
	
	@StructField(order=0) public int dwSize;
	@StructField(order=1) public byte DISKState[] = new byte[QVConfigStruct.QV_MAX_DISK_NUM];
	@StructField(order=2) public int rev;
	@StructField(order=3) public long DISKTotalSize[] = new long[QVConfigStruct.QV_MAX_DISK_NUM];
	@StructField(order=4) public long DISKFreeSize[] = new long[QVConfigStruct.QV_MAX_DISK_NUM];
	@StructField(order=5) public long DISKFreeRecord[] = new long[QVConfigStruct.QV_MAX_DISK_NUM];
}
