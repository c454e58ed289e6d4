/*
 * Static helpers that turn server strings into dates, booleans, longs and display text, and turn
 * dates back into labels. The single-pattern date parser reuses one cached SimpleDateFormat per
 * pattern. The three-pattern parser builds a new formatter for each attempt and tries the patterns
 * in order. The JSON getters map empty or "null" text to a default, and code2String fills a shared
 * code-to-resource map on its first call, then resolves messages through the Context. The two
 * static HashMaps are the only state kept between calls.
 */
package soltezo.talrilia.helper;

import android.content.Context;

import com.talrilia.weibo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soltezo.talrilia.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper {

	/**
	 * Pattern string to formatter, filled lazily by parseDate(String, String); each entry is
	 * reused by later calls with the same pattern.
	 */
	private static Map<String, SimpleDateFormat> formatMap=new HashMap<String, SimpleDateFormat>();
	/**
	 * Server code to string resource id; it stays empty until the first code2String call fills it.
	 */
	private static Map<String, Integer> codestrings = new HashMap<String, Integer>();
	
	
	public static Date parseDate(String strDate, String format) throws
	HttpException {
	    // Null or empty input returns null before the cache is touched, so no formatter is created
	    // for it.
	    if (strDate != null && !"".equals(strDate)) {
		    SimpleDateFormat dateFormat = formatMap.get(format);
		    if(dateFormat == null){
		      	dateFormat = new SimpleDateFormat(format);
		      	formatMap.put(format,dateFormat);
		    }
		    try {
		    	// A SimpleDateFormat keeps mutable state while parsing, so callers sharing this
		    	// cached instance lock on it to keep parses from interleaving.
		    	synchronized(dateFormat){
		    		return dateFormat.parse(strDate);
		    	}
		    }
		    catch (ParseException pe) {
		    	// Any parse failure becomes an HttpException carrying the raw input, so callers
		    	// handle a bad date the same way as an HTTP-layer error.
		    	throw new HttpException("Unexpected format("+strDate+") returned weidu");
		    }
	  	}
	  	return null;
	}
	
	/**
	 * Tries format1, then format2, then format3, and returns the first successful parse; null or
	 * empty input returns null.
	 */
	public static Date parseDate(String strDate, String format1,String format2,
			String format3) throws
			Exception {
	    if (strDate != null && !"".equals(strDate)) {
	    	Date date = null;
	    	// ISO-style timestamp: drop the fraction and zone, replace 'T' with a space
	    	if(strDate.contains("T")&&strDate.contains(".")){
	    		// Example: "2013-05-06T12:30:45.123+08:00" splits at the first dot to
	    		// "2013-05-06T12:30:45", which becomes "2013-05-06 12:30:45". Input with a "T" but
	    		// no "." skips this rewrite.
	    		String tempDate = strDate.split("\\.")[0].replace("T", " ");
	    		// Overrides the caller's format1 so the first attempt matches the rewritten text;
	    		// format2 and format3 still apply to it unchanged.
	    		format1 = "yyyy-MM-dd HH:mm:ss";
	    		strDate = tempDate;
	    	}
		    try {
		    	SimpleDateFormat dateFormat = 
		    		new SimpleDateFormat(format1);
		    	// This formatter is created for this call alone, so the lock here guards nothing
		    	// shared.
		    	synchronized(dateFormat){
		    		date = dateFormat.parse(strDate);
		    	}
		 		return date;
		    }
		    catch (ParseException pe) {
		      	try{
		      		SimpleDateFormat dateFormat = 
			    		new SimpleDateFormat(format2);
			    	synchronized(dateFormat){
			    		date = dateFormat.parse(strDate);
			    	}
			 		return date;
		      	}catch(ParseException pe1){
		      		// Last attempt; its ParseException is swallowed so that control falls through
		      		// to the generic exception below.
		      		try{
			      		SimpleDateFormat dateFormat = 
				    		new SimpleDateFormat(format3);
				    	synchronized(dateFormat){
				    		date = dateFormat.parse(strDate);
				    	}
				 		return date;
			      	}catch(ParseException pe2){
			      		
			      	}
		      	}
		      	// Reached only after all three patterns fail, and reported as a plain Exception
		      	// rather than an HttpException.
		      	throw new Exception("Unexpected format("+strDate+")");
		    }
	  	}
	    return null;
	}
	
	/**
	 * Integer division truncates toward zero: 1023 gives 0 and 2047 gives 1.
	 */
	public static int byteToK(int bytes) {
		return bytes / 1024;
	}
	
	/**
	 * Builds a new formatter on each call, so it uses the default locale and time zone at the time
	 * of the call.
	 */
	public static String DateToString(Date date, String strFormat) {
		SimpleDateFormat objSDF = new SimpleDateFormat(strFormat);
		String strDate = objSDF.format(date);
		return strDate;
	}

	/**
	 * getString throws JSONException for a missing key. Boolean.valueOf is true only for "true" in
	 * any letter case, so "1" or "yes" gives false.
	 */
	public static boolean getBoolean(String name, JSONObject json) throws JSONException {
		String returnValue = json.getString(name);
		if (returnValue == null || "".equals(returnValue) || "null".equals(returnValue)) {
			return false;
		} else {
			return Boolean.valueOf(returnValue);
		}
	}
	/**
	 * -1 is the value for empty or "null" text; any other non-numeric text makes Long.parseLong
	 * throw NumberFormatException.
	 */
	public static long getLong(String name, JSONObject json) throws JSONException {
		String returnValue = json.getString(name);
		if (returnValue == null || "".equals(returnValue) || "null".equals(returnValue)) {
			return -1;
		} else {
			return Long.parseLong(returnValue);
		}
	}
	/**
	 * Each match of the non-greedy ">.*?</a>" has its ">" and "</a>" removed, and str is
	 * overwritten each time, so the result is the text of the last anchor. Example: '<a
	 * href="x">Tom</a>' matches ">Tom</a>" and gives "Tom". With no match, the input comes back
	 * unchanged.
	 */
	public static String getATitle(String str){
		String regex=">.*?</a>";
		Pattern pt=Pattern.compile(regex);
		Matcher mt = pt.matcher(str);
		while(mt.find()){
			String finded=mt.group();
			str=finded.replaceAll(">|</a>", "");
		}
		return str;
	}
	public static String getStringNoBlank(String str) {
		if(str!=null && !"".equals(str)) {
			// Only tabs, carriage returns and line feeds are removed; spaces stay.
			Pattern p = Pattern.compile("\t|\r|\n");
			Matcher m = p.matcher(str);
			String strNoBlank = m.replaceAll("");
			return strNoBlank;
			}else {
			return str;
			}
	} 
	
	/**
	 * Builds a label relative to the current time: a full date for gaps of a day or more,
	 * otherwise hours ago, minutes ago or seconds ago, and "just now" when none of these is
	 * positive.
	 */
	public static String ConvertTime(Date d_before){
		String ret = "";
		Date d_now = new Date();
		long lDays = 0,lHours = 0,lMin = 0,lsec = 0;
		// Each unit below is the total count of that unit minus the larger units already counted.
		// Example: 5,400,000 ms (90 min) gives lDays 0, lHours 1, lMin 90 - 60 = 30 and lsec 0, so
		// the label is "1小时前".
		long difference = d_now.getTime() - d_before.getTime();
		lDays = difference / (1000 * 86400);
		lHours = (difference/ (1000 * 3600) - 24*lDays);
		lMin = (difference/(1000 * 60 ) - 24 * 60 * lDays - 60 * lHours);
		lsec =(difference/1000 - 24 * 60 * 60 * lDays - 60 * lHours * 60 - 60 * lMin);
		// A date in the future makes difference negative, so every unit is at most zero and the
		// label falls through to "刚刚".
		if (lDays > 0){
			// Dates from the current calendar year leave the year out of the label.
			if (d_now.getYear() == d_before.getYear())
				ret = DateToString(d_before,"MM-dd HH:mm");
			else
				ret = DateToString(d_before,"yyyy-MM-dd HH:mm");
		}
		else if (lHours > 0)
			ret = "" + lHours + "小时前" ;

		else if (lMin > 0)
			ret = "" + lMin + "分前" ;

		else if (lsec > 0)
			ret = "" + lsec + "秒前";
		// This compares references. It works because ret starts as the "" literal and every other
		// branch assigns a newly built, non-empty string.
		if (ret == ""){
			ret = "刚刚";
		}
		return ret;
	}
	
	public static boolean isNumeric(String str){ 
		// matches() must cover the whole string, so "123" passes while "-5" and "1.5" fail.
		// Because of "*", the empty string also counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false; 
		} 
		return true; 
	}

	public static String html2String(String str){
		// The two arrays pair up by index; each entity is replaced everywhere in str, one pair at
		// a time, in array order.
		String [] sChars={"&lt;","/&gt;","&#39;","&quot;","&#165;","&gt;"};
		String [] dChars={"<","/>","'","\"","￥",">"};
		
		for(int i=0;i<sChars.length;i++){
			str=str.replace(sChars[i], dChars[i]);
		}
		return str;
	}
	// Maps a server result code to a localized message; unknown codes fall back to the given message, or the code itself if that is empty
	public static String code2String(Context context,String code,String message){
		// An empty map means this is the first call, so the table is filled once and reused by
		// every later call.
		if(codestrings.size()==0){
			codestrings.put("REQUST_SUCCESS", R.string.REQUST_SUCCESS);
			codestrings.put("WARNING_TOTAL_REQUEST_COUNT_LIMITED", R.string.WARNING_TOTAL_REQUEST_COUNT_LIMITED);
			codestrings.put("WARNING_POST_ARTICLE_COUNT_LIMITED", R.string.WARNING_POST_ARTICLE_COUNT_LIMITED);
			codestrings.put("WARNING_POST_COMMENT_COUNT_LIMITED", R.string.WARNING_POST_COMMENT_COUNT_LIMITED);
			codestrings.put("WARNING_FOLLOW_USER_LIMITED_IN_ONE_HOUR", R.string.WARNING_FOLLOW_USER_LIMITED_IN_ONE_HOUR);
			codestrings.put("WARNING_SYSTEM_MAINTAINING", R.string.WARNING_SYSTEM_MAINTAINING);
			codestrings.put("WARNING_OPERATION_FAILD", R.string.WARNING_OPERATION_FAILD);
			codestrings.put("WARNING_OPERATION_OUT_OF_AUTHORITY", R.string.WARNING_OPERATION_OUT_OF_AUTHORITY);
			codestrings.put("WARNING_COMMENT_IS_ALREADY_DELETED", R.string.WARNING_COMMENT_IS_ALREADY_DELETED);
			codestrings.put("WARNING_POST_COMMENT_SYSTEM_LIMITED", R.string.WARNING_POST_COMMENT_SYSTEM_LIMITED);
			codestrings.put("WARNING_POST_COMMENT_USER_LIMITED", R.string.WARNING_POST_COMMENT_USER_LIMITED);
			codestrings.put("WARNING_NOT_ALLLOW_FOLLOW_SELF", R.string.WARNING_NOT_ALLLOW_FOLLOW_SELF);
			codestrings.put("WARNING_CAN_NOT_FIND_USER", R.string.WARNING_CAN_NOT_FIND_USER);
			codestrings.put("WARNING_CAN_NOT_FIND_USER_LIST", R.string.WARNING_CAN_NOT_FIND_USER_LIST);
			codestrings.put("WARNING_USER_NOT_LOGIN", R.string.WARNING_USER_NOT_LOGIN);
			codestrings.put("WARNING_USER_IS_NOT_ACTIVE", R.string.WARNING_USER_IS_NOT_ACTIVE);
			codestrings.put("WARNING_USER_IS_NOT_FOLLOWED", R.string.WARNING_USER_IS_NOT_FOLLOWED);
			codestrings.put("WARNING_USER_IP_IS_LIMITED", R.string.WARNING_USER_IP_IS_LIMITED);
			codestrings.put("WARNING_USER_IS_LIMITED", R.string.WARNING_USER_IS_LIMITED);
			codestrings.put("WARNING_ARTICLE_CAN_NOT_BE_DELETEED", R.string.WARNING_ARTICLE_CAN_NOT_BE_DELETEED);
			codestrings.put("WARNING_ARTICLE_IS_EXAMINED", R.string.WARNING_ARTICLE_IS_EXAMINED);
			codestrings.put("WARNING_ARTICLE_CAN_NOT_EMPTY", R.string.WARNING_ARTICLE_CAN_NOT_EMPTY);
			codestrings.put("WARNING_CAN_NOT_POST_BEFORE_30_SECOND", R.string.WARNING_CAN_NOT_POST_BEFORE_30_SECOND);
			codestrings.put("WARNING_UPLOAD_FILE_FORMAT_NOT_AVALIABLE", R.string.WARNING_UPLOAD_FILE_FORMAT_NOT_AVALIABLE);
			codestrings.put("WARNING_ARTICLE_DUPLATION", R.string.WARNING_ARTICLE_DUPLATION);
			codestrings.put("WARNING_USER_FOLLOW_DUPLATION", R.string.WARNING_USER_FOLLOW_DUPLATION);
			codestrings.put("WARNING_USER_FOLLOW_COUNT_LIMITED", R.string.WARNING_USER_FOLLOW_COUNT_LIMITED);
			codestrings.put("WARNING_WORD_IS_LIMITED", R.string.WARNING_WORD_IS_LIMITED);
			codestrings.put("WARNING_CAN_NOT_FIND_ARTICLE_ID", R.string.WARNING_CAN_NOT_FIND_ARTICLE_ID);
			codestrings.put("WARNING_IMAGE_UPLOAD_FAILED", R.string.WARNING_IMAGE_UPLOAD_FAILED);
			codestrings.put("ERROR_GET_ARTICLE_DB_ERROR", R.string.ERROR_GET_ARTICLE_DB_ERROR);
			codestrings.put("WARNING_REQUEST_OVERR_INDEX", R.string.WARNING_REQUEST_OVERR_INDEX);
			codestrings.put("WARNING_REQUEST_TOO_FREQUENT", R.string.WARNING_REQUEST_TOO_FREQUENT);
			codestrings.put("ERROR_SERVICES_NOT_AVALIABLE", R.string.ERROR_SERVICES_NOT_AVALIABLE);
			codestrings.put("ERROR_SERVICES_UPGRADING", R.string.ERROR_SERVICES_UPGRADING);
			codestrings.put("ERROR_GET_COMMENTS_DB_ERROR", R.string.ERROR_GET_COMMENTS_DB_ERROR);
			codestrings.put("ERROR_POST_ARTICLE_DB_ERROR", R.string.ERROR_POST_ARTICLE_DB_ERROR);
			codestrings.put("ERROR_GET_FOLLOW_USERS_ERROR", R.string.ERROR_GET_FOLLOW_USERS_ERROR);
			codestrings.put("ERROR_EXCEPTION_OCCURED", R.string.ERROR_EXCEPTION_OCCURED);
			codestrings.put("WARNING_FOLLOW_STOCK_COUNT_LIMITED", R.string.WARNING_FOLLOW_STOCK_COUNT_LIMITED);
			codestrings.put("WARNING_HAVE_FOLLOW_THE_STOCK", R.string.WARNING_HAVE_FOLLOW_THE_STOCK);
			codestrings.put("WARNING_NOT_FIND_THE_STOCK", R.string.WARNING_NOT_FIND_THE_STOCK);
			codestrings.put("WARNING_NOTIFICATION_REQUEST_COUNT_LIMITED", R.string.WARNING_NOTIFICATION_REQUEST_COUNT_LIMITED);
			
			codestrings.put("WARNING_USER_NOT_REALNAME_CHECK", R.string.WARNING_USER_NOT_REALNAME_CHECK);
			
			codestrings.put("WARNING_POST_FORWARD_USER_LIMITED", R.string.WARNING_POST_FORWARD_USER_LIMITED);
			codestrings.put("WARNING_CONTENT_IS_LIMITED", R.string.WARNING_CONTENT_IS_LIMITED);
			codestrings.put("WARNING_NIKENAME_ERROR_RULE", R.string.WARNING_NIKENAME_ERROR_RULE);
			codestrings.put("WARNING_EMAIL_ERROR_RULE", R.string.WARNING_EMAIL_ERROR_RULE);
			
			codestrings.put("WARNING_NICKNAME_MODIFY_LIMITED_IN_ONE_DAY", R.string.WARNING_NICKNAME_MODIFY_LIMITED_IN_ONE_DAY);
			codestrings.put("WARNING_OPERATION_IS_LIMITED", R.string.WARNING_OPERATION_IS_LIMITED);

			codestrings.put("WARNING_CONTENT_COUNT_LIMITED", R.string.WARNING_CONTENT_COUNT_LIMITED);
			codestrings.put("WARNING_SEND_COUNT_LIMITED", R.string.WARNING_SEND_COUNT_LIMITED);
			codestrings.put("WAENING_ONLY_FANS_LIMITED", R.string.WAENING_ONLY_FANS_LIMITED);
			codestrings.put("WAENING_USER_NOEXIST", R.string.WAENING_USER_NOEXIST);
			
			codestrings.put("WARNING_CAN_NOT_FIND_MESSAGE_ID", R.string.WARNING_CAN_NOT_FIND_MESSAGE_ID);
			codestrings.put("WARNING_CAN_NOT_ADD_MYSELF", R.string.WARNING_CAN_NOT_ADD_MYSELF);
			codestrings.put("WARNING_USER_ADD_REPEATE", R.string.WARNING_USER_ADD_REPEATE);
			codestrings.put("WARNING_BLACK_ISNOUSER", R.string.WARNING_BLACK_ISNOUSER);
			codestrings.put("WARNING_MUST_HAVE_TEM_FANS", R.string.WARNING_MUST_HAVE_TEM_FANS);
			
			codestrings.put("WARNING_RECOMMEND_USER_LIMITED", R.string.WARNING_RECOMMEND_USER_LIMITED);
			codestrings.put("WARNING_FUNCTION_ERROR", R.string.WARNING_FUNCTION_ERROR);
			
			codestrings.put("WARNING_MOST_FOLLOW_TEN_TOPIC", R.string.WARNING_MOST_FOLLOW_TEN_TOPIC);
			codestrings.put("WARNING_TOPIC_NOT_EXISTS", R.string.WARNING_TOPIC_NOT_EXISTS);
			codestrings.put("WARNING_USER_BLACK_SET", R.string.WARNING_USER_BLACK_SET);
			
		}
		if(codestrings.containsKey(code)){
			int rsid = codestrings.get(code);
			// The map stores only resource ids; the text is resolved through the given context on
			// each call, so it follows that context's current resources.
			message = context.getResources().getString(rsid);
		} else if ("".equals(message)) {
			message = code;
		}
		return message;
	}
}
