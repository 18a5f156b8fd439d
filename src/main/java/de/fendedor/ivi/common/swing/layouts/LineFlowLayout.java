/*
 * Flows components into lines at their preferred sizes and starts a new line when the next
 * component would not fit the inner width. Each line is as tall as its tallest member, and the
 * vertical alignment places shorter members inside it. Lines are separated by gapy and components
 * by gapx. layoutContainer and preferredLayoutSize run the same line-breaking loop, the first to
 * set bounds and the second only to sum line heights, so both must change together.
 */
package de.fendedor.ivi.common.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

public class LineFlowLayout implements LayoutManager {
   public enum VerticalAlign {
      TOP,
      CENTER,
      BOTTOM,
      FILL
   }

   /**
    * FILL is handled by the default branch of the switch in layoutContainer.
    */
   VerticalAlign verticalAlign = VerticalAlign.CENTER;
   int gapx = 5;
   int gapy = 5;

   /**
    * Create a new instance of LineFlowLayout with default gaps and vertical alignment.
    */
   public LineFlowLayout() {
   }

   /**
    * Create a new instance of LineFlowLayout.
    *
    * @param gapx          Horizontal gap between two components
    * @param gapy          Vertical gap between two components
    * @param verticalAlign is the vertical align of all components in the same row.
    */
   public LineFlowLayout(final int gapx, final int gapy, final VerticalAlign verticalAlign) {
      this.gapx = gapx;
      this.gapy = gapy;
      this.verticalAlign = verticalAlign;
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
      int y = bInsets.top;

      final boolean ltr = parent.getComponentOrientation().isLeftToRight();

      final int maxWidth = parent.getWidth() - bInsets.left - bInsets.right;

      final ArrayList<Component> lineComponents = new ArrayList<>();
      final ArrayList<Dimension> lineComponentsDim = new ArrayList<>();

      for (int n = 0; n < parent.getComponentCount(); ++n) {
         Component button = parent.getComponent(n);
         Dimension dim = button.getPreferredSize();

         // The first component of a line is always taken, even when it is wider than the inner
         // width; n now points at the first candidate for the rest of the line.
         n++;
         lineComponents.clear();
         lineComponents.add(button);
         lineComponentsDim.clear();
         lineComponentsDim.add(dim);

         int currWidth = dim.width;
         int lineHeight = dim.height;

         for (; n < parent.getComponentCount(); ++n) {
            button = parent.getComponent(n);
            dim = button.getPreferredSize();
            // A component joins the line only while the running width stays strictly below the
            // inner width: with inner width 100 and gapx 5, widths 40 and 50 fit (95), but 40 and
            // 55 wrap (100).
            if ((currWidth + dim.width + this.gapx) >= (maxWidth)) {
               // Steps back so that the outer loop's increment lands on this component, which then
               // starts the next line; without it the component would be skipped.
               --n;
               break;
            } else {
               currWidth += dim.width + this.gapx;
               lineHeight = Math.max(lineHeight, dim.height);
               lineComponents.add(button);
               lineComponentsDim.add(dim);
            }
         }

         int currX = ltr ? bInsets.left : (parent.getWidth() - bInsets.right);
         for (int i = 0; i < lineComponents.size(); ++i) {
            button = lineComponents.get(i);
            dim = lineComponentsDim.get(i);

            int actualButtonOffsetY;
            int actualButtonHeight;
            switch (this.verticalAlign) {
               case TOP:
                  actualButtonOffsetY = 0;
                  actualButtonHeight = dim.height;
                  break;
               case CENTER:
                  // Centers within the line: a line height of 30 and a component height of 20 give
                  // an offset of 5.
                  actualButtonOffsetY = (lineHeight - dim.height) / 2;
                  actualButtonHeight = dim.height;
                  break;
               case BOTTOM:
                  actualButtonOffsetY = lineHeight - dim.height;
                  actualButtonHeight = dim.height;
                  break;
               default:
                  actualButtonOffsetY = 0;
                  actualButtonHeight = lineHeight;
                  break;
            }
            // Right-to-left lines start at the inner right edge and each component ends at currX,
            // so its left edge is currX minus its width.
            button.setBounds(currX - (ltr ? 0 : dim.width), y + actualButtonOffsetY, dim.width, actualButtonHeight);

            currX += (dim.width + this.gapx) * (ltr ? 1 : -1);
         }
         y += lineHeight + this.gapy;
      }
   }

   @Override
   public Dimension minimumLayoutSize(final Container parent) {
      return new Dimension(10, 10);
   }

   @Override
   public Dimension preferredLayoutSize(final Container parent) {
      final Insets bInsets = parent.getInsets();
      int y = bInsets.top;

      final int maxWidth = parent.getWidth() - bInsets.left - bInsets.right;

      final ArrayList<Component> lineComponents = new ArrayList<>();
      final ArrayList<Dimension> lineComponentsDim = new ArrayList<>();

      for (int n = 0; n < parent.getComponentCount(); ++n) {
         Component button = parent.getComponent(n);
         Dimension dim = button.getPreferredSize();

         n++;
         lineComponents.clear();
         lineComponents.add(button);
         lineComponentsDim.clear();
         lineComponentsDim.add(dim);

         int currWidth = dim.width;
         int lineHeight = dim.height;

         for (; n < parent.getComponentCount(); ++n) {
            button = parent.getComponent(n);
            dim = button.getPreferredSize();
            if ((currWidth + dim.width + this.gapx) >= (maxWidth)) {
               --n;
               break;
            } else {
               currWidth += dim.width + this.gapx;
               lineHeight = Math.max(lineHeight, dim.height);
               lineComponents.add(button);
               lineComponentsDim.add(dim);
            }
         }

         // After the inner loop n is the last component placed, so n + 1 is the next line's first
         // component and the gap is added only when another line follows.
         y += lineHeight + ((n + 1 < parent.getComponentCount()) ? this.gapy : 0);
      }
      // The reported width is the container's current width, and the height depends on how the
      // lines wrap at that width.
      return new Dimension(parent.getWidth(), y + bInsets.bottom);
   }
}
