package de.fendedor.ivi.dortalio.updater.client.ui;

import javafx.event.EventHandler;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.DialogEvent;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Centered Dialog
 * 
 */
public class CenteredDialog extends Alert
{
	/**
	 * Once disposed is set, setVisible never shows this dialog again. The first size pass runs
	 * only while packed is false.
	 */
	private boolean disposed;
	private boolean packed;
	/**
	 * As their setters document, horizontalPos selects the y position and verticalPos the x
	 * position. -1 and 1 pick an edge; any other value centers.
	 */
	private int horizontalPos;
	private int verticalPos;

	public CenteredDialog(Stage owner, String title)
	{
		super(AlertType.NONE);
		disposed = false;
		packed = false;
		horizontalPos = 0;
		verticalPos = 0;
		initOwner(owner);
		setTitle(title);
		setHeaderText(null);
		initBehavior();
	}

	public CenteredDialog(Stage owner, String title, Modality modality)
	{
		super(AlertType.NONE);
		disposed = false;
		packed = false;
		horizontalPos = 0;
		verticalPos = 0;
		initOwner(owner);
		setTitle(title);
		setHeaderText(null);
		initModality(modality);
		initBehavior();
	}

	protected void initBehavior()
	{
		// Center in parent/desktop
		setX(-1);
		setY(-1);

		// Hook actions
		setOnCloseRequest(new EventHandler<DialogEvent>()
		{
			@Override
			public void handle(DialogEvent evt)
			{
				windowClosing();
			}
		});
		setOnShown(new EventHandler<DialogEvent>()
		{
			@Override
			public void handle(DialogEvent evt)
			{
				windowOpened();
			}
		});
		
		// Handle escape pressed
        getDialogPane().setOnKeyPressed(event -> {
            // Escape goes through windowClosing, so subclasses see the same close path as the
            // window's close button.
            switch (event.getCode()) {
                case ESCAPE:
                	windowClosing();
                    break;
            }
        });
	}

	public void dispose()
	{
		disposed = true;
		getDialogPane().getScene().getWindow().hide();
	}

	public void setVisible(boolean visible)
	{
		// Visibility not changed
		if (isShowing() == visible)
		{
			return;
		}
		
		// Was visible before => Dispose, don't reuse
		if (disposed)
		{
			dispose();
			return;
		}

		// First time become visible
		if (visible && !packed)
		{
			firstSetVisible();
			
			// Compute minimum pack size
			getDialogPane().getScene().getWindow().sizeToScene();
			
			packed = true;
		}
		
		// center dialog within owner if x and y were not set before
		if (visible && getX() == -1 && getY() == -1)
		{
			centerInOwnerWindow();
		}
		
		if (visible)
		{
			// showAndWait blocks, so setVisible(true) returns only after the dialog has closed.
			showAndWait();
		}
		else 
		{
			hide();
		}
	}

	/*
	 * Centers the dialog in the parent frame.
	 */
	public void centerInOwnerWindow()
	{
		Point2D location = null;
		Dimension2D size = null;
		Rectangle2D screenBounds = null;
		
		Window owner = getOwner();
		
		// off-center
		double x;
		double y;
		
		// Setup parentLocation + parentSize
		if (owner != null && owner.isShowing())
		{
			// The owner has to overlap at least one screen. Otherwise the list is empty and get(0)
			// throws.
			screenBounds = Screen.getScreensForRectangle(owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight()).get(0).getBounds();
			size = new Dimension2D(owner.getWidth(), owner.getHeight());
			location = new Point2D(owner.getX(), owner.getY());
		}
		else 
		{
			screenBounds = Screen.getPrimary().getBounds();
			Rectangle2D r = Screen.getPrimary().getBounds();
			size = new Dimension2D(r.getWidth(), r.getHeight());
			location = new Point2D(0,0);
		}
		
		// Horizontal position
		switch (verticalPos)
		{
		case -1: // Sollte links bündig sein
			x = location.getX();
			break;
		case 1: // Sollte rechts bündig sein
			x = location.getX() + size.getWidth() - getWidth();
			break;
		default: // Mittig bei MIDDLE oder Unspecified
			// Example: owner at x=100 with width 800 and a dialog of width 300 gives x = 100 + 400
			// - 150 = 350.
			x = location.getX() + size.getWidth()/2 - getWidth()/2;
			break;
		}
		
		// Vertical position
		switch (horizontalPos)
		{
		case -1: // is top-aligned
			y = location.getY();
			break;
		case 1: // is bottom-aligned
			y = location.getY() + size.getHeight() - getHeight();
			break;
		default: // Mittig bei MIDDLE or unspecified
			y = location.getY() + size.getHeight()/2 - getHeight()/2;
			break;
		}
		
		// itself maxY: Upper left corner located on screen
		if (y < screenBounds.getMinY()) {
			y = screenBounds.getMinY();
		}
		
		// Set location
		setX(x);
		setY(y);
	}
	
