/*
 * Creates an object through its no-argument constructor, returning null if construction throws.
 */
package unnamed;

public final class ReflectUtils {
	public static Object createInstance(Class clz) {
		Object o = null;
		try {
			o = clz.newInstance();
		} catch(Exception e) {
		}
		return o;
	}
}
