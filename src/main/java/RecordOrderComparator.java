/*
 * Orders records by comparing their bytes as strings, in reverse, so greater strings come first in
 * an enumeration.
 */
import javax.microedition.rms.RecordComparator;

final class RecordOrderComparator
    implements RecordComparator {

  RecordOrderComparator(RecordStoreHelper helper) {
  }

  public final int compare(byte[] rec1, byte[] rec2) {
    int ret = (new String(rec1)).compareTo(new String(rec2));
    if (ret==0) return RecordComparator.EQUIVALENT;
    // A positive result puts rec1 ahead: "b" precedes "a".
    if (ret > 0) return RecordComparator.PRECEDES; else  return RecordComparator.FOLLOWS;
  }
}
