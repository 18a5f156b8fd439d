/*
 * Serializes byte arrays to JSON for Gson as a single string, using the project's Base64 helper to
 * encode on write and decode on read; one shared instance is kept and returned by getInstance.
 */
package de.fendedor.ivi.common.tools.properties;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.fendedor.ivi.common.tools.Base64;

import java.io.IOException;

public class ByteArrayTypeAdabpter extends TypeAdapter<byte[]> {

	private static final ByteArrayTypeAdabpter instance = new ByteArrayTypeAdabpter();

	public static ByteArrayTypeAdabpter getInstance() {
		return instance;
	}

	@Override
	public void write(JsonWriter out, byte[] value) throws IOException {
		out.value(Base64.encode(value));
	}

	@Override
	public byte[] read(JsonReader in) throws IOException {
		String base64 = in.nextString();
		return Base64.decode(base64);
	}
}
