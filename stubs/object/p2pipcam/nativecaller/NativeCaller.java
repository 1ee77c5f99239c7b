// Stands in for the native P2P SDK library (libs/*.so behind object.p2pipcam.nativecaller.NativeCaller).
package object.p2pipcam.nativecaller;

/** The P2P SDK's static entry points; replies go to BridgeService. */
// TODO(#5): talk to the stand-in camera and report back through BridgeService
public class NativeCaller {

	public static int PPPPInitial(String server) {
		return 0;
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	public static int Init() {
		return 0;
	}

	public static int Free() {
		return 0;
	}

	public static int StartSearch(int port, String user) {
		return 0;
	}

	public static int StopSearch() {
		return 0;
	}

	public static int StartPPPP(String did, String user, String pwd, int mode) {
		return 0;
	}

	public static int StopPPPP(String did) {
		return 0;
	}

	public static int StartPPPPLivestream(String did, int streamType) {
		return 0;
	}

	public static int StopPPPPLivestream(String did) {
		return 0;
	}

	public static int PPPPGetSystemParams(String did, int type) {
		return 0;
	}

	public static int PPPPCameraControl(String did, int param, int value) {
		return 0;
	}

	public static int SendCommonCGI(String did, String cgi) {
		return 0;
	}

	public static int DoorBellCmd(String did, byte[] data, int len) {
		return 0;
	}

	public static int PPPPStartAudio(String did) {
		return 0;
	}

	public static int PPPPStopAudio(String did) {
		return 0;
	}

	public static int PPPPStartTalk(String did) {
		return 0;
	}

	public static int PPPPStopTalk(String did) {
		return 0;
	}

	public static int PPPPTalkAudioData(String did, byte[] data, int len) {
		return 0;
	}

	public static int CloseAvi() {
		return 0;
	}

	/** Decodes one H.264 frame into out (YUV420); wh gets width and height; returns the byte count. */
	public static int DecodeH264Frame(byte[] data, int type, byte[] out, int len, int[] wh) {
		return 0;
	}

	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		return 0;
	}
}
