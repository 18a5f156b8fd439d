package de.fendedor.ivi.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

/**
 * A tri state check box.
 * The state of this box can be SELECTED, UNSELECTED or
 * MIXED, which is displayed by a filled box.
 */
public class TriStateCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the model of the tri states.
	 */
	public static enum TriState {
		SELECTED, UNSELECTED, MIXED;
	}
	
	/**
	 * The icon for this tri state check box.
	 */
	private TriStateIcon triStateIcon;

	/**
	 * The state of this tri state check box.
	 */
	private TriState state = TriState.UNSELECTED;

	/**
	 * All the TriStateListeners.
	 */
	private EventListenerList listeners = new EventListenerList();

	/**
	 * Demo for the tri state check box.
	 * 
	 * @param args
	 *            Nothing
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	public static void main(final String[] args)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, UnsupportedLookAndFeelException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		final JFrame f = new JFrame();
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		final TriStateCheckBox cb = new TriStateCheckBox();
		cb.setState(TriState.MIXED);
		f.add(cb);
		f.pack();
		f.setVisible(true);
	}

	// the event object containing the
	// new state of the tri state check box
	/**
	 * The event object containing the new state of the tri state check box. 
	 */
	public static class TriStateEvent extends EventObject {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;
		
		/** The state of this event. */
		private TriState state;

		/**
		 * Create a new TriStateEvent with the given state.
		 * @param source The source of this TriStateEvent.
		 * @param state The new state of the tri state check box.
		 */
		TriStateEvent(final Object source, final TriState state) {
			super(source);
			this.state = state;
		}

		/**
		 * Get the new state of this event.
		 * @return The new state.
		 */
		public TriState getState() {
			return state;
		}
	}

	// constructoren
	/**
	 * Create a new TriStateCheckBox without text.
	 */
	public TriStateCheckBox() {
		this(null);
	}
	
	/**
	 * Create a new TriStateCheckBox.
	 * @param text The text to be placed next to the check box.
	 */
	public TriStateCheckBox(final String text) {
		super(text);
		// The JCheckBox constructor already calls updateUI, which creates triStateIcon before this
		// line runs. That field must keep no initializer, or it would be reset to null once super
		// returns.
		setIcon(triStateIcon);
		// The selected state shows the look and feel's own icon. Unselected and MIXED both use
		// triStateIcon, which fills the box only for MIXED.
		setSelectedIcon(UIManager.getIcon("CheckBox.icon"));
		addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				// Both clicks and setSelected calls arrive here. A MIXED box is not selected, so a
				// click selects it and gives SELECTED.
				setState(e.getStateChange() == ItemEvent.SELECTED
						? TriState.SELECTED
						: TriState.UNSELECTED);
			}
		});
	}

	/**
	 * Add a TriStateListener.
	 * @param listener The listener to be added.
	 */
	public void addTriStateListener(final TriStateListener listener) {
		listeners.add(TriStateListener.class, listener);
	}

	/**
	 * Remove a given TriStateListener.
	 * @param listener The listener to be removed.
	 */
	public void removeTriStateListener(final TriStateListener listener) {
		listeners.remove(TriStateListener.class, listener);
	}

	/**
	 * Notify all TriStateListener about an event of this check box,
	 * the last added listener first.
	 * @param event The event to be send to all TriStateListener.
	 */
	private void notifyStateChanged(final TriStateEvent event) {
		final TriStateListener[] allListeners = listeners.getListeners(TriStateListener.class);
		for (int i = 0; i < allListeners.length; i++) {
			final TriStateListener listener = allListeners[i];
			if (listener != null) {
				listener.stateChanged(event);
			}
		}
	}

	/**
	 * Get the state of this TriStateCheckBox.
	 * @return The state as a TriState.
	 */
	public TriState getState() {
		return state;
	}

	/**
	 * Set the state of this TriStateCheckBox.
	 * @param newState The new state of this TriStateCheckBox.
	 */
	public void setState(final TriState newState) {
		setSelected(newState == TriState.SELECTED);
		// oldState is read after setSelected, so a nested setState from the item listener runs
		// first. Going from SELECTED to MIXED fires UNSELECTED, then MIXED.
		final TriState oldState = state;
		state = newState;
		invalidate();
		repaint();
		// inform all listeners about a new state
		if (oldState != state) {
			// Setting the same state again repaints but fires no event.
			notifyStateChanged(new TriStateEvent(this, state));
		}
	}

	// updaten der UI
	public void updateUI() {
		super.updateUI();
		// neues triStateIcon erzeugen
		if (triStateIcon == null) {
			// This also runs inside the JCheckBox constructor, so the icon is created on the first
			// call and only refreshed after that.
			triStateIcon = new TriStateIcon(this);
		}
		// Picks up the new look and feel's box icon and measures the fill colors again.
		triStateIcon.updateUI();
	}

	// das Symbol bei dreifach zustand
	private final class TriStateIcon implements Icon {
		private Icon checkBoxIcon;
		private TriStateCheckBox triStateCheckBox;

		// konstruktor
		TriStateIcon(final TriStateCheckBox triStateCheckBox) {
			// updateUI needs no reference to the box, so it may run before triStateCheckBox is
			// set.
			updateUI();
			this.triStateCheckBox = triStateCheckBox;
		}

		// updaten der UI
		final void updateUI() {
			checkBoxIcon = UIManager.getIcon("CheckBox.icon");
			UiColorCheckBox.updateUi();
		}

		// wieviele Pixel hoch
		public final int getIconHeight() {
			// The size comes from the look and feel's icon, so the fill lines up with the box
			// painted beneath it.
			return checkBoxIcon.getIconHeight();
		}

		// wieviele Pixel breit
		public final int getIconWidth() {
			return checkBoxIcon.getIconWidth();
		}

		// zeichnet das Symbol
		public final void paintIcon(final Component c, final Graphics g, final int width,
				final int height) {
			// width and height carry the x and y position Swing passes to paintIcon. Components
			// other than check boxes get nothing painted.
			if (c != null && c instanceof JCheckBox) {
				checkBoxIcon.paintIcon(c, g, width, height);
				// ist der gemischte zustand
				if (triStateCheckBox.getState().equals(TriState.MIXED)) {
					// die iconfarbe setzen
					g.setColor(getColor());
					// die grösse des kästchnen fürs füllen berechnen
					final int w = getIconWidth();
					final int h = getIconHeight();
					// Each inset is a quarter of the width or height plus one pixel. A 13 by 13 icon gets an
					// inset of 4 and a filled square of 5 by 5.
					final int pw = w / 4 + 1;
					final int ph = h / 4 + 1;
					// das kästchen füllen
					g.fillRect(width + pw, height + ph, w - 2 * pw, h - 2 * ph);
				}
			}
		}

		// die farbe des tick holen
		private Color getColor() {
			// This is the outer box's model, so the fill color follows its enabled and rollover
			// state.
			final ButtonModel buttonModel = getModel();
			Color color = null;
			if (buttonModel.isEnabled()) {
				if (buttonModel.isRollover()
						&& TriStateCheckBox.this.isRolloverEnabled()) {
					color = UiColorCheckBox.uiBoxColorHover;
				} else {
					color = UiColorCheckBox.uiBoxColor;
				}
			} else {
				color = UiColorCheckBox.uiBoxColorDisable;
			}
			return color;
		}
	}

	/**
	 * The interface to be implemented by observers of the TriStateCheckBox.
	 */
	public interface TriStateListener extends EventListener {
		/**
		 * This method is notified when the state of the checkbox changes.
		 * @param event The event containing information about the changed check box.
		 */
		abstract void stateChanged(TriStateEvent event);
	}

	// hilfsklasse um die icon für die erweiterte checkbox zu erzeugen
	private static class UiColorCheckBox extends JCheckBox {
		// die farben der checkbox
		private static Color uiBoxColor = Color.BLACK;
		private static Color uiBoxColorHover = Color.BLACK;
		private static Color uiBoxColorDisable = Color.GRAY;

		// updaten der farben
		static {
			// Runs once when the class loads, so the colors exist before the first paint.
			// TriStateIcon.updateUI repeats it on every look and feel change.
			updateUi();
		}
		
		/**
		 * The instance built in updateUi is never added to a container, so its real size stays
		 * zero. These three overrides report the preferred size instead.
		 */
		@Override
		public int getWidth()
		{
			return getPreferredSize().width;
		}
		
		@Override
		public int getHeight()
		{
			return getPreferredSize().height;
		}
		
		@Override
		public Dimension getSize()
		{
			return getPreferredSize();
		}

		// neue bestimmung der farbe
		public static void updateUi() {
			// neue instance
			final UiColorCheckBox cb = new UiColorCheckBox();
			cb.setMargin(new Insets(0, 0, 0, 0));

			// das einfache häckchen
			cb.setSelected(false);
			// Painting the same box unselected and then selected leaves the check mark as the
			// difference between the two images.
			BufferedImage image1 = SwingTools.paintComponent(cb);
			cb.setSelected(true);
			BufferedImage image2 = SwingTools.paintComponent(cb);
			uiBoxColor = getDifferentColor(image1, image2);

			// das hover symbol
			cb.getModel().setRollover(true);
			// Rollover stays on for both images, so the hover color of the mark is measured.
			cb.setSelected(false);
			image1 = SwingTools.paintComponent(cb);
			cb.setSelected(true);
			image2 = SwingTools.paintComponent(cb);
			uiBoxColorHover = getDifferentColor(image1, image2);
			// Rollover is turned off again so it does not mix into the disabled images.
			cb.getModel().setRollover(false);

			// das disable symbol
			cb.setEnabled(false);
			// The box stays disabled; it is discarded when this method ends.
			cb.setSelected(false);
			image1 = SwingTools.paintComponent(cb);
			cb.setSelected(true);
			image2 = SwingTools.paintComponent(cb);
			uiBoxColorDisable = getDifferentColor(image1, image2);
		}

		// holt sich die farbe, die sich unterscheidet
		private static Color getDifferentColor(final BufferedImage image1,
				final BufferedImage image2) {
			// Counts, for each color in image2, the pixels where it differs strongly from image1.
			Map<Integer,Integer> map = new HashMap<Integer,Integer>();
			// image2 must be at least as large as image1, or getRGB throws.
			for (int x = 0; x < image1.getWidth(); x++) {
				for (int y = 0; y < image1.getHeight(); y++) {
					final int c1 = image1.getRGB(x, y);
					final int c2 = image2.getRGB(x, y);
					if (c1 != c2) {
						Color col1 = new Color(c1);
						Color col2 = new Color(c2);
						// The channel differences must add up to more than 100. White against
						// black gives 765; smaller shading shifts are ignored.
						if(Math.abs(col1.getRed()-col2.getRed()) +
							Math.abs(col1.getGreen()-col2.getGreen()) +
							Math.abs(col1.getBlue()-col2.getBlue()) > 100) {
							Integer c = map.get(c2);
							if(c == null)
								c = 0;
							map.put(c2,c+1);
						}
					}
				}
			}
			// If no pixel qualifies, the map is empty and the result is black. On a tie, the entry
			// met first in the map's iteration order wins.
			int c = 0;
			int count = 0;
			for(Map.Entry<Integer,Integer> e: map.entrySet())
				if(e.getValue() > count) {
					c = e.getKey();
					count = e.getValue();
				}
			// new Color(int) drops the alpha byte, so the result is opaque.
			return new Color(c);
		}
	}
}
