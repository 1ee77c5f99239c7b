// Stand-in for the TUTK IOTC SDK's IO control payloads com.tutk.IOTC.AVIOCTRLDEFs (the requests the app sends).
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** channel (int, little endian), quality byte, 3 reserved bytes. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = new byte[8];
			for (int i = 0; i < 4; i++)
				result[i] = (byte) (channel >> (8 * i));
			result[4] = quality;
			return result;
		}
	}
}
