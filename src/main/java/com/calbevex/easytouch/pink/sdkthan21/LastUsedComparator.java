/*
 * Orders UsageStats by last-used time, newest first, so a sort puts the most recently used package
 * at index zero.
 */
package com.calbevex.easytouch.pink.sdkthan21;

import android.app.usage.UsageStats;

import java.util.Comparator;

final class LastUsedComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      UsageStats s1 = (UsageStats)o1;
      UsageStats s2 = (UsageStats)o2;
      return s1.getLastTimeUsed() > s2.getLastTimeUsed() ? -1 : (s1.getLastTimeUsed() == s2.getLastTimeUsed() ? 0 : 1);
   }
}
