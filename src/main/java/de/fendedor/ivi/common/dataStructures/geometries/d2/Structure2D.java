/*
 * Declares a two-dimensional structure over T geometries that reports its envelope and accepts
 * both visitor kinds together with a 2D geometry.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.Structure;
import de.fendedor.ivi.common.dataStructures.geometries.StructureObjectVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.StructureVisitor;

/**
 * Struktur für zweidimensionale Geometrien.
 * @param <T>
 */
public interface Structure2D<T extends Geometry2D> extends Structure<T> {

	/**
	 * The return type is Geometry2D, so implementations may return any 2D geometry here, not only
	 * a Rectangle.
	 */
	public Geometry2D getEnvelope();

	public boolean acceptVisitor(StructureVisitor<T> visitor, Geometry2D coordinate);

	/**
	 * Like every interface method, this one is public even though it omits the modifier.
	 */
	boolean acceptVisitor(StructureObjectVisitor<T> visitor, Geometry2D coordinate);

}
