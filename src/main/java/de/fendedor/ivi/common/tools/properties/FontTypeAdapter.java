/*
 * Converts a java.awt.Font to and from a Gson JSON object with name, style and size fields, read
 * back in any order.
 */
package de.fendedor.ivi.common.tools.properties;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.awt.Font;
import java.io.IOException;

import proguard.annotation.Keep;

@Keep
public class FontTypeAdapter extends TypeAdapter<Font> {
	@Override
	public void write(JsonWriter out, Font value) throws IOException {
		out.beginObject();
		out.name("name").value(value.getName());
		// Style is written as Font's int bit mask, with plain being 0.
		out.name("style").value(value.getStyle());
			out.name("size").value(value.getSize());
		out.endObject();
	}

	@Override
	public Font read(JsonReader in) throws IOException {
		in.beginObject();
		String name=null;
		// Fields missing from the JSON keep these defaults, so a missing size gives size 0 and a
		// missing style gives plain.
		int size=0;
		int style=0;
		while(in.hasNext()) {
			switch (in.nextName()) {
			case "name":
				name=in.nextString();
				break;
			case "size":
				size=in.nextInt();
				break;
			case "style":
				style=in.nextInt();
				break;
			}
		}
		in.endObject();
		// A missing name field passes null to the Font constructor.
		return new Font(name, style, size);
	}
}
