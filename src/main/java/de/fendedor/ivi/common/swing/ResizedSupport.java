/*
 * Lets the user move and resize a window by dragging with the mouse, using listeners on the window
 * itself. getResizer maps the pointer position to one of nine shared Resizer strategies: a point
 * inside an edge band set by the insets picks an edge or corner resize, and any other point picks
 * a move. mousePressed fixes the strategy and the anchor point, each mouseDragged applies the
 * pointer delta to the window bounds, and mouseReleased clears the strategy. Nothing happens until
 * install is called.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ResizedSupport implements MouseListener, MouseMotionListener {

	/**
	 * Demo: an undecorated frame has no native border to drag, and null insets select the 5-pixel
	 * default band.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setUndecorated(true);
		frame.setLayout(new MigLayout("wrap 1"));
		frame.add(new JLabel("ddddddddddddd"));
		frame.add(new JButton("ddddddddddddd"));
		frame.add(new JLabel("ddddddddddddd"));
		frame.add(new JButton("ddddddddddddd"));
		frame.add(new JLabel("ddddddddddddd"));
		frame.add(new JButton("ddddddddddddd"));
		frame.add(new JLabel("ddddddddddddd"));
		frame.add(new JButton("ddddddddddddd"));
		new ResizedSupport(frame, null).install();
		frame.pack();
		frame.setVisible(true);
	}

	final Window window;
	final Insets insets;
	/**
	 * Holds the strategy picked on press and is non-null only during a press-drag-release gesture.
	 */
	private Resizer resizer = null;
	/**
	 * Last pointer position in window coordinates; mouseDragged corrects it for any window
	 * movement.
	 */
	private int x = 0;
	private int y = 0;

	public ResizedSupport(Window window, Insets insets) {
		this.window = window;
		if (insets == null) {
			this.insets = new Insets(5, 5, 5, 5);
		} else {
			this.insets = insets;
		}
	}

	public void install() {
		// Removing first means repeated install calls never register the listener twice.
		window.removeMouseListener(this);
		window.removeMouseMotionListener(this);
		window.addMouseListener(this);
		window.addMouseMotionListener(this);
	}

	public void uninstall() {
		window.removeMouseListener(this);
		window.removeMouseMotionListener(this);
	}

	/**
	 * The flag values give a unique sum for every edge and corner: NW 4, SW 5, NE 7, SE 8.
	 */
	private static final int NORTH = 1;
	private static final int SOUTH = 2;
	private static final int WEST = 3;
	private static final int EAST = 6;

	/**
	 * Indexed by the flag sum from getResizer, so the order must stay 0 move, N, S, W, NW, SW, E,
	 * NE, SE. The instances hold no state and are shared by all windows.
	 */
	private static Resizer[] resizers = { new MoveResizer(),
			new NorthResizer(), new SouthResizer(), new WestResizer(),
			new NorthWestResizer(), new SouthWestResizer(), new EastResizer(),
			new NorthEastResizer(), new SouthEastResizer() };

	/**
	 * Adds the flag of each edge band that contains the point. With a 200x100 window and 5-pixel
	 * insets, (2, 50) gives 3, the west resizer; (198, 98) gives 2 + 6 = 8, south-east; and (100,
	 * 50) gives 0, move.
	 */
	protected Resizer getResizer(int x, int y) {
		int width = window.getWidth();
		int height = window.getHeight();
		int index = 0;
		if (y <= insets.top) {
			index += 1; // North
		}
		if (y >= height - insets.bottom) {
			index += 2; // SOUTH
		}
		if (x <= insets.left) {
			index += 3; // WEST
		}
		if (x >= width - insets.right) {
			index += 6; // EAST
		}
		// A sum of 9 or more, such as west plus east on a window no wider than both insets, falls
		// back to moving.
		if (index >= resizers.length) {
			index = 0;
		}
		return resizers[index];
	}

	@Override
	public void mouseEntered(MouseEvent ev) {
		window.setCursor(getResizer(ev.getX(), ev.getY()).getCursor());
	}

	@Override
	public void mouseMoved(MouseEvent ev) {
		window.setCursor(getResizer(ev.getX(), ev.getY()).getCursor());
	}

	@Override
	public void mousePressed(MouseEvent ev) {
		x = ev.getX();
		y = ev.getY();
		resizer = getResizer(x, y);
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
	}

	@Override
	public void mouseDragged(MouseEvent ev) {
		// Deltas are measured from the previous drag event, not from the press, so each step
		// applies only the new movement.
		int deltaX = ev.getX() - x;
		int deltaY = ev.getY() - y;
		int oldX = window.getX();
		int oldY = window.getY();
		if (resizer != null) {
			resizer.resize(window, deltaX, deltaY);
			window.validate();
			window.repaint();
		}
		// Event coordinates are relative to the window, so any shift of the window origin is taken
		// off the stored point. For a move, stored x 50 and event x 60 give delta 10; the window
		// moves 10 right, and x becomes 60 − 10 = 50, the same spot on the window.
		x = ev.getX() - (window.getX() - oldX);
		y = ev.getY() - (window.getY() - oldY);
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
		resizer = null;
	}

	@Override
	public void mouseExited(MouseEvent ev) {
		// Keeps the resize cursor while a drag is still running outside the window.
		if (resizer == null) {
			window.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * One kind of drag: the cursor shown over its region and how a pointer delta changes the
	 * bounds.
	 */
	private static abstract class Resizer {

		final Cursor cursor;

		public Resizer(Cursor cursor) {
			this.cursor = cursor;
		}

		public Cursor getCursor() {
			return cursor;
		}

		public abstract void resize(Component component, int deltaX, int deltaY);
	}

	private static class NoneResizer extends Resizer {

		public NoneResizer() {
			super(Cursor.getDefaultCursor());
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
		}
	}

	private static class MoveResizer extends Resizer {

		public MoveResizer() {
			super(Cursor.getDefaultCursor());
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX() + deltaX, component.getY()
					+ deltaY, component.getWidth(), component.getHeight());
		}
	}

	private static class NorthResizer extends Resizer {

		NorthResizer() {
			super(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			// Moves the top edge and keeps the bottom fixed: y 100, height 300 and deltaY −20 give
			// y 80, height 320, bottom still 400.
			component.setBounds(component.getX(), component.getY() + deltaY,
					component.getWidth(), component.getHeight() - deltaY);
		}
	}

	private static class SouthResizer extends Resizer {

		SouthResizer() {
			super(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX(), component.getY(),
					component.getWidth(), component.getHeight() + deltaY);
		}
	}

	private static class WestResizer extends Resizer {

		WestResizer() {
			super(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX() + deltaX, component.getY(),
					component.getWidth() - deltaX, component.getHeight());
		}
	}

	private static class NorthWestResizer extends Resizer {

		NorthWestResizer() {
			super(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX() + deltaX, component.getY()
					+ deltaY, component.getWidth() - deltaX,
					component.getHeight() - deltaY);
		}
	}

	private static class SouthWestResizer extends Resizer {

		SouthWestResizer() {
			super(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX() + deltaX, component.getY(),
					component.getWidth() - deltaX, component.getHeight()
							+ deltaY);
		}
	}

	private static class EastResizer extends Resizer {

		EastResizer() {
			super(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX(), component.getY(),
					component.getWidth() + deltaX, component.getHeight());
		}
	}

	private static class NorthEastResizer extends Resizer {

		NorthEastResizer() {
			super(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX(), component.getY() + deltaY,
					component.getWidth() + deltaX, component.getHeight()
							- deltaY);
		}
	}

	private static class SouthEastResizer extends Resizer {

		SouthEastResizer() {
			super(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		}

		@Override
		public void resize(Component component, int deltaX, int deltaY) {
			component.setBounds(component.getX(), component.getY(),
					component.getWidth() + deltaX, component.getHeight()
							+ deltaY);
		}
	}

}
