/*
 * A quadtree whose child arrays are held through cache references, soft or strong, so that levels
 * can be dropped and loaded again later. Each node has a byte-path id from the root and a load
 * status (empty, level loaded, complete) that is pushed down to children and up to parents.
 * createTreeStructureRequest on a partly loaded tree lists the ids still missing for an area.
 * createTreeStructureData on a loaded tree answers that list in pre-order, and
 * insertTreeStructureData applies the answer. Hard-referenced areas lock the child arrays they
 * overlap, and an optional root-level object set indexes objects by ident for add, contains,
 * remove and iteration.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2.quadtree;

import de.fendedor.ivi.common.cache.CacheReference;
import de.fendedor.ivi.common.cache.CacheReferenceFactory;
import de.fendedor.ivi.common.cache.IgnoreMemorySize;
import de.fendedor.ivi.common.cache.MemorySizeAware;
import de.fendedor.ivi.common.cache.SoftCacheReferenceFactory;
import de.fendedor.ivi.common.cache.StrongCacheReferenceFactory;
import de.fendedor.ivi.common.dataStructures.IntegerIdentifiable;
import de.fendedor.ivi.common.dataStructures.collections.IdentifiableObjectHashSet;
import de.fendedor.ivi.common.dataStructures.collections.IdentifiableObjectSet;
import de.fendedor.ivi.common.dataStructures.collections.WeakIdentifiableObjectHashSet;
import de.fendedor.ivi.common.dataStructures.collections.WeakRefCollection;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;
import de.fendedor.ivi.common.dataStructures.geometries.d2.CompositeGeometry2DImpl;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometrie2DDynamicallyLoadable;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometry2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Rectangle;
import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuadTreeDynamicalLoader<T extends Geometrie2DDynamicallyLoadable>
		extends QuadTree<T> {

	/**
	 * Orders objects by the difference of their idents, so two objects with equal idents compare
	 * as equal and a TreeSet keeps only one of them.
	 */
	private static class ObjectComperator implements
			Comparator<IntegerIdentifiable>, ProGuardSerializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(IntegerIdentifiable o1, IntegerIdentifiable o2) {
			return o1.getIdent() - o2.getIdent();
		}
	}

	private static Logger logger = LoggerFactory
			.getLogger(QuadTreeDynamicalLoader.class);

	/**
	 * Shared by every node through createObjectCollection, so each node's objects form a TreeSet
	 * keyed only by ident.
	 */
	private final static Comparator<IntegerIdentifiable> comparator = new ObjectComperator();

	/**
	 * Status checks use >= and <=, so these three values must stay ordered: empty below level
	 * loaded below complete.
	 */
	private static final int LOAD_STATUS_EMPTY = 0;
	private static final int LOAD_STATUS_LEVEL_LOADED = 1;
	private static final int LOAD_STATUS_COMPLETE = 2;

	/**
	 * A rectangle that keeps locked cache references to every child array it overlaps. Those
	 * arrays stay held until clearReferences unlocks them, or until finalize runs if the handle is
	 * dropped without being removed.
	 */
	private static class HardReferencedAreaImpl<T extends Geometrie2DDynamicallyLoadable>
			extends Rectangle implements HardReferencedAreaInQT {
		private static final long serialVersionUID = 1L;

		List<CacheReference<QuadTreeDynamicalLoader<T>[]>> hardRef = new ArrayList<CacheReference<QuadTreeDynamicalLoader<T>[]>>();

		public HardReferencedAreaImpl(Rectangle other) {
			super(other);
		}

		/**
		 * Locks before storing, so each reference in hardRef carries exactly one lock, and
		 * clearReferences releases that lock.
		 */
		public void levelAdded(
				CacheReference<QuadTreeDynamicalLoader<T>[]> ebene) {
			ebene.lock();
			hardRef.add(ebene);
		}

		public void clearReferences() {
			for (CacheReference<QuadTreeDynamicalLoader<T>[]> r : hardRef) {
				r.unlock();
			}
			hardRef.clear();
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			clearReferences();
		}
	}

	/**
	 * One instance is shared by a whole tree, because the child constructor copies the parent's.
	 * Soft references pair with a weak object set and strong references with a plain hash set.
	 * When the object set is disabled it is null, and the root methods fall back to walking the
	 * tree.
	 */
	protected static class QTParametersDynamicaLoader<T extends Geometrie2DDynamicallyLoadable>
			extends QTParameters<T> {

		public QTParametersDynamicaLoader(QuadTree<T> root,
				int minObjektAnzahlFürTeilung, boolean useSoftReferences,
				boolean eanbleObjektSet) {
			super(root, minObjektAnzahlFürTeilung);
			this.cacheReferenceFactory = useSoftReferences ? SoftCacheReferenceFactory
					.getGlobalInstance()
					: StrongCacheReferenceFactory.getGlobalInstance();

			if (eanbleObjektSet) {
				if (useSoftReferences) {
					objectSet = new WeakIdentifiableObjectHashSet<T>();
				} else {
					objectSet = new IdentifiableObjectHashSet<T>();
				}
			} else {
				objectSet = null;
			}
		}

		private final Collection<HardReferencedAreaImpl<T>> hardReferencedAreas = new WeakRefCollection<HardReferencedAreaImpl<T>>();
		private final IdentifiableObjectSet<T> objectSet;

		private final CacheReferenceFactory cacheReferenceFactory;

		public IdentifiableObjectSet<T> getObjectSet() {
			return objectSet;
		}

		public Collection<HardReferencedAreaImpl<T>> getHardReferencedAreas() {
			return hardReferencedAreas;
		}

		public CacheReferenceFactory getCacheReferenceFactory() {
			return cacheReferenceFactory;
		}

		/**
		 * Derived from the chosen factory rather than from a stored flag.
		 */
		public boolean isUseSoftReferences() {
			return !cacheReferenceFactory.isUsingStrongReferences();
		}
	}

	@Override
	protected QTParametersDynamicaLoader<T> getParameters() {
		return parameters;
	}

	/**
	 * The same instance as in every other node of this tree.
	 */
	@IgnoreMemorySize
	private QTParametersDynamicaLoader<T> parameters;

	/**
	 * Created locked in setSubTrees. If the cache loses the array, checkForLostReference lowers
	 * this node's status.
	 */
	@IgnoreMemorySize
	private CacheReference<QuadTreeDynamicalLoader<T>[]> subTrees;

	/**
	 * Holds one of the LOAD_STATUS constants, narrowed to a byte.
	 */
	private byte loadSatus = LOAD_STATUS_EMPTY;

	/**
	 * Position ids from the root down to this node. The root has an empty array, so the length
	 * equals the depth, as getDepth asserts.
	 */
	protected byte[] id;

	/**
	 * Root constructor. The value 100 is passed to the base parameters as the object count for
	 * splitting, and the tree is then subdivided down to minHöhe.
	 */
	public QuadTreeDynamicalLoader(Rectangle rechteck, int minHöhe,
			boolean useSoftReferences, boolean eanbleObjektSet) {
		super(rechteck);
		id = new byte[0];
		parameters = new QTParametersDynamicaLoader<T>(this, 100,
				useSoftReferences, eanbleObjektSet);
		ensureMinHeight(minHöhe);
	}

	/**
	 * Child constructor. It extends the parent's id by positionsId and shares the parent's
	 * parameters.
	 */
	protected QuadTreeDynamicalLoader(Rectangle rechteck,
			QuadTreeDynamicalLoader<T> parent, byte positionsId) {
		super(rechteck, parent);
		id = createId(parent.getId(), positionsId);
		parameters = parent.getParameters();
	}

	/**
	 * Returns the smallest h from 3 up for which 4^(h-1)*100 reaches the count, capped at 30. For
	 * 4700: h=3 gives 1600, which is too small; h=4 gives 6400, so the result is 4.
	 */
	public static int determineMeaningfullHeight(int maxAnzahlObjekte) {
		int h;
		for (h = 3; Math.pow(4, h - 1) * 100 < maxAnzahlObjekte; h++)
			;
		if (h > 30) {
			h = 30;
		}
		return h;
	}

	/**
	 * Prints 4 for 4700, and 5 for 10000, since 6400 < 10000 <= 25600.
	 */
	public static void main(String[] args) {
		System.out.println(determineMeaningfullHeight(4700));
		System.out.println(determineMeaningfullHeight(10000));
	}

	/**
	 * Copies the parent path and appends the position. For example, parent [1,3] with position 2
	 * gives [1,3,2].
	 */
	protected static byte[] createId(byte[] elterId, byte positionsId) {
		byte[] id = new byte[elterId.length + 1];
		System.arraycopy(elterId, 0, id, 0, elterId.length);
		id[elterId.length] = positionsId;
		return id;
	}

	@Override
	protected QuadTree<T> createSubTree(byte positionsId) {
		return new QuadTreeDynamicalLoader<T>(getSubTreeArea(positionsId),
				this, positionsId);
	}

	/**
	 * A raw array is created here because Java cannot create a generic array directly.
	 */
	@Override
	protected QuadTreeDynamicalLoader<T>[] createSubTreeArray() {
		return new QuadTreeDynamicalLoader[4];
	}

	@Override
	protected QuadTreeDynamicalLoader<T>[] subdivide(boolean objNichtNeuAufteilen) {
		return (QuadTreeDynamicalLoader<T>[]) super.subdivide(objNichtNeuAufteilen);
	}

	@Override
	public Collection<T> createObjectCollection() {
		return new TreeSet<T>(comparator);
	}

	/**
	 * Left empty on purpose because a TreeSet has no spare capacity to trim.
	 */
	@Override
	public void trimToSize() {
		// Die interne TreeSet wird nicht verkleinert
	}

	/**
	 * Clearing also resets the load status, so the node is requested again, and the root also
	 * empties the shared object set.
	 */
	@Override
	public void clear() {
		super.clear();

		setLevelNotLoaded();
		if (isRoot()) {
			IdentifiableObjectSet<T> objectSet = this.getParameters()
					.getObjectSet();
			if (objectSet != null) {
				objectSet.clear();
			}
		}
	}

	/**
	 * Swaps in a fresh collection, then re-adds each object through the base add. This bypasses
	 * addForRootTree, which would reject objects already registered in the object set when strong
	 * references are used.
	 */
	@Override
	protected void distributeObjectsIntoSubtrees() {
		Collection<T> objs = objects;
		objects = createObjectCollection();

		for (T o : objs) {
			super.add(o);
		}
	}

	@Override
	public boolean add(T obj) {
		if (isRoot()) {
			return addForRootTree(obj);
		}
		else 
			return super.add(obj);
	}

	/**
	 * Synchronized because the shared object set and the tree are changed together. Objects whose
	 * envelope is not inside the root rectangle are rejected. A known ident is a duplicate when
	 * strong references are used. With soft references the object is added again, since the node
	 * that held it may have been dropped. A new ident is registered before the tree add.
	 */
	private synchronized boolean addForRootTree(T obj) {
		IdentifiableObjectSet<T> objectSet = this.getParameters().getObjectSet();
		if (objectSet == null) {
			return super.add(obj);
		}
		if (!obj.getEnvelope().getIntersection(rectangle).isInside()) {
			logger.warn(
					"Das Objekt ({}) mit AABB {} liegt nicht innerahlb des QT mit der Größe {}!",
					obj, obj.getEnvelope(), rectangle);
			return false;
		}
		boolean inObjectSet = objectSet.containsIdent(obj.getIdent());
		if (inObjectSet) {
			if (!this.getParameters().isUseSoftReferences()) {
				return false;
			}
		} else {
			objectSet.add(obj);
		}

		// The tree add failed even though the ident had just been registered, so the set and the
		// tree disagree and an exception is thrown.
		if (!super.add(obj)) {
			if (!inObjectSet) {
				super.add(obj);

				throw new IllegalStateException(
						"Add von Id-Objekte fehlgeschlagen, obwohl ID nicht in der Map war!");
			} else {
				return false;
			}
		} else {
			// Bei add wird das echte Objekte gespeichert.
			// Möglicherweise hat sich dann das Objekt geändert, was im Set
			// ersetzt werden muss...
			if (inObjectSet) {
				// Remove and re-add so the set holds the same instance that the tree now stores.
				objectSet.remove(obj);
				final boolean b = objectSet.add(obj);
				assert b;
			}
			return true;
		}
	}

	/**
	 * After a successful add, resets the memory size cached on the parent's child-array reference,
	 * since the array's content has grown.
	 */
	@Override
	protected boolean addToThisLevel(T obj) {
		boolean r = super.addToThisLevel(obj);
		if (r && parent != null) {
			QuadTreeDynamicalLoader<T> pd = (QuadTreeDynamicalLoader<T>) parent;
			if (pd.subTrees instanceof MemorySizeAware) {
				((MemorySizeAware) (pd.subTrees)).clearSizeInByte();
			}
		}
		return r;
	}

	/**
	 * At the root with strong references, the object set alone answers. With soft references only
	 * a miss in the set is final, and a hit is confirmed by searching the tree, since the node
	 * holding the object may be gone.
	 */
	@Override
	public boolean contains(Object obj) {
		if (isRoot()) {
			IdentifiableObjectSet<T> objectSet = this.getParameters()
					.getObjectSet();
			if (objectSet != null) {
				if (!getParameters().isUseSoftReferences()) {
					return objectSet.contains(obj);
				} else {
					if (!objectSet.contains(obj)) {
						assert !super.contains(obj);
						return false;
					}
				}
			}
		}
		return super.contains(obj);
	}

	/**
	 * Marks this level as not loaded first, because its content changes, and this also lowers
	 * every ancestor's status. At the root the tree is only searched when the object set held the
	 * object.
	 */
	@Override
	public boolean remove(Object obj) {
		setLevelNotLoaded();
		if (isRoot()) {
			IdentifiableObjectSet<T> objectSet = this.getParameters()
					.getObjectSet();
			if (objectSet != null) {
				if (objectSet.remove(obj)) {
					if (!super.remove(obj)) {
						return false;
					}
					return true;
				} else {
					assert !super.remove(obj);
					return false;
				}
			}
		}
		return super.remove(obj);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		setLevelNotLoaded();
		return super.removeAll(c);
	}

	/**
	 * At the root this is a read-only view of the object set rather than a walk over the nodes.
	 */
	@Override
	public Iterator<T> iterator() {
		if (isRoot()) {
			IdentifiableObjectSet<T> objectSet = this.getParameters()
					.getObjectSet();
			if (objectSet != null) {
				return Collections.unmodifiableSet(objectSet).iterator();
			}
		}
		return super.iterator();
	}

	/**
	 * Checks first whether the cache dropped the array, so the load status is lowered before the
	 * caller sees the result.
	 */
	@Override
	public QuadTreeDynamicalLoader<T>[] getSubTrees() {
		if (subTrees == null) {
			return null;
		}
		checkForLostReference();
		
		return subTrees.get();
	}

	/**
	 * Wraps the new array in a reference created locked, then applies every existing
	 * hard-referenced area to it, so newly created levels are held too. The finally block drops
	 * the lock unless the caller asked to keep it.
	 */
	@Override
	protected void setSubTrees(QuadTree<T>[] neueUnterbäume,
			boolean lockReference) {
		if (neueUnterbäume == null) {
			subTrees = null;
			return;
		}

		try {
			subTrees = parameters.getCacheReferenceFactory().createReference(
					(QuadTreeDynamicalLoader<T>[]) neueUnterbäume, true);

			for (HardReferencedAreaImpl<T> gg : parameters
					.getHardReferencedAreas()) {
				addToHardReferencedAreas(gg, this);
			}
		} finally {
			if (subTrees != null && !lockReference) {
				subTrees.unlock();
			}
		}
	}

	@Override
	protected void unlockSubTreesReference() {
		subTrees.unlock();
	}

	/**
	 * Depth-first search: this node's own objects first, then each child in array order, stopping
	 * at the first match.
	 */
	protected T getLocalTreeObjectByIdent(IntegerIdentifiable identifiable) {
		T r = getPrivateTreeObjectByIdent(identifiable);
		if (r != null) {
			return r;
		} else {
			QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
			if (qts != null) {
				for (QuadTreeDynamicalLoader<T> qt : qts) {
					r = qt.getLocalTreeObjectByIdent(identifiable);
					if (r != null) {
						return r;
					}
				}
				return r;
			} else {
				return r;
			}
		}
	}

	/**
	 * The TreeSet compares by ident only, so an ident probe works with contains. The scan then
	 * returns the stored instance rather than the probe.
	 */
	protected T getPrivateTreeObjectByIdent(IntegerIdentifiable identifiable) {
		if ((objects instanceof Set)
				&& !((Set<?>) objects).contains(identifiable)) {
			return null;
		}
		for (T o : objects) {
			if (o.getIdent() == identifiable.getIdent()) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Uses the object set when there is one; otherwise it searches the tree with an ident probe.
	 */
	public T getTreeObjectByIdent(int ident) {
		IdentifiableObjectSet<T> objectSet = this.getParameters()
				.getObjectSet();
		if (objectSet != null) {
			return objectSet.getObjectByIdent(ident);
		} else {
			return getLocalTreeObjectByIdent(new IntegerIdentifiable.BaseIdentifiable(
					ident));
		}
	}

	public boolean isObjectMapValid() {
		if (this.getParameters().getObjectSet() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null area covers the whole tree. The handle must later be given to
	 * removeToHardReferencedAreas to release its locks.
	 */
	public HardReferencedAreaInQT addHardReferencedArea(Rectangle gebiet) {
		HardReferencedAreaImpl<T> gg = new HardReferencedAreaImpl<T>(
				(gebiet == null) ? rectangle : gebiet);
		getParameters().getHardReferencedAreas().add(gg);

		logger.debug("Gesicherte Gebiete Anzahl (add): {}", getParameters()
				.getHardReferencedAreas().size());

		addToHardReferencedAreas(gg, this);
		return gg;
	}

	/**
	 * Handles of any other type are ignored.
	 */
	public void removeToHardReferencedAreas(HardReferencedAreaInQT gebiet) {
		if (gebiet instanceof HardReferencedAreaImpl) {
			@SuppressWarnings("rawtypes")
			HardReferencedAreaImpl<?> gg = (HardReferencedAreaImpl<?>) gebiet;
			gg.clearReferences();
			parameters.getHardReferencedAreas().remove(gg);

			logger.debug("Gesicherte Gebiete Anzahl (remove): {}", getParameters()
					.getHardReferencedAreas().size());
		}
	}

	/**
	 * Stops at a null or lost reference and at nodes outside the area. Otherwise it locks this
	 * node's child array and recurses into each child.
	 */
	private static <T extends Geometrie2DDynamicallyLoadable> void addToHardReferencedAreas(
			HardReferencedAreaImpl<T> gg, QuadTreeDynamicalLoader<T> qt) {

		CacheReference<QuadTreeDynamicalLoader<T>[]> unterQtsRef = qt.subTrees;
		if ((unterQtsRef == null) || unterQtsRef.isLost()
				|| !gg.intersects(qt.rectangle)) {
			return;
		}
		gg.levelAdded(unterQtsRef);
		QuadTreeDynamicalLoader<T>[] unterQts = unterQtsRef.get();
		if (unterQts != null) {
			for (QuadTreeDynamicalLoader<T> unterQt : unterQts) {
				addToHardReferencedAreas(gg, unterQt);
			}
		}
	}

	/**
	 * Walks down by id. An id shorter than this node's depth is rejected, and an id of equal
	 * length must match this id byte for byte. A longer id steps into child idQT[depth],
	 * subdividing without moving objects if needed. For example, from the root, [2,1] goes to
	 * child 2, then to its child 1.
	 */
	protected QuadTreeDynamicalLoader<T> getBaum(byte[] idQT) {
		final int tiefe = getDepth();
		if (idQT.length < tiefe) {
			throw new IllegalArgumentException(
					"Einzufügender Baum haut eine geringere Tiefe als aktueller!");
		} else if (idQT.length == tiefe) {
			for (int i = tiefe - 1; i >= 0; i--) {
				if (idQT[i] != this.id[i]) {
					throw new IllegalArgumentException(
							"Id des Unterbaums ist flasch und kann nicht eingefügt werden! \n Unterbaum: "
									+ Arrays.toString(idQT) + " - this: "
									+ Arrays.toString(this.id));
				}
			}
			return this;
		} else {
			QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
			if (qts == null) {
				qts = subdivide(true);
			}
			if (qts == null) {
				throw new IllegalArgumentException(
						"Unterbaum mit der gegebenen ID kann nicht erzeugt werden! \n Unterbaum: "
								+ Arrays.toString(idQT) + " - this: "
								+ Arrays.toString(this.id));
			}
			return qts[idQT[tiefe]].getBaum(idQT);
		}
	}

	/**
	 * Replaces this node's objects. The old objects are removed from the object set before the new
	 * ones are added, so the set follows the change.
	 */
	protected void setObjekte(Collection<T> objekteQT) {
		IdentifiableObjectSet<T> objectSet = this.getParameters()
				.getObjectSet();
		if (objectSet != null) {

			objectSet.removeAll(objects);
			objectSet.addAll(objekteQT);
		}

		objects.clear();
		objects.addAll(objekteQT);
	}

	/**
	 * Returns null when every node touching the area is complete; otherwise it returns the
	 * rectangles that still need loading. A null area means the whole tree.
	 */
	public Geometry2D computedUnloadedArea(Geometry2D gebiet) {
		if (gebiet == null) {
			gebiet = rectangle;
		}
		CompositeGeometry2DImpl<Rectangle> result = new CompositeGeometry2DImpl<Rectangle>(
				Rectangle.class);

		computedUnloadedArea(gebiet, result);

		assert isAreaCompletelyLoaded(gebiet)
				|| !rectangle.intersects(gebiet) || !result.isEmpty();
		return result.isEmpty() ? null : result;
	}

	/**
	 * Complete nodes and nodes outside the area add nothing. A node fully inside the area adds its
	 * whole rectangle. A partial overlap descends, first subdividing nodes with depth+1 below the
	 * minimum height. With a minimum height of 4, nodes at depths 0 to 2 are split, which gives
	 * finer rectangles.
	 */
	private void computedUnloadedArea(Geometry2D gebiet,
			CompositeGeometry2DImpl<Rectangle> result) {

		if (isCompletelyLoaded()) {
			return;
		}

		Intersection s = rectangle.getIntersection(gebiet);
		if (s.isDisjoint()) {
			return;
		} else if (s.isInside()) {
			result.add(rectangle);
			return;
		} else {
			QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
			// Bis zur Mindesthöhe wird weiter unterteilt
			if ((qts == null) && (getDepth() + 1 < getParameters().getMinHeight())) {
				qts = subdivide(false);
			}
			if (qts != null) {
				for (QuadTreeDynamicalLoader<T> qt : qts) {
					qt.computedUnloadedArea(gebiet, result);
				}
				return;
			} else {
				result.add(rectangle);
				return;
			}
		}
	}

	/**
	 * Nodes fully inside the area become complete. A partial overlap recurses only into existing
	 * children, so a partly covered leaf keeps its status.
	 */
	public void setAreaCompletelyLoaded(Geometry2D gebiet) {
		if (gebiet == null) {
			setCompletelyLoaded();
			return;
		}

		Intersection überschneidung = rectangle.getIntersection(gebiet);
		if (überschneidung.isDisjoint()) {
			return;
		} else if (überschneidung.isInside()) {
			setCompletelyLoaded();
			return;
		} else {
			QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
			if (qts != null) {
				for (QuadTreeDynamicalLoader<T> qt : qts) {
					qt.setAreaCompletelyLoaded(gebiet);
				}
			}
			return;
		}
	}

	/**
	 * A disjoint node counts as loaded. With a partial overlap, a leaf reports its own status, and
	 * an inner node requires every child to be loaded.
	 */
	public boolean isAreaCompletelyLoaded(Geometry2D gebiet) {
		if (isCompletelyLoaded()) {
			return true;
		}
		if (gebiet == null) {
			return isCompletelyLoaded();
		}

		Intersection s = rectangle.getIntersection(gebiet);
		if (s.isDisjoint()) {
			return true;
		} else if (s.isInside()) {
			return isCompletelyLoaded();
		} else {
			QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
			if (qts == null) {
				/**
				 * Bei einem Blatt wird die aktuelle Einstellung zurück gegeben.
				 */
				return isCompletelyLoaded();
			}
			boolean r = true;
			for (QuadTreeDynamicalLoader<T> qt : qts) {
				r &= qt.isAreaCompletelyLoaded(gebiet);
			}
			return r;
		}
	}

	/**
	 * A lost child array leaves this node's own objects in place, so only completeness is
	 * withdrawn.
	 */
	private void checkForLostReference() {
		if (subTrees == null) {
			return;
		}
		if (subTrees.isLost()) {
			setNotCompletelyLoaded();
		}
	}

	public boolean isLevelLoaded() {
		checkForLostReference();
		if (loadSatus >= LOAD_STATUS_LEVEL_LOADED) {
			return true;
		}
		return false;
	}

	public boolean isCompletelyLoaded() {
		checkForLostReference();
		if (loadSatus >= LOAD_STATUS_COMPLETE) {
			return true;
		}
		return false;
	}

	/**
	 * Resets to empty and makes every ancestor not complete. The early return skips nodes that are
	 * already empty.
	 */
	protected void setLevelNotLoaded() {
		if (loadSatus <= LOAD_STATUS_EMPTY) {
			return;
		}
		loadSatus = LOAD_STATUS_EMPTY;
		if (!isRoot()) {
			((QuadTreeDynamicalLoader<T>) parent).setNotCompletelyLoaded();
		}
	}

	/**
	 * The upward chain stops at the first ancestor that is already at or below level loaded.
	 */
	protected void setNotCompletelyLoaded() {
		if (loadSatus <= LOAD_STATUS_LEVEL_LOADED) {
			return;
		}
		loadSatus = LOAD_STATUS_LEVEL_LOADED;
		if (!isRoot()) {
			((QuadTreeDynamicalLoader<T>) parent).setNotCompletelyLoaded();
		}
	}

	protected void setLevelLoaded() {
		if (loadSatus >= LOAD_STATUS_LEVEL_LOADED) {
			return;
		}
		loadSatus = LOAD_STATUS_LEVEL_LOADED;
	}

	/**
	 * The status is set before recursing, so that the children's calls to updateCompletelyLoaded
	 * on this node return at once. Afterwards the parent checks whether all of its children are
	 * now complete.
	 */
	protected void setCompletelyLoaded() {
		if (loadSatus >= LOAD_STATUS_COMPLETE) {
			return;
		}

		loadSatus = LOAD_STATUS_COMPLETE;
		QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTreeDynamicalLoader<T> qt : qts) {
				qt.setCompletelyLoaded();
			}
		}
		if (!isRoot()) {
			((QuadTreeDynamicalLoader<T>) parent).updateCompletelyLoaded();
		}
	}

	/**
	 * Once every child is complete, this node becomes complete, and that check climbs further
	 * through setCompletelyLoaded.
	 */
	private void updateCompletelyLoaded() {
		QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
		if ((qts == null) || (loadSatus >= LOAD_STATUS_COMPLETE)) {
			return;
		}
		{
			boolean vollGeladen = true;
			for (QuadTreeDynamicalLoader<T> qt : qts) {
				vollGeladen &= qt.isCompletelyLoaded();
			}
			if (vollGeladen) {
				setCompletelyLoaded();
			}
		}
	}

	/**
	 * Each entry's node is found or created through getBaum. A leaf entry must not have children
	 * locally and is marked complete; an inner entry is only marked level loaded.
	 */
	@SuppressWarnings("unchecked")
	public void insertTreeStructureData(Collection<TreeStructureData<T>> daten) {
		for (TreeStructureData<T> d : daten) {
			QuadTreeDynamicalLoader<T> qt = getBaum(d.id);
			qt.setObjekte(d.objekte);
			if (d.leaf) {
				if (qt.getSubTrees() != null) {
					throw new IllegalStateException("Unterbaum ist kein Blatt!");
				}
				qt.setCompletelyLoaded();
			} else {
				qt.setLevelLoaded();
			}
		}
	}

	/**
	 * Collects data for each requested id in pre-order, so a parent always comes before its
	 * children.
	 */
	public Collection<TreeStructureData<T>> createTreeStructureData(
			TreeStructureRequest dynamischeStrukturAnfrage) {
		Collection<TreeStructureData<T>> result = new LinkedList<TreeStructureData<T>>();

		Geometry2D gebiet = dynamischeStrukturAnfrage.area;
		for (byte[] idQT : dynamischeStrukturAnfrage.ids) {
			QuadTreeDynamicalLoader<T> baum = getBaum(idQT);
			baum.createTreeStructureData(gebiet, result);
		}

		return result;
	}

	/**
	 * A node fully inside the area drops the area, so its whole subtree is copied without further
	 * tests. A node must be level loaded and either have children or be complete; otherwise an
	 * exception is thrown. The node's own objects collection is put into the result as it is.
	 */
	@SuppressWarnings("unchecked")
	private void createTreeStructureData(Geometry2D gebiet,
			Collection<TreeStructureData<T>> result) {
		if (gebiet != null) {
			Intersection s = rectangle.getIntersection(gebiet);
			if (s.isDisjoint()) {
				logger.warn(
						"Fehlerhafte Anfrage: Teilbaum ({}) liegt nicht im gefragten Gebiet ({})",
						rectangle, gebiet);
				return;
			} else if (s.isInside()) {
				gebiet = null;
			}
		}

		QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
		if (isLevelLoaded() && ((qts != null) || isCompletelyLoaded())) {
			result.add(new TreeStructureData<T>(id, (qts == null), objects));

			if (qts != null) {
				for (QuadTree<T> qt : qts) {
					((QuadTreeDynamicalLoader<T>) qt).createTreeStructureData(gebiet, result);
				}
			}
		} else {
			throw new IllegalStateException(
					"Die Objekte müssen erst voll geladen sein, bevor die DynamischeStrukturDaten erzeugt werden kann! Ladestatus: "
							+ loadSatus);
		}
	}

	/**
	 * Returns null when the area misses the tree or when nothing in it needs loading, so a request
	 * always holds at least one id.
	 */
	public TreeStructureRequest createTreeStructureRequest(Geometry2D gebiet) {
		if (gebiet != null) {
			if (!rectangle.intersects(gebiet)) {
				logger.info(
						"Gebiet nicht innerhalb des Baums! QT={}  | Gebiet={}",
						rectangle, gebiet);
				return null;
			}
		}

		Collection<byte[]> ids = new LinkedList<byte[]>();
		createTreeStructureRequest(gebiet, ids);
		if (ids.size() == 0) {
			return null;
		}

		TreeStructureRequest r = new TreeStructureRequest(ids
				.toArray(new byte[ids.size()][]), gebiet);
		return r;
	}

	/**
	 * Complete nodes add nothing, and loaded inner nodes pass the request to their children. Any
	 * other node adds its own id, so the request names the highest nodes that need data.
	 */
	private void createTreeStructureRequest(Geometry2D gebiet,
			Collection<byte[]> ids) {
		Intersection s = null;
		if (gebiet != null) {
			s = rectangle.getIntersection(gebiet);
			if (s.isInside()) {
				gebiet = null;
			}
			if (s.isDisjoint()) {
				return;
			}
		}

		if (isCompletelyLoaded()) {
			return;
		}
		QuadTreeDynamicalLoader<T>[] qts = getSubTrees();
		if ((qts != null) && isLevelLoaded()) {
			for (QuadTree<T> qt : qts) {
				((QuadTreeDynamicalLoader<T>) qt).createTreeStructureRequest(gebiet, ids);
			}
		} else {
			ids.add(id);
		}
	}

	/**
	 * Anfrage der Datenstruktur
	 */
	public static class TreeStructureRequest implements ProGuardSerializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Node paths as built by createId. A null area means the whole subtrees are requested.
		 */
		private final byte[][] ids;
		private final Geometry2D area;

		private TreeStructureRequest(byte[][] ids, Geometry2D gebiet) {
			this.ids = ids;
			this.area = gebiet;
		}

		@Override
		public String toString() {
			// Reads ids[0], which relies on the request never being empty.
			return "Ids: " + ids.length + " (1: " + Arrays.toString(ids[0])
					+ " ) " + " - gebiet: " + area;
		}

		public Geometry2D getArea() {
			return area;
		}
	}

	/**
	 * Daten, um die Baumstruktur zu übertragen
	 * 
	 * @param <T>
	 */
	public static class TreeStructureData<T extends Geometrie2DDynamicallyLoadable>
			implements ProGuardSerializable {
		private static final long serialVersionUID = 1L;

		private final byte[] id;
		private final boolean leaf; // Man könnte diese Information aus der
									// Id+Anfrage
									// zusammensetzen...

		private final Collection<T> objekte;

		private TreeStructureData(byte[] id, boolean leaf, Collection<T> objekte) {
			this.id = id;
			this.leaf = leaf;
			this.objekte = objekte;
		}

		@Override
		public String toString() {
			return "Id: " + Arrays.toString(id) + " - leaf: " + leaf
					+ " - obj.size: " + objekte.size();
		}

		public Collection<T> getObjekte() {
			return objekte;
		}

		public boolean isLeaf() {
			return leaf;
		}
	}

	/**
	 * An opaque handle given out by addHardReferencedArea.
	 */
	public static interface HardReferencedAreaInQT {

	}

	/**
	 * The base root flag must agree with an empty id.
	 */
	@Override
	public boolean isRoot() {
		assert super.isRoot() == (id.length == 0);
		return super.isRoot();
	}

	@Override
	public int getDepth() {
		assert id.length == super.getDepth() : "Tiefe stimmt nicht mit ID-Länge überein!";
		return id.length;
	}

	public byte[] getId() {
		return id;
	}

	/**
	 * The last byte of the id is this node's position under its parent.
	 */
	public int getPositionsId() {
		if (isRoot())
			throw new IllegalStateException("Positions-ID kann nicht bei der Wurzeln angefragt werden!");
		return id[id.length - 1];
	}

	public boolean isUseSoftReferences() {
		return getParameters().isUseSoftReferences();
	}

	@Override
	protected boolean checkClassInvariant() {
		return true;
	}
}
