package de.fendedor.ivi.common.dataStructures.geometries.d2.quadtree;

import de.fendedor.ivi.common.cache.IgnoreMemorySize;
import de.fendedor.ivi.common.dataStructures.collections.SortedIterator;
import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;
import de.fendedor.ivi.common.dataStructures.geometries.StructureObjectVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.StructureVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.d2.AbstractStructure2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometry2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Rectangle;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Structure2D;
import de.fendedor.ivi.common.dataStructures.heaps.BinaryHeapDoubleObjectFlyWeight;
import de.fendedor.ivi.common.dataStructures.heaps.HeapDoubleObject;
import de.fendedor.ivi.common.dataStructures.heaps.OnlyMinimunDoubleObject;
import de.fendedor.ivi.common.filter.Filter;
import de.fendedor.ivi.common.general.ObjektReferenz;
import de.fendedor.ivi.common.tools.CollectionsTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementierung eines Unterteilungsmodells für Geometrien und Rechtecke. Basis für eine Indizierung von
 * Objekten mit Hilfe von {@link Geometry}-Objekten oder {@link Rectangle}-Objekten.
 * <p>
 * <b>Performance</b>:
 * <ul>
 * 	<li><code>add()</code>: Suche in der Baumstruktur nach der passenden Stelle. Danach aufteilen. O(h)</li>
 * 	<li><code>remove()</code>: Suche <code>remove</code> nach dem Objekt in der Baumstruktur. O(h)</li>
 * 	<li><code>contains()</code>: Suche <code>contains</code> nach dem Objekt in der Baumstruktur. O(h)</li>
 * 	<li><code>size()</code>: Zähle rekursiv alle Objekte in der Struktur. O(rand+teilbäume). </li>
 * 	<li><code>isEmpty()</code>: Suche rekursiv den ersten nicht leeren Baum.</li>
 * 	<li><code>getNearestObjects()</code>: Dijktra</li>
 * 	<li><code>getNearestObject()</code>: Durchsuche den Baum nach Objekt und gib das nächstgelegene zurück.</li>
 * </ul>
 *
 * @param <T> Art der Objekte, die in den Bäumen gespeichert werden.
 *
 * @see Geometry
 * @see Rectangle
 */
