package de.fendedor.ivi.common.dataStructures;

/**
 * Objects are identified by a long; equals and hashCode depend on it alone.
 */
public interface LongIdentifiable {

	long getIdent();

	@Override
	boolean equals(Object obj);

	@Override
	int hashCode();

	static class BaseIdentifiable implements LongIdentifiable {

		protected final long ident;

		public BaseIdentifiable(int ident) {
			this.ident = ident;
		}

		public BaseIdentifiable(long ident) {
			this.ident = ident;
		}

		@Override
		public long getIdent() {
			return ident;
		}

		@Override
		public int hashCode() {
			return IdentifiableTools.hashCode(this);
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
		 * gleich, wenn d1.getIdent() == o2.getIdent()
		 */
		public static boolean equals(LongIdentifiable d1, Object o2) {
			if (d1 == o2) {
				// Referenzen sind gleich
				return true;
			}
			if (d1 == null || o2 == null) {
				// Nur einer ist NULL, aber sie sind nicht gleich
				return false;
			}
			if (o2 instanceof LongIdentifiable == false) {
				// Objekte sind grundsätzlich andere Objekte
				return false;
			}
			LongIdentifiable d2 = (LongIdentifiable) o2;
			if (d1.getIdent() == d2.getIdent()) {
				// Objekte haben die gleiche ID und sind daher
				// gleich
				return true;
			}
			// in allen anderen Fällen sind die Objekte nicht gleich
			return false;
		}

		/**
		 * Folds the upper 32 bits into the lower ones, like Long.hashCode; for example, ident 1L
		 * << 32 gives 1.
		 */
		public static int hashCode(LongIdentifiable d) {
			long ident = d.getIdent();
			return (int) (ident ^ ident >>> 32);
		}

		/**
		 * Long.compare is used because subtracting two long idents could overflow.
		 */
		public static int compare(LongIdentifiable d1, LongIdentifiable d2) {
			return Long.compare(d1.getIdent(), d2.getIdent());
		}

	}

}
