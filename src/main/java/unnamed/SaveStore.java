package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The saved record, kept in a record store of the game's name.
 */
public final class SaveStore
{
    private byte[] data;

    public final void load()
    {
        try
        {
            // false: a missing store is not created, and leaves no data.
            RecordStore store = RecordStore.openRecordStore("Unnamed", false);

            try
            {
                if (store.getNumRecords() > 0)
                    data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            // No store, or none readable: no saved data.
        }
    }

    public final boolean hasData()
    {
        return data != null;
    }
}
