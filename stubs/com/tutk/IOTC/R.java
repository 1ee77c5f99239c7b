// Stand-in for the TUTK module's resource class com.tutk.IOTC.R (the SDK library module's own R).
package com.tutk.IOTC;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f060000;
	}
}
