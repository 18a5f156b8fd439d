/*
 * Lets the user type a dash pattern as numbers separated by semicolons and shows a live preview
 * line for it. setPattern formats an array into the text field with the locale's number format,
 * and getPattern parses the text back. Every change event from the field re-parses the text and
 * redraws the preview through the static createPreview, which JXDashingButton also uses for its
 * icon. applyAction accepts unconditionally, so text that does not parse is returned as a null
 * pattern.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;
import de.fendedor.ivi.common.tools.MathTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog zum setzten von Dashing ([  2; 1; 2; 3] usw)
 */
public class JXDashingChooserDlg extends InputDialog {
	private static final long serialVersionUID = 1L;

	private final JTextField patternText;
	private final JLabel imagePreview;
	private final MessagesCommons messages;


	/**
	 * Erzeugt einen Dialog in dem das Dashing ausgewaehlt werden kann. Standardbesteigungen, wie 'OK'-Button, werden ebenfalls erzeugt.
	 * @param owner Vater-Component
	 * @param title Titel des Dialogs
	 * @param pattern Mit welcher pattern wird der Dialog gestartet.
	 */
	public JXDashingChooserDlg(Component owner, LocalizedString title, float[] pattern) {
		super(owner, title != null ? title : MessagesCommons.getInstance().getLocalizedString("dlg.dashing.title"), false);

		this.messages = MessagesCommons.getInstance();
		// Must exist before setPattern below, because setPattern ends by refreshing this preview
		// label.
		this.imagePreview = new JLabel();

		this.patternText = new JTextField(30);
		registerForChangeEvents(patternText);
		// Fills the text field and draws the first preview, so the dialog opens already showing
		// the starting pattern.
		setPattern(pattern);

		LocalizedLabel labelPattern = new LocalizedLabel(messages.getLocalizedString("dlg.dashing.label.pattern"));
		labelPattern.setToolTipText(messages.getLocalizedString("dlg.dashing.help.pattern"));

		setLayout(new MigLayout("fill, wrap 2", "[][grow]", "[][][]"));
		add(labelPattern);
		add(patternText, "growx");
		add(new LocalizedLabel(messages.getLocalizedString("dlg.dashing.label.preview")));
		add(imagePreview, "growx");
		add(buildDialogButtonsComponent(true, true, false), "span,grow");
	}


	@Override
	protected void informChange(Object event, Object source) {
		aktualisiereVorschau();
	}


	/**
	 * Aktualisiert den Preview
	 */
	protected void aktualisiereVorschau() {
		imagePreview.setIcon(createPreview(getPattern()));
	}


	@Override
	protected boolean applyAction() {
		return true;
	}


	/**
	 * @param pattern das zu zeigende Pattern beim Start des Dialogs
	 */
	public void setPattern(float[] pattern) {
		// Entries are joined with " ; ". For example, {2, 1.5} becomes "2 ; 1.5" under a locale
		// with a decimal point, and getPattern can read that back.
		if(pattern != null) {
			NumberFormat format = LocaleHolder.getInstance().getNumberFormat();
			StringBuilder sb = new StringBuilder();
			for(int i = 0 ; i < pattern.length ; ++i) {
				if(i > 0) sb.append(" ; ");
				sb.append(format.format(pattern[i]));
			}
			patternText.setText(sb.toString());
		} else {
			patternText.setText("");
		}
		aktualisiereVorschau();
	}


	/**
	 * @return das ausgewaehlte Pattern
	 */
	public float[] getPattern() {
		// Parsing uses the same locale number format as setPattern, so formatted text round-trips.
		NumberFormat format = LocaleHolder.getInstance().getNumberFormat();
		String t = patternText.getText().trim();
		if(t.isEmpty()) return null;

		// split drops trailing empty pieces, so "2;1;" yields {2, 1}. An empty middle piece, as in
		// "2;;1", fails to parse and the whole result becomes null.
		String[] tf = t.split(";");
		// This is reached when the text consists only of semicolons, for example ";;".
		if(tf.length == 0 ) return null;

		float[] f = new float[tf.length];

		for(int i = 0 ; i < f.length ; ++i) {
			try {
				// NumberFormat.parse reads only a leading number, so a piece like "3px" still
				// yields 3. Text with no leading number throws and makes the whole pattern null.
				f[i] = format.parse(tf[i].trim()).floatValue();
			} catch (ParseException e) {
				return null;
			}
		}
		return f;
	}


	/**
	 * Erzeugt ein Vorschaubild
	 * @param pattern zu zeigendes Pattern
	 * @return Icon
	 */
	public static ImageIcon createPreview(float[] pattern) {
		// The image is 80 by 12 pixels and the line runs from x 5 to x 75 along the middle row, y
		// 6.
		BufferedImage img  = new BufferedImage(80, 12, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = null;
		try {
			final float WIDTH = 3;

			// setup graphics
			g = (Graphics2D) img.getGraphics();
			RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			rh.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
			rh.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE));
			g.setRenderingHints(rh);

			// clear background
			g.setBackground(new Color(255, 255, 255, 0));
			g.clearRect(0, 0, 40, 12);

			if(pattern == null) {
				// With no pattern the preview is a solid line with round ends.
				g.setStroke(new BasicStroke(WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			} else {
				try {
					// Dashes use butt caps because round caps would extend each dash by half the
					// line width into its gaps.
					g.setStroke(new BasicStroke(WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, MathTools.arrayMult(pattern, WIDTH, null), 0f));
				} catch (IllegalArgumentException e) {
					// A pattern BasicStroke rejects (all zero or negative values) previews as a solid line.
					g.setStroke(new BasicStroke(WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				}
			}
			g.setColor(Color.BLACK);
			g.drawLine(5, 6, 75, 6);
			g.dispose();
			// Cleared after dispose so the finally block disposes again only if drawing threw
			// before this point.
			g = null;
		} finally {
			if(g != null) g.dispose();
		}
		return new ImageIcon(img);
	}
}
