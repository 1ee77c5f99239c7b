/*
 * Pairs one audio chunk's header with its byte array.
 */
package object.p2pipcam.utils;

/** One queued audio chunk: head.length bytes of data are valid. */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
