/*
 * Tracks the progress of one task as a step counter against a step total, scaled to 0..1000.
 * Cancelling only sets a flag, which callers read through isCancel.
 */
package de.fendedor.ivi.common.progress;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

public class SimpleProgressMonitor implements ProgressMonitor {

   private long steps = 0;
   private long currentStep = 0;
   private boolean cancel = false;
   private LocalizedString description;

   /**
    * Rejects negative totals; zero is allowed, and with the default current step of 0 the monitor
    * then counts as finished.
    */
   public void setSteps(long steps) {
      if (steps < 0)
         throw new IllegalArgumentException();
      this.steps = steps;
   }

   public void setCurrentStep(long currentStep) {
      if (currentStep < 0)
         throw new IllegalArgumentException();
      this.currentStep = currentStep;
   }

   public boolean isCancel() {
      return cancel;
   }

   @Override
   public void cancel() {
      cancel = true;
   }

   @Override
   public boolean isFinished() {
      // A fresh monitor with both values at 0 reports finished, as does one whose current step has
      // run past the total.
      if (currentStep >= steps)
         return true;
      return false;
   }

   @Override
   public int getProgress() {
      // Example: step 3 of 8 gives 1000 * 3 / 8 = 375, with integer division rounding down.
      if (currentStep > 0 && steps > 0) {
         if (currentStep >= steps)
            return 1000;
         return (int) (1000 * currentStep / steps);
      } else
         return 0;
   }

   @Override
   public LocalizedString getDescription() {
      return description;
   }

   @Override
   public LocalizedString getCurrentStepDescription() {
      return null;
   }

}
