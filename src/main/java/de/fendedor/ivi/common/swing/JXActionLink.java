/*
 * Shows a localized label as an underlined, colored link with a hand cursor, and calls its
 * registered ActionListeners when it is clicked. Painting draws the text itself through a cached
 * TextLayout built from one attribute map. Every change to the text, the locale or the link color
 * drops the cache, so the next paint rebuilds it.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Ein Label, das unterstrichen wie ein Link dargestellt wird und bei einem Klick seine ActionListener benachrichtigt. */
public class JXActionLink extends LocalizedLabel
{
	private static final long serialVersionUID = 1L;

	public static final int ID_CLICK_ACTION = 1;

	/**
	 * Null means the layout must be rebuilt on the next paint. Because the field is transient, it
	 * is also null after deserialization, which the lazy rebuild covers.
	 */
	private transient TextLayout layout;

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private final Map<TextAttribute,Object> attributes;

	public JXActionLink(LocalizedString text)
	{
		this(text, Color.BLUE);
	}

	public JXActionLink(LocalizedString text, ActionListener l)
	{
		this(text, Color.BLUE);

		addActionListener(l);
	}

	public JXActionLink(LocalizedString text, Color linkColor)
	{
		super(text);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new Aktion());

		attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		attributes.put(TextAttribute.FOREGROUND, linkColor);
		// The font is captured once here, so a later setFont does not reach the drawn link.
		attributes.put(TextAttribute.FONT, getFont());
	}

	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// An empty text has no layout and nothing to draw.
		if ("".equals(getText()))
			return;

		if (layout == null)
		{
			// Antialiasing follows the hint of the Graphics passed to this paint. The cached
			// layout keeps that setting until something clears it.
			layout = new TextLayout(getText(),
				attributes,
				new FontRenderContext(null, ((Graphics2D) g).getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING) != RenderingHints.VALUE_TEXT_ANTIALIAS_OFF, false));
		}

		// The baseline is the ascent plus half a pixel, rounded: an ascent of 11.2 gives y =
		// round(11.7) = 12.
		layout.draw((Graphics2D) g, 0, Math.round(layout.getAscent() + 0.5));
	}

	public void setLinkColor(Color linkColor)
	{
		layout = null;

		attributes.put(TextAttribute.FOREGROUND, linkColor);
	}

	@Override
	public void setText(String text)
	{
		layout = null;

		super.setText(text);
	}

	@Override
	public void setText(LocalizedString text)
	{
		layout = null;

		super.setText(text);
	}

	@Override
	public void localeChanged(Locale locale)
	{
		layout = null;

		super.localeChanged(locale);
	}

	private class Aktion extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// All listeners get this same event in registration order, and its command string is
			// the component's name.
			ActionEvent ac = new ActionEvent(JXActionLink.this, ID_CLICK_ACTION, getName());

 			for (ActionListener l : listeners)
 				l.actionPerformed(ac);
		}
	}
}
