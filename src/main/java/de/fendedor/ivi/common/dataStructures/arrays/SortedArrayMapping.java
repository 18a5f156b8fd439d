package de.fendedor.ivi.common.dataStructures.arrays;

/**
 * wie ein SortedArray, nur dass ein Mapping von K nach T möglich ist. In das
 * Array selbst wird auch das Key-Value Element gespeichert
 * 
 * @param <K>
 * @param <T>
 */
public class SortedArrayMapping<K extends Comparable<K>, T> implements Array<T> {

	SortedArray<MapEntry<K, T>> array;

	/**
	 * Entries are ordered, compared and hashed by key only; the value is ignored.
	 */
	private static class MapEntry<K extends Comparable<K>, T> implements Comparable<MapEntry<K, T>> {

		private K key;
		private T value;

		private MapEntry(K key, T value) {
			super();
			this.key = key;
			this.value = value;
		}

		@Override
		public int compareTo(MapEntry<K, T> o) {
			return key.compareTo(o.key);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			MapEntry other = (MapEntry) obj;
			if (key == null) {
				if (other.key != null) {
					return false;
				}
			} else if (!key.equals(other.key)) {
				return false;
			}
			return true;
		}

	}

	public SortedArrayMapping(int length) {
		array = new SortedArray<>(length);
	}

	/**
	 * falls das Array voll ist oder die Reihenfolge nicht stimmt oder der Schlüssel
	 * schon vorhanden ist wird false zurück geliefert
	 */
	public boolean add(K key, T value) {
		// Only keys bigger than the current biggest key are accepted, so a key equal to it is
		// rejected as well.
		K biggestKey = getBiggestKey();
		if (biggestKey != null && biggestKey.compareTo(key) >= 0) {
			return false;
		}
		return array.add(new MapEntry<>(key, value));
	}

	/**
	 * liefert null wenn noch kein Eintrag vorhanden ist
	 */
	public K getBiggestKey() {
		MapEntry<K, T> m = array.getBiggestElement();
		if (m == null) {
			return null;
		}
		return m.key;
	}

	@Override
	public T get(int index) {
		// Empty slots are null, as in SortedArray.
		MapEntry<K, T> m = array.get(index);
		return m == null ? null : m.value;
	}

	public K getKey(int index) {
		MapEntry<K, T> m = array.get(index);
		return m == null ? null : m.key;
	}

	@Override
	public int length() {
		return array.length();
	}

	@Override
	public void set(int index, T value) {
		// Positions follow key order, so direct writes are refused.
		throw new UnsupportedOperationException("Reihenfolge wird vom SortedArray bestimmt. Bitte add() nutzen");
	}
}
