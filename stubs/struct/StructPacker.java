// Stand-in for the JavaStruct library's struct.StructPacker (not served by any registry).
package struct;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Packs @StructClass objects, one after another, in the given byte order. */
public class StructPacker {
	private final ByteOrder order;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public StructPacker(ByteOrder order) {
		this.order = order;
	}

	/** The bytes of obj alone. */
	public byte[] pack(Object obj) throws StructException {
		StructPacker p = new StructPacker(order);
		p.writeObject(obj);
		return p.toArray();
	}

	/** Appends obj to the bytes written so far. */
	public void writeObject(Object obj) throws StructException {
		try {
			for (Field f : StructUnpacker.fields(obj.getClass()))
				write(f.getType(), f.get(obj));
		} catch (IllegalAccessException e) {
			throw new StructException(e);
		}
	}

	public byte[] toArray() {
		return out.toByteArray();
	}

	private void write(Class<?> t, Object v) throws StructException {
		if (t == CString.class) {
			out.write(((CString) v).buf, 0, ((CString) v).buf.length);
		} else if (t.isArray()) {
			for (int i = 0; i < Array.getLength(v); i++)
				write(t.getComponentType(), Array.get(v, i));
		} else if (t.isAnnotationPresent(StructClass.class)) {
			writeObject(v);
		} else {
			ByteBuffer b = ByteBuffer.allocate(8).order(order);
			// Only byte, short, int and long pack in this stub; float, double, char or boolean
			// fields throw, unlike JavaStruct, which packs those too.
			if (t == byte.class)
				b.put((Byte) v);
			else if (t == short.class)
				b.putShort((Short) v);
			else if (t == int.class)
				b.putInt((Integer) v);
			else if (t == long.class)
				b.putLong((Long) v);
			else
				throw new StructException("cannot pack " + t);
			out.write(b.array(), 0, b.position());
		}
	}
}
