package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.tools.MathTools;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JButton;

/**
 * Button zum Anzeigen eines Strichmusters (Dashing). Ueber einen registrierten ActionListener kann beim Klick auf den Button ein Muster ausgewaehlt werden.
 */
public class JXDashingButton extends JButton {
	private static final long serialVersionUID = 1L;
	/**
	 * Null means a solid line.
	 */
	float[] pattern;


	/**
	 * Erzeugt ein Dashing Button
	 */
	public JXDashingButton() {
		setSelectedPattern(null);
		// One-pixel margin leaves room for the preview icon.
		setMargin(new Insets(1,1,1,1));
	}


	/**
	 * Erzeugt ein Dashing Button mit gegebenem Muster
	 * @param p Strichmuster
	 */
	public JXDashingButton(float[] p) {
		setSelectedPattern(p);
		setMargin(new Insets(1,1,1,1));
	}


	/**
	 * Erzeugt ein Dashing Button mit gegebenem Muster und ActionListener
	 * @param p Strichmuster
	 * @param title Titel des Dialogs
	 */
	public JXDashingButton(float[] p, final LocalizedString title) {
		setSelectedPattern(p);
		registerDashingChooserDialogActionListener(title);
		setMargin(new Insets(1,1,1,1));
	}


	/**
	 * @param p aktuelles Strichmuster
	 */
	public void setSelectedPattern(float[] p) {
		// The array is kept by reference, not copied; changing its contents later does not redraw
		// the icon.
		this.pattern = p;
		setIcon(JXDashingChooserDlg.createPreview(pattern));
		// Item value is the pattern sum cut to int, -1 for null: {2, 1, 2, 3} gives 8, {0.4, 0.4}
		// gives 0.
		fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, (p == null) ? -1 : (int)MathTools.sum(p)));
	}


	/**
	 * @return aktuelles Strichmuster
	 */
	public float[] getSelectedPattern() {
		return pattern;
	}


	/**
	 * Registriert ein ActionEvent, welches bei jedem Klick einen dialog zur Auswahl eines Strichmusters oeffnet
	 * @param title des Dialogs
	 */
	public void registerDashingChooserDialogActionListener(final LocalizedString title) {
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openDashingChooserDialog(title);
			}
		});
	}


	/**
	 * Oeffnet einen Dialog in dem das Strichmuster der Linie gewaehlt werden kann
	 * @param title Titel der gezeigt wird
	 * @return 'true' wenn ein Muster vom Benutzer bestaetigt wurde
	 */
	public boolean openDashingChooserDialog(LocalizedString title) {
		JXDashingChooserDlg ccDlg = new JXDashingChooserDlg(this, title, pattern);
		ccDlg.setVisible(true);
		// Cancel keeps the pattern. An unparsable entry in the dialog yields null, which selects a
		// solid line.
		if(ccDlg.isOk()) {
			setSelectedPattern(ccDlg.getPattern());
			return true;
		}
		return false;
	}

}
