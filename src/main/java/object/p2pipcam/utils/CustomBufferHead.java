/*
 * Holds the start code and byte count that head one queued audio chunk.
 */
package object.p2pipcam.utils;

/** Header of one queued audio chunk: start code and byte count. */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
