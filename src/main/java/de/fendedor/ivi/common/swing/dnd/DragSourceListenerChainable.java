package de.fendedor.ivi.common.swing.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;

/**
 * Drag source listener that can decline a drag. DragSourceListenerChain forwards later drag events
 * only to the first member that returned a non-null Transferable.
 */
public interface DragSourceListenerChainable extends DragSourceListener {

   /**
    * This method will be invoked, before the drag-and-drop operation begins.
    *
    * @param dragOrigin  the location on the Component
    *                    that corresponds to the drag gesture's origin
    *                    in that Component's coordinates.
    * @param dragSource  the DragSource
    * @param dragAction  the type of Drag I/O operation this DragSourceListener can negotiate
    * @param triggerComponent  the Component that corresponds to the drag gesture's origin
    * @return Transferable if drag should start and null if drag should be prevented
    */
   Transferable createTransferable(Point dragOrigin, DragSource dragSource,
         int dragAction, Object triggerComponent);
}
