/*
 * Mutable int box, starting at zero, whose field is changed directly.
 */
package de.fendedor.ivi.common.tools;

/**
 * Ein int-Wrapper
 * 
 */
public class IntHolder {
	public int v = 0;
}
