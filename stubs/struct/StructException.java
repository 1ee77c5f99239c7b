// Stand-in for the JavaStruct library's struct.StructException (not served by any registry).
package struct;

public class StructException extends Exception {
	public StructException(String msg) {
		super(msg);
	}

	public StructException(Throwable cause) {
		super(cause);
	}
}
