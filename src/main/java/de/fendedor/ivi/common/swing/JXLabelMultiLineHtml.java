/*
 * JLabel that can wrap its text in an html block converted by StringTools.stringToHTMLString. The
 * raw text is kept separately, and the shown text is rebuilt from it whenever the text or the flag
 * changes, so turning the flag off restores the plain text.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.tools.StringTools;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JXLabelMultiLineHtml extends JLabel {
	private static final long serialVersionUID = 1L;

	private boolean htmlForNewLines;
	private String textOrig;

	public JXLabelMultiLineHtml() {super();}
	public JXLabelMultiLineHtml(Icon image, int horizontalAlignment) {super(image,horizontalAlignment);}
	public JXLabelMultiLineHtml(Icon image) {super(image);}
	public JXLabelMultiLineHtml(String text, Icon icon, int horizontalAlignment) {super(text,icon,horizontalAlignment);}
	public JXLabelMultiLineHtml(String text, int horizontalAlignment) {super(text,horizontalAlignment);}
	public JXLabelMultiLineHtml(String text) {super(text);}
	public JXLabelMultiLineHtml(String text,boolean htmlForNewLines) {super(text);setHtmlForNewLines(htmlForNewLines);}

	public boolean isHtmlForNewLines() {
		return htmlForNewLines;
	}

	public void setHtmlForNewLines(boolean htmlForNewLines) {
		this.htmlForNewLines = htmlForNewLines;
		updateText();
	}

	@Override
	public void setText(String text) {
		// JLabel's constructors also route their text through this override, so textOrig is set
		// before any later flag change.
		textOrig=text;
		updateText();
	}

	private void updateText() {
		String text=textOrig;
		// Text that already starts with <html> is passed through unchanged so it is not wrapped
		// twice; the check is case-sensitive.
		if(htmlForNewLines && (!textOrig.startsWith("<html>")))
			text=new StringBuilder("<html>").append(StringTools.stringToHTMLString(textOrig)).append("</html>").toString();
		super.setText(text);
	}
}
