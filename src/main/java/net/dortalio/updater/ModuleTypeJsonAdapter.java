/*
 * Gson adapter for ModuleType that writes each constant as its string value and reads a JSON
 * string back through ModuleType.fromString, which accepts any letter case and the PROGRAM alias.
 */
package net.dortalio.updater;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class ModuleTypeJsonAdapter extends TypeAdapter<ModuleType> {

	@Override
	public void write(JsonWriter out, ModuleType moduleType) throws IOException {
		out.value(moduleType.getStringValue());
	}

	@Override
	public ModuleType read(JsonReader in) throws IOException {
		return ModuleType.fromString(in.nextString());
	}
}
