/*
 * Queues audio chunks first in, first out. Every method holds the buffer's lock, so one thread can
 * add while another removes or clears.
 */
package object.p2pipcam.utils;

import java.util.LinkedList;

/** FIFO of audio chunks, filled by the receiving thread and drained by the player. */
public class CustomBuffer {
	private final LinkedList<CustomBufferData> list = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData data) {
		list.add(data);
	}

	/** The oldest chunk, or null when empty. */
	public synchronized CustomBufferData RemoveData() {
		return list.poll();
	}

	public synchronized void ClearAll() {
		list.clear();
	}
}
