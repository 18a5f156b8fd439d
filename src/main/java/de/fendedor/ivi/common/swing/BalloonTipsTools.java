/*
 * Runs a full show cycle for a balloon: fade in, stay for timeStay ms, fade out, then close it.
 */
package de.fendedor.ivi.common.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.utils.FadingUtils;

public class BalloonTipsTools {

   public static void fadeInOutBalloon(final BalloonTip balloon, final int timeIn, final int timeStay, final int timeOut, final int refreshRate) {
      FadingUtils.fadeInBalloon(balloon, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // The one-shot timer starts only once the fade-in has completed. With timeIn 200,
            // timeStay 3000 and timeOut 200, the balloon closes about 3.4 s after the call.
            Timer timer = new Timer(timeStay, new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                  FadingUtils.fadeOutBalloon(balloon, new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent e) {
                        // Closing after the fade-out finishes ensures the balloon is removed only
                        // once it is fully transparent.
                        balloon.closeBalloon();
                     }
                  }, timeOut, refreshRate);

               }
            });
            timer.setRepeats(false);
            timer.start();

         }
      }, timeIn, refreshRate);
   }
}
