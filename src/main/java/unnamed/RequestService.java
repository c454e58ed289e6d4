/*
 * Runs requests through a lazily created RemoteService. query lets the service build a
 * BaseRequest, sends it over HTTP, and then asks the service for a list.
 */
package unnamed;

import java.util.ArrayList;

public class RequestService {
    private RemoteService service;

    public RequestService() {
        super();
    }

    /**
     * If createDefault throws, the field stays null and creation is tried again on the next call.
     */
    public RemoteService getService() {
        if (service == null) {
            try {
                service = (RemoteService) ServiceFactory.createDefault();
            } catch (Exception e) {
            }
        }
        return service;
    }

    public ArrayList query(RequestParams params) {
        BaseRequest request = getService().sendRequest(params);
        if(request != null){
            send(request);
        }
        return getService().queryList(request);
    }

    /**
     * A RequestException from the HTTP layer is rethrown; any other exception, such as one for an
     * unknown request type, is dropped.
     */
    public void send(BaseRequest request) {
        try {
            UrlBuilder.sendRequest(request);
        } catch (RequestException e) {
            throw e;
        } catch (Exception e) {
        }
    }
}
