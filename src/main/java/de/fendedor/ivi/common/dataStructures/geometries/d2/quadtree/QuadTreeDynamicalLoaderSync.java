/*
 * Wraps the dynamically loading quad tree so that each overridden operation holds this instance's
 * monitor and then delegates unchanged to the superclass. Structure changes, loaded-area
 * bookkeeping, hard-referenced areas, tree-structure exchange, queries and visitor walks therefore
 * run one at a time on a given instance. Java monitors are reentrant, so a superclass method that
 * calls back into another synchronized override on the same object does not block itself. Each
 * call takes the lock on its own, so a sequence of calls is atomic only when the caller wraps it
 * in a synchronized block on the tree.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2.quadtree;

import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.StructureObjectVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.StructureVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometrie2DDynamicallyLoadable;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometry2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Rectangle;
import de.fendedor.ivi.common.filter.Filter;
import de.fendedor.ivi.common.general.ObjektReferenz;

import java.util.Collection;

public class QuadTreeDynamicalLoaderSync<T extends Geometrie2DDynamicallyLoadable> extends QuadTreeDynamicalLoader<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Only forwards the arguments; the object is not yet shared while the constructor runs, so no
	 * lock is taken.
	 */
	public QuadTreeDynamicalLoaderSync(Rectangle rechteck, int minHöhe,
			boolean useSoftReferences, boolean eanbleObjektSet) {
		super(rechteck, minHöhe, useSoftReferences, eanbleObjektSet);
	}

	@Override
	public synchronized Collection<T> createObjectCollection() {
		return super.createObjectCollection();
	}

	@Override
	public synchronized void trimToSize() {
		super.trimToSize();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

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

	/**
	 * Registering a hard-referenced area and a concurrent query on this instance run one after the
	 * other, never interleaved.
	 */
	@Override
	public synchronized HardReferencedAreaInQT addHardReferencedArea(
			Rectangle gebiet) {
		return super.addHardReferencedArea(gebiet);
	}

	/**
	 * Dropping an area uses the same monitor as adding one, so a concurrent add and remove of
	 * areas on this instance are serialized.
	 */
	@Override
	public synchronized void removeToHardReferencedAreas(
			HardReferencedAreaInQT gebiet) {
		super.removeToHardReferencedAreas(gebiet);
	}

	/**
	 * computedUnloadedArea and setAreaCompletelyLoaded are locked separately, so another thread
	 * may change the loaded state between computing the unloaded part and marking it loaded;
	 * callers needing both steps as one unit must hold the tree's lock around them.
	 */
	@Override
	public synchronized Geometry2D computedUnloadedArea(Geometry2D gebiet) {
		return super.computedUnloadedArea(gebiet);
	}

	@Override
	public synchronized void setAreaCompletelyLoaded(Geometry2D gebiet) {
		super.setAreaCompletelyLoaded(gebiet);
	}

	@Override
	public synchronized boolean isAreaCompletelyLoaded(Geometry2D gebiet) {
		return super.isAreaCompletelyLoaded(gebiet);
	}

	@Override
	public synchronized boolean isLevelLoaded() {
		return super.isLevelLoaded();
	}

	@Override
	public synchronized boolean isCompletelyLoaded() {
		return super.isCompletelyLoaded();
	}

	@Override
	public synchronized void insertTreeStructureData(
			Collection<TreeStructureData<T>> dynamischeStrukturDaten) {
		super.insertTreeStructureData(dynamischeStrukturDaten);
	}

	@Override
	public synchronized Collection<TreeStructureData<T>> createTreeStructureData(
			TreeStructureRequest dynamischeStrukturAnfrage) {
		return super.createTreeStructureData(dynamischeStrukturAnfrage);
	}

	/**
	 * Creating a request, answering it with createTreeStructureData and applying the answer with
	 * insertTreeStructureData are each guarded on their own; the whole round is exclusive only if
	 * the caller holds this instance's lock across all three.
	 */
	@Override
	public synchronized TreeStructureRequest createTreeStructureRequest(
			Geometry2D gebiet) {
		return super.createTreeStructureRequest(gebiet);
	}

	@Override
	public synchronized int getDepth() {
		return super.getDepth();
	}

	@Override
	public synchronized byte[] getId() {
		return super.getId();
	}

	@Override
	public synchronized int getPositionsId() {
		return super.getPositionsId();
	}

	@Override
	public synchronized T getTreeObjectByIdent(int ident) {
		return super.getTreeObjectByIdent(ident);
	}

	@Override
	public synchronized int getHeight() {
		return super.getHeight();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized T getNearestObject(Geometry geometrie,
			ObjektReferenz<Double> entfernung) {
		return super.getNearestObject(geometrie, entfernung);
	}

	/**
	 * Delegates to getObjectsIntersectingGeometrySafe rather than to the same-named superclass
	 * method, so this overload's result comes from that variant while the lock is held.
	 */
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
	 * Visitor walks hold the lock for their whole duration, so a visitor that blocks keeps every
	 * other thread waiting on this instance, while a visitor calling back into this tree on the
	 * same thread still proceeds.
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
	public synchronized boolean isObjectMapValid() {
		return super.isObjectMapValid();
	}

	@Override
	public synchronized boolean isRoot() {
		return super.isRoot();
	}

	@Override
	public synchronized boolean isUseSoftReferences() {
		return super.isUseSoftReferences();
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

	/**
	 * Removing an object by its previous geometry runs under the same lock as add, so it cannot
	 * interleave with an insertion or query on this instance.
	 */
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
