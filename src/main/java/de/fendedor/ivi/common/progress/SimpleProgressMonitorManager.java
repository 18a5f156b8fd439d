/*
 * Merges any number of child monitors into one weighted progress value on the 0..1000 scale.
 * Children are kept in insertion order, and every query walks them in that order. Cancelling is
 * passed on to every child. With no children the manager counts as finished with progress 0.
 */
package de.fendedor.ivi.common.progress;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringJoined;

import java.util.ArrayList;
import java.util.List;

public class SimpleProgressMonitorManager implements ProgressMonitorManager {

   /**
    * Each entry pairs a weight (getO1) with its child monitor (getO2).
    */
   private final List<Tuple2<Integer, ProgressMonitor>> progesses = new ArrayList<>();
   private final LocalizedString description;
   private boolean canceled = false;

   public SimpleProgressMonitorManager() {
      this(null);
   }

   public SimpleProgressMonitorManager(LocalizedString description) {
      this.description = description;
   }

   @Override
   public int getProgress() {
      int p = 0;
      int g = 0;
      for (Tuple2<Integer, ProgressMonitor> t : progesses) {
         // The child's 0..1000 value is multiplied by its weight here and divided by the weight
         // sum after the loop.
         p += t.getO2().getProgress() * t.getO1();
         g += t.getO1();
      }
      // Example: progress 500 with weight 1 and 1000 with weight 3 give (500 + 3000) / 4 = 875.
      // With no children g is 0 and the progress is reported as 0.
      if (g == 0)
         return 0;
      return p / g;
   }

   @Override
   public void cancel() {
      for (Tuple2<Integer, ProgressMonitor> t : progesses) {
         t.getO2().cancel();
      }
      canceled = true;
   }

   @Override
   public boolean isFinished() {
      // All children must be finished, so an empty list yields true.
      for (Tuple2<Integer, ProgressMonitor> t : progesses) {
         if (!t.getO2().isFinished())
            return false;
      }
      return true;
   }

   @Override
   public LocalizedString getDescription() {
      // A description passed to the constructor always wins over the children's.
      LocalizedString d = description;
      if (d == null) {
         // Beschreibung des ersten noch nicht fertigen Fortschritts
         for (Tuple2<Integer, ProgressMonitor> t : progesses) {
            // d is overwritten before the finished check, so if every child is finished the last
            // child's description is returned. With no children the result is null.
            d = t.getO2().getDescription();
            if (!t.getO2().isFinished())
               break;
         }
      }
      return d;
   }

   @Override
   public LocalizedString getCurrentStepDescription() {
      List<LocalizedString> l = new ArrayList<>();
      for (Tuple2<Integer, ProgressMonitor> t : progesses) {
         // Only children that have started (progress above 0) and are not yet finished contribute.
         // Their non-null descriptions are joined with ", ", and an empty list is still wrapped in
         // a joined string.
         if (t.getO2().getProgress() > 0 && !t.getO2().isFinished()) {
            LocalizedString d = t.getO2().getDescription();
            if (d != null)
               l.add(d);
         }
      }
      return new LocalizedStringJoined(l, ", ", null, null, null);
   }

   @Override
   public void addProgress(ProgressMonitor progress) {
      // Same as adding with weight 1.
      progesses.add(new Tuple2<Integer, ProgressMonitor>(1, progress));
   }

   @Override
   public void addProgress(ProgressMonitor progress, int weight) {
      progesses.add(new Tuple2<Integer, ProgressMonitor>(weight, progress));
   }

   @Override
   public boolean isCanceled() {
      return canceled;
   }

}
