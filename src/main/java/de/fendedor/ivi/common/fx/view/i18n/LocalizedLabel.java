/*
 * Label that keeps its text and tooltip in step with LocalizedString values and can act as the
 * label of another control. Clicking it focuses the target node and, if that node is a ButtonBase
 * such as a button or check box, fires it. The target is fixed at construction; constructors
 * without one leave it null, so clicks on those labels do nothing.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class LocalizedLabel extends Label implements LocaleChangedListener, LocalizedNode {
	private Node forControl;
	private LocalizedString localizedText;
	private LocalizedString localizedToolTip;

	public LocalizedLabel() {
		super();
		// The handler reads forControl at click time, not when it is installed, so it sees
		// whatever the constructor assigns afterwards.
		setOnMouseClicked(e -> {
			if (forControl != null) {
				forControl.requestFocus();
				if (forControl instanceof ButtonBase) {
					((ButtonBase)forControl).fire();
				}
			}
		});
		forControl = null;
	}
	
	public LocalizedLabel (LocalizedString text, Node icon) {
		super(text == null ? null : text.toString(), icon);
		setOnMouseClicked(e -> {
			if (forControl != null) {
				forControl.requestFocus();
				if (forControl instanceof ButtonBase) {
					((ButtonBase)forControl).fire();
				}
			}
		});
		forControl = null;
		setLocalizedText(text);
	}
	
	public LocalizedLabel(LocalizedString text) {
		super(text == null ? null : text.toString());
		setOnMouseClicked(e -> {
			if (forControl != null) {
				forControl.requestFocus();
				if (forControl instanceof ButtonBase) {
					((ButtonBase)forControl).fire();
				}
			}
		});
		forControl = null;
		setLocalizedText(text);
	}

	public LocalizedLabel(LocalizedString text, Node icon, Node forControl) {
		super(text == null ? null : text.toString(), icon);
		setOnMouseClicked(e -> {
			// Although it is installed before this.forControl is assigned below, the lambda reads
			// the field at click time and so uses the passed target; a null target makes clicks
			// inert.
			if (this.forControl != null) {
				this.forControl.requestFocus();
				if (this.forControl instanceof ButtonBase) {
					((ButtonBase)this.forControl).fire();
				}
			}
		});
		this.forControl = forControl;
		setLocalizedText(text);
	}
	
	/**
	 * With only a target, the label starts with no text and no localized string, so it shows
	 * nothing until setLocalizedText is called.
	 */
	public LocalizedLabel(Node forControl) {
		setOnMouseClicked(e -> {
			if (this.forControl != null) {
				this.forControl.requestFocus();
				if (this.forControl instanceof ButtonBase) {
					((ButtonBase)this.forControl).fire();
				}
			}
		});
		this.forControl = forControl;
	}

	@Override
	public void setLocalizedText(LocalizedString t) {
		// Unregister from the old string first; null detaches without clearing the current text.
		if (localizedText != null) {
			localizedText.unregisterListener(this);
		}
		localizedText = t;
		if (localizedText != null) {
			super.setText(localizedText.toString());
			localizedText.registerListener(this);
		}
	}

	@Override
	public void setLocalizedToolTip(LocalizedString t) {
		if (localizedToolTip != null) {
			localizedToolTip.unregisterListener(this);
		}
		localizedToolTip = t;
		if (localizedToolTip != null) {
			super.setTooltip(new Tooltip(localizedToolTip.toString()));
			localizedToolTip.registerListener(this);
		}
	}

	@Override
	public void localeChanged(Locale locale) {
		if (localizedText != null) {
			super.setText(localizedText.toString());
		}
		if (localizedToolTip != null) {
			super.setTooltip(new Tooltip(localizedToolTip.toString()));
		}
	}
}
