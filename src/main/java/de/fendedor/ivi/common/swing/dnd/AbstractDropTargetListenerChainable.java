/*
 * Base for drop target listeners in a chain. The three drag callbacks accept the drag with the
 * event's current drop action whenever the subclass's isDropSupported returns true, and otherwise
 * leave the event untouched. Subclasses still supply isDropSupported and drop, and leaving the
 * target does nothing here.
 */
package de.fendedor.ivi.common.swing.dnd;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;

public abstract class AbstractDropTargetListenerChainable implements DropTargetListenerChainable {
   @Override
   public void dragEnter(final DropTargetDragEvent e) {
      if (this.isDropSupported(e.getTransferable(), e.getLocation(), e.getSourceActions(), e.getDropAction())) {
         e.acceptDrag(e.getDropAction());
      }
   }

   @Override
   public void dragOver(final DropTargetDragEvent e) {
      if (this.isDropSupported(e.getTransferable(), e.getLocation(), e.getSourceActions(), e.getDropAction())) {
         e.acceptDrag(e.getDropAction());
      }
   }

   @Override
   public void dropActionChanged(final DropTargetDragEvent e) {
      if (this.isDropSupported(e.getTransferable(), e.getLocation(), e.getSourceActions(), e.getDropAction())) {
         e.acceptDrag(e.getDropAction());
      }
   }

   @Override
   public void dragExit(final DropTargetEvent e) {
   }
}
