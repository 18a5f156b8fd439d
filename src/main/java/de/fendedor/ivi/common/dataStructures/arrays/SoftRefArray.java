/*
 * Fixed-length array whose elements are held through soft references, so the garbage collector may
 * drop them and get then answers null. Serialization writes the length, then for each slot a flag,
 * followed by the element only if it was still reachable.
 */
package de.fendedor.ivi.common.dataStructures.arrays;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;

/**
 * Array aus SoftReferences. Beim Serialisieren werden nur die noch vorhandenen
 * Elemente geschrieben.
 * 
 * @param <T>
 */
public class SoftRefArray<T> implements ProGuardSerializable, Array<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient because SoftReference is not serializable; writeObject and readObject rebuild its
	 * content.
	 */
	transient SoftReference<T>[] array;

	public SoftRefArray() {
		this(0);
	}

	public SoftRefArray(int size) {
		this.array = new SoftReference[size];
	}

	@Override
	public T get(int index) {
		SoftReference<T> sr = array[index];
		if (sr == null) {
			return null;
		}
		return array[index].get();
	}

	@Override
	public void set(int index, T value) {
		array[index] = new SoftReference<T>(value);
	}

	@Override
	public int length() {
		return array.length;
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		int s = length();
		out.writeInt(s);

		for (int i = 0; i < s; i++) {
			// get returns a strong reference, so an element seen here stays alive while it is
			// written.
			T obj = get(i);
			if (obj != null) {
				out.writeBoolean(true);
				out.writeObject(obj);
			} else {
				out.writeBoolean(false);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int s = in.readInt();
		array = new SoftReference[s];
		for (int i = 0; i < s; i++) {
			// A false flag leaves the slot null rather than holding an empty reference.
			if (in.readBoolean()) {
				set(i, (T) in.readObject());
			}
		}
	}

}
