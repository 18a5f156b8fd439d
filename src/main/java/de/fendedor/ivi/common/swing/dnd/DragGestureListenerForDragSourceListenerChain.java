package de.fendedor.ivi.common.swing.dnd;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;

/**
 * Connects a component's drag gestures to a DragSourceListenerChain. The constructor registers a
 * copy-or-move recognizer, and each recognized gesture starts a drag with the chain as the source
 * listener.
 */
public class DragGestureListenerForDragSourceListenerChain implements DragGestureListener {

   private final DragSourceListenerChain chain;
   private final DragGestureRecognizer dragGestureRecognizer;
   private final DragSource dragSource;

   /**
    * Initialize a drag gesture listener for a DragSourceListenerChain.
    * @param component a Component to use as drag source
    * @param chain that contains all drag source listeners
    */
   public DragGestureListenerForDragSourceListenerChain(final Component component, final DragSourceListenerChain chain) {
      this.chain = chain;
      this.dragSource = new DragSource();

      this.dragGestureRecognizer = this.dragSource.createDefaultDragGestureRecognizer(component,
            DnDConstants.ACTION_COPY_OR_MOVE, this);
   }

   @Override
   public void dragGestureRecognized(final DragGestureEvent dge) {
      final Transferable transferable = this.chain.createTransferable(dge);
      // Null means no chain member wants this gesture, or it came from a non-primary mouse button.
      // No drag starts then.
      if (transferable != null) {
         // A null cursor leaves the choice of drag cursors to the drag source.
         dge.startDrag(null, transferable, this.chain);
      }
   }
}
