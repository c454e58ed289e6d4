package soltezo.talrilia.http;

/**
 * One form field.
 */
public class PostParameter {

	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
