import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Helpers over RecordStore; every record is a text.
public class RecordStoreUtil {
    public static RecordStore openStore(String name) throws RecordStoreException {
        return RecordStore.openRecordStore(name, true);
    }

    // a store that is closed already stays closed
    public static void closeStore(RecordStore store) throws RecordStoreException {
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        }
    }

    // a store that does not exist is left so
    public static void deleteStore(String name) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
    }

    public static int recordCount(RecordStore store) throws RecordStoreException {
        return store.getNumRecords();
    }

    // a record with no data (getRecord answers null for it) is the blank text it was saved from
    public static String readRecord(RecordStore store, int recordId) throws RecordStoreException {
        byte[] data = store.getRecord(recordId);
        return data == null ? "" : new String(data);
    }

    public static int addRecord(RecordStore store, String text) throws RecordStoreException {
        byte[] data = text.getBytes();
        return store.addRecord(data, 0, data.length);
    }
}
