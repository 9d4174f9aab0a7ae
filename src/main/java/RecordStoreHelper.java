/*
 * Wraps one record store that holds strings as bytes. Call open first, since every other instance
 * method uses the store it sets. Records can be added, read back in ID order, or read as the first
 * five in descending string order. Each method prints and swallows exceptions, so callers may get
 * an empty or partial Vector.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
  private RecordStore store;

  public final void open(String name) {
    try {
        // Passing true creates the store if it is absent.
        store = RecordStore.openRecordStore(name, true);
    } catch (Exception e) { e.printStackTrace(); }
  }

  public final void close() {
    try {
      store.closeRecordStore();
    } catch (Exception e) { e.printStackTrace(); }
  }


  public final void addRecord(String name) {
    byte[] record = name.getBytes();
    try {
      store.addRecord(record, 0, record.length);
    } catch (Exception e) { e.printStackTrace(); }
  }

  public final Vector getRecords() {
    byte[] recData = null;
    Vector records = new Vector();

    try {
      recData = new byte[4];
      // Record IDs start at 1, and the loop reads IDs 1 through the current record count.
      for (int i = 1; i <= store.getNumRecords(); i++) {
        // The buffer is reused and only grows: a 10-byte record replaces the 4-byte buffer, and a
        // later 3-byte record reuses it with len 3.
        if (store.getRecordSize(i) > recData.length)
          recData = new byte[store.getRecordSize(i)];
          int len =store.getRecord(i, recData, 0);
        records.addElement(new String(recData, 0, len));
      }
    } catch (Exception e) { e.printStackTrace(); }
    return records;
  }

  public static void deleteStore(String name) {
    // Deletion is tried only when the device lists at least one store.
    if (RecordStore.listRecordStores() != null) {
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Exception e) { e.printStackTrace(); }
    }
  }

  public final Vector getTopRecords() {
    Vector records = new Vector();
    try {
      if (store.getNumRecords() > 0) {
        RecordOrderComparator comparator = new RecordOrderComparator(this);
        // No filter is used, the comparator gives descending order, and false means the
        // enumeration is not kept updated.
        RecordEnumeration enumeration = store.enumerateRecords(null, comparator, false);
        while (enumeration.hasNextElement()) {
          String record = new String(enumeration.nextRecord());
          // Only the first five are kept, but every record is still read.
          if (records.size() < 5)
            records.addElement(record);
        }
        // Releases the enumeration's resources.
        enumeration.destroy();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return records;
  }
}
