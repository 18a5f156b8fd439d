/*
 * Fades a balloon tip in or out by stepping its opacity on a Swing timer. fadingIn acts as a
 * three-way state: true while fading in, false while fading out, null when idle. A call to fadeIn
 * or fadeOut only sets the direction and starts the shared timer. The timer's listener then moves
 * the opacity one step per tick until the end value is reached. Optional mouse listeners trigger a
 * fade-out on any mouse activity over a component tree.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

import net.java.balloontip.BalloonTip;

public class BallonFadeControl {

   private final BalloonTip balloon;
   @SuppressWarnings("unused")
   private final int refreshRate = 20;
   /**
    * Each tick changes the opacity by timeDelta / fade time, here 50 / 200 = 0.25. A full fade
    * therefore takes four ticks, about 200 ms.
    */
   private final int timeDelta = 50;
   private final int fadeInTime = 200;
   private final int fadeOutTime = 200;
   private final Timer timer = new Timer(timeDelta, new InternalTimerActionListener());
   private Boolean fadingIn = null;

   public BallonFadeControl(BalloonTip balloon) {
      this.balloon = balloon;
      // Starts the opacity at the same full or empty value the timer uses as its end points, so
      // the first fade steps from a consistent value.
      balloon.setOpacity(balloon.isVisible() ? 0.9999999f : 0f);
   }

   public void fadeIn() {
      fadingIn = true;
      balloon.setVisible(true); // Fading only works on shown balloon tips.
      // If a fade-out is running, the timer keeps going and the changed direction simply reverses
      // it.
      timer.start();
   }

   public void fadeOut() {
      // Check if it makes sense
      if (!balloon.isVisible())
         return;
      fadingIn = false;
      timer.start();
   }

   /**
    * Attaches a listener to c and, recursively, to every JComponent nested in it at call time.
    * Components added later get no listener.
    */
   public void installFadeOutOnMouseEvents(JComponent c) {
      MouseEventFadingOut f = new MouseEventFadingOut();
      f.addTo(c);
      // Recursive
      for (Component sub : c.getComponents()) {
         if (sub instanceof JComponent) {
            installFadeOutOnMouseEvents((JComponent) sub);
         }
      }
   }

   private class MouseEventFadingOut implements MouseMotionListener, MouseListener {

      public void addTo(Component c) {
         c.addMouseListener(this);
         c.addMouseMotionListener(this);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
         fadeOut();
      }

      @Override
      public void mousePressed(MouseEvent e) {
         fadeOut();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         fadeOut();
      }

      @Override
      public void mouseEntered(MouseEvent e) {
         fadeOut();
      }

      @Override
      public void mouseExited(MouseEvent e) {
         fadeOut();
      }

      @Override
      public void mouseDragged(MouseEvent e) {
         fadeOut();
      }

      @Override
      public void mouseMoved(MouseEvent e) {
         fadeOut();
      }

   }

   private class InternalTimerActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         if (fadingIn == null) {
            // everything done
            timer.stop();
            return;
         }
         if (fadingIn) {
            // Example from opacity 0: 0.25, 0.5, 0.75, then 1.0 reaches the cap, which is set
            // exactly before the timer stops.
            float newOpacity = balloon.getOpacity() + (timeDelta / (float) (fadeInTime));
            if (newOpacity >= 0.9999999f || Float.isNaN(newOpacity)) {
               timer.stop();
               balloon.setOpacity(0.9999999f);
               fadingIn = null;
            } else {
               balloon.setOpacity(newOpacity);
            }
         } else {
            // A NaN opacity also ends the fade, so a bad value cannot keep the timer running.
            float newOpacity = balloon.getOpacity() - (timeDelta / (float) (fadeOutTime));
            if (newOpacity <= 0f || Float.isNaN(newOpacity)) {
               timer.stop();
               balloon.setOpacity(0f);
               // Hiding the balloon at the end is what fadeOut checks to skip redundant fades.
               balloon.setVisible(false);
               fadingIn = null;
            } else {
               balloon.setOpacity(newOpacity);
            }
         }
      }
   }

}
