/*
 * One parsed row of a stock list. Values are kept in slots addressed by numeric field ids, written
 * by setField in StockRecordFactory's column order and read by getField. Id 51 maps onto the
 * integer index rather than a string slot. ResponseParser may then overwrite index and set flag. A
 * Parcel constructor rebuilds a record by reading one string for each field id that
 * StockRecordFactory.typeMap lists for its type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class StockRecord
{
    /**
     * Request type the record was built for; it selects the field id list used when reading from a
     * Parcel.
     */
    private int type;

    /**
     * Zero-based position, set through field id 51 or setIndex.
     */
    private int index;

    /**
     * Set by ResponseParser from the list request's total count, or -1 when the request is not a
     * StockListRequest.
     */
    private int flag;
    /**
     * String slots named after the field ids that address them; ids other than these and 51 are
     * ignored on write and read as null.
     */
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String field9;
    private String field16;
    private String field17;
    private String field18;
    private String field19;
    private String field20;
    private String field21;
    private String field22;
    private String field23;
    /**
     * Publicly writable, so these slots can also be changed directly without setField.
     */
    public String field38;
    public String field39;
    public String field40;
    public String field41;
    public String field48;
    public String field49;
    public String field50;

    public StockRecord(int requestType)
    {
        this.type = requestType;
    }

    /**
     * Reads type, then one string for each id in the type's list, then index and flag. A type with
     * no entry in typeMap leaves item null, so reading item.length throws NullPointerException.
     */
    private StockRecord(Parcel parcel)
    {
        this.type = parcel.readInt();
        int [] item = (int [])StockRecordFactory.typeMap.get(Integer.valueOf(this.type)) ;
        for (int i = 0; i < item.length; ++i)
            setField(item[i], parcel.readString());
        // Read after the fields, so this replaces any index set through a field 51 string in the
        // loop above.
        this.index = parcel.readInt();
        this.flag = parcel.readInt();
    }

    public static final Parcelable.Creator CREATOR = new RecordCreator();

    // Nested so that it can reach the private Parcel constructor.
    static class RecordCreator implements Parcelable.Creator
    {
        public StockRecord createFromParcel(Parcel parcel)
        {
            return new StockRecord(parcel);
        }

        public StockRecord[] newArray(int size)
        {
            return new StockRecord[size];
        }
    }

    /**
     * Returns the slot for a field id, or null for an id with no slot. Id 51 returns the stored
     * zero-based index as text, so after setField(51, "5") it returns "4".
     */
    public String getField(int field)
    {
        String item = null;
        switch (field)
        {
            case 1:
                item = this.field1;
                break;
            case 2:
                item = this.field2;
                break;
            case 3:
                item = this.field3;
                break;
            case 4:
                item = this.field4;
                break;
            case 5:
                item = this.field5;
                break;
            case 6:
                item = this.field6;
                break;
            case 7:
                item = this.field7;
                break;
            case 8:
                item = this.field8;
                break;
            case 9:
                item = this.field9;
                break;
            case 16:
                item = this.field16;
                break;
            case 17:
                item = this.field17;
                break;
            case 18:
                item = this.field18;
                break;
            case 19:
                item = this.field19;
                break;
            case 20:
                item = this.field20;
                break;
            case 21:
                item = this.field21;
                break;
            case 22:
                item = this.field22;
                break;

            case 23:
                item = this.field23;
                break;
            case 38:
                item = this.field38;
                break;
            case 39:
                item = this.field39;
                break;
            case 40:
                item = this.field40;
                break;
            case 41:
                item = this.field41;
                break;
            case 48:
                item = this.field48;
                break;
            case 49:
                item = this.field49;
                break;
            case 50:
                item = this.field50;
                break;
            case 51:
                // Falls through into default, which only breaks, so the index text is kept.
                item = String.valueOf(this.index);
            default:
                break;
        }
        return item;
    }
    /**
     * Stores item in the slot for the field id; ids with no slot are ignored.
     */
    public void setField(int field, String item)
    {
        switch (field)
        {
            case 1:
                this.field1 = item;
                break;
            case 2:
                this.field2 = item;
                break;
            case 3:
                this.field3 = item;
                break;
            case 4:
                this.field4 = item;
                break;
            case 5:
                this.field5 = item;
                break;
            case 6:
                this.field6 = item;
                break;
            case 7:
                this.field7 = item;
                break;
            case 8:
                this.field8 = item;
                break;
            case 9:
                this.field9 = item;
                break;
            case 16:
                this.field16 = item;
                break;
            case 17:
                this.field17 = item;
                break;
            case 18:
                this.field18 = item;
                break;
            case 19:
                this.field19 = item;
                break;
            case 20:
                this.field20 = item;
                break;
            case 21:
                this.field21 = item;
                break;
            case 22:
                this.field22 = item;
                break;
            case 23:
                this.field23 = item ;
                break;
            case 38:
                this.field38 = item;
                break;
            case 39:
                this.field39 = item;
                break;
            case 40:
                this.field40 = item;
                break;
            case 41:
                this.field41 = item;
                break;
            case 48:
                this.field48 = item;
                break;
            case 49:
                this.field49 = item;
                break;
            case 50:
                this.field50 = item;
                break;
            case 51:
                // one-based position in the response, stored zero-based
                int num = 0;
                try
                {
                    // parseInt fails on null or non-numeric text before the subtraction, so num
                    // stays 0; a value of "0" gives -1.
                    num = Integer.parseInt(item) - 1;
                }
                catch (Exception localException)
                {
                }
                this.index = num;
                default:
                break;
        }
    }
    /**
     * Replaces any index derived from field 51; ResponseParser does this for every type except 1.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * ResponseParser stores the list request's total count here.
     */
    public void setFlag(int flag)
    {
        this.flag = flag;
    }
}
