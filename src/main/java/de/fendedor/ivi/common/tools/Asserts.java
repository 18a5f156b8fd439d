/*
 * Holds one compile-time boolean constant, ASSERTS, set to false.
 */
package de.fendedor.ivi.common.tools;

public class Asserts {

	public static final boolean ASSERTS = false;

}
