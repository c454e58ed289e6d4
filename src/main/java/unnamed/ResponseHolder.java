/*
 * Carries one parsed reply. Fields start at -1 and null, and apply copies only status, as the
 * request id, and body into the request.
 */
package unnamed;

class ResponseHolder {
    final HttpRequester owner;
    int status;
    int flags;
    int length;
    byte[] body;

    ResponseHolder(HttpRequester owner) {
        this.owner = owner;
        this.status = -1;
        this.flags = -1;
        this.length = -1;
        this.body = null;
    }

    void apply(BaseRequest request) {
        request.setRequestId(status);
        request.setResponseBytes(body);
    }
}
