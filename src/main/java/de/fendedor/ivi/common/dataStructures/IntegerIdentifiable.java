package de.fendedor.ivi.common.dataStructures;

/**
 * Objects are identified by an int; equals and hashCode depend on it alone.
 */
public interface IntegerIdentifiable {

	int getIdent();

	@Override
	boolean equals(Object obj);

	@Override
	int hashCode();

	static class BaseIdentifiable implements IntegerIdentifiable {

		protected final int ident;

		public BaseIdentifiable(int ident) {
			this.ident = ident;
		}

		@Override
		public int getIdent() {
			return ident;
		}

		@Override
		public int hashCode() {
			// The ident itself is the hash, which matches equals comparing idents only.
			return ident;
		}

		@Override
		public boolean equals(Object obj) {
			return IdentifiableTools.equals(this, obj);
		}
	}

	static class IdentifiableTools {

		private IdentifiableTools() {
		}

		/**
		 * Any two IntegerIdentifiable objects with the same ident count as equal, even if their
		 * classes differ.
		 */
		public static boolean equals(IntegerIdentifiable d1, Object o2) {
			if (d1 == o2) {
				// Referenzen sind gleich
				return true;
			}
			if (d1 == null || o2 == null) {
				// Nur einer ist NULL, aber sie sind nicht gleich
				return false;
			}
			if (o2 instanceof IntegerIdentifiable == false) {
				// Objekte sind grundsätzlich andere Objekte
				return false;
			}
			IntegerIdentifiable d2 = (IntegerIdentifiable) o2;
			if (d1.getIdent() == d2.getIdent()) {
				// Objekte haben die gleiche ID und sind daher
				// gleich
				return true;
			}
			// in allen anderen Fällen sind die Objekte nicht gleich
			return false;
		}

	}

}
