package launcher;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import launcher.ui.AppItem;

/**
 * Orders AppItem objects by label through ComparisonsKt.compareValues. Any argument that is not an AppItem
 * fails the cast.
 */
public final class AppLabelComparator implements Comparator {
   @Override
   public final int compare(Object t, Object t1) {
      String label = ((AppItem)t).getLabel();
      String otherLabel = ((AppItem)t1).getLabel();
      return ComparisonsKt.compareValues(label, otherLabel);
   }
}
