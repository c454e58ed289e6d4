/*
 * Creates a ResponseParser via ReflectUtils, so the result is null if construction fails.
 */
package unnamed;

public class ServiceFactory {
	public static Object createDefault() {
		return ReflectUtils.createInstance(ResponseParser.class);
	}
}
