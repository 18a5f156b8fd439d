package de.fendedor.ivi.common.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provides metadata for classes: shell sizes and non-static non-ignored fields.
 */
final class ClassMetadata {
	/**
	 * Internally used privileged action.
	 */
	private final static class ClassAccessPrivilegedAction implements
			PrivilegedExceptionAction<Field[]> {
		/**
		 * Set before each doPrivileged call, so one instance is reused for the whole superclass
		 * walk.
		 */
		private Class<?> cls;

		void setContext(Class<?> cls) {
			this.cls = cls;
		}

	@Override
		public Field[] run() throws Exception {
			return cls.getDeclaredFields();
		}
	}

	/**
	 * Internally used privileged action.
	 */
	private final static class FieldAccessPrivilegedAction implements
			PrivilegedExceptionAction<Void> {
		private Field f;

		void setContext(Field f) {
			this.f = f;
		}

	@Override
		public Void run() throws Exception {
			f.setAccessible(true);
			return null;
		}
	}

	/**
	 * Cache for class metadata.
	 */
	private final static Map<Class<?>, ClassMetadata> CLASS_METADATA_CACHE = Collections
			.synchronizedMap(new HashMap<Class<?>, ClassMetadata>(101));

	/** Reference size in bytes. */
	public final static int OBJREF_SIZE = 8;

	/** Size of the shell of an objet in bytes. */
	public final static int OBJECT_SHELL_SIZE = 8;

	/** Size of long fields in bytes. */
	public final static int LONG_FIELD_SIZE = 8;

	/** Size of integer fields in bytes. */
	public final static int INT_FIELD_SIZE = 4;

	/** Size of short fields in bytes. */
	public final static int SHORT_FIELD_SIZE = 2;

	/** Size of character fields in bytes. */
	public final static int CHAR_FIELD_SIZE = 2;

	/** Size of byte fields in bytes. */
	public final static int BYTE_FIELD_SIZE = 1;

	/** Size of boolean fields in bytes. */
	public final static int BOOLEAN_FIELD_SIZE = 1;

	/** Size of double fields in bytes. */
	public final static int DOUBLE_FIELD_SIZE = 8;

	/** Size of float fields in bytes. */
	public final static int FLOAT_FIELD_SIZE = 4;

	/** Number of non-static non-ignored primitive fields. */
	final int primitiveFieldCount;

	/** Instance shell size. */
	final int shellSize;

	/** Non-static non-ignored field references. */
	final Field[] refFields;

	/**
	 * Constructor.
	 *
	 * @param primFields
	 *            primitive field count
	 * @param shellSize
	 *            shell size
	 * @param refFields
	 *            reference fields
	 */
	ClassMetadata(final int primFields, final int shellSize,
			final Field[] refFields) {
		this.primitiveFieldCount = primFields;
		this.shellSize = shellSize;
		this.refFields = refFields;
	}

	/**
	 * Gets the class info for the given class.
	 *
	 * @param cls
	 *            class to get info for
	 * @return class info
	 * @throws RuntimeException
	 *             if class or superclass fields could not be accessed
	 */
	public static ClassMetadata getClassMetadata(final Class<?> cls) {
		// Each top-level call gets fresh action instances, so concurrent callers never share their
		// mutable context.
		final ClassAccessPrivilegedAction caAction = new ClassAccessPrivilegedAction();
		final FieldAccessPrivilegedAction faAction = new FieldAccessPrivilegedAction();
		return getClassMetadata(cls, caAction, faAction);
	}

