package de.fendedor.ivi.common.general;

/**
 * Diese Klasse beinhaltet Methoden, welche
 * mit dem {@link DeepClonable}-Interface arbeiten.
 *
 *
 */
public class DeepClonableTools {

    /**
     * Diese Methode clont das übergebene Array.
     */
    public static <T extends DeepClonable> T[] cloneArray(final T[] ar) {
        if (ar == null) {
            return null;
        }

        // ar.clone() keeps the array's runtime component type, so the cast back to T[] holds. A
        // null element throws NullPointerException.
        final DeepClonable[] c = ar.clone();

        for (int i = 0; i < ar.length; i++) {
            @SuppressWarnings("unchecked")
            final T t = (T) ar[i].deepClone();
            c[i] = t;
        }

        return (T[]) c;
    }
}
