/*
 * Quad tree whose nodes keep their objects in an ArrayList and their four sub-trees in a plain
 * array, with one QTParameters object passed from a node to every child built by createSubTree.
 * Adding through the root first makes the root's rectangle cover the new object: a leaf root
 * extends or resets its rectangle, and a root that still does not contain the object grows upward,
 * pushing its current contents one level down per pass. The superclass add then places the object.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2.quadtree;

import de.fendedor.ivi.common.dataStructures.geometries.d2.Geometry2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Rectangle;

import java.util.ArrayList;
import java.util.Collection;

public class QuadTreeNormal<T extends Geometry2D> extends QuadTree<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken from the parent in the child constructor, so children created by createSubTree share
	 * their parent's parameters object.
	 */
	private final QTParameters<T> parameters;

	/**
	 * Null while the node is a leaf; add tests for this to decide whether the root may simply
	 * stretch its rectangle.
	 */
	private QuadTree<T>[] subTrees;

	@Override
	protected QTParameters<T> getParameters() {
		return parameters;
	}

	protected QuadTreeNormal(Rectangle rechteck, QuadTreeNormal<T> parent) {
		super(rechteck, parent);
		parameters = parent.getParameters();
	}

	protected QuadTreeNormal(Rectangle rechteck,
			QuadTree<T> parent, Collection<T> objekte,
			QuadTree<T>[] unterBäume,
			QTParameters<T> parameter) {
		super(rechteck, parent, objekte);
		subTrees = unterBäume;
		parameters = parameter;
	}

	public QuadTreeNormal() {
		super(new Rectangle(0., 0.));
		parameters = new QTParameters<T>(this, 100);
	}

	/**
	 * parameters is assigned before ensureMinHeight, so any sub-tree it builds through
	 * createSubTree can copy it from this node.
	 */
	public QuadTreeNormal(Rectangle rechteck, int minHöhe) {
		super(rechteck);
		parameters = new QTParameters<T>(this, 100);
		ensureMinHeight(minHöhe);
	}

	@Override
	protected QuadTreeNormal<T> createSubTree(byte positionsId) {
		return new QuadTreeNormal<T>(getSubTreeArea(positionsId), this);
	}

	/**
	 * Shallow copy: the new node gets the same rectangle, object collection, sub-tree array and
	 * parameters references as qt.
	 */
	protected QuadTreeNormal<T> createFlacheKopie(QuadTreeNormal<T> qt) {
		return new QuadTreeNormal<T>(qt.rectangle, qt.parent, qt.objects,
				qt.subTrees, qt.parameters);
	}

	@Override
	protected QuadTree<T>[] createSubTreeArray() {
		return new QuadTreeNormal[4];
	}

	@Override
	public QuadTree<T>[] getSubTrees() {
		return subTrees;
	}

	@Override
	protected void setSubTrees(QuadTree<T>[] newUnterbäume, boolean lockReference) {		
		subTrees = newUnterbäume;
	}

	@Override
	protected void unlockSubTreesReference() {
	}

	@Override
	protected Collection<T> createObjectCollection() {
		return new ArrayList<T>();
	}

	/**
	 * Relies on objects being the ArrayList from createObjectCollection; any other collection type
	 * fails the cast.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void trimToSize() {
		((ArrayList<T>) objects).trimToSize();
	}

	@Override
	public boolean add(T obj) {
		if (isRoot()) {
			if (getSubTrees() == null) {
				// A root that already holds objects or has positive width and height extends its
				// area; otherwise the object's envelope becomes the area.
				if (objects != null && !objects.isEmpty()
						|| !(rectangle.getWidth() <= 0.)
						&& !(rectangle.getHeight() <= 0.)) {
					rectangle.extend(obj.getEnvelope());
				} else {
					rectangle.set(obj.getEnvelope());
				}
			}
			while (!obj.getEnvelope().getIntersection(rectangle).isInside()) {
				// Copied before rectangle and objects are replaced, so the copy keeps the old
				// root's area, contents and sub-trees.
				QuadTreeNormal<T> qt = createFlacheKopie(this);
				qt.parent = this;
				// The old root goes into the slot diagonally opposite the quarter holding the
				// object's center.
				int viertelNummer = rectangle
						.getDiagonallyOppositeQuarterIndex(rectangle
								.getQuarterIndexOf(obj.getEnvelope()
										.getCenterPoint()));
				rectangle = rectangle.getQuarterInvers(viertelNummer,
						getParameters().getEnlargeSubTreesInside());
				objects = createObjectCollection();
				QuadTree<T>[] qts = createSubTreeArray();
				// Runs after rectangle is replaced, so the fresh sub-trees get their areas from
				// the enlarged root rectangle.
				for (byte i = 0; i < qts.length; i++) {
					if (i == viertelNummer) {
						qts[i] = qt;
					} else {
						qts[i] = createSubTree(i);
					}
					if (qts[i] == null) {
						throw new RuntimeException(
								"Erzeuger Unterbau ist null");
					}
				}
				setSubTrees(qts, false);
			}
		}
		return super.add(obj);
	}
}
