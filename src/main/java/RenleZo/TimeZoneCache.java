/*
 * Caches one TimeZone per integer key, built from the ID "GMT" plus the signed number; for
 * example, 5 gives GMT+5 and -3 gives GMT-3.
 */
package RenleZo;

import java.util.Hashtable;
import java.util.TimeZone;

class TimeZoneCache
{
  private Hashtable<Integer, TimeZone> cache = new Hashtable();

  public TimeZoneCache()
  {
  }

  public TimeZone getTimeZone(Integer timeZoneInteger)
  {
    TimeZone zoneObj = this.cache.get(timeZoneInteger);
    if (zoneObj != null) {
      return zoneObj;
    }
    // Checks again while holding the table's lock, so two threads that miss at once create only
    // one entry; hits return above without taking the lock.
    synchronized (this.cache) {
      zoneObj = this.cache.get(timeZoneInteger);
      if (zoneObj != null) {
        return zoneObj;
      }

      int t = timeZoneInteger.intValue();
      StringBuilder sbCacheKey = new StringBuilder(8);
      sbCacheKey.append("GMT");
      if (t >= 0) {
        sbCacheKey.append("+");
      }
      sbCacheKey.append(t);
      zoneObj = TimeZone.getTimeZone(sbCacheKey.toString());
      this.cache.put(timeZoneInteger, zoneObj);
      return zoneObj;
    }
  }
}
