/*
 * Declares two no-argument callbacks, StartSpeak and StopSpeak, for implementers to receive.
 */
package com.tutk.IOTC;

public interface ISpeakListener {
	public void StartSpeak();
	public void StopSpeak();
}
