/*
 * Keeps one Counter2 array that Point4Ext and the vector classes read or replace; loading the
 * class sets a one-slot array.
 */
package geometry;

import unnamed.Counter2;

public class RecordHolder {
  private static Counter2[] records;
  
  // Constructors
  private RecordHolder() { }
  
  // Setters
  public static void setRecords(Counter2[] records) { RecordHolder.records = records; }
  
  // Other methods
   public static Counter2[] getRecords() { return records; }
  
  static { if(getRecords() == null) {
    setRecords(new Counter2[1]); } }
}
