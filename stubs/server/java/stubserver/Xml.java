// Stand-in server for tests: builds the XML replies of the replacement services.
package stubserver;

class Xml {

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
