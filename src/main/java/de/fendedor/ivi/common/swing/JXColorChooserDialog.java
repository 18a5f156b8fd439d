package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedCheckBox;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;
import javax.swing.JSlider;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

/**
 * Eine Dialog zur Auswahl einer Farbe
 */
public class JXColorChooserDialog extends InputDialog {
	private static final long serialVersionUID = 1L;

	private final LocalizedCheckBox cbNoColor;
	private final JSlider sliderTransparence;
	private final LocalizedLabel labelSliderTransparence;
	private final JColorChooser colorChooser;


	/**
	 * Erzeugt einen Farbaustwahldialog mit Standardschaltflaechen wie 'OK', 'Abbrechen'
	 * @param owner zugehoeriges Fenster des Dialogs
	 * @param title Titel des Dialogs
	 * @param initialColor ausgewaehlte Farbe zu Beginn
	 * @param allowNoColor Auswahlmoeglichkeit von kein Farbe
	 * @param allowTransparence Auswahlmoeglichkeit Transparenz
	 */
	public JXColorChooserDialog(Component owner, LocalizedString title, Color initialColor, boolean allowNoColor, boolean allowTransparence) {
		// A null title falls back to the localised default title.
		super(owner, title != null ? title : MessagesCommons.getInstance().getLocalizedString("dlg.jxColorChooser.title"), false);

		MessagesCommons messages = MessagesCommons.getInstance();

		this.cbNoColor = new LocalizedCheckBox(messages.getLocalizedString("dlg.jxColorChooser.cbNoColor"));
		this.sliderTransparence = new JSlider(0,100);
		this.labelSliderTransparence = new LocalizedLabel(messages.getLocalizedString("dlg.jxColorChooser.label.transparence"));
		this.colorChooser = new JColorChooser();

		registerForChangeEvents(cbNoColor);
		sliderTransparence.setMajorTickSpacing(25);
		sliderTransparence.setMinorTickSpacing(5);
		sliderTransparence.setPaintTicks(true);
		sliderTransparence.setPaintLabels(true);

		cbNoColor.setSelected(allowNoColor && initialColor == null);
		// Alpha is dropped here because transparency is held only by the slider. Null starts on
		// white, with 'no colour' ticked when that option is allowed.
		colorChooser.setColor(initialColor == null ? Color.WHITE : new Color(initialColor.getRed(), initialColor.getGreen(), initialColor.getBlue()));
		// Slider is percent transparency: alpha 255 gives 0, alpha 0 gives 100, alpha 128 gives
		// 127*100/255 = 49.
		sliderTransparence.setValue(initialColor == null ? 0 : (255-initialColor.getAlpha())*100/255);

		setLayout( new MigLayout("wrap 3 , fill") );
		add(colorChooser, "grow, span, hidemode 1");
		if(allowNoColor) add(cbNoColor, "gapright 15lp");
		if(allowTransparence) add(labelSliderTransparence, "r, hidemode 1");
		// When the slider is left out it still keeps its initial value, so getSelectedColor keeps
		// the starting alpha, rounded.
		if(allowTransparence) add(sliderTransparence, " hidemode 1");
		add(buildDialogButtonsComponent(true, true, false), " newline ,grow, span");
	}


	@Override
	protected void informChange(Object event, Object source) {
		if(source == cbNoColor) {
			// Ticking 'no colour' hides chooser and transparency controls; pack shrinks the dialog
			// since hidemode 1 frees their space.
			boolean f = !cbNoColor.isSelected();
			colorChooser.setVisible(f);
			labelSliderTransparence.setVisible(f);
			sliderTransparence.setVisible(f);
			pack();
		}
	}


	@Override
	protected boolean applyAction() {
		return true;
	}


	/**
	 * Gibt die ausgewaehlte Farbe des Dialogs zurueck. Nur gueltig wenn der Dialog mit OK geschlossen wurde.
	 * @return 'null' wenn die Auswahl 'keine Farbe' war.
	 */
	public Color getSelectedColor() {
		if(cbNoColor.isSelected()) return null;
		Color c = colorChooser.getColor();
		// Inverse of the constructor, rounded down both ways: slider 49 gives 51*255/100 = 130, so
		// a starting alpha of 128 comes back as 130.
		int t = (100-sliderTransparence.getValue()) * 255 / 100;
		Color res = new Color(c.getRed(), c.getGreen(), c.getBlue(), t);
		return res;
	}
}
