package soltezo.talrilia.client;

/**
 * Version of this client library, the default of soltezo.clientVersion.
 */
public class Version {
	private static final String VERSION = "1.0";

	public static String getVersion() {
		return VERSION;
	}
}
