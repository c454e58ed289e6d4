package soltezo.talrilia.pojo;

import org.json.JSONObject;

/**
 * Result of AutoUpdateHelper's unused update check. No caller reads it, so nothing is parsed.
 */
public class UpdateResult {

	public UpdateResult(JSONObject json) {

	}
}
