/*
 * Clickable link that runs a Runnable when activated instead of opening a URL. The RunnableLink
 * and plain-object constructors pass into the LocalizedString one, and the link listens to its own
 * action events.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.general.markup.RunnableLink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JXRunableLink extends JXActionLink implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(JXRunableLink.class);

	private Runnable aktion;

	public JXRunableLink(RunnableLink link) {
		this(link.getText(),link.getAktion());
	}
	public JXRunableLink(Object text, Runnable link) {
		// Same text handling as JXLink: anything not already localized is wrapped via toString.
		this((text instanceof LocalizedString)?(LocalizedString)text:new SimpleLocalizedString(text.toString()),link);
	}
	public JXRunableLink(LocalizedString text, Runnable aktion) {
		super(text);
		this.addActionListener(this);
		this.aktion=aktion;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==this && e.getID()==ActionEvent.ACTION_PERFORMED) {
			// The action runs on the event dispatch thread, so long work inside it blocks the
			// interface. A null action is ignored.
			if(aktion!=null)
				aktion.run();
		}
	}
}
