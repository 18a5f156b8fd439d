/*
 * Routes drag source callbacks to a single chainable listener chosen when the drag starts.
 * createTransferable asks each registered listener in insertion order and keeps the first one that
 * returns a Transferable as the current listener. The drag source events of that drag then go only
 * to it, and dragDropEnd clears it. Callbacks that arrive with no current listener are ignored.
 */
package de.fendedor.ivi.common.swing.dnd;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class DragSourceListenerChain implements DragSourceListener {

   private final List<DragSourceListenerChainable> chain = new ArrayList<>();

   private DragSourceListenerChainable current;
   /**
    * While true, a drag started by any mouse button other than the first yields no Transferable,
    * so no drag begins; triggers that are not mouse events skip this check.
    */
   private boolean onlyFirstButton = true;

   public void add(final DragSourceListenerChainable l) {
      this.chain.add(l);
   }

   public boolean remove(final DragSourceListenerChainable l) {
      return this.chain.remove(l);
   }

   public Transferable createTransferable(final DragGestureEvent dge) {
      if (this.onlyFirstButton && dge.getTriggerEvent() instanceof MouseEvent) {
         if (((MouseEvent) dge.getTriggerEvent()).getButton() != MouseEvent.BUTTON1) {
            return null;
         }
      }
      // Registration order decides priority: a later listener is asked only if every earlier one
      // returned null.
      for (final DragSourceListenerChainable o : this.chain) {
         final Transferable t = o.createTransferable(dge.getDragOrigin(), dge.getDragSource(), dge.getDragAction(),
               dge.getComponent());
         if (t != null) {
            this.current = o;
            return t;
         }
      }
      return null;
   }

   @Override
   public void dragEnter(final DragSourceDragEvent dsde) {
      if (this.current != null) {
         this.current.dragEnter(dsde);
      }
   }

   @Override
   public void dragOver(final DragSourceDragEvent dsde) {
      if (this.current != null) {
         this.current.dragOver(dsde);
      }
   }

   @Override
   public void dropActionChanged(final DragSourceDragEvent dsde) {
      if (this.current != null) {
         this.current.dropActionChanged(dsde);
      }
   }

   @Override
   public void dragExit(final DragSourceEvent dse) {
      if (this.current != null) {
         this.current.dragExit(dse);
      }
   }

   @Override
   public void dragDropEnd(final DragSourceDropEvent dsde) {
      if (this.current != null) {
         this.current.dragDropEnd(dsde);
      }
      // Cleared after forwarding so that the next drag picks its listener afresh.
      this.current = null;
   }
}
