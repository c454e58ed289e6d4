/*
 * Abstract base for one request and response exchange. Subclasses set type and url, and supply the
 * method, query text, flags and a decoded body. The raw response bytes are stored here with
 * setResponseBytes and read back through getBody. separator and fieldSeparator drive parseRows,
 * which subclasses with tabular bodies call from getBody.
 */
package unnamed;

public abstract class BaseRequest {

    protected int type;

    protected String url;

    /**
     * Default row and field delimiters used by parseRows; a subclass constructor may overwrite
     * them before any parsing.
     */
    protected String separator = ";";

    protected String fieldSeparator = ",";

    protected int requestId = -1;

    protected byte[] responseBytes;

    public abstract int getRequestFlags();

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setResponseBytes(byte[] responseBytes) {
        this.responseBytes = responseBytes;
    }

    public abstract String getMethod();

    public abstract String buildQuery();

    public abstract Object getBody();

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    // Splits the response into rows by separator and each row into fields by fieldSeparator.
    protected String[][] parseRows() {
        String[][] rows = null;
        // Null bytes, or text that decodes to empty, give null rather than an empty array.
        if(this.responseBytes == null) {
            rows = null;
        } else {
            String text = StockUtils.bytesToUtf8(this.responseBytes);
            // Clearing the bytes makes the parse one-shot: a second call, or any later read of
            // responseBytes, sees null.
            this.responseBytes = null;
            if(text != null && !"".equals(text)) {
                String[] lines = StockUtils.split(text, this.separator);
                rows = null;
                if(lines != null) {
                    rows = new String[lines.length][];

                    for(int i = 0; i < rows.length; ++i) {
                        rows[i] = StockUtils.split(lines[i], this.fieldSeparator);
                    }
                }
            }
        }

        return rows;
    }
}
