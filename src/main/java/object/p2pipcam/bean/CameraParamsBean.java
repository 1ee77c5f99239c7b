/*
 * Plain holder for one camera's name, UID, login, connection state, p2p mode and last picture.
 * Setters store values with no checks and getters return them, so a Bitmap put here is shared
 * rather than copied.
 */
package object.p2pipcam.bean;

import android.graphics.Bitmap;

/** One camera row: name, UID, login, state and last picture. status 2 = online; mode is the p2p mode. */
public class CameraParamsBean {
	private String name;
	private String did;
	private String user;
	private String pwd;
	private int status;
	private int mode;
	/**
	 * The camera's last picture, null until one is set.
	 */
	private Bitmap bmp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
}
