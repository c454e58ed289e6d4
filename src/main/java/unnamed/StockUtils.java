/*
 * Static helpers for the stock client: matching names to codes in comma-field list entries,
 * decoding bytes, splitting strings, picking a market suffix, pulling values out of JSON, parsing
 * follow-count and ranking XML with a pull parser, and downloading a chart image. The JSON, XML,
 * query and download helpers catch the failures they expect and return null, an empty string or a
 * partial result, while the byte decoders rethrow encoding failures unchecked. loadStockImage
 * sizes its URL from NetworkState and picks its market via getMarketSuffix before downloadBitmap
 * fetches it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrilia.entity.AttentionEntity;
import com.talrilia.entity.AttentionRankResponse;
import com.talrilia.entity.SearchStock;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StockUtils {
	/**
	 * Maps comma-separated terms to inner codes: for each trimmed term, the first entry whose text
	 * between its first and last comma (after the first two characters are dropped) contains it
	 * contributes its first field. Example: "xx1001,600050,ABC,Name" leaves ",600050,ABC" between
	 * the commas, so term "ABC" appends "1001".
	 */
	public static String findStockCodes(List stocks, String stockNames) {
		String[] codes = stockNames.split(",");
		// split never returns null, and the array is empty only for input made solely of commas
		// such as ",". An empty stockNames gives one empty term, which every entry contains, so
		// the first entry's code comes back when the list is not empty.
		if (codes == null || codes.length == 0) {
			return null;
		}
		StringBuffer sbCode = new StringBuffer();
		for (int i = 0; i < codes.length; i++) {
			String code = codes[i].trim();
			int nSize = stocks.size();
			for (int n = 0; n < nSize; n++) {
				String stock = stocks.get(n).toString();
				// Each entry needs a comma past its first two characters, or indexOf gives -1 and
				// substring throws StringIndexOutOfBoundsException.
				stock = stock.substring(2);
				int nStart = stock.indexOf(",");
				int nEnd = stock.lastIndexOf(",");
				String sss = stock.substring(nStart, nEnd);
				if (sss.toUpperCase().contains(code)) {
					String st = stock.split(",")[0];
					sbCode.append(st + ",");
					break;
				}
			}
		}
		String result = sbCode.toString();
		// Drops the comma left after the last code, turning "1001,2002," into "1001,2002"; no
		// matches give "".
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Returns null for null input; an UnsupportedEncodingException is rethrown unchecked through
	 * sneakyThrow, wrapped in a plain Exception carrying the original's text.
	 */
	public static String bytesToUtf8(byte[] datas) {
		try {
			if (datas != null) {
				return new String(datas, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(new Exception("Unsupported UTF8 Encoding Exception" + e));
		}
		return null;
	}

	public static String bytesToString(byte[] datas, String coding) {
		try {
			if (datas != null) {
				String data = new String(datas, coding);
				return data;
			}
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(new Exception("Unsupported Encoding Exception" + e));
		}
		return null;
	}

	/**
	 * Adds a SearchStock for each entry matched as in findStockCodes; a match needs at least four
	 * comma fields, read as inner code (0), stock code (1) and name (3), so
	 * "xx1001,600050,ABC,Name" with keyword "ABC" adds (1001, 600050, Name).
	 */
	public static void collectSearchResults(List list, List result, String uiKeycode) {
		String keyword = uiKeycode.toString().trim();
		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			// The limit is checked before each entry, so a list starting empty can reach 21 items,
			// and nothing is added once it already holds more than 20.
			if (result.size() > 20) {
				break;
			}
			String stoke = list.get(i).toString();
			stoke = stoke.substring(2);
			int nStart = stoke.indexOf(",");
			int nEnd = stoke.lastIndexOf(",");
			String sss = stoke.substring(nStart, nEnd);
			if (sss.toUpperCase().contains(keyword)) {
				String[] dataFields = stoke.split(",");
				if (dataFields != null && dataFields.length >= 4) {
					SearchStock info = new SearchStock();
					info.setInnerCode(dataFields[0]);
					info.setStockCode(dataFields[1]);
					info.setStockName(dataFields[3]);
					result.add(info);
				}
			}
		}
	}

	public static boolean isEmpty(String text) {
		if (text==null || text.length()==0) {
			return true;
		}
		return false;
	}

	/**
	 * Splits on a literal separator, not a regex, keeping every empty piece: split("a,,b,", ",")
	 * gives ["a", "", "b", ""]. A null or empty original gives null; an empty separator gives a
	 * one-element array holding the original.
	 */
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();// Collected substrings
		int index = 0;// Initializes start position of the next string
		if (isEmpty(original) == true) {
			return null;
		}
		if (isEmpty(separator) == true) {
			String[] result = new String[1];
			result[0] = original;
			return result;
		} // Finds the first occurrence of the separator
		int sepPos = original.indexOf(separator, index);
		while (sepPos != -1) { // Adds the string to the Vector
			nodes.add(original.substring(index, sepPos));
			// Finds the beginning of the next string
			index = sepPos + separator.length();
			// Finds the next placement of the separator
			sepPos = original.indexOf(separator, index);
		} // Adds the last node to the Vector
		if (index <= original.length()) {
			nodes.add(original.substring(index));
		} // Builds an array of Strings from the Vector
		String[] result = new String[nodes.size()];
		nodes.toArray(result);
		return result;
	}

	/**
	 * Returns ".sz" for prefixes 00, 20 and 30, ".sh" for 60 and 90, otherwise ""; input shorter
	 * than six characters after trimming also gives "", and "600050" gives ".sh".
	 */
	public static String getMarketSuffix(String stockString) {
		String subString = stockString.trim();
		if (subString.length() < 6) {
			return "";
		}
		// The prefix is taken from the untrimmed argument, so " 600050" passes the length check
		// but yields "".
		subString = stockString.substring(0, 2);
		if ("00".equals(subString) || "20".equals(subString) || "30".equals(subString)) {
			return ".sz";
		}
		else if ("60".equals(subString) || "90".equals(subString)) {
			return ".sh";
		}	
		return "";
	}

	/**
	 * Joins the non-empty values of the named attributes with commas; only names of six or more
	 * characters after trimming are looked up, and a missing key adds nothing. Unparseable JSON
	 * prints a stack trace and gives "".
	 */
	public static String getJsonValues(String json, String attributes) {
		StringBuffer values = new StringBuffer();
		try {
			String[] attrs = attributes.split(",");
			JSONObject jsonObj=new JSONObject(json);
			int nSize = attrs.length;
			for(int i=0; i<nSize; i++) {
				String item = attrs[i].trim();
				if (item.length() >= 6) {
					String va = "";
					try {
						va = jsonObj.getString(item);
					}
					catch (JSONException e) {
					}
					if (va.length() > 0) {
						values.append(va);
					}
					// A missing final key leaves a trailing comma: attributes
					// "symbol,closep,absent" over {"symbol":"X","closep":"5"} give "X,5,".
					if (i!=(nSize-1) && va.length()>0) {
						values.append(",");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return values.toString().trim();
	}

	/**
	 * Returns the first query result only when it is a String; a RequestException is printed, and
	 * it, a null or empty list, or a non-String first item all give null.
	 */
	public static String getFirstResult(String input) {
		RequestService service = new RequestService();
		RequestParams params = RequestFactory.createWithCodeAndName(3, 2, input);
		List result = null;
		try {
			result = service.query(params);
		} catch (RequestException e) {
			e.printStackTrace();
		}
		if (result==null || result.size()==0) {
			return null;
		}		
		Object obj = result.get(0);
		if (obj instanceof String) {
			return (String)obj;
		}
		return null;
	}

	/**
	 * Like getJsonValues but without the name-length filter, and each non-empty value keeps only
	 * the text before its first dot that has a character after it.
	 */
	public static String getTrimmedJsonValues(String json, String attributes) {
		StringBuffer values = new StringBuffer();
		try {
			String[] attrs = attributes.split(",");
			JSONObject jsonObj=new JSONObject(json);
			int nSize = attrs.length;
			for(int i=0; i<nSize; i++) {
				String item = attrs[i].trim();
				String va = "";
				try {
					va = jsonObj.getString(item);
				}
				catch (JSONException e) {
				}
				if (va.length() > 0) {
					// The regex is a dot plus any one character: "12.34" splits into "12" and "4",
					// keeping "12", while "12." has no match and stays whole.
					String[] vas = va.split("\\..");
					if (vas != null) {
						if(vas.length != 0){
							va = vas[0].trim();
						}
					}
					values.append(va);
				}
				if (i!=(nSize-1) && va.length()>0) {
					values.append(",");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return values.toString().trim();
	}

	/**
	 * Builds the chart URL from the stock code, its market and, on narrow screens, a scaled size;
	 * returns null whenever downloadBitmap fails.
	 */
	public static Bitmap loadStockImage(String stockCode) {
		String urlcomm = "http://minpic.quote.stock.example/webpic/mobile/";
		String stock = stockCode;
		// "1" for codes getMarketSuffix marks ".sh", "2" for all others, including codes it cannot
		// place.
		String szhx = getMarketSuffix(stock).endsWith("sh")?"1":"2";
		String typename = "";

		// Smaller screens get a scaled image from the image host
		if (NetworkState.screenWidth < 480) {
			// screenHeight 800 gives height (int)293.4 = 293 and width 400*293/326 = 359 by
			// integer division, so typename is "_359x293". screenWidth stays 0 until assigned,
			// which also takes this branch.
			int height = (int)(326*NetworkState.screenHeight*0.9/800);
			int width = 400*height/326;
			typename = "_" + width + "x" + height; 
			urlcomm = urlcomm.replace("http://", "http://minimg.example/");
		}
		String uri = urlcomm + stock + "_" + szhx + typename + ".png" + "?" +System.currentTimeMillis();
		return downloadBitmap(uri);
	}

	/**
	 * Returns the text of the last FollowCount element in the XML, or "" if there is none; any
	 * exception, including one from a null response, is swallowed and the value read so far is
	 * returned.
	 */
	public static String parseFollowCount(String response) {
		String count = "";		
		StringReader sr = null;		
		try {			
			sr = new StringReader(response);			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			XmlPullParser xpp = factory.newPullParser();			
			xpp.setInput(sr);			
			int eventType = xpp.getEventType();			
			while(true) {				
				if (eventType == XmlPullParser.END_DOCUMENT) {					
					break;				
				}			
				switch(eventType) {
					case XmlPullParser.START_TAG:					
						if ("FollowCount".equals(xpp.getName())) {					
							count = xpp.nextText();					
						}					
						break;
				}				
				eventType = xpp.next();			
			}		
		}		
		catch(Exception e){
		}		
		finally{			
			if(sr != null){
				sr.close();			
			}	
		}		
		return count;	
	}

	/**
	 * Builds one AttentionEntity per Data element from its StockCode and FollowCount children,
	 * adding it at the Data end tag; children outside a Data element are ignored. A parse error
	 * returns the entries finished so far, and the result is null only if failure comes before
	 * START_DOCUMENT is seen.
	 */
	public static ArrayList parseAttentionList(String response) {
		ArrayList result = null;		
		AttentionEntity entity = null;		
		StringReader sr = null;
		try {			
			sr = new StringReader(response);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			XmlPullParser xpp = factory.newPullParser();			
			xpp.setInput(sr);			
			int eventType = xpp.getEventType();			
			while(true) {				
				if (eventType == XmlPullParser.END_DOCUMENT) {					
					break;				
				}				
				switch(eventType) {					
					case XmlPullParser.START_DOCUMENT:						
						result = new ArrayList();					
						break;					
					case XmlPullParser.START_TAG:						
						String tagName = xpp.getName();
						if ("Data".equals(tagName)) {
							entity = new AttentionEntity();					
						}
						else if ("StockCode".equals(tagName)) {
							if (entity != null) {
								// nextText leaves the parser on StockCode's own end tag, which the
								// following next() passes, so only Data's end tag reaches the
								// END_TAG case.
								entity.setStockCode(xpp.nextText());
							}
						}
						else if ("FollowCount".equals(tagName)) {
							if (entity != null) {
								entity.setFollowCount(xpp.nextText());					
							}
						}					
						break;					
					case XmlPullParser.END_TAG:						
						if ("Data".equals(xpp.getName())) {
							if (result != null && entity != null) {							
								result.add(entity);							
								entity = null;						
							}					
						}					
						break;			
				}				
				eventType = xpp.next();		
			}		
		}
		catch(Exception e){
		}		
		finally{			
			if(sr != null){
				sr.close();			
			}	
		}		
		return result;	
	}

	/**
	 * Same pull-parsing pattern as parseAttentionList, one AttentionRankResponse per stockItem
	 * element; tag names are case-sensitive, so "Code" and "stockCode" set different fields and
	 * unknown tags are skipped.
	 */
	public static ArrayList parseAttentionRank(String response) {
		ArrayList result = null;		
		AttentionRankResponse entity = null;		
		StringReader sr = null;
		try {			
			sr = new StringReader(response);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			XmlPullParser xpp = factory.newPullParser();			
			xpp.setInput(sr);			
			int eventType = xpp.getEventType();			
			while(true) {				
				if (eventType == XmlPullParser.END_DOCUMENT) {					
					break;				
				}				
				switch(eventType) {					
					case XmlPullParser.START_DOCUMENT:						
						result = new ArrayList();					
						break;					
					case XmlPullParser.START_TAG:						
						String tagName = xpp.getName();
						if ("stockItem".equals(tagName)) {
							entity = new AttentionRankResponse();					
						}
						else if ("stockCode".equals(tagName)) {
							if (entity != null) {
								entity.setStockCode(xpp.nextText());
							}
						}
						else if ("id".equals(tagName)) {
							if (entity != null) {
								entity.setId(xpp.nextText());					
							}							
						}
						else if ("totalFollowCount".equals(tagName)) {
							if (entity != null) {
								entity.setTotalFollowCount(xpp.nextText());					
							}							
						}
						else if ("lastesFollowCount".equals(tagName)) {
							if (entity != null) {
								entity.setLastesFollowCount(xpp.nextText());					
							}							
						}
						else if ("Code".equals(tagName)) {
							if (entity != null) {
								entity.setCode(xpp.nextText());					
							}							
						}	
						else if ("stockName".equals(tagName)) {
							if (entity != null) {
								entity.setStockName(xpp.nextText());					
							}							
						}	
						else if ("stockMarket".equals(tagName)) {
							if (entity != null) {
								entity.setStockMarket(xpp.nextText());					
							}							
						}	
						else if ("stockType".equals(tagName)) {
							if (entity != null) {
								entity.setStockType(xpp.nextText());					
							}							
						}
						else if ("stockLink".equals(tagName)) {
							if (entity != null) {
								entity.setStockLink(xpp.nextText());					
							}							
						}
						else if ("price".equals(tagName)) {
							if (entity != null) {
								entity.setPrice(xpp.nextText());					
							}							
						}						
						else if ("priceUpDown".equals(tagName)) {
							if (entity != null) {
								entity.setPriceUpDown(xpp.nextText());					
							}							
						}	
						else if ("priceUpDownRate".equals(tagName)) {
							if (entity != null) {
								entity.setPriceUpDownRate(xpp.nextText());					
							}							
						}					
						break;					
					case XmlPullParser.END_TAG:						
						if ("stockItem".equals(xpp.getName())) {
							if (result != null && entity != null) {							
								result.add(entity);							
								entity = null;						
							}					
						}					
						break;			
				}				
				eventType = xpp.next();		
			}		
		}
		catch(Exception e){
		}		
		finally{			
			if(sr != null){
				sr.close();			
			}	
		}		
		return result;	
	}

	/**
	 * Returns null on a malformed URL, an I/O error or a body BitmapFactory cannot decode; the
	 * stream is closed before the connection is disconnected, and cleanup errors are ignored so
	 * the decoded bitmap is still returned.
	 */
	private static Bitmap downloadBitmap(String URL) {		
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			URL url = new URL(URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();  
			bitmap = BitmapFactory.decodeStream(inputStream);
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			try{
				if(inputStream != null){
					inputStream.close();
					inputStream = null;				 
				}
				if(urlConnection != null){
					urlConnection.disconnect();
					urlConnection = null;		
				} 
			}
			catch(Exception e){
			} 
		}
		return bitmap; 
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original checked exception is thrown unchanged; T is inferred
		// as unchecked at call sites, and the RuntimeException return type lets callers write
		// throw so the compiler sees the branch end.
		throw (T) thrown;
	}

}
