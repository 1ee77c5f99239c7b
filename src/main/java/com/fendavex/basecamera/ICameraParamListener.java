/*
 * Gets each connection status code; in PPCSCamera 2 means online.
 */
package com.fendavex.basecamera;

/**
 * Connection status changes of a camera.
 */
public interface ICameraParamListener {
	public void OnParam(ICamera camera, int type);
}
