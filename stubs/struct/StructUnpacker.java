// Stand-in for the JavaStruct library's struct.StructUnpacker (not served by any registry).
package struct;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Fills @StructClass objects from bytes; each read goes on where the last one stopped. */
public class StructUnpacker {
	private final ByteBuffer in;

	public StructUnpacker(byte[] data, ByteOrder order) {
		in = ByteBuffer.wrap(data).order(order);
	}

	/** Fills obj's fields; throws when the bytes run out (fields read so far keep their values). */
	public void readObject(Object obj) throws StructException {
		try {
			for (Field f : fields(obj.getClass()))
				f.set(obj, read(f.getType(), f.get(obj)));
		} catch (ReflectiveOperationException e) {
			throw new StructException(e);
		} catch (BufferUnderflowException e) {
			throw new StructException("short data for " + obj.getClass().getSimpleName());
		}
	}

	private Object read(Class<?> t, Object cur) throws StructException, ReflectiveOperationException {
		// Only byte, short, int and long primitives are read in this stub; float, double, char or
		// boolean fields throw, unlike JavaStruct, which unpacks those too.
		if (t == byte.class)
			return in.get();
		if (t == short.class)
			return in.getShort();
		if (t == int.class)
			return in.getInt();
		if (t == long.class)
			return in.getLong();
		if (t == CString.class) {
			in.get(((CString) cur).buf);
			return cur;
		}
		if (t.isArray()) {
			for (int i = 0; i < Array.getLength(cur); i++)
				Array.set(cur, i, read(t.getComponentType(), Array.get(cur, i)));
			return cur;
		}
		if (t.isAnnotationPresent(StructClass.class)) {
			Object o = cur != null ? cur : t.getDeclaredConstructor().newInstance();
			readObject(o);
			return o;
		}
		throw new StructException("cannot unpack " + t);
	}

	/** The @StructField fields of c, in order. */
	static List<Field> fields(Class<?> c) throws StructException {
		if (!c.isAnnotationPresent(StructClass.class))
			throw new StructException(c.getName() + " is not a @StructClass");
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			if (f.isAnnotationPresent(StructField.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<Field>() {
			public int compare(Field a, Field b) {
				return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
			}
		});
		return list;
	}
}
