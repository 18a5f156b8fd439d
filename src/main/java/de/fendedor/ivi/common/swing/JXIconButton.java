/*
 * Button that lets the user pick an image file, keeps the file's raw bytes and shows a scaled
 * preview as the button icon, or a text label while no image is set. A click opens a file chooser
 * whose bytes go through setOrginialIcon, which decodes, scales and shows them. A right click with
 * an image set offers a delete item that clears it through the same method. setIcon is blocked, so
 * the icon changes only through the stored bytes, and changing the preview size reapplies it to
 * the current bytes.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedButton;
import de.fendedor.ivi.common.i18n.gui.LocalizedMenuItem;
import de.fendedor.ivi.common.imageprocessing.ImageTools;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

import lang.common.MessagesCommons;

import org.slf4j.LoggerFactory;

public class JXIconButton extends LocalizedButton implements ActionListener,MouseListener {
	private static final long serialVersionUID = 1L;

	private File lastFile;
	/**
	 * Raw bytes as read from the file, not the scaled preview; null while no image is set.
	 */
	private byte orginialIcon[];
	private Dimension dimensionIconPreview;
	/**
	 * When true, every image is scaled to the preview size, not only larger ones; for example, a
	 * 16x16 image with a 32x32 preview is scaled only while this is true.
	 */
	private boolean resizeSmallImage=true;
	/**
	 * Label shown while no image is set; kept so it can be restored after an image is removed.
	 */
	private LocalizedString text;

	/**
	 * Popup entry that removes the image; its clicks arrive in actionPerformed together with the
	 * button's own.
	 */
	private final LocalizedMenuItem itemLöschen;

	public JXIconButton() {
		this(MessagesCommons.getInstance().getLocalizedString("dlg.jxIconButton.text"));
	}

	public JXIconButton(LocalizedString text) {
		super(text /*Kein Icon*/);
		this.text=text;
		itemLöschen=new LocalizedMenuItem(MessagesCommons.getInstance().getLocalizedString("dlg.button.delete"));
		itemLöschen.addActionListener(this);
		addActionListener(this);
		addMouseListener(this);

		// At this point the bytes are still null, so this call shows only the text label.
		setDimensionIconPreview(new Dimension(32,32));
		setMargin(new Insets(4,4,4,4));
		Insets s=getBorder().getBorderInsets(this);
		// Minimum and maximum allow 32 pixels plus the border insets on each axis; insets of 4 on
		// every side would give 40 by 40.
		setMinimumSize(new Dimension(32+s.left+s.right,32+s.top+s.bottom));
		setMaximumSize(new Dimension(32+s.left+s.right,32+s.top+s.bottom));
	}

	public void setDimensionIconPreview(Dimension d) {
		dimensionIconPreview=d;
		// Decodes the stored bytes again so the preview matches the new size.
		setOrginialIcon(orginialIcon);
	}

	public Dimension getDimensionIconPreview() {
		return dimensionIconPreview;
	}

	public File getLastFile() {
		return lastFile;
	}

	public void setLastFile(File lastFile) {
		this.lastFile = lastFile;
	}

	/**
	 * Returns true only if the bytes decode to an image. On null, unreadable or undecodable input
	 * it shows the text label and returns false. The stored bytes change only on success or on
	 * null input.
	 */
	public boolean setOrginialIcon(byte original_Icon[]) {
		BufferedImage icon=null;
		if(original_Icon==null)orginialIcon=null;
		else {
			try {
				icon=ImageIO.read(new ByteArrayInputStream(original_Icon));
				// ImageIO.read returns null for data no reader understands
				if((icon!=null) && ((resizeSmallImage) || (icon.getWidth()>dimensionIconPreview.width) || (icon.getHeight()>dimensionIconPreview.getHeight())))
					icon=ImageTools.createCenteredBufferedImage(icon,dimensionIconPreview.width,dimensionIconPreview.height);
			} catch (IOException ex) {
				icon=null;
				LoggerFactory.getLogger(getClass()).error("JXIconButton: ",ex);
			}
		}
		if(icon!=null) {
			orginialIcon=original_Icon;
			super.setIcon(new ImageIcon(icon));
			// The cast selects the LocalizedString overload for null; clearing the text leaves
			// only the image.
			super.setText((LocalizedString)null);
			fireStateChanged();
			return true;
		}
		else {
			super.setIcon(null);
			super.setText(text);
			fireStateChanged();
			return false;
		}
	}

	@Override
	public void setText(LocalizedString text) {
		this.text=text;
		super.setText(text);
	}

	public byte[] getOrginialIcon() {
		return orginialIcon;
	}

	@Override
	public void setIcon(Icon defaultIcon) {
		// Blocked so the icon always comes from the stored bytes; setOrginialIcon calls
		// super.setIcon directly.
		throw new UnsupportedOperationException();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==this) {
			File file=lastFile;
			// Starts at the last file if it still exists, otherwise in the working directory.
			if((file==null) || (!file.exists()))
				file=new File(".");
			MessagesCommons messages=MessagesCommons.getInstance();
			JFileChooser fileChooser=new JFileChooser(file);
			// The filter offers every suffix that an installed ImageIO reader accepts.
			fileChooser.setFileFilter(new FileNameExtensionFilter(messages.getString("dlg.jxIconButton.filter"),ImageIO.getReaderFileSuffixes()));
			fileChooser.setDialogTitle(messages.getString("dlg.jxIconButton.title"));
			if(fileChooser.showOpenDialog(this)!=JFileChooser.APPROVE_OPTION)
				return;
			file=fileChooser.getSelectedFile();
			// Directories and missing paths are ignored without a message.
			if((file!=null) && (file.isFile())) {
				boolean ok=false;
				try {
					// A read failure leaves ok false, so the same error dialog covers unreadable
					// files and undecodable images.
					ok=setOrginialIcon(StreamTools.readInputStream(new FileInputStream(file)));
				} catch (IOException ex) {
					LoggerFactory.getLogger(getClass()).error("JXIconButton: ",ex);
				}
				if(!ok)
					JOptionPane.showMessageDialog(this,messages.getLocalizedString("dlg.jxIconButton.error"),null,JOptionPane.ERROR_MESSAGE);
			}
		} else if(e.getSource()==itemLöschen) {
			// Clearing with null restores the text label and removes the stored bytes.
			setOrginialIcon(null);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getSource()!=this)
			return;
		// Button 3 is MouseEvent.BUTTON3. The menu appears only while an image is set, since
		// otherwise there is nothing to delete.
		if((e.getClickCount()==1) && (e.getButton()==3)) {
			if(orginialIcon!=null) {
				JPopupMenu menu=new JPopupMenu();
				menu.add(itemLöschen);
				menu.show(e.getComponent(),e.getX(),e.getY());
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
}
