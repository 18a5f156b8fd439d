package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.StructureObjectVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.StructureVisitor;

import java.util.AbstractCollection;

/**
 * Basis für zweidimensionale Strukturen. Die Besuche ohne Gebiet besuchen alles, eine Struktur
 * muss daher ein Gebiet null als "alles" behandeln.
 * @param <T>
 */
public abstract class AbstractStructure2D<T extends Geometry2D> extends AbstractCollection<T> implements Structure2D<T> {

	@Override
	public boolean acceptVisitor(StructureVisitor<T> besucher) {
		return acceptVisitor(besucher, (Geometry2D) null);
	}

	@Override
	public boolean acceptVisitor(StructureObjectVisitor<T> besucher) {
		return acceptVisitor(besucher, (Geometry2D) null);
	}

}
