/*
 * Pairs a display text object with a URL, both replaceable through setters.
 */
package de.fendedor.ivi.common.general.markup;

import java.net.URL;

public class Link {

	private Object text;

	private URL verweis;

	public Link(Object text, URL verweis) {
		this.text = text;
		this.verweis = verweis;
	}

	public Object getText() {
		return text;
	}

	public void setText(Object text) {
		this.text = text;
	}

	public URL getVerweis() {
		return verweis;
	}

	public void setVerweis(URL verweis) {
		this.verweis = verweis;
	}

	@Override
	public String toString() {
		// Delegates to the text object, so a null text throws NullPointerException here.
		return text.toString();
	}
}