	/**
	 * Gets the class info for the given class.
	 *
	 * @param cls
	 *            class to get info for
	 * @param caAction
	 *            for reusing the instance
	 * @param faAction
	 *            for reusing the instance
	 * @return class info
	 * @throws RuntimeException
	 *             if class or superclass fields could not be accessed
	 */
	public static ClassMetadata getClassMetadata(final Class<?> cls,
			final ClassAccessPrivilegedAction caAction,
			final FieldAccessPrivilegedAction faAction) {
		// Ends the superclass recursion, because the superclass of Object is null.
		if (cls == null) {
			return null;
		}
		ClassMetadata info = CLASS_METADATA_CACHE.get(cls);
		if (info != null) {
			return info;
		}
		int primFieldSize = 0;
		// Starts with the object header, and every field adds its assumed size. For example, one
		// int and one reference give 8 + 4 + 8 = 20 bytes.
		int shellSize = OBJECT_SHELL_SIZE;
		List<Field> refFieldList = new LinkedList<Field>();
		Field[] fields;

		try {
			caAction.setContext(cls);
			fields = AccessController.doPrivileged(caAction);
		} catch (PrivilegedActionException pae) {
			throw new RuntimeException(
					"could not access declared fields of class " + cls.getName()
							+ ": " + pae.getException());
		}

		for (int f = 0; f < fields.length; f++) {
			Field field = fields[f];
			int mods = field.getModifiers();
			// Static fields belong to the class, not to instances, so they add nothing.
			if ((mods & Modifier.STATIC) != 0) {
				continue;
			}
			Class<?> type = field.getType();
			if (type.isPrimitive()) {
				shellSize += sizeofPrimitiveType(type);
				primFieldSize++;
			} else {
				// Every reference slot counts toward the shell, even ignored ones. Ignoring a
				// field only stops traversal into the object it refers to.
				shellSize += OBJREF_SIZE;

				if (!ignoreField(field)) {
					// Made accessible so that the estimator can read private fields through
					// Field.get.
					if (!field.isAccessible()) {
						try {
							faAction.setContext(field);
							AccessController.doPrivileged(faAction);
						} catch (PrivilegedActionException pae) {
							throw new RuntimeException(
									"could not make field " + field
											+ " accessible: "
											+ pae.getException());
						}
					}
					refFieldList.add(field);
				}
			}
		}

		// Walks the superclass chain recursively. Each level is cached, so later lookups of a
		// superclass reuse its entry.
		ClassMetadata superInfo = getClassMetadata(cls.getSuperclass(),
				caAction, faAction);
		if (superInfo != null) {
			primFieldSize += superInfo.primitiveFieldCount;
			// The superclass shell already includes one header, so it is subtracted to count the
			// header only once. A superclass of 8+4=12 with a subclass adding one reference gives
			// 8+8+12-8 = 20.
			shellSize += superInfo.shellSize - OBJECT_SHELL_SIZE;
			refFieldList.addAll(Arrays.asList(superInfo.refFields));
		}

		Field[] fieldArray = new Field[refFieldList.size()];
		refFieldList.toArray(fieldArray);
		info = new ClassMetadata(primFieldSize, shellSize, fieldArray);
		CLASS_METADATA_CACHE.put(cls, info);

		return info;
	}

	/**
	 * Checks whether to ignore this field. Enums are ignored because they are
	 * not real dependencies and will be always present when the Class is
	 * present. Class fields will be not included to the estimated memory
	 * size under the assumption that most of the time there are a lot Objects
	 * of one class and it is okay to ignore one reference to a class
	 * object this way.
	 *
	 * @param field
	 *            field to ignore or not
	 * @return true if sould be ignored
	 */
	private static boolean ignoreField(final Field field) {
		if ((field.isAnnotationPresent(IgnoreMemorySize.class))
				|| (Enum.class.isAssignableFrom(field.getType())
						|| (Class.class.isAssignableFrom(field.getType())))) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the assumed storage size in bytes of a primitive type.
	 *
	 * @param type
	 *            primitive type
	 * @return size in bytes
	 * @throws IllegalArgumentException
	 *             if type is not primitive
	 */
	private static int sizeofPrimitiveType(final Class<?> type) {
		if (type == Integer.TYPE) {
			return INT_FIELD_SIZE;
		} else if (type == Long.TYPE) {
			return LONG_FIELD_SIZE;
		} else if (type == Short.TYPE) {
			return SHORT_FIELD_SIZE;
		} else if (type == Byte.TYPE) {
			return BYTE_FIELD_SIZE;
		} else if (type == Boolean.TYPE) {
			return BOOLEAN_FIELD_SIZE;
		} else if (type == Character.TYPE) {
			return CHAR_FIELD_SIZE;
		} else if (type == Double.TYPE) {
			return DOUBLE_FIELD_SIZE;
		} else if (type == Float.TYPE) {
			return FLOAT_FIELD_SIZE;
		} else {
			throw new IllegalArgumentException("not primitive: " + type);
		}
	}

	/**
	 * Assumed array size is the header, 4 more bytes and two int-sized fields, plus one slot per
	 * element. Ten ints give 8+4+8+40 = 60 bytes; ten references give 8+4+8+80 = 100.
	 */
	public static long sizeofArrayShell(final int length, final Class componentType) {
		final int slotSize = componentType.isPrimitive() ? sizeofPrimitiveType(componentType)
			: OBJREF_SIZE;
		return OBJECT_SHELL_SIZE + 4 + 2 * INT_FIELD_SIZE + ((long) length * slotSize);
	}
}
