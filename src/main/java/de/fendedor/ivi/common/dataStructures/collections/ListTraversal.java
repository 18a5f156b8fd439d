/*
 * Walks a list with a movable cursor index: the moves return false when the cursor is already at
 * that end, and the getters read around the cursor. The list may change size behind the cursor, so
 * each read first clamps the index into range with checkIndex. The moves do not clamp.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.tools.MathTools;

import java.util.List;

public class ListTraversal<T> {

    private int currentIndex = 0;

    private final List<T> list;

    public ListTraversal( final List<T> list ) {
        this.list = list;
    }

    public boolean goToFirst() {
        if ( isFirst() ) {
            return false;
        }
        currentIndex = 0;
        return true;
    }

    public boolean goToLast() {
        if ( isLast() ) {
            return false;
        }
        currentIndex = list.size() - 1;
        return true;
    }

    /**
     * On a list that shrank, the cursor can be moved to an index that is still out of range (from
     * 5 to 4 on a three-element list); the next read clamps it to 2.
     */
    public boolean goToPrevious() {
        if ( isFirst() ) {
            return false;
        }
        currentIndex--;
        return true;
    }

    public boolean goToNext() {
        if ( isLast() ) {
            return false;
        }
        currentIndex++;
        return true;
    }

    public int getCurrentIndex() {
        checkIndex();
        return currentIndex;
    }

    public boolean isFirst() {
        if ( currentIndex <= 0 ) {
            return true;
        }
        return false;
    }

    public boolean isLast() {
        // On an empty list, size() - 1 is -1, so the cursor counts as both first and last and
        // every move returns false.
        if ( currentIndex >= list.size() - 1 ) {
            return true;
        }
        return false;
    }

    public T getCurrent() {
        checkIndex();
        return list.get( currentIndex );
    }

    public T getPrevious() {
        checkIndex();
        // Null marks the start of the list, but it also comes back for a stored null element.
        if ( currentIndex <= 0 ) {
            return null;
        }
        return list.get( currentIndex - 1 );
    }

    public T getNext() {
        checkIndex();
        // As with getPrevious, null marks the end of the list and is also returned for a stored
        // null element.
        if ( currentIndex >= list.size() - 1 ) {
            return null;
        }
        return list.get( currentIndex + 1 );
    }

    // keeps the index within the bounds of the list, which may have changed in size
    private void checkIndex() {
        currentIndex = MathTools.limit( currentIndex, 0, list.size() - 1 );
    }

}
