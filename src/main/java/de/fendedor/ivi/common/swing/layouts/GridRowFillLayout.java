/*
 * Lays components out in a grid of equal cells, each as tall as the tallest preferred height. The
 * column count is how many cells of the widest preferred width fit across the inner width,
 * optionally capped. Once more than one row is needed, the cells are stretched so that a full row
 * spans the inner width. Rows fill in component order, left to right or right to left according to
 * the container's orientation, and add and remove notifications are ignored because each pass
 * reads the children directly.
 */
package de.fendedor.ivi.common.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class GridRowFillLayout implements LayoutManager {
   int gap = 5;
   /**
    * Column cap; any value of zero or less means no cap, and exactly one makes every cell span the
    * full inner width.
    */
   int maxButtonColumnsToUse = -1;

   /**
    * Create a new instance of GridRowFillLayout.
    */
   public GridRowFillLayout() {
   }

   /**
    * Create a new instance of GridRowFillLayout.
    * @param gap to use between columns
    * @param maxButtonColumnsToUse maximum number of button columns
    */
   public GridRowFillLayout(final int gap, final int maxButtonColumnsToUse) {
      this.gap = gap;
      this.maxButtonColumnsToUse = maxButtonColumnsToUse;
   }

   @Override
   public void addLayoutComponent(final String name, final Component comp) {
      // Do nothing
   }

   @Override
   public void removeLayoutComponent(final Component comp) {
      // Do nothing
   }

   // Layout the buttons...
   @Override
   public void layoutContainer(final Container parent) {
      final Insets bInsets = parent.getInsets();
      final int left = bInsets.left;
      final int right = bInsets.right;
      int y = bInsets.top;

      final boolean ltr = parent.getComponentOrientation().isLeftToRight();

      int maxButtonWidth = 0;
      int maxButtonHeight = 0;
      for (int n = 0; n < parent.getComponentCount(); ++n) {
         final Component button = parent.getComponent(n);
         maxButtonWidth = Math.max(maxButtonWidth, button.getPreferredSize().width);
         maxButtonHeight = Math.max(maxButtonHeight, button.getPreferredSize().height);
      }

      final int maxWidth = parent.getWidth() - bInsets.left - bInsets.right;

      // A row of n cells needs n widths plus n - 1 gaps, hence the gap added on both sides: inner
      // width 300, widest 90 and gap 5 give 305 / 95 = 3 columns. With no children the widest is 0
      // and the count stays 0.
      int buttonsInRow = (maxButtonWidth == 0) ? 0 : (maxWidth + this.gap) / (maxButtonWidth + this.gap);
      if (this.maxButtonColumnsToUse > 0) {
         buttonsInRow = Math.min(buttonsInRow, this.maxButtonColumnsToUse);
      }
      // Zero columns give zero rows, which keeps the division below from running with a zero
      // divisor.
      final int buttonRows = (buttonsInRow == 0) ? 0
            : (int) Math.ceil(((double) parent.getComponentCount()) / buttonsInRow);
      if (this.maxButtonColumnsToUse > 0) {
         buttonsInRow = Math.min(buttonsInRow, this.maxButtonColumnsToUse);
      }

      // With more than one row, the width left after the gaps is shared evenly, so (300 - 2 * 5) /
      // 3 = 96 per cell; a single row keeps the widest preferred width.
      int actualButtonWidth = (buttonRows > 1) ? (maxWidth - (buttonsInRow - 1) * this.gap) / buttonsInRow
            : maxButtonWidth;

      if (this.maxButtonColumnsToUse == 1) {
         // Special case one column -> fill complete line
         actualButtonWidth = maxWidth;
      }

      if (ltr) {
         int currX = left;
         for (int n = 0; n < parent.getComponentCount(); ++n) {
            final Component button = parent.getComponent(n);
            final int endX = currX + actualButtonWidth;
            // Wraps when the cell would cross the inner right edge, but never before the first
            // component, which is placed even if it does not fit.
            if ((n > 0) && (endX > parent.getWidth() - right)) {
               currX = left;
               y += maxButtonHeight;
               y += this.gap;
            }
            button.setBounds(currX, y, actualButtonWidth, maxButtonHeight);
            currX += actualButtonWidth;
            currX += this.gap;
         }
      } else {
         int currX = parent.getWidth() - right;

         for (int n = 0; n < parent.getComponentCount(); ++n) {
            final Component button = parent.getComponent(n);
            final int startX = currX - actualButtonWidth;
            if ((n > 0) && (startX < left)) {
               currX = parent.getWidth() - right;
               y += maxButtonHeight;
               y += this.gap;
            }
            button.setBounds(currX - actualButtonWidth, y, actualButtonWidth, maxButtonHeight);
            currX -= actualButtonWidth;
            currX -= this.gap;
         }
      }
   }

   @Override
   public Dimension minimumLayoutSize(final Container parent) {
      return new Dimension(20, 20);
   }

   @Override
   public Dimension preferredLayoutSize(final Container parent) {
      final Insets bInsets = parent.getInsets();
      final int insetsWidth = bInsets.left + bInsets.right;
      int maxButtonWidth = 0;
      int maxButtonHeight = 0;
      for (int n = 0; n < parent.getComponentCount(); ++n) {
         final Component button = parent.getComponent(n);
         maxButtonWidth = Math.max(maxButtonWidth, button.getPreferredSize().width);
         maxButtonHeight = Math.max(maxButtonHeight, button.getPreferredSize().height);
      }

      // Without a cap the column count depends on the container's current width, so the result
      // changes as the container is resized.
      final boolean usePanelWidth = this.maxButtonColumnsToUse <= 0;
      int buttonColumns = 1;
      int availableWidth = parent.getWidth();
      availableWidth -= insetsWidth;

      if (usePanelWidth) {
         buttonColumns = ((maxButtonWidth + this.gap) == 0) ? 0
               : (availableWidth + this.gap) / (maxButtonWidth + this.gap);
      }
      if (buttonColumns <= 0) {
         buttonColumns = 1;
      }

      int height = bInsets.top + bInsets.bottom;
      final int buttonRows = (int) Math.ceil(((double) parent.getComponentCount()) / buttonColumns);
      height += buttonRows * maxButtonHeight + (buttonRows - 1) * this.gap;

      // With a cap the width is that many of the widest cells plus the gaps and insets: a cap of
      // 3, widest 90 and gap 5 give 3 * 90 + 2 * 5 = 280 plus insets.
      final int prefWidth = usePanelWidth ? maxButtonWidth
            : (this.maxButtonColumnsToUse * maxButtonWidth + (this.maxButtonColumnsToUse - 1) * this.gap
                  + bInsets.left + bInsets.right);

      return new Dimension(Math.max(10, prefWidth), Math.max(10, height));
   }
}
