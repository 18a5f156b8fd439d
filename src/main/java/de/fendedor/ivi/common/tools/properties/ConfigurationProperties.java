/*
 * Typed configuration settings layered over a string-keyed store that subclasses provide through
 * readProperty, writeProperty and flush. Every typed reader resolves its key through
 * readProperty_intern, and every typed writer goes through writeProperty_intern. Keys may carry
 * parameters after a NUL separator, which let a missing value fall back to a system property, an
 * environment variable or another key. Writes strip those parameters and notify the lazily created
 * observer manager when the value changes. Arrays are stored as space-joined escaped text, byte
 * arrays as Base64 text and objects as JSON via Gson with a byte[] adapter registered.
 */
package de.fendedor.ivi.common.tools.properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.tools.Base64;
import de.fendedor.ivi.common.tools.CollectionsTools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigurationProperties {

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationProperties.class);

	/**
	 * Splits a key into its base name and its parameters, and the value separator splits each
	 * parameter into name and value; for example "db.url\0env:DB_URL" has base key "db.url" and
	 * parameter env=DB_URL.
	 */
	public static String PARAMS_SEPERATOR = "\0";
	public static String PARAMS_VALUE_SEPERATOR = ":";
	public static String PARAM_ENV = "env";
	public static String PARAM_ALTERNATIV = "alt";
	/**
	 * Appending this prefix plus a variable name to a key makes reads fall back to that system
	 * property or environment variable. The prefix is built once when the class initializes, so
	 * later changes to the separator fields do not change it.
	 */
	public static String EVIROMENT_PRE_DEFAULT = PARAMS_SEPERATOR + PARAM_ENV + PARAMS_VALUE_SEPERATOR;
	public static String ALTERNATIV_PRE_DEFAULT = PARAMS_SEPERATOR + PARAM_ALTERNATIV + PARAMS_VALUE_SEPERATOR;

	/**
	 * Stays null until notifier() is first called, so writes made before that notify nobody.
	 */
	private ConfigurationPropertiesObserverManager notifier;

	/**
	 * Returns the raw stored text, or null when the key is absent; typed readers treat null as
	 * "use the default".
	 */
	protected abstract String readProperty(String property);
	protected abstract void writeProperty(String property, String value);
	public abstract void flush() throws IOException;

	/**
	 * True when the resolved value is non-null, which counts env and alt fallbacks as well as
	 * stored values.
	 */
	public boolean isProperty(String property) {
		if (readProperty_intern(property) != null)
			return true;
		return false;
	}

	/**
	 * Resolves a key by first reading the stored base key. Only if that is null does it parse the
	 * parameters. For "port\0env:APP_PORT", a missing "port" leads to
	 * System.getProperty("APP_PORT") and then System.getenv("APP_PORT"). When both env and alt are
	 * given, env wins.
	 */
	private String readProperty_intern(String property) {
		int idx = property.indexOf(PARAMS_SEPERATOR);
		if (idx >= 0) {
			String p = readProperty(property.substring(0, idx));
			if (p != null)
				return p;

			Map<String, String> params = new HashMap<>();
			for (String s : property.split(PARAMS_SEPERATOR)) {
				// Each parameter keeps only the text between its first and second colon, so
				// "alt:a:b" names key "a"; a parameter without a colon maps to "".
				String[] v = s.split(PARAMS_VALUE_SEPERATOR);
				params.put(v[0], v.length > 1 ? v[1] : "");
			}
			if (params.containsKey(PARAM_ENV)) {
				String env = params.get(PARAM_ENV);
				String found = System.getProperty(env);
				if (found != null) {
					return found;
				} else {
					return System.getenv(env);
				}
			} else if (params.containsKey(PARAM_ALTERNATIV)) {
				String alt = params.get(PARAM_ALTERNATIV);
				// The alternative key is read from the store directly, so its own parameters, if
				// any, are not resolved further.
				String found = readProperty(alt);
				if (found != null) {
					return found;
				} else {
					return null;
				}
			}
		}

		// Reached when the key has no NUL, or when it has one but neither env nor alt; in that
		// case the full key, parameters included, is passed to the store.
		return readProperty(property);
	}

	private void writeProperty_intern(String property, String value) {
		// The old value must be read before the write to report the change, and it is the resolved
		// value, so it can come from an env or alt fallback.
		String oldValue = readProperty_intern(property);
		int idx = property.indexOf(PARAMS_SEPERATOR);
		// Only the base key is stored; a null value is passed straight through, which is how
		// clearProperty removes a setting.
		writeProperty(idx >= 0 ? property.substring(0, idx) : property, value);

		if (notifier != null && !Objects.equals(oldValue, value)) {
			// Listeners get the full key including parameters, plus the old and new value, and
			// only when the two differ.
			notifier.notifyListeners(new Tuple3<>(property, oldValue, value));
		}
	}

	/**
	 * Created on the first call and reused afterwards; it is bound to this instance.
	 */
	public final ConfigurationPropertiesObserverManager notifier() {
		if (notifier == null)
			notifier = new ConfigurationPropertiesObserverManager(this);

		return notifier;
	}

	public final void clearProperty(String property) {
		writeProperty_intern(property, null);
	}

	/**
	 * Boolean.parseBoolean never throws, so any stored text other than "true" in any letter case
	 * gives false, not the default.
	 */
	public final boolean readBoolean(String property, boolean defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null)
				return defaultValue;

			return Boolean.parseBoolean(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeBoolean(String property, boolean value) {
		writeProperty_intern(property, Boolean.toString(value));
	}

	/**
	 * Only a one-character value counts; "" or "ab" returns the default.
	 */
	public final char readChar(String property, char defaultValue) {
		String s = readProperty_intern(property);
		if (s != null && s.length() == 1)
			return s.charAt(0);

		return defaultValue;
	}

	public final void writeChar(String property, char value) {
		writeProperty_intern(property, Character.toString(value));
	}

	/**
	 * Empty or out-of-range text such as "200" (above the byte maximum of 127) makes parseByte
	 * throw, which is caught and yields the default.
	 */
	public final byte readByte(String property, byte defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			return Byte.parseByte(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeByte(String property, byte value) {
		writeProperty_intern(property, Byte.toString(value));
	}

	public final short readShort(String property, short defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			return Short.parseShort(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeShort(String property, short value) {
		writeProperty_intern(property, Short.toString(value));
	}

	/**
	 * Integer.parseInt rejects surrounding spaces and forms such as "0x10", so " 5" returns the
	 * default.
	 */
	public final int readInteger(String property, int defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			return Integer.parseInt(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeInteger(String property, int value) {
		writeProperty_intern(property, Integer.toString(value));
	}

	public final long readLong(String property, long defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			return Long.parseLong(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeLong(String property, long value) {
		writeProperty_intern(property, Long.toString(value));
	}

	/**
	 * Float.parseFloat trims whitespace and accepts forms such as "1e3" and "NaN".
	 */
	public final float readFloat(String property, float defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			return Float.parseFloat(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeFloat(String property, float value) {
		writeProperty_intern(property, Float.toString(value));
	}

	public final double readDouble(String property, double defaultValue) {
		try {
			String s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			return Double.parseDouble(s);
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeDouble(String property, double value) {
		writeProperty_intern(property, Double.toString(value));
	}

	public final String readString(String property) {
		return readString(property, null);
	}

	/**
	 * Unlike the numeric readers, a stored empty string is returned as is rather than replaced by
	 * the default.
	 */
	public final String readString(String property, String defaultValue) {
		String s = readProperty_intern(property);
		if (s == null)
			return defaultValue;

		return s;
	}

	/**
	 * A null value removes the setting instead of storing text.
	 */
	public final void writeString(String property, String value) {
		if (value == null) {
			clearProperty(property);
		} else {
			writeProperty_intern(property, value);
		}
	}

	/**
	 * An empty or unparsable default string becomes a null default without any message.
	 */
	public final UUID readUuid(String property, String defaultValue) {
		UUID defaultUuid = null;
		if (defaultValue != null && !defaultValue.isEmpty()) {
			try {
				defaultUuid = UUID.fromString(defaultValue);
			} catch (Exception e) {
			}
		}

		return readUuid(property, defaultUuid);
	}

	/**
	 * A stored value that is not a valid UUID yields the default silently.
	 */
	public final UUID readUuid(String property, UUID defaultValue) {
		String s = readProperty_intern(property);
		if (s == null)
			return defaultValue;

		try {
			return UUID.fromString(s);
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public final void writeUuid(String property, UUID value) {
		if (value == null) {
			clearProperty(property);
		} else {
			writeProperty_intern(property, value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public final <T extends Enum<?>> T readEnum(String property, T defaultValue, Class<? extends T> enumClass) {
		String s = null;
		try {
			s = readProperty_intern(property);
			if (s == null || s.length() == 0)
				return defaultValue;

			Method m = enumClass.getMethod("valueOf", String.class);
			m.setAccessible(true);
			return (T) m.invoke(null, s);
		} catch (Throwable e) {
			logger.error("Enum value '{}' for enaum '{}' not defined!", s, enumClass.getCanonicalName());
			return defaultValue;
		}
	}

	/**
	 * Stores name(), which is the form valueOf accepts on read.
	 */
	public final void writeEnum(String property, Enum<?> value) {
		if (value == null) {
			clearProperty(property);
		} else {
			writeProperty_intern(property, value.name());
		}
	}

	@SuppressWarnings("unchecked")
	public final <T extends Enum<?>> T[] readEnumArray(String property, T[] defaultValue, Class<? extends T> enumClass) {
		try {
			String[] s = readStringArray_intern(property);
			if (s == null)
				return defaultValue;

			Enum<?>[] result = (Enum<?>[]) Array.newInstance(enumClass, s.length);
			Method m = enumClass.getMethod("valueOf", String.class);
			m.setAccessible(true);
			for (int i = 0; i < s.length; i++) {
				result[i] = (Enum<?>)m.invoke(null, s[i]);
			}

			return (T[]) result;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public final void writeEnumArray(String property, Enum<?>[] value) {
		if (value == null) {
			clearProperty(property);
			return;
		}

		String[] s = new String[value.length];
		for (int i = 0; i < value.length; i++) {
			s[i] = value[i].name();
		}

		writeStringArray_intern(property, s);
	}

	public final File readFile(String property) {
		return readFile(property, null, FileCheck.NoCheck);
	}

	/**
	 * With CreateDir, reading can create the directories as a side effect. A path that fails the
	 * check yields the default.
	 */
	public final File readFile(String property, File defaultValue, FileCheck check) {
		String pfad = readProperty_intern(property);
		if (pfad == null)
			return defaultValue;

		File file = new File(pfad);
		if (!checkFile(file, check))
			return defaultValue;

		return file;
	}

	/**
	 * If the check fails, the call returns without writing, so the previous stored value stays in
	 * place.
	 */
	public final void writeFile(String property, File value, FileCheck check) {
		if (value == null) {
			clearProperty(property);
		} else {
			if (!checkFile(value, check))
				return;

			writeProperty_intern(property, value.getPath());
		}
	}

	/**
	 * A null check, NoCheck and any constant without a case all pass. CreateDir fails for an
	 * existing non-directory, and otherwise returns the result of mkdirs.
	 */
	private boolean checkFile(File value, FileCheck check) {
		if (check != null) {
			switch (check) {
			case MustExist:
				return value.exists();
			case MustBeFile:
				return value.isFile();
			case MustBeDir:
				return value.isDirectory();
			case CreateDir:
				if (value.exists())
					return value.isDirectory();

				return value.mkdirs();
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Expects the Base64 text that writeByteArray stores.
	 */
	public final byte[] readByteArray(String property, byte[] defaultValue) {
		String s = readProperty_intern(property);
		if (s == null)
			return defaultValue;

		return Base64.decode(s);
	}

	public final void writeByteArray(String property, byte[] value) {
		writeProperty_intern(property, Base64.encode(value));
	}

	/**
	 * One unparsable element makes the whole default array come back, and the exception is not
	 * printed.
	 */
	public final int[] readIntegerArray(String property, int[] defaultValue) {
		try {
			String[] s = readStringArray_intern(property);
			if (s == null)
				return defaultValue;

			int[] a = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				a[i] = Integer.parseInt(s[i]);
			}
			return a;
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	/**
	 * Each element is written through its toString and joined by spaces via
	 * writeObjectCollection_intern.
	 */
	public final void writeIntegerArray(String property, int[] value) {
		if (value == null) {
			clearProperty(property);
		} else {
			writeObjectCollection_intern(property, CollectionsTools.asIntegerList(value));
		}
	}

	public final float[] readFloatArray(String property, float[] defaultValue) {
		try {
			String[] s = readStringArray_intern(property);
			if (s == null)
				return defaultValue;

			float[] a = new float[s.length];
			for (int i = 0; i < s.length; i++) {
				a[i] = Float.parseFloat(s[i]);
			}
			return a;
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public final void writeFloatArray(String property, float[] value) {
		if (value == null) {
			clearProperty(property);
		} else {
			writeObjectCollection_intern(property, CollectionsTools.asFloatList(value));
		}
	}

	public final double[] readDoubleArray(String property, double[] defaultValue) {
		try {
			String[] s = readStringArray_intern(property);
			if (s == null)
				return defaultValue;

			double[] a = new double[s.length];
			for (int i = 0; i < s.length; i++) {
				a[i] = Double.parseDouble(s[i]);
			}
			return a;
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public final void writeDoubleArray(String property, double[] value) {
		if (value == null) {
			clearProperty(property);
		} else {
			writeObjectCollection_intern(property, CollectionsTools.asDoubleList(value));
		}
	}


	/**
	 * Array elements are joined by single spaces. Spaces inside elements are escaped as "&sep;",
	 * and "&" as "&amp;".
	 */
	private static final String arraySeparator = " ";

	/**
	 * Returns null when the key is absent. Stored "" gives an empty array, so writing a single
	 * empty element reads back as a zero-length array. The -1 limit keeps trailing empty elements,
	 * so "a " splits into "a" and "".
	 */
	private  String[] readStringArray_intern(String property) {
		try {
			String p = readProperty_intern(property);
			if (p == null)
				return null;

			if (p.length() == 0)
				return new String[0];

			String[] s = p.split(arraySeparator, -1);
			for (int i = 0; i < s.length; i++) {
				// Decoding undoes the escapes in reverse order, with "&amp;" last. Otherwise a
				// stored "&amp;sep;" (an element that was literally "&sep;") would turn into a
				// space.
				s[i] = s[i].replace("&sep;", arraySeparator).replace("&amp;", "&");
			}
			return s;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Escapes "&" before spaces so the "&" of an inserted "&sep;" is not escaped again. For
	 * example, "a b" and "x&y" are stored as "a&sep;b x&amp;y", and readStringArray_intern
	 * restores both elements. An empty array is stored as "".
	 */
	private void writeStringArray_intern(String property, String... value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length; i++) {
			if (i > 0)
				sb.append(arraySeparator);

			sb.append(value[i].toString().replace("&", "&amp;").replace(arraySeparator, "&sep;"));
		}
		writeProperty_intern(property, sb.toString());
	}

	/**
	 * Fills the array in the collection's iteration order, which becomes the stored element order.
	 */
	private void writeObjectCollection_intern(String property, Collection<?> c) {
		int i = 0;
		String[] s = new String[c.size()];
		for (Object o : c) {
			s[i++] = o.toString();
		}

		writeStringArray_intern(property, s);
	}

	public final void writeStringArray(String property, String[] value) {
		if (value == null) {
			clearProperty(property);
			return;
		}
		writeStringArray_intern(property, value);
	}

	/**
	 * A missing key gives the default array; an empty stored string gives an empty array, not the
	 * default.
	 */
	public final String[] readStringArray(String property, String[] defaultValue) {
		try {
			String[] s = readStringArray_intern(property);
			if (s != null)
				return s;

			return defaultValue;
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	@SuppressWarnings("unchecked")
	public final <T> T readJsonObject(String property, String defaultValueJson, Type clazz) {
		return readJsonObject(property, defaultValueJson, clazz, (Map<Type, TypeAdapter<?>>) null);
	}

	@SuppressWarnings("unchecked")
	public final <T> T readJsonObject(String property, String defaultValueJson, Type clazz, TypeAdapter<T> typeAdapter) {
		if (typeAdapter == null)
			return readJsonObject(property, defaultValueJson, clazz, (Map<Type, TypeAdapter<?>>) null);

		return readJsonObject(property, defaultValueJson, clazz, Collections.singletonMap(clazz, typeAdapter));
	}

	/**
	 * Uses the default JSON when the stored text is null or empty. If the stored text fails to
	 * parse, the default JSON is parsed instead. Null comes back when both are empty or both fail.
	 * A new Gson is built on each call with the caller's adapters and the byte[] adapter.
	 */
	public final <T> T readJsonObject(String property, String defaultValueJson, Type clazz, Map<Type, TypeAdapter<?>> typeAdapters) {
		String s = readProperty_intern(property);
		if (s == null || s.length() == 0)
			s = defaultValueJson;

		if (s == null || s.length() == 0)
			return null;

		try {
			T ret = null;
			GsonBuilder gsonBuilder = new GsonBuilder();
			if (typeAdapters != null) {
				for (Map.Entry<Type, TypeAdapter<?>> c : typeAdapters.entrySet()) {
					gsonBuilder.registerTypeAdapter(c.getKey(), c.getValue());
				}
			}
			gsonBuilder.registerTypeAdapter(byte[].class, ByteArrayTypeAdabpter.getInstance());
			Gson gson = gsonBuilder.create();
			try {
				ret = gson.fromJson(s, clazz);
			} catch (Throwable e) {
				System.out.println("invalid JSON: " + s);
				e.printStackTrace();
				try {
					ret = gson.fromJson(defaultValueJson, clazz);
				} catch (Throwable e2) {
					System.out.println("invalid JSON default: " + s);
					e2.printStackTrace();
				}
			}
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public final <T> T readJsonObject(String property, T defaultValue, Class<? extends T> clazz) {
		return readJsonObject(property, defaultValue, clazz, (Map<Class<?>, TypeAdapter<?>>) null);
	}

	public final <T> T readJsonObject(String property, T defaultValue, Class<? extends T> clazz, TypeAdapter<T> typeAdapter) {
		if (typeAdapter == null)
			return readJsonObject(property, defaultValue, clazz, (Map<Class<?>, TypeAdapter<?>>) null);

		return readJsonObject(property, defaultValue, clazz, Collections.singletonMap(clazz, typeAdapter));
	}

	/**
	 * Returns the default for missing or empty text, for a parse failure, and for JSON that
	 * deserializes to null, such as the literal null.
	 */
	public final <T> T readJsonObject(String property, T defaultValue, Class<? extends T> clazz,
			Map<Class<?>, TypeAdapter<?>> typeAdapters) {
		String s = readProperty_intern(property);
		if (s == null || s.length() == 0)
			return defaultValue;

		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			if (typeAdapters != null) {
				for (Map.Entry<Class<?>, TypeAdapter<?>> c : typeAdapters.entrySet()) {
					gsonBuilder.registerTypeAdapter(c.getKey(), c.getValue());
				}
			}
			gsonBuilder.registerTypeAdapter(byte[].class, ByteArrayTypeAdabpter.getInstance());
			Gson gson = gsonBuilder.create();

			T ret = gson.fromJson(s, clazz);
			return ret == null ? defaultValue : ret;
		} catch (Throwable e) {
			System.out.println("invalid JSON: " + s);
			e.printStackTrace();
		}
		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	public final <T> T readJsonObject(String property, T defaultValue) {
		if (defaultValue == null)
			throw new IllegalArgumentException("Default-Value must not be null!");

		return readJsonObject(property, defaultValue, (Class<T>)defaultValue.getClass());
	}

	@SuppressWarnings("unchecked")
	public final <T> T readJsonObject(String property, T defaultValue, TypeAdapter<T> typeAdapter) {
		if (defaultValue == null)
			throw new IllegalArgumentException("Default-Value must not be null!");

		Class<T> clazz = (Class<T>)defaultValue.getClass();
		if (typeAdapter == null)
			return readJsonObject(property, defaultValue, clazz, (Map<Class<?>, TypeAdapter<?>>) null);

		return readJsonObject(property, defaultValue, clazz, Collections.singletonMap(clazz, typeAdapter));
	}

	public final <T> void writeJsonObject(String property, T value) {
		writeJsonObject(property, value, (Map<Class<?>, TypeAdapter<?>>) null);
	}

	/**
	 * The adapter is registered under the value's runtime class.
	 */
	@SuppressWarnings("unchecked")
	public final <T> void writeJsonObject(String property, T value, TypeAdapter<T> typeAdapter) {
		if (value == null || typeAdapter == null)
			writeJsonObject(property, value, (Map<Class<?>, TypeAdapter<?>>) null);
		else
			writeJsonObject(property, value, Collections.singletonMap(value.getClass(), typeAdapter));
	}

	/**
	 * A null value clears the setting; if serialization throws, the trace is printed and nothing
	 * is written.
	 */
	public final <T> void writeJsonObject(String property, T value, Map<Class<?>, TypeAdapter<?>> typeAdapters) {
		if (value == null) {
			clearProperty(property);
		} else {
			try {
				GsonBuilder gsonBuilder = new GsonBuilder();
				if (typeAdapters != null) {
					for (Map.Entry<Class<?>, TypeAdapter<?>> c : typeAdapters.entrySet()) {
						gsonBuilder.registerTypeAdapter(c.getKey(), c.getValue());
					}
				}
				gsonBuilder.registerTypeAdapter(byte[].class, ByteArrayTypeAdabpter.getInstance());
				Gson gson = gsonBuilder.create();

				writeProperty_intern(property, gson.toJson(value));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every read yields its default unless an env parameter finds a system property or environment
	 * variable. Writes are dropped, yet listeners are still notified because the resolved old
	 * value differs from the new one.
	 */
	public static class EmptyConfigurationProperties extends ConfigurationProperties {

		@Override
		protected String readProperty(String property) {
			return null;
		}

		@Override
		protected void writeProperty(String property, String value) {
		}

		@Override
		public void flush() {
		}

	}
}
