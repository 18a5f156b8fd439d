/*
 * Presents several Transferable objects as one. The advertised flavors are the union of every
 * member's flavors, built lazily and cached until the next add or addAll. Lookups for support and
 * data go through the members in insertion order, so the first member that supports a flavor
 * supplies its data.
 */
package de.fendedor.ivi.common.swing.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompositeTransferable implements Transferable {
   private final List<Transferable> transferables = new ArrayList<>();
   /**
    * Cached union of the members' flavors; null means it is rebuilt on the next
    * getTransferDataFlavors call.
    */
   private DataFlavor[] dataFlavors;

   public CompositeTransferable() {
   }

   public CompositeTransferable(final Transferable... ts) {
      this.addAll(ts);
   }

   /**
    * Adds a DataTransferable.
    *
    * @param t to add.
    */
   public void add(final Transferable t) {
      this.transferables.add(t);
      this.dataFlavors = null;
   }

   /**
    * Adds DataTransferables.
    *
    * @param ts to add.
    */
   public void addAll(final Transferable... ts) {
      for (final Transferable t : ts) {
         this.transferables.add(t);
      }
      this.dataFlavors = null;
   }

   private void updateDataFlavors() {
      // The set merges flavors offered by more than one member, so the array order follows HashSet
      // iteration rather than insertion order.
      final Set<DataFlavor> l = new HashSet<>();
      for (final Transferable t : this.transferables) {
         for (final DataFlavor f : t.getTransferDataFlavors()) {
            l.add(f);
         }
      }

      this.dataFlavors = l.toArray(new DataFlavor[l.size()]);
   }

   @Override
   public DataFlavor[] getTransferDataFlavors() {
      if (this.dataFlavors == null) {
         this.updateDataFlavors();
      }
      assert this.dataFlavors != null;
      return this.dataFlavors;
   }

   @Override
   public boolean isDataFlavorSupported(final DataFlavor flavor) {
      for (final Transferable t : this.transferables) {
         if (t.isDataFlavorSupported(flavor)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      for (final Transferable t : this.transferables) {
         if (t.isDataFlavorSupported(flavor)) {
            return t.getTransferData(flavor);
         }
      }

      // No member supports the flavor, so null is returned instead of throwing
      // UnsupportedFlavorException.
      return null;
   }
}
