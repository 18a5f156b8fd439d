/*
 * Dispatches drop target events to the first registered listener whose isDropSupported accepts the
 * event's transferable, location and actions. The choice is made again on every dragEnter,
 * dragOver, dropActionChanged and drop, so a different listener can handle later events of the
 * same drag. When no listener fits, drags are rejected and a drop is completed as failed. Only
 * dragExit reuses a stored choice.
 */
package de.fendedor.ivi.common.swing.dnd;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

public class DropTargetListenerChain implements DropTargetListener {

   private final List<DropTargetListenerChainable> chain = new ArrayList<>();
   /**
    * Listener chosen on the last dragEnter, or null if none matched; dragOver does not change it,
    * and dragExit notifies it once and then clears it.
    */
   private DropTargetListenerChainable lastEnter = null;

   public void add(final DropTargetListenerChainable l) {
      this.chain.add(l);
   }

   public boolean remove(final DropTargetListenerChainable l) {
      return this.chain.remove(l);
   }

   /**
    * Two overloads are needed because the drag and drop event classes each declare getTransferable
    * and the other getters used here, while their shared superclass DropTargetEvent does not.
    */
   private DropTargetListenerChainable getSuitableListerner(final DropTargetDropEvent e) {
      for (final DropTargetListenerChainable l : this.chain) {
         if (l.isDropSupported(e.getTransferable(), e.getLocation(), e.getSourceActions(), e.getDropAction())) {
            return l;
         }
      }
      return null;
   }

   private DropTargetListenerChainable getSuitableListerner(final DropTargetDragEvent e) {
      for (final DropTargetListenerChainable l : this.chain) {
         if (l.isDropSupported(e.getTransferable(), e.getLocation(), e.getSourceActions(), e.getDropAction())) {
            return l;
         }
      }
      return null;
   }

   @Override
   public void dragEnter(final DropTargetDragEvent e) {
      final DropTargetListenerChainable l = this.getSuitableListerner(e);

      if (l != null) {
         l.dragEnter(e);
         this.lastEnter = l;
      } else {
         e.rejectDrag();
         this.lastEnter = null;
      }
   }

   @Override
   public void dragOver(final DropTargetDragEvent e) {
      final DropTargetListenerChainable l = this.getSuitableListerner(e);

      if (l != null) {
         l.dragOver(e);
      } else {
         e.rejectDrag();
      }
   }

   @Override
   public void dropActionChanged(final DropTargetDragEvent e) {
      final DropTargetListenerChainable l = this.getSuitableListerner(e);

      if (l != null) {
         l.dropActionChanged(e);
      } else {
         e.rejectDrag();
      }
   }

   @Override
   public void dragExit(final DropTargetEvent e) {
      if (this.lastEnter != null) {
         this.lastEnter.dragExit(e);
         this.lastEnter = null;
      }
   }

   @Override
   public void drop(final DropTargetDropEvent e) {
      final DropTargetListenerChainable l = this.getSuitableListerner(e);
      if (l != null) {
         l.drop(e);
      } else {
         // No listener accepts the drop, so the drop is reported as unsuccessful.
         e.dropComplete(false);
      }
   }
}
