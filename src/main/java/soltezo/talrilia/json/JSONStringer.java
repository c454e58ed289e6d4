package soltezo.talrilia.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter that also can give you the accumulated string. A JSONStringer can
 * produce one JSON text.
 * 
 * A JSONStringer instance provides a <code>value</code> method for appending values to the text,
 * and a <code>key</code> method for adding keys before values in objects. There are <code>array</code>
 * and <code>endArray</code> methods that make and bound array values, and <code>object</code>
 * and <code>endObject</code> methods which make and bound object values. All of these methods
 * return the JSONWriter instance, permitting cascade style. For example,
 * 
 * <pre>
 * new JSONStringer().object().key(&quot;JSON&quot;).value(&quot;Hello, World!&quot;).endObject().toString()
 * </pre>
 * 
 * which produces the string
 * 
 * <pre>
 * {"JSON":"Hello, World!"}
 * </pre>
 * 
 * Make an array like this:
 * 
 * <pre>
 * new JSONStringer().array().value(1).value(2).endArray().toString()
 * </pre>
 * 
 * which produces the string <code>[1,2]</code>.
 */
public class JSONStringer extends JSONWriter {

	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// The StringWriter is the only sink, so toString can read the whole text back from
		// this.writer after the writer methods have appended to it.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the JSONStringer instance.
	 * It will return <code>null</code> if there was a problem in the construction of the JSON text
	 * (such as the calls to <code>array</code> were not properly balanced with calls to <code>endArray</code>).
	 * 
	 * @return The JSON text.
	 */
	@Override
	public String toString() {
		// Mode 'd' is the only state that yields text; any other mode returns null instead of a
		// partial or unbalanced JSON string.
		return mode == 'd' ? this.writer.toString() : null;
	}
}
