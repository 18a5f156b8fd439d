/*
 * Pairs a display text object with a Runnable action, both replaceable by setters; the action is
 * never run here.
 */
package de.fendedor.ivi.common.general.markup;

public class RunnableLink {

	private Object text;

	private Runnable aktion;

	public RunnableLink(Object text, Runnable aktion) {
		this.text = text;
		this.aktion = aktion;
	}

	public Object getText() {
		return text;
	}

	public void setText(Object text) {
		this.text = text;
	}

	public Runnable getAktion() {
		return aktion;
	}

	public void setAktion(Runnable aktion) {
		this.aktion = aktion;
	}
}
