/*
 * Maps a request type to the ordered field ids of its response columns and builds StockRecords
 * from parsed rows. Only type 1 is registered here, with 15 ids.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class StockRecordFactory
{
    public static final Map typeMap;
    private static final int[] fieldIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 16, 17, 18, 19, 23, 51 };

    static
    {
        typeMap = new HashMap();

        typeMap.put(Integer.valueOf(1), fieldIds);

    }

    public static StockRecord createRecord(int key, String[] value)
    {
        StockRecord record = null;
        int[] ids = (int[])typeMap.get(Integer.valueOf(key));
        // A row is accepted only when its length equals the id count, 15 for type 1; otherwise, or
        // for an unregistered type, null is returned.
        if(ids != null && value != null && ids.length == value.length) {
            int count = ids.length;
            record = new StockRecord(key);

            for(int i = 0; i < count; ++i) {
                record.setField(ids[i], value[i]);
            }
        }

        return record;
    }
}
