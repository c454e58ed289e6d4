package soltezo.talrilia.pojo;

/**
 * 一只股票的关注数
 */
public class Attention extends BaseObj {

	private static final long serialVersionUID = 12131416L;
	private String code;
	private String attention;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}
}
