package de.fendedor.ivi.common.swing;

import com.sun.jna.NativeLibrary;

import de.fendedor.ivi.common.tools.FileTools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.component.EmbeddedMediaPlayerComponent;
import uk.co.caprica.vlcj.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.runtime.RuntimeUtil;

/**
 * Class to embed the VLC player into a JPanel for displaying videos.
 * VLC has to be installed externally to play videos with this component.
 * <p>
 * The environment variable "VLC_HOME" can be set, pointing to your VLC installation.
 */
public class VlcPanel extends JPanel {
	/** The serial version ID. */
	private static final long serialVersionUID = 1L;
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The EmbeddedMediaPlayerComponent of thi VlcPanel. */
	private final EmbeddedMediaPlayerComponent mediaPlayerComponent;
	
	/** The contollbutton of this VlvPanel. */
	private JButton pauseButton;

	/** String iterator */
	protected Iterator<String> it;
	
	/** Has the system the relevant VLC libraries to use this panel in a useful way?*/
	public static boolean isAvailable() {
		// environment variable is set?
		String vlcHome = System.getenv("VLC_HOME");
		// VLC_HOME is added as a search path before discovery, so an installation outside the
		// usual locations is found.
		if (vlcHome != null)
			NativeLibrary.addSearchPath(RuntimeUtil.getLibVlcLibraryName(), vlcHome);
		
		// check vlc library
		try {
			NativeDiscovery discovery = new NativeDiscovery();
			discovery.discover();
			// Reading the version forces the native library to load, so a missing library fails
			// here.
			logger.info("found VLC {}", LibVlc.INSTANCE.libvlc_get_version());
			return true;
		} catch (Throwable e) {
			// Throwable is caught because a missing native library surfaces as an Error, not an
			// Exception.
			logger.error("VLC not found!");
			return false;
		}
	}

	/**
	 * Create a new VLC video panel with an embedded MediaPlayer.
	 */
	public VlcPanel() {
		// One column: the player row grows, and the control row below keeps its preferred height.
		setLayout(new MigLayout("fill, wrap 1", "[grow]", "[grow][]"));
		
		this.mediaPlayerComponent = new EmbeddedMediaPlayerComponent();
		// These callbacks use pauseButton, which is assigned further down. They rely on no player
		// event arriving before the constructor returns.
		this.mediaPlayerComponent.getMediaPlayer().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			@Override
			public void paused(final MediaPlayer mediaPlayer) {
				// Set the button text to "Play"
				logger.debug("now pausing...");
				VlcPanel.this.pauseButton.setText("Play");
			}

			@Override
			public void playing(final MediaPlayer mediaPlayer) {
				// Set the button text to "Pause"
				logger.debug("now playing...");
				VlcPanel.this.pauseButton.setText("Pause");
			}
			
			@Override
			public void finished(MediaPlayer mediaPlayer) {
				// Set the button text to "Play"
				logger.debug("finished");
				VlcPanel.this.pauseButton.setText("Play");
			}
			
			@Override
			public void error(MediaPlayer mediaPlayer) {
				logger.warn("Error in VLC");
			}
		});
		// A minimum of 100 by 100 keeps the video surface from collapsing to nothing.
		add(this.mediaPlayerComponent, "grow, span, w 100:null:null,  h 100:null:null");
		

		final JPanel controlsPane = new JPanel();
		this.pauseButton = new JButton("Pause");
		controlsPane.add(this.pauseButton);
		add(controlsPane, "growx, span");
		
		this.pauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed (final ActionEvent e) {
				// The single button plays unless the player is playing, and pauses otherwise. Its
				// label is set by the player callbacks above.
				if (!VlcPanel.this.mediaPlayerComponent.getMediaPlayer().isPlaying()) {
					VlcPanel.this.mediaPlayerComponent.getMediaPlayer().play();
				} else {
					VlcPanel.this.mediaPlayerComponent.getMediaPlayer().pause();
				}
			}
		});
	}
	
	/**
	 * Start to play a new file. Image files are repeated.
	 * @param name the file to play
	 */
	public void play(final String name) {
		logger.info("play({})", name);
		this.mediaPlayerComponent.getMediaPlayer().playMedia(name);
		// Repeat is set after playMedia. Images repeat, so a still picture stays on screen instead
		// of finishing.
		if(hasImageExtention(name))
			this.mediaPlayerComponent.getMediaPlayer().setRepeat(true);
		else
			this.mediaPlayerComponent.getMediaPlayer().setRepeat(false);
	}

	/**
	 * Stop the playback.
	 */
	public void stop() {
		this.mediaPlayerComponent.getMediaPlayer().stop();
	}
	
	/**
	 * Release all resources held by the media player.
	 * Call this if the panel is no longer needed.
	 */
	public void release() {
		stop();
		// Stops first, then frees the native player. Do not use the panel after this.
		this.mediaPlayerComponent.release();
	}

	/**
	 * @param name
	 * @return Have the given file a known extension for image files?
	 */
	public static boolean hasImageExtention(final String name) {
		// Null gives false, and the extension match ignores case.
		if(name == null)
			return false;
		// possible image file extensions
		switch(FileTools.getDateiEndung(name).toLowerCase()) {
		case "png":
		case "bmp":
		case "gif":
		case "jpg":
		case "jpeg":
			return true;
		default:
			return false;
		}
	}

	/**
	 * @param name
	 * @return Have the given file a known extension for video files?
	 */
	public static boolean hasVideoExtention(final String name) {
		// Null gives false, and the extension match ignores case.
		if(name == null)
			return false;
		// possible video file extension
		switch(FileTools.getDateiEndung(name).toLowerCase()) {
		case "swf":
		case "flv":
		case "avi":
		case "asf":
		case "wmv":
		case "mov":
		case "ogv":
		case "mp4":
		case "ogg":
		case "mpe":
		case "mpv":
		case "mp2":
		case "mpg":
		case "mpeg":
		case "vob":
			return true;
		default:
			return false;
		}
	}

	/**
	 * Setup a WindowListener that calls {@link #release()} when the Window is closing.
	 */
	public void registerWindowListenerReleaseOnClose(Window f) {
		// Release happens on windowClosing only. A window disposed without a closing event keeps
		// the player.
		f.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing (final WindowEvent e) {
				release();
			}
		});		
	}
	
}
