/*
 * Lets a container switch a group of children on or off. enableAllPanleComponents walks the direct
 * children, gives nested PanelDisableable panels their own enablePannel call and sets the enabled
 * flag on the other components. JPanelWithDisableable delegates to that walk, so nested panels
 * recurse through it.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public interface PanelDisableable {

	public static class PanelDisableableTools {
		public static void enableAllPanleComponents(Container c, boolean enable) {
			for (int i = 0; i < c.getComponentCount(); i++) {
				Component x = c.getComponent(i);
				// The container's own enabled flag is left unchanged; only its children are
				// touched.
				if (x instanceof PanelDisableable)
					((PanelDisableable) x).enablePannel(enable);
				else
					x.setEnabled(enable);

			}
		}
	}

	public static class JPanelWithDisableable extends JPanel implements PanelDisableable {
		private static final long serialVersionUID = 1L;

		public JPanelWithDisableable() {
			super();
		}

		public JPanelWithDisableable(boolean isDoubleBuffered) {
			super(isDoubleBuffered);
		}

		public JPanelWithDisableable(LayoutManager layout, boolean isDoubleBuffered) {
			super(layout, isDoubleBuffered);
		}

		public JPanelWithDisableable(LayoutManager layout) {
			super(layout);
		}

		@Override
		public void enablePannel(boolean enable) {
			PanelDisableableTools.enableAllPanleComponents(this, enable);
		}
	}

	public void enablePannel(boolean enable);
}
