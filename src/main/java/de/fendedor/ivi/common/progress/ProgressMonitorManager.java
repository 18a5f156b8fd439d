package de.fendedor.ivi.common.progress;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

/**
 * Being a ProgressMonitor itself, a manager can be added to another manager and weighted like a
 * single monitor.
 */
public interface ProgressMonitorManager extends ProgressMonitor {

   public void addProgress(ProgressMonitor progress);

   /**
    * Adds a Progress.
    * 
    * @param progress
    *           The progress
    * @param weight
    *           : The weight of the progress to be added. The higher, the more the progress influences getProgress()
    */
   public void addProgress(ProgressMonitor progress, int weight);

   /**
    * @return the overall progress. The progress of different ProgressMonitors fuses within this method to one value. The
    *         combination uses the weight information, if it is provided.
    */
   @Override
   int getProgress();

   /**
    * Separate from isFinished, so a canceled task need not report finished.
    */
   boolean isCanceled();

   /**
    * @return Description what the ProgressManager is trying to do at the moment.
    */
   @Override
   LocalizedString getCurrentStepDescription();
}
