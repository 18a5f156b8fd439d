package de.fendedor.ivi.common.progress;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

/**
 * Ermoeglicht den Fortschritt einer Aufgabe zu beobachten: Wie viel wurde bereits erledigt etc. Ausserdem ist es moeglich die
 * Aufgabe abzubrechen und deren Ende zu beobachten.
 * 
 */
public interface ProgressMonitor {
   /**
    * Range is 0 to 1000, so one unit is a tenth of a percent; 375 means 37.5 percent.
    */
   public int getProgress(); // 0: Noch nicht angefangen.
                           // 1000: Fertig.

   public void cancel();

   public boolean isFinished();

   public LocalizedString getDescription();

   public LocalizedString getCurrentStepDescription();
}
