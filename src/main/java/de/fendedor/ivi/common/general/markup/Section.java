/*
 * Marks a section boundary: start true means begin, false means end.
 */
package de.fendedor.ivi.common.general.markup;

public class Section {

	boolean start;

	public Section(boolean start) {
		this.start = start;
	}

	public boolean isBegin() {
		return start;
	}

	public boolean isEnd() {
		return !start;
	}
}
