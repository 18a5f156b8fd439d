/*
 * Keeps the caller's checkbox text in textOrig and shows it either unchanged or, when
 * htmlForNewLines is on, converted and wrapped in html tags. Both setText and setHtmlForNewLines
 * recompute the shown text, so the flag can be switched after the text has been set.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.tools.StringTools;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Diese Klasse erweitert die JCheckBox um die Anzeige von mehreren Zeilen, ohne dass in einer JCheckBox das html-Tag per
 * Hand benötigt wird
 */
public class JXCheckBoxMultiLineHtml extends JCheckBox
{
	private static final long serialVersionUID = 1L;

	private boolean	htmlForNewLines;
	/**
	 * Raw text as last passed to setText. The inherited getText returns the shown, possibly
	 * wrapped form instead.
	 */
	private String textOrig;

	public JXCheckBoxMultiLineHtml()
	{
		super();
	}

	public JXCheckBoxMultiLineHtml(Action a)
	{
		super(a);
	}

	public JXCheckBoxMultiLineHtml(Icon icon, boolean selected)
	{
		super(icon, selected);
	}

	public JXCheckBoxMultiLineHtml(Icon icon)
	{
		super(icon);
	}

	public JXCheckBoxMultiLineHtml(String text, Icon icon, boolean selected)
	{
		super(text, icon, selected);
	}

	public JXCheckBoxMultiLineHtml(String text, Icon icon)
	{
		super(text, icon);
	}

	public JXCheckBoxMultiLineHtml(String text)
	{
		super(text);
	}

	public JXCheckBoxMultiLineHtml(String text, boolean selected)
	{
		super(text, selected);
	}

	public boolean isHtmlForNewLines()
	{
		return htmlForNewLines;
	}

	public void setHtmlForNewLines(boolean htmlForNewLines)
	{
		this.htmlForNewLines = htmlForNewLines;
		updateText();
	}

	@Override
	public void setText(String text)
	{
		this.textOrig = text;
		updateText();
	}

	private void updateText()
	{
		String text = textOrig;
		// Null text, or a disabled flag, passes the raw value straight to the button.
		if (htmlForNewLines && textOrig != null)
		{
			// Text that already starts with <html> is shown as given, without conversion.
			if (!textOrig.startsWith("<html>"))
			{
				text = new StringBuilder("<html>").append(StringTools.stringToHTMLString(textOrig)).append("</html>").toString();
			}
		}
		super.setText(text);
	}
}
