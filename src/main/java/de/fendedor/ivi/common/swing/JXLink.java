/*
 * Clickable link that opens a URL through OSUtilities.browse when activated, and reports a failure
 * both in an error dialog and in the log. The Link and plain-object constructors both pass into
 * the LocalizedString one, and the link registers itself as its own action listener.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.general.markup.Link;
import de.fendedor.ivi.common.os.OSUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JXLink extends JXActionLink implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(JXLink.class);

	private URL verweis;

	public JXLink(Link link) {
		this(link.getText(),link.getVerweis());
	}
	public JXLink(Object text, URL verweis) {
		// Text that is not already localized is wrapped via toString, so null text throws a
		// NullPointerException.
		this((text instanceof LocalizedString)?(LocalizedString)text:new SimpleLocalizedString(text.toString()),verweis);
	}
	public JXLink(LocalizedString text, URL verweis) {
		super(text);
		this.addActionListener(this);
		this.verweis=verweis;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the link's own action events are handled.
		if (e.getSource()==this && e.getID()==ActionEvent.ACTION_PERFORMED) {
			// A false result from browse counts as a failed link. The dialog has no owner, so it
			// is not tied to any window.
			if(!OSUtilities.browse(verweis)) {
			    JOptionPane.showMessageDialog(null, new StringBuilder("Der Verweis auf '").append(verweis).append("'ist ungültig!").toString(), "Verweis ungültig", JOptionPane.ERROR_MESSAGE);
			    logger.error(new StringBuilder("Der Verweis auf '").append(verweis).append("' ist ungültig!").toString());
			}
		}
	}
}
