/*
 * Holds ten user settings as strings, read once from a named preference store and saved back one
 * at a time. getInstance builds one shared object whose constructor runs init, which copies each
 * non-empty stored value over its field's default of "1". Getters read only the fields. Each
 * setter updates its field and then calls nat.save with configName and its own key, keeping memory
 * and store in step.
 */
package soltezo.talrilia.config;

import android.content.Context;
import android.content.SharedPreferences;

import soltezo.talrilia.storage.Native;

/**
 * 应用配置
 *
 */
public class AppSetting {
	/**
	 * Set by the first getInstance call and never reset in this class, so all later callers share
	 * it.
	 */
	private static AppSetting instance = null;
    private Context context;
    /**
     * Assigned in init, which the constructor runs, so the setters' save calls never find it
     * unset.
     */
    private Native nat;
    
	/**
	 * Store name shared by init and every setter; changing it points all settings at another
	 * store, where they start from the defaults.
	 */
	private final String configName = "app_setting";
    private final String 	readModeKey		= "read_mode";
    private final String 	fontSizeKey		= "font_size";
    private final String 	picQualityKey		= "pic_quality";
    private final String 	soundOpenKey		= "sound_open";
    private final String 	newStatusKey		= "new_status";
    private final String 	newMsgKey		= "new_msg";
    private final String 	newAtKey		= "new_at";
    private final String 	newCommentKey		= "new_comment";
    private final String 	newFllowKey		= "new_fllow";
    private final String 	noticeTimeKey		= "notice_time";
    
    private String readMode 	= "1";
    private String fontSize 	= "1";
    private String picQuality 	= "1";
    private String soundOpen 	= "1";
    private String newStatus 	= "1";
    private String newMsg 	= "1";
    private String newAt 	= "1";
    private String newComment 	= "1";
    private String newFllow 	= "1";
    private String noticeTime 	= "1";
    
    
    /**
	 * 返回AppSetting实例
	 * 
	 * @return AppSetting实例
	 */
	public static synchronized AppSetting getInstance(Context context) {
		// Synchronized so two threads cannot each build an instance; once one exists, the context
		// passed here is ignored.
		if (instance == null)
			instance = new AppSetting(context);
		return instance;
	}
	
	public AppSetting(Context context) {
		this.context = context;
		init();
	}
	
	private void init() {
		nat = new Native(context);
		// If this is null the block is skipped and every setting keeps its default.
		SharedPreferences sp = nat.get(configName);
		if (sp != null) {
			if (sp.contains(readModeKey)) {
				// The "" default and the check below skip empty values: a stored "2" makes
				// readMode "2", while a stored "" leaves it at "1". The same steps repeat for each
				// key below.
				String val = sp.getString(readModeKey, "");
				if (!val.equals(""))
					readMode = val;
			}
			if (sp.contains(fontSizeKey)) {
				String val = sp.getString(fontSizeKey, "");
				if (!val.equals(""))
					fontSize = val;
			}
			if (sp.contains(picQualityKey)) {
				String val = sp.getString(picQualityKey, "");
				if (!val.equals(""))
					picQuality = val;
			}
			
			if (sp.contains(soundOpenKey)) {
				String val = sp.getString(soundOpenKey, "");
				if (!val.equals(""))
					soundOpen = val;
			}
			if (sp.contains(newStatusKey)) {
				String val = sp.getString(newStatusKey, "");
				if (!val.equals(""))
					newStatus = val;
			}
			if (sp.contains(newMsgKey)) {
				String val = sp.getString(newMsgKey, "");
				if (!val.equals(""))
					newMsg = val;
			}
			if (sp.contains(newAtKey)) {
				String val = sp.getString(newAtKey, "");
				if (!val.equals(""))
					newAt = val;
			}
			if (sp.contains(newCommentKey)) {
				String val = sp.getString(newCommentKey, "");
				if (!val.equals(""))
					newComment = val;
			}
			if (sp.contains(newFllowKey)) {
				String val = sp.getString(newFllowKey, "");
				if (!val.equals(""))
					newFllow = val;
			}
			if (sp.contains(noticeTimeKey)) {
				String val = sp.getString(noticeTimeKey, "");
				if (!val.equals(""))
					noticeTime = val;
			}
		}
	}


	public String getReadMode() {
		return readMode;
	}

	/**
	 * The field is set before saving, so getReadMode returns the new value even if the save
	 * throws. Values are not checked, and the other setters follow the same order.
	 */
	public void setReadMode(String readMode) {
		this.readMode = readMode;
		nat.save(configName, readModeKey, readMode);
	}

	
	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
		nat.save(configName, fontSizeKey, fontSize);
	}

	
	
	public String getPicQuality() {
		return picQuality;
	}

	public void setPicQuality(String picQuality) {
		this.picQuality = picQuality;
		nat.save(configName, picQualityKey, picQuality);
	}

	public String getSoundOpen() {
		return soundOpen;
	}

	public void setSoundOpen(String soundOpen) {
		this.soundOpen = soundOpen;
		nat.save(configName, soundOpenKey, soundOpen);
	}


	public String getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(String newStatus) {
		this.newStatus = newStatus;
		nat.save(configName, newStatusKey, newStatus);
	}

	public String getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(String newMsg) {
		this.newMsg = newMsg;
		nat.save(configName, newMsgKey, newMsg);
	}

	public String getNewAt() {
		return newAt;
	}

	public void setNewAt(String newAt) {
		this.newAt = newAt;
		nat.save(configName, newAtKey, newAt);
	}

	public String getNewComment() {
		return newComment;
	}

	public void setNewComment(String newComment) {
		this.newComment = newComment;
		nat.save(configName, newCommentKey, newComment);
	}

	public String getNewFllow() {
		return newFllow;
	}

	public void setNewFllow(String newFllow) {
		this.newFllow = newFllow;
		nat.save(configName, newFllowKey, newFllow);
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
		nat.save(configName, noticeTimeKey, noticeTime);
	}

}
