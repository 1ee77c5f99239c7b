/*
 * Request header for configuration commands, an int command code and an int datasize, plus the
 * command codes and size limits the other QV structs use.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVConfigStruct {
	
	/**
	 * QV_MAX_DISK_NUM sets the length of every per-disk array in QVDiskStateStruct and feeds its
	 * struct_size.
	 */
	public static final int QV_MAX_DISK_NUM = 8;
	public static final int QV_NAME_LEN	= 32;	
	/**
	 * Every GET code has bit 0x10000000 set and no SET code or QV_CMD_OPERATE_SD does; only the
	 * date-time pair otherwise shares its low bits (0x133).
	 */
	public static final int QV_CMD_SET_TIME	= 0x00000108;
	public static final int QV_CMD_GET_TIME	= 0x10000004;
	public static final int QV_CMD_SET_DATETIME	= 0x00000133;
	public static final int QV_CMD_GET_DATETIME	= 0x10000133;
	public static final int QV_CMD_SET_MD_ALARM	= 0x0000011D;
	public static final int QV_CMD_GET_MD_ALARM	= 0x10000018;
	public static final int QV_CMD_SET_EMAIL = 0x0000012C;
	public static final int QV_CMD_GET_EMAIL = 0x10000025;
	public static final int QV_CMD_GET_REC_CONFIG = 0x10000011;
	public static final int QV_CMD_SET_REC_CONFIG	= 0x00000116;
	public static final int QV_CMD_GET_DISK_STATE = 0x10000016;
	public static final int QV_CMD_OPERATE_SD = 0x00000200;
	
	@StructField(order=0) public int cmd;
	@StructField(order=1) public int datasize;
}
