/*
 * Keeps a set of IntegerIdentifiable objects keyed by their int ident, holding each object only
 * through a weak reference stored in a fastutil open hash map. Every reference is registered with
 * one shared ReferenceQueue, and most operations first drain that queue so entries whose objects
 * were collected disappear from the map. Membership, lookup and removal go by ident rather than
 * equals, and adding an object whose ident is already present replaces the earlier entry.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.dataStructures.IntegerIdentifiable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntCollection;
import it.unimi.dsi.fastutil.ints.IntList;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class WeakIdentifiableObjectHashSet<T extends IntegerIdentifiable> implements IdentifiableObjectSet<T> {
    /**
     * Maps each ident to the weak reference of the object last added with that ident.
     */
    private final Int2ObjectMap<WeakValue<T>> map;
    /**
     * Receives each WeakValue after its referent is collected, and processQueue reads it back from
     * here.
     */
    private final ReferenceQueue<T> queue = new ReferenceQueue<>();

    public WeakIdentifiableObjectHashSet(int initialCapacity, float loadFactor) {
        map = new Int2ObjectOpenHashMap<>(initialCapacity, loadFactor);
    }

    public WeakIdentifiableObjectHashSet(int initialCapacity) {
        map = new Int2ObjectOpenHashMap<>(initialCapacity);
    }

    public WeakIdentifiableObjectHashSet() {
        map = new Int2ObjectOpenHashMap<>();
    }

    /**
     * Removes the entries whose referents have been garbage collected.
     */
    @SuppressWarnings("unchecked")
    private void processQueue() {
        WeakValue<T> sv;
        // The cast is sound because only WeakValue instances are ever registered with this queue.
        while ((sv = (WeakValue<T>) queue.poll()) != null) {
            WeakValue<T> old = map.get(sv.getKey());
            // A polled reference is already cleared, so its getValue() is null; the entry is
            // removed only if the mapped reference is cleared too, which keeps a newer live object
            // added under the same ident.
            if (old != null && old.getValue() == sv.getValue()) {
                map.remove(sv.getKey());
            }
        }
    }

    @Override
    public boolean containsIdent(int ident) {
        processQueue();
        return map.containsKey(ident);
    }

    @Override
    public T getObjectByIdent(int ident) {
        processQueue();
        // A reference whose object was collected after processQueue ran still yields null from
        // get().
        WeakReference<T> r = map.get(ident);
        if (r == null)
            return null;
        return r.get();
    }

    @Override
    public boolean add(T e) {
        if (e == null)
            throw new IllegalArgumentException("Null values are not supported!");
        processQueue();
        // Putting under an existing ident overwrites the old reference, yet the method still
        // reports true.
        map.put(e.getIdent(), new WeakValue<>(e, queue));
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean f = false;
        for (T t : c) {
            // Each add returns true, so f becomes true as soon as c has one element.
            f |= add(t);
        }
        return f;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(Object o) {
        processQueue();
        if (o instanceof IntegerIdentifiable) {
            // Two distinct objects with the same ident count as contained.
            return map.containsKey(((IntegerIdentifiable) o).getIdent());
        } else {
            return false;
        }
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        boolean f = true;
        for (Object t : c) {
            f &= contains(t);
        }
        return f;
    }

    @Override
    public boolean isEmpty() {
        processQueue();
        return map.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        processQueue();
        return new Iterator<T>() {
            Iterator<WeakValue<T>> iter;
            {
                // The values view is taken after the queue was drained in iterator(), but a
                // referent collected later makes next() return null.
                iter = map.values().iterator();
            }

            @Override
            public boolean hasNext() {
                return iter.hasNext();
            }

            @Override
            public T next() {
                return iter.next().getValue();
            }

            @Override
            public void remove() {
                iter.remove();
            }

        };
    }

    @Override
    public boolean remove(Object o) {
        processQueue();
        if (!(o instanceof IntegerIdentifiable)) {
            // Objects without an ident are compared against the stored WeakValue references
            // themselves.
            return map.values().remove(o);
        } else {
            if (map.remove(((IntegerIdentifiable) o).getIdent()) != null)
                return true;
            else
                return false;
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        processQueue();
        boolean result = false;
        for (Object o : c) {
            result |= remove(o);
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        processQueue();
        // Collects the idents of the retained objects; elements that are not IntegerIdentifiable
        // are skipped and so retain nothing.
        IntArrayList list = new IntArrayList(c.size());
        for (Object o : c) {
            if (o instanceof IntegerIdentifiable)
                ((IntList) list).add(((IntegerIdentifiable) o).getIdent());
        }
        // Keeps only map keys found in the ident list, for example idents {1, 2, 3} retained
        // against [2] leave {2}.
        return map.keySet().retainAll((IntCollection) list);
    }

    @Override
    public int size() {
        processQueue();
        return map.size();
    }

    @Override
    public Object[] toArray() {
        processQueue();
        // The loop stops at the array length in case the iterator yields more elements than size()
        // reported.
        Object[] o = new Object[this.size()];
        int i = 0;
        for (T t : this) {
            if (i >= o.length)
                break;
            o[i++] = t;
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> E[] toArray(E[] o) {
        processQueue();
        int size = this.size();
        // A passed array shorter than the set is replaced by a copy of the set's size, so the
        // caller's array stays untouched.
        if (o.length < size)
            o = Arrays.copyOf(o, size);
        int i = 0;
        for (T t : this) {
            // At most o.length elements are copied. A shorter array has been replaced by one of
            // the set's size, and the slot after the last copied element is set to null.
            if (i >= o.length)
                break;
            o[i++] = (E) t;
        }
        // Marks the end of the copied elements when the given array is larger than the set.
        if (i < o.length)
            o[i] = null;
        return o;
    }

    @Override
    public String toString() {
        processQueue();
        return new StringBuilder("WeakIdentifiableObjectHashSet (").append(map.toString()).append(")").toString();
    }

    /**
     * A weak reference that remembers its object's ident, so the map entry can still be found
     * after the object is gone.
     */
    protected static class WeakValue<V extends IntegerIdentifiable> extends WeakReference<V> {

        private final int key;

        private WeakValue(V value, ReferenceQueue<V> q) {
            super(value, q);
            // The ident is read at construction because get() returns null once the referent is
            // cleared.
            key = value.getIdent();
        }

        public int getKey() {
            return key;
        }

        public V getValue() {
            return this.get();
        }

    }

}
