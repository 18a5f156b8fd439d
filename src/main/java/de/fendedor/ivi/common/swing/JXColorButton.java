package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button zum Anzeigen einer Farbe oder keiner Farbe.
 * Ueber registerColorChooserDialogActionListener kann ein Klick auf den Button einen Dialog oeffnen, in dem eine Farbe gewaehlt werden kann.
 */
public class JXColorButton extends JButton {
	private static final long serialVersionUID = 1L;
	/**
	 * Null means no colour; getSelectedColor returns it exactly as stored.
	 */
	Color color;


	/**
	 * Erzeugt einen ColorButton ohne ausgewaehlter Farbe
	 */
	public JXColorButton() {
		setSelectedColor(null);
	}


	/**
	 * Erzeugt einen ColorButton mit gegebener Farbe
	 * @param c Farbe
	 */
	public JXColorButton(Color c) {
		setSelectedColor(c);
	}


	/**
	 * Erzeugt einen ColorButton mit gegebener Farbe und einer Action Listener
	 * @param c Farbe
	 * @param title Titel des Dialogs
	 * @param erlaubeAuswahlKeinerFarbe Erlaubt die Auswahl von Keiner Farbe
	 * @param erlaubeAuswahlTransparenz Erlaubt die Auswahl einer transparenten Farbe (alpha)
	 */
	public JXColorButton(Color c, final LocalizedString title, final boolean erlaubeAuswahlKeinerFarbe, final boolean erlaubeAuswahlTransparenz) {
		setSelectedColor(c);
		registerColorChooserDialogActionListener(title, erlaubeAuswahlKeinerFarbe, erlaubeAuswahlTransparenz);
	}


	/**
	 * @param c aktuelle Farbe
	 */
	public void setSelectedColor(Color c) {
		this.color = c;
		// A null background makes the button take its parent's background, as usual in AWT.
		setBackground(c);
		setIcon(erzeugeFarbIcon(c));

		// Fired on every call, also from the constructors, where no listener is registered yet.
		// The item value is the ARGB int, -1 for null: opaque red gives 0xFFFF0000.
		fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, (c == null) ? -1 : c.getRGB()));
	}


	/**
	 * @return aktuelle Farbe oder null wenn keine ausgewaehlt
	 */
	public Color getSelectedColor() {
		return color;
	}


	/**
	 * Registriert ein Aktion die bei jedem Klick auf den Button eine Farbauswahl oeffnet
	 * @param title Titel
	 * @param erlaubeAuswahlKeinerFarbe Erlaubt die Auswahl von Keiner Farbe
	 * @param erlaubeAuswahlTransparenz Erlaubt die Auswahl einer transparenten Farbe (alpha)
	 */
	public void registerColorChooserDialogActionListener(final LocalizedString title, final boolean erlaubeAuswahlKeinerFarbe, final boolean erlaubeAuswahlTransparenz) {
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openColorChooserDialog(title, erlaubeAuswahlKeinerFarbe, erlaubeAuswahlTransparenz);
			}
		});
	}


	/**
	 * Eroeffnet einen Dialog in dem die Farbe gewaehlt werden kann
	 * @param title Titel
	 * @param erlaubeAuswahlKeinerFarbe Erlaubt die Auswahl von Keiner Farbe
	 * @param erlaubeAuswahlTransparenz Erlaubt die Auswahl einer transparenten Farbe (alpha)
	 * @return true wenn eine Farbe ausgesucht wurde
	 */
	public boolean openColorChooserDialog(LocalizedString title, boolean erlaubeAuswahlKeinerFarbe, boolean erlaubeAuswahlTransparenz) {
		// The dialog starts from the current colour, null included.
		JXColorChooserDialog ccDlg = new JXColorChooserDialog(this, title, color, erlaubeAuswahlKeinerFarbe, erlaubeAuswahlTransparenz);
		ccDlg.setVisible(true);
		// Cancel leaves colour and icon unchanged and fires no item event.
		if(ccDlg.isOk()) {
			setSelectedColor(ccDlg.getSelectedColor());
			return true;
		}
		return false;
	}

	
	private ImageIcon erzeugeFarbIcon(Color c) {
		// A fresh ABGR image is fully transparent, so for null only a 1-pixel black frame is drawn
		// around a clear 32x12 field.
		BufferedImage image = new BufferedImage(32, 12, BufferedImage.TYPE_4BYTE_ABGR);
		int w = image.getWidth();
		int h = image.getHeight();
		if(c != null) {
			int rgb = c.getRGB();
			for(int x = 0 ; x < w ; ++x) {
				for(int y = 0 ; y < h ; ++y) {
					image.setRGB(x, y, rgb);
				}
			}
		} else {
			for(int x = 0 ; x < w ; ++x) {
				image.setRGB(x, 0, Color.BLACK.getRGB());
				image.setRGB(x, h-1, Color.BLACK.getRGB());
			}
			for(int y = 0 ; y < h ; ++y) {
				image.setRGB(0, y, Color.BLACK.getRGB());
				image.setRGB(w-1, y, Color.BLACK.getRGB());
			}
		}
		return new ImageIcon(image);
	}
}
