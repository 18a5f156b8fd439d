/*
 * Shows a text label in a modern-styled balloon tip and keeps the balloon's position up to date as
 * its size changes. On first paint the text panel is capped to the size of the top-level
 * container. Each later paint compares four sizes with the previous paint and re-places the
 * balloon when any of them differ.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BalloonTextTip extends BalloonTipModern {

   private static final long serialVersionUID = 1L;

   private final JPanel textPanel;
   private final JLabel textLabel;
   /**
    * dim1 holds the sizes from the previous paint and starts as null; dim2 is a reusable buffer of
    * four entries.
    */
   Dimension dim1[], dim2[] = new Dimension[4];

   public BalloonTextTip(JComponent attachedComponent, String text, boolean useCloseButton) {

      textPanel = new JPanel(new MigLayout());
      textPanel.setOpaque(false);

      textLabel = new JLabel();
      textPanel.add(textLabel);
      // The label and panel must exist before setup, which hands the panel to the balloon.
      setText(text);

      setup(attachedComponent, textPanel, useCloseButton);
   }

   public void setText(String text) {
      // Wrapping the text in html tags makes the JLabel render it as HTML, so it can wrap within
      // the width limit set in paint.
      textLabel.setText("<html>" + text + "</html>");
   }

   @Override
   public void paint(Graphics g) {
      if (topLevelContainer != null) {
         if (dim1 == null) {
            dim1 = new Dimension[dim2.length];
            Dimension d = topLevelContainer.getSize();
            // The maximum column width is the container width minus 30, or minus the close button
            // width plus 20. The maximum row height is the container height.
            textPanel.setLayout(new MigLayout("ins 0", "[n:n:" + (d.getWidth() - (closeButton == null ? 30 : closeButton.getWidth() + 20)) + "]",
                  "[n:n:" + d.getHeight() + "]"));
            doLayout();
         }

         dim2[0] = getSize();
         dim2[1] = textPanel.getSize();
         dim2[2] = textPanel.getPreferredSize();
         dim2[3] = textPanel.getMinimumSize();

         // On the first comparison dim1 holds only nulls, so a refresh is always triggered once.
         boolean refresh = dim1[0] == null;
         for (int i = 0; i < dim1.length && !refresh; ++i)
            refresh |= !dim1[i].equals(dim2[i]);

         if (refresh) {
            refreshLocation();
         }

         // swap
         Dimension[] t = dim1;
         dim1 = dim2;
         dim2 = t;
      }

      super.paint(g);
   }

}
