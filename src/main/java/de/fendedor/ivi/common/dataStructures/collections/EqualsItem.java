package de.fendedor.ivi.common.dataStructures.collections;

/**
 * Diese Klasse dient nur dazu in Collections eingebaut zu werden, die ein Element Items benötigen
 * um in einem Objekt zu assoziieren (z.B. Map.Entry)
 * zwei EqualsItem sind gleich wenn o1 den gleichen Wert hat
 */
public class EqualsItem<A,B> extends Tuple2<A, B> {

	private static final long serialVersionUID = 1L;

	public EqualsItem(A o1, B o2) {
		super(o1, o2);
	}

	@Override
	public boolean equals(Object obj) {
		// Only o1 is compared and o2 is ignored. Items with equal o1 but different o2 are equal,
		// and subclass instances can be equal too.
		if(obj instanceof EqualsItem) {
			EqualsItem<?,?> ei = (EqualsItem<?,?>)obj;
			if(getO1() == null)
				if(getO1() == ei.getO1())
					return true;
				else
					return false;
			return getO1().equals(ei.getO1());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only o1, which keeps it consistent with equals. A null o1 hashes to 1.
		A o = getO1();
		if(o == null)
			return 1;
		return o.hashCode();
	}
	
}
