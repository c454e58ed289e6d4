/*
 * Keeps a list of stock entries, each a comma-separated line whose first field is a flag and
 * second a code, saved as one semicolon-joined string in a SharedPreferences file that also holds
 * two long timestamps. load must run first: it restores the list, or seeds it from a bundled raw
 * resource and a fixed base timestamp when nothing is stored. fetchUpdates then requests a base
 * list with the base timestamp, replacing the stored list when text comes back. It next requests
 * an update list with the stored update timestamp and merges that list's items into the entries by
 * code. Both timestamps sit in static fields shared by every instance.
 */
package unnamed;

import android.content.Context;

import com.talrilia.weibo.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockInfoCache
{
    /**
     * Sent with the base list request; load restores it or sets a fixed value, and fetchUpdates
     * writes it back after a base refresh.
     */
    public static long baseTimestamp;
    /**
     * fetchUpdates reads this from the preferences before the update request and writes it back
     * once an update list arrives.
     */
    public static long updateTimestamp;
    private static String updateTimestampKey = "StockUpdateInfo_TIMESTAMP";
    private String updateData;
    private String baseData;
    private String[] updateItems;
    private LongParamRequest updateResponse;
    private LongParamRequest baseResponse;
    /**
     * Used both as the SharedPreferences file name and as the key of the joined entries; the
     * timestamps are stored in the same file.
     */
    private String baseInfoKey = "StockBaseInfo_STR";
    private String baseTimestampKey = "StockBaseInfo_TIMESTAMP";
    /**
     * May become null when readEntries finds nothing stored.
     */
    public List entries = new ArrayList();
    private Context appContext;

    public StockInfoCache(Context context)
    {
        appContext = context;
    }

    private String readPref(Context context, String s)
    {
        // The same name serves as file and key; a missing value comes back as the literal text
        // "null", which readEntries treats as absent.
        return context.getSharedPreferences(s, 0).getString(s, "null");
    }

    private void writePref(Context context, String s, String s1)
    {
        // commit writes synchronously, so callers see the value stored before they read it again.
        context.getSharedPreferences(s, 0).edit().putString(s, s1).commit();
    }

    private void writePrefLong(Context context, String s, String s1, long l)
    {
        context.getSharedPreferences(s, 0).edit().putLong(s1, l).commit();
    }
    
    // Entries flagged "1" are collected into list1 and their codes into buffer1;
    // entries flagged "0" only contribute their codes to buffer.
    private static void classifyEntries(List list, List list1, StringBuffer buffer, StringBuffer buffer1)
    {
        int size = list.size();
        for(int i = 0; i < size; i++)
        {
            String s = ((String)list.get(i)).toString().trim();
            // Lines ending in 6, 7, 8, 9 or 10 are dropped before parsing; readEntries applies the
            // same filter when loading. A line with fewer than two commas, such as the bare header
            // of an update list with no items, is dropped here too.
            if(s.endsWith("6") || s.endsWith("7") || s.endsWith("8") || s.endsWith("9") || s.endsWith("10") || s.indexOf(",") == s.lastIndexOf(","))
            {
                continue;
            }
            // The code is the second comma-separated field, so "1,600000,x" gives "600000".
            String s3 = s.substring(1 + s.indexOf(","));
            String s5 = s3.substring(0, s3.indexOf(","));
            if(s.startsWith("1"))
            {
                list1.add(s);
                buffer1.append(s5);
                // A comma follows each code except at the input's last index.
                if(i != -1 + size)
                    buffer1.append(",");
            } else
            if(s.startsWith("0"))
            {
                buffer.append(s5);
                if(i != -1 + size)
                    buffer.append(",");
            }
        }
    }

    private long readPrefLong(Context context, String s, String s1)
    {
        return context.getSharedPreferences(s, 0).getLong(s1, 0L);
    }

    /**
     * Entries are joined with ";" and empty strings are skipped; an empty list yields null, not an
     * empty string.
     */
    private String joinEntries(List list)
    {
        String s = null;
        StringBuffer stringbuffer = new StringBuffer();
        int i = list.size();
        if(i > 0)
        {
            for(int j = 0; j < i; j++)
            {
                String s1 = ((String)list.get(j)).toString();
                if(!"".equals(s1))
                {
                    stringbuffer.append(s1);
                    if(j != -1 + i)
                        stringbuffer.append(";");
                }
            }

            s = stringbuffer.toString();
        }
        return s;
    }

    public long readBaseLong(String s)
    {
        return readPrefLong(appContext, baseInfoKey, s);
    }
    
    /**
     * Existing entries whose code appears in any kept update item are removed, then update items
     * flagged "1" are appended, so a "0" item deletes a code and a "1" item replaces it. If no
     * update item survives classifyEntries, list is returned unchanged.
     */
    public List mergeEntries(List list, List list1)
    {
        String s = null;
        ArrayList arraylist = new ArrayList();
        ArrayList arraylist1 = new ArrayList();
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        StringBuffer stringbuffer2 = new StringBuffer();
        classifyEntries(list1, arraylist1, stringbuffer, stringbuffer1);
        if(stringbuffer.length() != 0 || stringbuffer1.length() != 0)
        {
            // Codes are wrapped in commas so the lookup below matches whole codes only; for
            // updates "0,600000,x" and "1,000002,y", s becomes ",600000,,000002,".
            stringbuffer2.append(",");
            stringbuffer2.append(stringbuffer);
            stringbuffer2.append(",");
            stringbuffer2.append(stringbuffer1);
            stringbuffer2.append(",");
            s = stringbuffer2.toString();
            int i = list.size();

            for(int j = 0; j < i; j++)
            {
                String s1 = ((String)list.get(j)).toString();
                // Each existing entry needs at least two commas; with the s above, "1,600000,A" is
                // dropped and "1,000001,B" kept, and "1,000002,y" is appended afterwards.
                String s3 = s1.substring(1 + s1.indexOf(","));
                String s5 = "," + s3.substring(0, s3.indexOf(",")).trim() + ",";
                if(s.indexOf(s5) == -1)
                    arraylist.add(list.get(j));
            }

            if(arraylist1 != null)
                arraylist.addAll(arraylist1);
            list = arraylist;
        }
        return list;
    }

    public void load()
    {
        entries = readEntries();
        // Seeding also stores a fixed base timestamp, then rereads so entries gets the split,
        // filtered form.
        if(entries == null || entries.size() == 0)
        {
            initDefaults();
            baseTimestamp = 1349050803000L;
            writeBaseLong(baseTimestampKey, baseTimestamp);
            entries = readEntries();
        } else
        {
            // Reads 0 if the timestamp was never written.
            baseTimestamp = readBaseLong(baseTimestampKey);
        }
    }

    // The built-in list ships as res/raw/stocklist in the base list format and is saved as one
    // entry string, as fetchUpdates does with a downloaded base list.
    private void initDefaults()
    {
        List list = new ArrayList();
        try
        {
            // The file is read fully and decoded as UTF-8; any failure is swallowed and an empty
            // list is saved.
            InputStream inputstream = appContext.getResources().openRawResource(R.raw.stocklist);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int i; (i = inputstream.read(buffer)) != -1;)
                bytes.write(buffer, 0, i);
            inputstream.close();
            list.add(bytes.toString("UTF-8").trim());
        } catch(Exception exception) { }
        saveEntries(list);
    }

    public void writeBaseLong(String s, long l)
    {
        writePrefLong(appContext, baseInfoKey, s, l);
    }

    public void saveEntries(List list)
    {
        writePref(appContext, baseInfoKey, joinEntries(list));
    }

    public void fetchUpdates()
    {
        try
        {
            ResponseParser responseparser = (ResponseParser)ServiceFactory.createDefault();
            // Base request of type 12; a failure while sending or decoding it skips only the base
            // refresh, while a failure in building it also skips the update request.
            baseResponse = (LongParamRequest)responseparser.sendRequest(RequestFactory.createWithTimestamp(12, baseTimestamp));
            try
            {
                UrlBuilder.sendRequest(baseResponse);
                baseData = baseResponse.getDecodedText();
                // A non-empty base response replaces the whole stored list as one entry, which
                // readEntries then splits on ";".
                if(baseData != null && !"".equals(baseData))
                {
                    List list = new ArrayList();
                    list.add(baseData);
                    saveEntries(list);
                    writeBaseLong(baseTimestampKey, baseTimestamp);
                    entries = readEntries();
                }
            } catch(Exception exception) { }
            updateTimestamp = readBaseLong(updateTimestampKey); 
            updateResponse = (LongParamRequest)responseparser.sendRequest(RequestFactory.createWithTimestamp(7, updateTimestamp));
            UrlBuilder.sendRequest(updateResponse);
        } catch(Exception exception2) { }
        try
        {
            // Kept in its own try so a failed update request still reaches the empty check below.
            updateData = updateResponse.getDecodedText();
        } catch(Exception exception1) { }
        if(updateData == null || "".equals(updateData))
            return;
        writeBaseLong(updateTimestampKey, updateTimestamp);
        int i = updateData.length();
        // Text before the first ";" is skipped as a header; "H;1,600000,x;0,000001,y" yields items
        // "1,600000,x" and "0,000001,y".
        updateItems = updateData.substring(1 + updateData.indexOf(";"), i).split(";");
        List list1 = Arrays.asList(updateItems);
        // The merged list is saved at once, so the next load starts from it.
        entries = mergeEntries(entries, list1);
        saveEntries(entries);
    }

    public List readEntries()
    {
        String s = readPref(appContext, baseInfoKey);
        List list;
        if(s == null || "".equals(s) || "null".equals(s))
        {
            list = null;
        } else
        {
            list = new ArrayList();
            String as[] = s.split(";");
            for(int i = 0; i < as.length; i++)
            {
                String s1 = as[i].trim();
                // Entries flagged "0" and those ending in 6, 7, 8, 9 or 10 are dropped, matching
                // the filter in classifyEntries.
                if(!s1.startsWith("0") && !s1.endsWith("6") && !s1.endsWith("7") && !s1.endsWith("8") && !s1.endsWith("9") && !s1.endsWith("10"))
                    list.add(s1);
            }

        }
        return list;
    }
}
