package de.fendedor.ivi.common.swing.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetListener;

/**
 * Drop target listener that says up front whether it can take a drag. DropTargetListenerChain
 * calls this on every dragEnter, dragOver, dropActionChanged and drop. Only a member returning
 * true gets the event.
 */
public interface DropTargetListenerChainable extends DropTargetListener {

   /**
    * Checks if the drop of specific type of transferable can be done.
    * @param transferable is the current transferable which is hovered or dragged
    * @param location the current cursor location in the component's coordinates
    * @param sourceActions is the actions which the source provides
    * @param dropActions is the current drop action
    * @return true if the dragged object can be dropped.
    */
   boolean isDropSupported(Transferable transferable, Point location, int sourceActions, int dropActions);

}
