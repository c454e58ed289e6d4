// Stand-in server for tests: builds the XML replies of the replacement services.
package stubserver;

class Xml {

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An element with the escaped text of the value; empty when the text is. */
	static String el(String name, Object value) {
		String v = esc(String.valueOf(value));
		return v.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + v + "</" + name + ">";
	}
}
