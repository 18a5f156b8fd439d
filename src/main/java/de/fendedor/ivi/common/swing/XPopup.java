/*
 * Shows a component in an undecorated, non-modal dialog placed below or above an owner component,
 * and reuses hidden dialogs per owner window. show() takes a dialog from that window's deque in
 * the static cache or creates one, then fills it with the content, fits it inside the screen
 * bounds and notifies the listener. hide() empties the dialog and returns it to the same deque. A
 * dialog that loses focus hides the popup it is currently showing. A window's deque is dropped
 * when that window fires windowClosed.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Ähnlich wie ein JPopupMenu nur, dass alles von der Hauptanwendung verwendet werden kann.
 */
public class XPopup {

	/**
	 * Holds one deque of idle dialogs per window; access is guarded first by the map's lock, then
	 * by the deque's own lock.
	 */
	private static final WeakHashMap<Window, Deque<PopupWindow>> cachePerWindow = new WeakHashMap<Window, Deque<PopupWindow>>();
	private static final CacheCleaner cacheCleaner = new CacheCleaner();

	private static class CacheCleaner extends WindowAdapter {
		@Override
		public void windowClosed(final WindowEvent e) {
			// After the window closes, its cached dialogs are no longer handed out.
			cachePerWindow.remove(e.getWindow());
		}
	}

	private static class PopupWindow extends JDialog implements WindowFocusListener {
		private static final long serialVersionUID = 1L;

		/**
		 * This is installed or uninstalled on every show, because a reused dialog may have served
		 * a popup with the other setting.
		 */
		private final ResizedSupport resizedSupport = new ResizedSupport(this, null);

		/**
		 * Set in show and cleared in hide, so a focus loss after hiding does nothing.
		 */
		private XPopup currentPopup;

		public PopupWindow(final Window owner) {
			super(owner);
			setModal(false);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			setUndecorated(true);

			addWindowFocusListener(this);
		}

		@Override
		public void windowGainedFocus(final WindowEvent e) {
			// tue nichts
		}

		@Override
		public void windowLostFocus(final WindowEvent e) {
			// Losing focus, for example through a click elsewhere, closes the popup the way a menu
			// closes.
			if (currentPopup != null)
				currentPopup.hide();
		}
	}

	public interface XPopupListerner {
		public void popupShown(final XPopup popup);

		public void popupHidden(final XPopup popup);
	}

	private final boolean resizeable;
	private final Component owner;
	private final JComponent content;

	/**
	 * cache and popupWindow are non-null only while the popup is shown; hide returns the dialog to
	 * exactly this deque.
	 */
	private Deque<PopupWindow> cache;
	private PopupWindow popupWindow;

	private XPopupListerner listerner;

	public XPopup(final Component owner, final JComponent content, final boolean resizeable) {
		if ((owner == null) || (content == null))
			throw new NullPointerException();

		this.owner = owner;
		this.content = content;
		this.resizeable = resizeable;
	}

	public void setListerner(final XPopupListerner listerner) {
		this.listerner = listerner;
	}

	public synchronized void show() {
		if (popupWindow != null)
			return; // nicht doppelt anzeigen!

		final Window wnd = SwingTools.getWindowForComponent(owner);
		// aus dem Cache untersuchen oder neu anlegen
		synchronized (cachePerWindow) {
			cache = cachePerWindow.get(wnd);

			if (cache == null) {
				cache = new ArrayDeque<PopupWindow>();
				cachePerWindow.put(wnd, cache);

				// The cleaner is added only once per window, when that window's deque is first
				// created.
				wnd.addWindowListener(cacheCleaner);
			}
		}

		// aus dem cache holen
		synchronized (cache) {
			popupWindow = cache.poll();
		}

		if (popupWindow == null)
			popupWindow = new PopupWindow(wnd);

		// Popup konfigurieren
		if (resizeable)
			popupWindow.resizedSupport.install();
		else
			popupWindow.resizedSupport.uninstall();

		// Removes content left over from an earlier use of a cached dialog.
		popupWindow.getContentPane().removeAll();
		popupWindow.getContentPane().add(content);
		popupWindow.currentPopup = this;
		// Packing must come before positioning, because the sizes used below come from it.
		popupWindow.pack();

		// Position des Popups berechnen.
		final Rectangle bounds = wnd.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds();

		// Example: screen 0..1080 high, owner at y=1000 with height 20, popup 200 high: 1220 >
		// 1080 and 800 > 0, so the popup opens above at y=800; otherwise it starts at the owner's
		// lower edge.
		final Point pt = owner.getLocationOnScreen();

		// In der Y-Achse zuerst unten, ansonsten versuchen oben anzuzeigen
		if (((pt.y + owner.getHeight() + popupWindow.getHeight()) > (bounds.y + bounds.height))
				&& (pt.y - popupWindow.getHeight()) > bounds.y)
			pt.y -= popupWindow.getHeight();
		else
			pt.y += owner.getHeight();

		// Wenn es nicht richtig am Bildschirm hängt, dann JETZT
		if ((pt.y + popupWindow.getHeight()) > (bounds.y + bounds.height))
			pt.y = bounds.y + bounds.height - popupWindow.getHeight();

		// Runs after the bottom clamp, so a popup taller than the screen starts at the top edge
		// and is shrunk below.
		if (pt.y < bounds.y)
			pt.y = bounds.y;

		// analog in der X-Achse
		if ((pt.x + popupWindow.getWidth()) > (bounds.x + bounds.width))
			pt.x = bounds.x + bounds.width - popupWindow.getWidth();

		if (pt.x < bounds.x)
			pt.x = bounds.x;

		// Dann wieder reinpassen, sicherheitshalber
		if ((popupWindow.getWidth() > bounds.width) || (popupWindow.getHeight() > bounds.height))
			popupWindow.setSize(Math.min(popupWindow.getWidth(), bounds.width),
					Math.min(popupWindow.getHeight(), bounds.height));

		// Und anzeigen
		popupWindow.setLocation(pt.x, pt.y);
		popupWindow.setVisible(true);

		if (listerner != null)
			listerner.popupShown(this);
	}

	public synchronized void hide() {
		if (popupWindow == null)
			return; // nicht doppelt aufräumen!

		// Unschädlich machen
		popupWindow.currentPopup = null;
		popupWindow.setVisible(false);
		popupWindow.getContentPane().removeAll();

		// In den Cache
		synchronized (cache) {
			cache.add(popupWindow);
		}
		// Clearing both fields lets a later show run again.
		cache = null;
		popupWindow = null;

		if (listerner != null)
			listerner.popupHidden(this);
	}

	/**
	 * Passt die Größe des Popups an.
	 */
	public synchronized void pack() {
		if (popupWindow == null)
			return;

		// Only resizes; the position is not recomputed, so a grown popup can extend past the
		// screen edge.
		popupWindow.pack();
	}

}
