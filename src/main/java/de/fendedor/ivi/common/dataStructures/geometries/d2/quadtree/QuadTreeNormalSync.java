/*
 * Makes the plain quad tree usable from several threads by overriding its operations as
 * synchronized methods that hold this instance's monitor and delegate to QuadTreeNormal.
 * createSubTree is inherited, so child nodes are plain QuadTreeNormal objects and the lock guards
 * only calls made through this instance. The monitor is reentrant, which lets add call isRoot and
 * createObjectCollection on itself while already holding it. Compound steps, such as checking
 * contains before add, are atomic only inside a caller's synchronized block on the tree.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2.quadtree;

import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.StructureObjectVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.StructureVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometry2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Rectangle;
import de.fendedor.ivi.common.filter.Filter;
import de.fendedor.ivi.common.general.ObjektReferenz;

import java.util.Collection;

public class QuadTreeNormalSync<T extends Geometry2D> extends QuadTreeNormal<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Forwards to the constructor that applies minHöhe; no lock is needed before the object is
	 * shared.
	 */
	public QuadTreeNormalSync(Rectangle rechteck, int minHöhe) {
		super(rechteck, minHöhe);
	}

	/**
	 * Implicitly runs QuadTreeNormal(), which creates fresh parameters for this root; no minimum
	 * height is applied.
	 */
	public QuadTreeNormalSync() {
	}

	/**
	 * Public here and locked, so an outside call uses the same monitor that add already holds when
	 * it creates a new object collection during upward growth.
	 */
	@Override
	public synchronized Collection<T> createObjectCollection() {
		return super.createObjectCollection();
	}

	/**
	 * Locked so the ArrayList is not resized while another thread adds or removes through this
	 * instance.
	 */
	@Override
	public synchronized void trimToSize() {
		super.trimToSize();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	/**
	 * Holds the lock across the upward growth and the superclass insertion, so no other caller on
	 * this instance sees the root between replacing its rectangle and installing its new
	 * sub-trees.
	 */
	@Override
	public synchronized boolean add(T obj) {
		return super.add(obj);
	}

	@Override
	public synchronized boolean contains(Object obj) {
		return super.contains(obj);
	}

	@Override
	public synchronized boolean remove(Object obj) {
		return super.remove(obj);
	}

	@Override
	public synchronized boolean removeAll(Collection<?> c) {
		return super.removeAll(c);
	}

	@Override
	public synchronized int getDepth() {
		return super.getDepth();
	}

	@Override
	public synchronized int getHeight() {
		return super.getHeight();
	}

	@Override
	public synchronized T getNearestObject(Geometry geometrie,
			ObjektReferenz<Double> entfernung) {
		return super.getNearestObject(geometrie, entfernung);
	}

	@Override
	public synchronized Collection<T> getObjectsIntersectingGeometry(
			Geometry geometrie) {
		return super.getObjectsIntersectingGeometrySafe(geometrie);
	}

	@Override
	public synchronized void getObjectsIntersectingGeometry(Geometry geometrie,
			Collection<T> result) {
		super.getObjectsIntersectingGeometry(geometrie, result);
	}

	@Override
	public synchronized void transferIntoCollection(Collection<T> result) {
		super.transferIntoCollection(result);
	}

	@Override
	public synchronized boolean addAll(Collection<? extends T> c) {
		return super.addAll(c);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	 * Visitor walks keep the lock until they finish; a visitor calling back into this tree on the
	 * same thread proceeds, while other threads wait.
	 */
	@Override
	public synchronized boolean acceptVisitor(StructureVisitor<T> visitor,
			Geometry2D gebiet) {
		return super.acceptVisitor(visitor, gebiet);
	}

	@Override
	public synchronized boolean acceptVisitor(StructureVisitor<T> visitor,
			Geometry.IntersectionChecker filter) {
		return super.acceptVisitor(visitor, filter);
	}

	@Override
	public synchronized boolean acceptVisitor(StructureVisitor<T> visitor,
			QuadTreeFilter<T> filter) {
		return super.acceptVisitor(visitor, filter);
	}

	@Override
	public synchronized boolean acceptVisitor(StructureObjectVisitor<T> visitor,
			Geometry2D gebiet) {
		return super.acceptVisitor(visitor, gebiet);
	}

	@Override
	public synchronized boolean acceptVisitor(StructureObjectVisitor<T> visitor,
			Geometry.IntersectionChecker filter) {
		return super.acceptVisitor(visitor, filter);
	}

	@Override
	public synchronized boolean acceptVisitor(StructureObjectVisitor<T> visitor,
			QuadTreeFilter<T> filter) {
		return super.acceptVisitor(visitor, filter);
	}

	@Override
	public synchronized Rectangle getEnvelope() {
		return super.getEnvelope();
	}

	@Override
	public synchronized String toString() {
		return super.toString();
	}

	@Override
	public synchronized boolean isRoot() {
		return super.isRoot();
	}

	@Override
	public synchronized boolean acceptVisitor(StructureVisitor<T> visitor) {
		return super.acceptVisitor(visitor);
	}

	@Override
	public synchronized boolean acceptVisitor(StructureObjectVisitor<T> visitor) {
		return super.acceptVisitor(visitor);
	}

	@Override
	public synchronized boolean containsAll(Collection<?> c) {
		return super.containsAll(c);
	}

	@Override
	public synchronized boolean retainAll(Collection<?> c) {
		return super.retainAll(c);
	}

	@Override
	public synchronized Object[] toArray() {
		return super.toArray();
	}

	@Override
	public synchronized <E> E[] toArray(E[] a) {
		return super.toArray(a);
	}

	@Override
	public synchronized int hashCode() {
		return super.hashCode();
	}

	/**
	 * Only this instance's monitor is held; the compared object is read without its own lock.
	 */
	@Override
	public synchronized boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public synchronized boolean removeChangedObject(T obj,
			Geometry2D geometrieAlt) {
		return super.removeChangedObject(obj, geometrieAlt);
	}

	/**
	 * The whole filter pass runs under one lock, so other callers on this instance see the tree
	 * only before or after it.
	 */
	@Override
	public synchronized int retainFilteredObjects(Filter<T> filter) {
		return super.retainFilteredObjects(filter);
	}
}
