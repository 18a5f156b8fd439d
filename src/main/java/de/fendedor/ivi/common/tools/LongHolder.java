package de.fendedor.ivi.common.tools;

/**
 * Java does not provide primitive types by reference or pointers. (Java passes by value, anywhere)
 * <p>
 * So a simple class holding a primitive +can+ managed by reference.
 * <p>
 * (every original primitive Java wrapper is final and immutable and the content cannot changed, after a addition/subtraction/multiplication/division it
 * always creates a new object with reference, changing an original reference is not possible.)
 * 
 */
public class LongHolder {

    /** Holds a simple long */
    public long v = 0;

    /**
     * Does nothing in special
     */
    public LongHolder() {
    };

}
