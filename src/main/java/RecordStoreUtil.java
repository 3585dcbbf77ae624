/*
 * Keeps a single byte-array record per named RMS record store. saveRecord opens the store,
 * creating it if absent, and either adds the first record or overwrites the first enumerated one
 * when the space is there. loadRecord reads that first record back without creating the store.
 * Both swallow every exception and close the store afterwards, so a failure shows only as false or
 * null.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    public static boolean saveRecord(String storeName, byte[] data) {
        boolean answer = false;
        RecordStore recordstore = null;
        int recId;
        try {
            recordstore = RecordStore.openRecordStore(storeName, true);

            if (recordstore.getNumRecords() < 1) {
                if (recordstore.getSizeAvailable() >= data.length) {
                    recordstore.addRecord(data, 0, data.length);
                    answer = true;
                }
            } else {
                final RecordEnumeration recordenumeration;
                recordenumeration = recordstore.enumerateRecords(null, null, false);
                recId = recordenumeration.nextRecordId();

                // The old record's bytes count as free because setRecord replaces them: 100 bytes
                // available plus a 40-byte record allows a 120-byte save.
                if (recordstore.getSizeAvailable() + recordstore.getRecordSize(recId) >= data.length) {
                    recordstore.setRecord(recId, data, 0, data.length);
                    answer = true;
                }
            }
        } catch (final Exception exception2) {
        }    // any failure leaves answer false

        if (recordstore != null) {
            try {
                recordstore.closeRecordStore();
            } catch (final Exception exception3) {
            }
        }

        return answer;
    }

    public static byte[] loadRecord(String storeName) {
        RecordStore recordstore = null;
        RecordEnumeration recordenumeration;
        byte[] data = null;
        try {
            // With create set to false a missing store throws, and an empty store makes nextRecord
            // throw; either way data stays null.
            recordstore = RecordStore.openRecordStore(storeName, false);
            recordenumeration = recordstore.enumerateRecords(null, null, false);
            data = recordenumeration.nextRecord();
        } catch (final Exception recordstoreexception) {
        }

        if (recordstore != null) {
            try {
                recordstore.closeRecordStore();
            } catch (final Exception recordstoreexception1) {
            }
        }

        return data;
    }

}
