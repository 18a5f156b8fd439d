/*
 * Builds a balloon tip with a modern style whose colours derive from the content's background,
 * placed left-above its attached component.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Color;

import javax.swing.JComponent;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.ModernBalloonStyle;

public class BalloonTipModern extends BalloonTip {

   private static final long serialVersionUID = 1L;

   /**
    * Lets subclasses create their content first and call setup themselves.
    */
   protected BalloonTipModern() {
      super();
   }

   public BalloonTipModern(JComponent attachedComponent, JComponent component, boolean useCloseButton) {
      super();
      setup(attachedComponent, component, useCloseButton);
   }

   protected void setup(JComponent attachedComponent, JComponent component, boolean useCloseButton) {
      // The content is made transparent so the balloon's own style shows through it.
      component.setOpaque(false);

      // Create the balloon tip
      setup(attachedComponent,
            component,
            new ModernBalloonStyle(5, 5, component.getBackground().brighter(), component.getBackground(), Color.BLACK),
            setupPositioner(Orientation.LEFT_ABOVE, AttachLocation.ALIGNED, 15, 15),
            useCloseButton ? getDefaultCloseButton() : null);
   }
}