public abstract class QuadTree<T extends Geometry2D> extends AbstractStructure2D<T> implements Iterable<T>, Structure2D<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * Maximalzahl der Objekte die sich in einem Unterbaum befinden dürfen. Wird diese Zahl überschritten wird der Baum geteilt.
	 */
	public static final int STD_MIN_OBJECT_COUNT_FOR_SUBDIVISION = 100;

	/**
	 * Maximaltiefe des Baums. Von Baum zu Baum durchzählen.
	 */
	public static final int STD_MAX_DEPTH = 30;

	/**
	 * Relativer Anteil um den ein Teilbaum an seinem jeweiligen Rand nach innen verlängert wird.
	 */
	public static final int STD_ENLARGE_SUBTREES_INSIDE = 50;

	private static Logger logger = LoggerFactory.getLogger(QuadTree.class);


	////
	/// Attribute
	//

	/**
	 * Gebiet, das dieser (Teil) Baum überdeckt.
	 */
	protected Rectangle rectangle;


	/**
	 * Parent -- null-wenn das der Root ist
	 */
	@IgnoreMemorySize
	protected QuadTree<T> parent;

	/**
	 * Objekte,die direkt in diesem Baum eingetragen sind.
	 */
	protected Collection<T> objects;


	/**
	 * Parameter für die Unterteilung etc.
	 */
	protected static class QTParameters<T extends Geometry2D> {
		private final QuadTree<T> root;
		private final int minObjectCountForSubdivision;
		private int minHeight;
		private int maxDepth;
		private int enlargeSubTreesInside;


		public QTParameters(QuadTree<T> root, int minObjektAnzahlFürTeilung) {
			this.root = root;
			this.minObjectCountForSubdivision = minObjektAnzahlFürTeilung;
			// 0 means no minimum height. enlargeSubTreesInside has no setter, so it keeps its
			// default.
			this.minHeight = 0;
			this.maxDepth = STD_MAX_DEPTH;
			this.enlargeSubTreesInside = STD_ENLARGE_SUBTREES_INSIDE;
		}


		public void setMinHeight(int minHöhe) {
			minHeight = minHöhe;
		}

		public int getMinHeight() {
			return minHeight;
		}

		public int getMaxDepth() {
			return maxDepth;
		}

		public void setMaxDepth(int maxTiefe) {
			maxDepth = maxTiefe;
		}

		public QuadTree<T> getRoot() {
			return root;
		}

		public int getMinObjectCountForSubdivision() {
			return minObjectCountForSubdivision;
		}

		public int getEnlargeSubTreesInside() {
			return enlargeSubTreesInside;
		}

	}

	protected abstract QTParameters<T> getParameters();


	////
	/// Konstruktion
	//

	/**
	 * Neuer, leerer Baum.
	 * @param rechteck Gebiet, das im Baum modelliert werden soll.
	 * @param parent
	 */
	protected QuadTree(Rectangle rechteck, QuadTree<T> parent) {
		this.rectangle = rechteck;
		this.parent = parent;
		this.objects = createObjectCollection();
	}


	/**
	 * Neuer, leerer Baum.
	 * @param rechteck Gebiet, das im Baum modelliert werden soll.
	 */
	public QuadTree(Rectangle rechteck) {
		this(rechteck, null);
	}

	/**
	 * Copy
	 * @param rechteck
	 * @param parent
	 * @param objekte
	 */
	protected QuadTree(Rectangle rechteck, QuadTree<T> parent, Collection<T> objekte) {
		this.rectangle = rechteck;
		this.parent = parent;
		this.objects = objekte;
	}


	/**
	 * Reduziert den Speicherplatzverbrauch des Baums. Dies kann zum Beispiel der Fall sein, wenn Objekte aus dem Baum entfernt wurden.
	 */
	@Override
	public abstract void trimToSize();


	////
	/// Factories
	/// Hier können Unterklasse abgeleitet werden

	/**
	 * Liefert eine leere Collections, welche die Objekte dieses QuadTree aufnehmen sollen.
	 * @return Leere Collection
	 */
	protected abstract Collection<T> createObjectCollection();

	/**
	 * Liefert einen leeren Array für die Teilbäume
	 * @return Leerer Arrray
	 */
	protected abstract QuadTree<T>[] createSubTreeArray();


	/**
	 * Erzeugt einen leeren Unterbaum für die gegebene Position
	 * @param positionsId Position innerhalb des Baums (Index im Array der Teilbäume).
	 * @return Unterbaum
	 * @see Rectangle#getQuarter(byte, int)
	 */
	protected abstract QuadTree<T> createSubTree(byte positionsId);



	/**
	 * Teilt den Baum in Unterbäume auf.
	 * Wenn die Objekte dieses Baums neu aufgeteilt werden sollen, muss <code>objNichtNeuAufteilen</code>
	 * false sein.
	 * <p>
	 * Falls das Rechteck des Baums zu klein ist, wird null geliefert.
	 *
	 * @param objNichtNeuAufteilen Wenn false, werden die Objekte im Anschluss an die Teilung neu auf die
	 * Teilbäume aufgetrennt.
	 * @return Liste der Unterbäume. Index ist die Position, mit der {@link #createSubTree(byte)} aufgerufen wurde.
	 */
	protected QuadTree<T>[] subdivide(boolean objNichtNeuAufteilen) {
		// Only a leaf may be subdivided. Calling this twice on the same node throws.
		if (getSubTrees() != null)
			throw new IllegalStateException("QT ist schon unterteilt!");
		// A missing or degenerate rectangle cannot be quartered. Callers treat null as "stays a
		// leaf".
		if (rectangle == null || rectangle.getWidth() <= 0 || rectangle.getHeight() <= 0)
			return null;

		QuadTree<T>[] qts = createSubTreeArray();

		for (byte i = 0; i < qts.length; i++) {
			qts[i] = createSubTree(i);
			if (qts[i] == null)
				throw new RuntimeException("createUnterbaum() hat null erzeugt");
		}

		// The reference locked by setSubTrees(qts, true) is released in finally, even when
		// distributing the objects throws.
		try {
			// Die Unterbäume müssen gesetzt werden, bevor die Objekte hinzugefügt werden.
			// Schließlich prüft add, ob add auch im Teilbaum aufgerufen werden kann.
			setSubTrees(qts, true);

			// With objNichtNeuAufteilen true, the existing objects stay at this level and only new
			// ones are routed down.
			if (!objNichtNeuAufteilen && objects.size()>0) {
				distributeObjectsIntoSubtrees();
			}
		} finally {
			unlockSubTreesReference();
		}
		return qts;
	}

	/**
	 * Überträgt alle Objekte aus dieser Ebene in die niedereren Ebenen.
	 */
	protected void distributeObjectsIntoSubtrees() {
		// The old collection is swapped out before re-adding. While subtrees exist, add() routes
		// each object to the first child that fully contains its envelope. Objects that fit no
		// child land in the fresh collection at this level. Iterating the detached collection
		// keeps these additions from touching the collection being iterated.
		Collection<T> objs = objects;
		objects = createObjectCollection();
		addAll(objs);
	}



	/**
	 * Sorgt dafür, dass dieser Baum eine mindestens einzuhaltende Mindesthöhe von {@code minHöhe} hat. Dies geht
	 * über die maximale Tiefe hinaus.
	 * @param minHöhe
	 */
	protected final void ensureMinHeight(int minHöhe) {
		// The minimum height is stored in the shared parameters so that later add(),
		// isSubdivisionNeeded() and clear() keep honouring it.
		getParameters().setMinHeight(minHöhe);
		ensureMinHeight_intern(minHöhe);
	}

	private void ensureMinHeight_intern(int minHöhe) {
		// A height of 1 is this node alone, so nothing needs to be built.
		if (minHöhe<=1)
			return;
		QuadTree<T>[] qts = getSubTrees();
		if (qts == null)
			qts = subdivide(false);
		if (qts == null)
			return;

		// Each level down needs one level less. Example: minHöhe 3 splits this node. Its children
		// get 2 and split again. The grandchildren get 1 and stop, giving height 3.
		minHöhe--;
		for (QuadTree<T> qt : qts)
			qt.ensureMinHeight_intern(minHöhe);
	}


	/**
	 * Höhe ab diesem Baum.
	 * @return  Die Höhe. Bei einem Baum ohne Unterbäume ist die Höhe 1.
	 */
	public int getHeight() {
		// Recurses through the whole subtree. The cost grows with the number of nodes, not the
		// depth.
		int h = 0;
		QuadTree<T>[] u = getSubTrees();
		if (u != null) {
			for (QuadTree<T> qt : u) {
				h = Math.max(h, qt.getHeight());
			}
		}
		return h + 1;
	}


	/**
	 * Tiefe dieses Baums
	 * @return  Die Anzahl der Ebenen bis zur Wurzel. Für die Wurzel selbst 0.
	 */
	public int getDepth() {
		// Walks the parent chain, so each call costs O(depth). add() and isSubdivisionNeeded()
		// call it on every insert.
		int t = 0;
		QuadTree<T> p = parent;
		while (p != null) {
			p = p.parent;
			t++;
		}
		return t;
	}

	/**
	 * Liefert das Gebiet, das im Unterbaum mit der gegebenen Position abgedeckt werden soll.
	 *
	 * @param positionsId Position innerhalb des Baums.
	 * @return Gebiet des Unterbaums.
	 * @see Rectangle#getQuarter(byte, int)
	 */
	protected Rectangle getSubTreeArea(byte positionsId) {
		// Subtree areas come from Rectangle.getQuarter with the configured enlargement, which is
		// STD_ENLARGE_SUBTREES_INSIDE unless a subclass changes it.
		return rectangle.getQuarter(positionsId, getParameters().getEnlargeSubTreesInside());
	}


	/**
	 * Liefert ein Rechteck, das vollständig das Gebiet der Objekte dieses Baums abdeckt.
	 * Die Objekte der Unterbäume werden dabei nicht berücksichtigt!
	 *
	 * @return Einveloppe der direkten Objekte {@code objekte}. Es kann null geliefert werden, wenn sich keine Objekte im Baum befinden.
	 * @see Geometry2D#getEnvelope()
	 */
	protected Rectangle getEnvelopOfObjectInThisLevel() {
		Rectangle r = null;
		for (T obj : objects) {
			if (r == null)
				r = new Rectangle(obj.getEnvelope());
			else
				r.extend(obj);
		}
		return r;
	}


	/**
	 * Untersucht, ob die Objekte aus {@link #objects} auf Teilbäume aufgeteilt werden sollen.
	 *
	 * @return true, wenn der Baum unterteilt werden soll.
	 */
	protected boolean isSubdivisionNeeded() {
		// Nicht teilen, wenn
		// - das Gebiet des Baums leer ist
		// - die Objekte dieser Ebene auf einen winzigen Teil des Gebiets konzentriert sind
		// - zu wenige Objekte vorhanden sind und die Mindesthöhe erreicht ist
		// - die Maximaltiefe erreicht ist

		if (rectangle == null || rectangle.getWidth() <= 0 || rectangle.getHeight() <= 0 ) {
			return false;
		}

		Rectangle r = getEnvelopOfObjectInThisLevel();
		// Objects clustered in a tiny spot are not split, because quartering would not separate
		// them. Example: a 1000 x 1000 node whose objects span less than 0.1 x 0.1 stays a leaf.
		// Both width and height must be that small.
		if (r != null && r.getWidth() < rectangle.getWidth()*0.0001 && r.getHeight() < rectangle.getHeight()*0.0001) {
			return false;
		}

		int t = getDepth();
		// A split needs two things: the node is below the maximum depth, and either it holds at
		// least the configured object count or it is still too shallow for the minimum height.
		// Example: with minHeight 3, a node at depth 1 gives 1+1 = 2 < 3, so it splits even with
		// few objects.
		if ((objects.size() < getParameters().getMinObjectCountForSubdivision() && t+1 >= getParameters().getMinHeight()) ||
				t >= getParameters().getMaxDepth()) {
			return false;
		}
		return true;
	}




	////
	// Nearest Neighbour
	//



	@Override
	public SortedIterator<T, Double> getNearestObjects(Geometry geometrie, double maxEntfernung) {
		return new NearestObjectsIterator(geometrie, false, maxEntfernung);
	}

	@Override
	public T getNearestObject(Geometry geometrie, ObjektReferenz<Double> entfernung) {
		// onlyMin keeps only the single best object instead of a full heap. -1 disables the
		// distance limit.
		NearestObjectsIterator iter = new NearestObjectsIterator(geometrie, true, -1);
		if (iter.hasNext()) {
			T r = iter.next();
			if (entfernung != null)
				entfernung.setReferenz(iter.lastSortingValue());
			return r;
		}
		return null;
	}


	/**
	 * Iterator that returns objects in ascending distance from the geometry. Nodes are expanded
	 * lazily, so stopping early leaves the rest of the tree untouched.
	 */
	private class NearestObjectsIterator implements SortedIterator<T, Double> {

		/**
		 * Geometrie, von der aus gesucht wird.
		 */
		private Geometry geometry;
		private HeapDoubleObject<QuadTree<T>> todo;
		private HeapDoubleObject<T> minObjects;

		private Double lastDistance = null;
		private T lastValue;


		/**
		 * @param geometrie
		 * @param onlyMin Wenn true, wird nur das Objekt mit der minimalen Entfernung gemerkt, statt alle
		 * gefundenen Objekte.
		 * @param maxEntfernung Die maximale Entfernung der gesuchten Objekte oder <0 bzw. unendlich, wenn keine
		 * Entfernungsbeschränkung vorliegt.
		 */
		public NearestObjectsIterator(Geometry geometrie, boolean onlyMin, double maxEntfernung) {
			this.geometry = geometrie;
			todo = new BinaryHeapDoubleObjectFlyWeight<QuadTree<T>>();
			minObjects = onlyMin ? new OnlyMinimunDoubleObject<T>() : new BinaryHeapDoubleObjectFlyWeight<T>();
			// A negative or infinite maxEntfernung means no limit. Only a finite, non-negative
			// value is passed to both heaps as their maximum priority.
			if (!(maxEntfernung<0) && !Double.isInfinite(maxEntfernung)) {
				minObjects.setMaxAllowedPriority(maxEntfernung);
				todo.setMaxAllowedPriority(maxEntfernung);
			}
			// The root starts with priority 0, so it is always expanded first, whatever its real
			// distance.
			todo.add(0, QuadTree.this);
		}


		private void handleNextQuadTrees() {
			// Best-first search. A subtree's rectangle distance is a lower bound for every object
			// stored below it, because add only stores objects whose envelope lies inside a node's
			// rectangle. So subtrees are expanded until the closest pending object is strictly
			// nearer than the closest unexpanded subtree. Only then is that object final. On a tie
			// (>=) the subtree is expanded first.
			while (todo.size()>0 && (minObjects.size() == 0 || minObjects.findMinPriorityRaw() >= todo.findMinPriorityRaw())) {
				QuadTree<T> qt = todo.poll();
				addQuadTree(qt);
			}
		}

		private void addQuadTree(QuadTree<T> qt) {
			if (qt.objects.size()>100) {
				System.out.println(qt.objects.size());
			}
			if (!qt.objects.isEmpty()) {
				for (T o : qt.objects) {
					minObjects.add(o.getDistanceTo(geometry), o);
				}
			}

			QuadTree<T>[] qts = qt.getSubTrees();
			if (qts != null) {
				for (QuadTree<T> x : qts) {
					// Subtrees are queued by the distance of their rectangle, not by the distance
					// of their contents.
					todo.add(x.rectangle.getDistanceTo(geometry), x);
				}
			}
		}




		@Override
		public boolean hasNext() {
			handleNextQuadTrees();
			if (minObjects.size()>0) {
				return true;
			}
			return false;
		}

		@Override
		public T next() {
			if (!hasNext())
				throw new NoSuchElementException();
			// The priority must be read before poll() removes the entry.
			lastDistance = minObjects.findMinPriorityRaw();
			return lastValue = minObjects.poll();
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}


		@Override
		public Double lastSortingValue() {
			if (lastDistance == null)
				throw new IllegalStateException("next() wurde nocht nicht aufgerufen");
			return lastDistance;
		}

		@Override
		public T lastValue() {
			return lastValue;
		}

	}




	////
	/// Das Suchen von Objekten ist der privilegierte Punkt, das Quadtree-Modell zu verwenden
	//

	/**
	 * Liefert die Objekte, welche die Geometrie {@code geometrie} schneiden.
	 * @param geometrie Geometrie, die Objekte schneiden müssen.
	 * @return Collection, in der keine duplikate enthalten sind.
	 */
	@Override
	public Collection<T> getObjectsIntersectingGeometry(Geometry geometrie) {
		return getObjectsIntersectingGeometryFast(geometrie);
	}


	/**
	 * Sucht die Objekte, welche {@code geometrie} schneiden.
	 */
	protected Collection<T> getObjectsIntersectingGeometrySafe(Geometry geometrie) {
		Collection<T> result = new ArrayList<T>();
		getObjectsIntersectingGeometry(geometrie, result);
		return result;
	}




	/**
	 * Sucht die Objekte, welche {@code geometrie} schneiden.
	 */
	protected Collection<T> getObjectsIntersectingGeometryFast(Geometry geometrie) {
		Collection<T> result = new ArrayList<T>();
		getObjectsIntersectingGeometry(geometrie, result);
		return result;
	}

	public void getObjectsIntersectingGeometry(Geometry geometrie, Collection<T> result) {
		// A null geometry counts as covering the whole node, so all objects are returned.
		Intersection überschneidung = geometrie == null ? Intersection.A_FULLY_INSIDE_B : rectangle.getIntersection(geometrie);
		if (überschneidung.isDisjoint())
			return;
		// When the node lies fully inside the geometry, every object below it qualifies. They are
		// copied without testing each one.
		if (überschneidung.isInside()) {
			transferIntoCollection(result);
			return;
		}

		// Only for partly overlapping nodes is each object at this level tested on its own.
		for (T o : objects) {
			if (o.intersects(geometrie)) {
				result.add(o);
			}
		}
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> x : qts) {
				x.getObjectsIntersectingGeometry(geometrie, result);
			}
		}
	}

	public void transferIntoCollection(Collection<T> result) {
		result.addAll(objects);
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				qt.transferIntoCollection(result);
			}
		}
	}




	////
	/// Objekte hinzufügen / Löschen. Das Hinzufügen kann den Baum teilen.
	//

	@Override
	public boolean add(T obj) {
		// Objects whose envelope is not fully inside the root rectangle are rejected. With
		// assertions enabled this also fails the assert.
		Intersection überschneidung = obj.getEnvelope().getIntersection(rectangle);
		if (!überschneidung.isInside()) {
			logger.warn("Das Objekt ({}) liegt nicht innerahlb des QT!", obj);
			assert false;
			return false;
		}

		QuadTree<T>[] qts = getSubTrees();
		if (qts == null) {
			// Eager split while this leaf is shallower than the minimum height. Example: minHeight
			// 2 at the root gives 0+1 < 2.
			if (getDepth()+1 < getParameters().getMinHeight()) {
				qts = subdivide(false);
			}
		}
		if (qts == null) {
			// Blatt
			boolean r = addToThisLevel(obj);
			if (!r)
				return false;
			// The check runs after the object was added, so the new object counts towards the
			// threshold and is redistributed too.
			if (isSubdivisionNeeded()) {
				// Der Baum war klein und enthielt viele Objekte, die teilbar sind.
				// -> In diese Fall müssen die Objekte auf die Unterbäume verteilt werden
				subdivide(false);
			}
			return true;
		}

		// The object goes to the first child, in array order, that fully contains its envelope. If
		// no child contains it, the object stays at this level.
		for (QuadTree<T> qt : qts) {
			if (obj.getEnvelope().getIntersection(qt.rectangle).isInside()) {
				boolean r = qt.add(obj);
				return r;
			}
		}
		return addToThisLevel(obj);
	}

	/**
	 * Liefert false, wenn Objekt schon vorhanden ist.
	 * @param obj
	 * @return true wenn der Baum geändert wurde.
	 */
	protected boolean addToThisLevel(T obj) {
		boolean r = objects.add(obj);
		return r;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		if (c==null)
			return false;
		boolean r = false;
		for (T o : c) {
			// The non-short-circuit |= makes sure every element is added. The result is true if
			// any add changed the tree.
			r |= add(o);
		}
		return r;
	}



	@Override
	public boolean remove(Object obj) {
		if (!(obj instanceof Geometry2D))
			return false;
		// Only branches whose rectangle intersects the envelope are searched. The search continues
		// into every such child until the object is found.
		if (!((Geometry2D)obj).getEnvelope().intersects(rectangle))
			return false;

		if (objects.remove(obj)) {
			// TODO: Baum Reorganisation
			return true;
		}
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				if (qt.remove(obj)) {
					return true;
				}
			}
		} else
			return false;
		return false;
	}

	/**
	 * Entfernt ein geändertes Objekt aus dem Baum. Da das Objekt schon seine neue Position
	 * besitzt, muss {@code geometrieAlt} auf die geometrische Einveloppe vor der Änderung umgesetzt werden.
	 *
	 * @param obj Das Objekt, das entfernt werden soll
	 * @param geometrieAlt Alte Einveloppe des Geometrieelements
	 * @return true, wenn das Objekt entfernt wurde.
	 */
	public boolean removeChangedObject(T obj, Geometry2D geometrieAlt) {
		// The stored position follows the old envelope, so pruning uses geometrieAlt. With null,
		// every subtree is searched.
		if (geometrieAlt != null && !geometrieAlt.getEnvelope().intersects(rectangle))
			return false;

		if (objects.remove(obj)) {
			// TODO: Baum Reorganisation; Bei add beachten!
			return true;
		}
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				if (qt.removeChangedObject(obj, geometrieAlt)) {
					return true;
				}
			}
		} else
			return false;
		return false;
	}


	/**
	 * Behält alle Objekte, die akzeptiert werden
	 * @param filter
	 * @return Anzahl der gelöschten Objekte
	 */
	public int retainFilteredObjects(Filter<T> filter) {
		if (filter == null)
			return 0;
		int c = CollectionsTools.filterCollection(filter, objects);
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				c += qt.retainFilteredObjects(filter);
			}
			return c;
		} else
			return c;
	}



	@Override
	public void clear() {
		objects.clear();
		// Dropping the subtrees makes this node a leaf again. The configured minimum height is
		// then rebuilt.
		setSubTrees(null, false);
		// Nun muss wieder die eigene Höhe erzeugt werden
		ensureMinHeight_intern(getParameters().getMinHeight());
	}

	@Override
	public boolean contains(Object obj) {
		// Gebietsschnittest
		// Container absuchen
		// Kinder durchsucchen
		if (!(obj instanceof Geometry2D))
			return false;
		if (!((Geometry2D)obj).getEnvelope().intersects(rectangle))
			return false;

		if (objects.contains(obj)) {
			return true;
		}

		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				if (qt.contains(obj)) {
					return true;
				}
			}
		} else
			return false;
		return false;
	}

	@Override
	public int size() {
		// Counts recursively. There is no cached size, so every call visits all nodes.
		int s = objects.size();
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				s += qt.size();
			}
			return s;
		} else
			return s;
	}

	@Override
	public boolean isEmpty() {
		if (!objects.isEmpty()) {
			return false;
		}
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null) {
			for (QuadTree<T> qt : qts) {
				if (!qt.isEmpty())
					return false;
			}
			return true;
		} else
			return true;
	}


	@Override
	public Iterator<T> iterator() {
		// A leaf returns its own collection's iterator, so remove() acts directly on that
		// collection.
		if (getSubTrees() == null)
			return objects.iterator();
		return new ObjekteIterator();
	}



	private class SimpleQTFilter implements QuadTreeFilter<T> {
		Geometry.IntersectionChecker filter;
		public SimpleQTFilter(Geometry.IntersectionChecker filter) {
			this.filter = filter;
		}

		@Override
		public FilterType filterQuadTree(QuadTree<T> qt) {
			// This filter is all-or-nothing: a node that fails the check is skipped together with
			// its whole subtree.
			return filter.getIntersection(qt.rectangle) ? FilterType.VISIT_ALL : FilterType.SKIP_ALL;
		}
	}



	@Override
	public boolean acceptVisitor(StructureVisitor<T> visitor, Geometry2D gebiet) {
		if (gebiet == null)
			return acceptVisitor(visitor, (QuadTreeFilter<T>)null);
		else
			return acceptVisitor(visitor, new Geometry.IntersectionCheckerAny(gebiet));
	}

	@Override
	public boolean acceptVisitor(StructureVisitor<T> visitor, Geometry.IntersectionChecker filter) {
		if (filter == null)
			return acceptVisitor(visitor, (QuadTreeFilter<T>)null);
		else
			return acceptVisitor(visitor, new SimpleQTFilter(filter));
	}


	/**
	 * Besucht die Teilbäume, die der Filter zulässt.
	 * @param visitor
	 * @param filter Filter zum Filtern der Quadtrees oder null für alle
	 * @return false, wenn der Besucher abgebrochen hat
	 */
	public boolean acceptVisitor(StructureVisitor<T> visitor, QuadTreeFilter<T> filter) {
		QuadTreeFilter.FilterType f = filter == null ? QuadTreeFilter.FilterType.VISIT_ALL : filter.filterQuadTree(this);
		// A visitor returning false stops the whole traversal. The false is passed up through
		// every level.
		if (f.visitNode && !visitor.visitStructure(this))
			return false;

		QuadTree<T>[] qts = getSubTrees();
		// When the filter excludes subtrees, they are not visited, even if a child would pass on
		// its own.
		if (qts != null && f.visitSubTrees) {
			for (QuadTree<T> qt : qts) {
				if (! qt.acceptVisitor(visitor, filter))
					return false;
			}
			return true;
		} else
			return true;
	}





	@Override
	public boolean acceptVisitor(StructureObjectVisitor<T> visitor, Geometry2D gebiet) {
		if (gebiet == null)
			return acceptVisitor(visitor, (QuadTreeFilter<T>)null);
		else
			return acceptVisitor(visitor, new Geometry.IntersectionCheckerAny(gebiet));
	}

	@Override
	public boolean acceptVisitor(StructureObjectVisitor<T> visitor, Geometry.IntersectionChecker filter) {
		if (filter == null)
			return acceptVisitor(visitor, (QuadTreeFilter<T>)null);
		else
			return acceptVisitor(visitor, new SimpleQTFilter(filter));
	}


	/**
	 * Besucht die Objekte der Teilbäume, die der Filter zulässt.
	 *
	 * @param visitor
	 * @param filter Filter zum Filtern der Quadtrees
	 * @return false, wenn der Besucher abgebrochen hat
	 */
	public boolean acceptVisitor(StructureObjectVisitor<T> visitor, QuadTreeFilter<T> filter) {
		QuadTreeFilter.FilterType f = filter == null ? QuadTreeFilter.FilterType.VISIT_ALL : filter.filterQuadTree(this);
		if (f.visitNode && objects.size()>0) {
			// RandomAccess lists are walked by index, so no iterator is created.
			if (objects instanceof RandomAccess) {
				List<T> l = (List<T>)objects;
				int s = l.size();
				for (int i=0; i<s; i++) {
					if (!visitor.visitObject(l.get(i)))
						return false;
				}
			} else {
				for (T o : objects) {
					if (!visitor.visitObject(o))
						return false;
				}
			}
		}
		QuadTree<T>[] qts = getSubTrees();
		if (qts != null && f.visitSubTrees) {
			for (QuadTree<T> qt : qts) {
				if (! qt.acceptVisitor(visitor, filter))
					return false;
			}
			return true;
		} else
			return true;
	}



	////
	/// Hilfen
	//

	protected QuadTree<T> getRoot() {
		return getParameters().getRoot();
	}

	/**
	 * Gibt zurück, ob der Baum der Root des Baums ist, zu dem er gehört.
	 * @return true, wenn der Baum der Wurzelbaum des gesamten Baums ist
	 */
	public boolean isRoot() {
		// With assertions enabled, a node without a parent must be the root stored in the
		// parameters.
		assert (parent != null || getParameters().getRoot() == this);
		if (parent == null)
			return true;
		else
			return false;
	}


	@Override
	public Rectangle getEnvelope() {
		return rectangle;
	}




	protected abstract void setSubTrees(QuadTree<T>[] subTrees, boolean lockReference);

	protected abstract void unlockSubTreesReference();


	public abstract QuadTree<T>[] getSubTrees();






	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("QT (")
			.append(rectangle.toString())
			.append(")")
			;
		return b.toString();
	}


	protected boolean checkClassInvariant() {
		return true;
	}


	private class ObjekteIterator implements Iterator<T> {
		Iterator<T> currentIter;
		Deque<QuadTree<T>> nextQts;



		public ObjekteIterator() {
			nextQts = new LinkedList<QuadTree<T>>();
			// The deque is used as a stack, so traversal is depth-first. Children pushed in array
			// order are popped in reverse.
			nextQts.push(QuadTree.this);
		}


		@Override
		public boolean hasNext() {
			while (true) {
				if (currentIter != null) {
					if (currentIter.hasNext())
						return true;
					currentIter = null;
				}
				if (nextQts.size() == 0) {
					return false;
				}
				// Ein neuer Teilbaum muss bearbeitet werden
				QuadTree<T> qt = nextQts.pop();
				QuadTree<T>[] qts = qt.getSubTrees();
				if (qts != null) {
					for (QuadTree<T> x : qts) {
						nextQts.push(x);
					}
				}
				// A node's own objects are returned before those of its queued children. Objects
				// are not ordered by position.
				currentIter = qt.objects.iterator();
			}

		}

		@Override
		public T next() {
			if (!hasNext())
				throw new NoSuchElementException();
			return currentIter.next();
		}

		@Override
		public void remove() {
			// Removal goes to the current node's collection iterator. It is only valid after
			// next(), as that iterator defines.
			if (currentIter == null)
				throw new NoSuchElementException();
			currentIter.remove();
		}

	}

	public interface QuadTreeFilter<TT extends Geometry2D> {

		public enum FilterType {
			/**
			 * Der Baum sucht in diesem Knoten und bei allen Kindknoten.
			 */
			VISIT_ALL(true, true),

			/**
			 * Der Baum sucht nur in diesem Knoten.
			 */
			VISIT_NODE_SKIP_TREE(true, false),

			/**
			 * Der Baum sucht nur in den Kindknoten, ignoriert den Knoten selbst.
			 */
			SKIP_NODE_VISIT_TREE(false, true),

			/**
			 * Der Baum durchsucht nichts. Dieses Ergebnis muss also gewählt werden, wenn dieser
			 * Baum sich nicht eigenet.
			 */
			SKIP_ALL(false, false);

			public final boolean visitNode;
			public final boolean visitSubTrees;

			FilterType(boolean visitNode, boolean visitSubTrees) {
				this.visitNode = visitNode;
				this.visitSubTrees = visitSubTrees;
			}

			/**
			 * Maps the two flags to the matching constant. For example, (true, false) gives
			 * VISIT_NODE_SKIP_TREE.
			 */
			public static FilterType getFilterType(boolean visitNode, boolean visitSubTrees) {
				if (visitNode) {
					return visitSubTrees ? FilterType.VISIT_ALL : FilterType.VISIT_NODE_SKIP_TREE;
				}
				return visitSubTrees ? FilterType.SKIP_NODE_VISIT_TREE : FilterType.SKIP_ALL;
			}
		}


		/**
		 * Entscheidet, ob der Knoten und seine Unterbäume besucht werden.
		 * @param quadtree
		 * @return Art des Besuchs
		 */
		public FilterType filterQuadTree(QuadTree<TT> quadtree);
	}



}