	/**
	 * Clamps the left and top edges to the bounding box of all screens first, then shifts the
	 * dialog back if its right or bottom edge sticks out. Coordinates are truncated to whole
	 * pixels.
	 */
	public void centerInDesktop() {
		double x = getX();
		double y = getY();
		
		Rectangle2D visibleBounds = new Rectangle2D(0, 0, 0, 0);
		for (Screen screen : Screen.getScreens()) {
			Rectangle2D screenBounds = screen.getBounds();
			
			if (visibleBounds == null) {
				visibleBounds = new Rectangle2D(screenBounds.getMinX(), screenBounds.getMinY(), screenBounds.getWidth(), screenBounds.getHeight());
			} else {
				visibleBounds = union(visibleBounds, screenBounds);
			}
		}
		
		x = (int) Math.max(x, visibleBounds.getMinX());
		y = (int) Math.max(y, visibleBounds.getMinY());
		
		if ((x+getWidth()) > visibleBounds.getMaxX()) {
			x = (int) (visibleBounds.getMaxX() - getWidth());
		}
		if ((y+getHeight()) > visibleBounds.getMaxY()) {
			y = (int) (visibleBounds.getMaxY() - getHeight());
		}
		
        setX(x);
        setY(y);
	}
	
    /**
     * Returns the smallest rectangle that holds both, or the non-null one. Example:
     * (0,0,1920,1080) and (1920,0,1280,1024) give (0,0,3200,1080).
     */
    private Rectangle2D union(Rectangle2D r1, Rectangle2D r2) {
        if (r1 == null && r2 == null) {
            return null;
        }
        else if (r1 == null) {
            return r2;
        }
        else if (r2 == null) {
            return r1;
        }
        else {
            double xmin = Math.min(r1.getMinX(), r2.getMinX());
            double ymin = Math.min(r1.getMinY(), r2.getMinY());
            
            double xmax = Math.max(r1.getMaxX(), r2.getMaxX());
            double ymax = Math.max(r1.getMaxY(), r2.getMaxY());

            double width = xmax - xmin;
            double height = ymax - ymin;
            return new Rectangle2D(xmin,ymin,width,height);
        }

    }
	
	/**
	 * Only the pane's maximum size is capped, to the primary screen's size. The preferred and
	 * current sizes stay unchanged.
	 */
	public void reshape(double width, double height)
	{
		Rectangle2D r = Screen.getPrimary().getBounds();
		Dimension2D d = new Dimension2D(r.getWidth(), r.getHeight());
		
		if (height > d.getHeight()) {
			height = d.getHeight();
		}
		if (width > d.getWidth()) {
			width = d.getWidth();
		}
		getDialogPane().setMaxSize(width, height);
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * First time become visible.
	 */
	protected void firstSetVisible()
	{
		// ignore if not overwritten
	}
	
	/**
	 * Called when the Dialog is closing by pressing the close button or escape.
	 * Overridable for own implementations.
	 * Default invokes dispose(): Dialog will be disposed when it's closed.
	 */
	protected void windowClosing()
	{
		dispose(); // I.e. default CloseOperation for CenteredDialog; extensible through overwriting 
	}
	
	/**
	 * Called when this dialog has been shown.
	 * Default does not have any actions.
	 * Overridable for extensions in inheriting classes.
	 */
	protected void windowOpened()
	{
		// No actions if none are overwritten
	}
	
	/**
	 * Iconifies the owner of this dialog if the owner is a Stage.
	 * 
	 * @return {@code true} if the owner was iconified, 
	 * 		   else {@code false};
	 */
	protected boolean minimize()
	{
		Window owner = getOwner();
		if (owner instanceof Stage)
		{
			Stage stage = (Stage) owner;
			stage.setIconified(true);
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the position along the x axis: -1 left, 1 right, otherwise centered.
	 * 
	 * @param verticalPos position
	 */
	public void setVerticalPos(int verticalPos) {
		this.verticalPos = verticalPos;
	}

	/**
	 * Sets the position along the y axis: -1 top, 1 bottom, otherwise centered.
	 * 
	 * @param horizontalPos position
	 */
	public void setHorizontalPos(int horizontalPos) {
		this.horizontalPos = horizontalPos;
	}

}
