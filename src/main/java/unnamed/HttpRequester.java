/*
 * Performs one HTTP GET or POST for a BaseRequest and decodes the reply into it. get and post
 * configure an HttpURLConnection. On HTTP 200 they wrap the stream in a DataInputStream and let
 * parseResponse fill a fresh ResponseHolder according to the request's flags code. apply then
 * copies status and body into the request. Any failure becomes a RequestException that carries
 * only the original message, and the streams and connection are closed in finally.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

public class HttpRequester {
    /**
     * Holds the reply being parsed during one get or post call. It is set just before parsing and
     * cleared in finally, so it is null between calls.
     */
    private ResponseHolder currentResponse = null;

    /**
     * Decodes the reply by layout code. Code 0 takes the whole stream as the body with status 0.
     * Code 1 reads a big-endian int length and then that many bytes. Code 2 adds a status int
     * after the length, and code 3 adds a flags int before the status. A length of 0 gives a null
     * body and status 0. For example, code 2 with bytes 00 00 00 05, then 00 00 00 01, then five
     * more bytes sets length 5, status 1 and a five-byte body. Any other code leaves the holder's
     * defaults untouched.
     */
    private void parseResponse(ResponseHolder response, DataInputStream input, int code) throws Exception {
        switch (code) {
        case 0:
            response.status = 0;
            response.body = readAll(input);
            break;
        case 1:
            response.length = input.readInt();
            response.status = 0;
            if (response.length == 0) {
                response.body = null;
            } else {
                response.body = readExact(input, response.length);
            }
            break;
        case 2:
            response.length = input.readInt();
            if (response.length == 0) {
                response.status = 0;
                response.body = null;
            } else {
                response.status = input.readInt();
                response.body = readExact(input, response.length);
            }
            break;
        case 3:
            response.length = input.readInt();
            if (response.length == 0) {
                response.status = 0;
                response.body = null;
            } else {
                response.flags = input.readInt();
                response.status = input.readInt();
                response.body = readExact(input, response.length);
            }
            break;
        }
    }

    /**
     * Reads to end of stream in 4096-byte chunks. Once the running total reaches 1024*1024 it
     * throws, so a body of 1048576 bytes or more is rejected.
     */
    private byte[] readAll(DataInputStream input) throws Exception {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream(buffer.length);
        int length = 0;
        while (true) {
            int len = input.read(buffer);
            if (len == -1) {
                return dataStream.toByteArray();
            }
            dataStream.write(buffer, 0, len);
            length += len;
            if (length >= 1024 * 1024) {
                // 1M
                throw new Exception("无效数据长度");
            }
        }
    }

    /**
     * Fills an array of exactly length bytes, looping because read may return fewer bytes than
     * asked. Lengths below 0 or of at least 1048576 are rejected before allocation. A stream that
     * ends early throws instead of returning a partly filled array.
     */
    private byte[] readExact(DataInputStream input, int length) throws Exception {
        if (length < 0 || length >= 1024 * 1024) {
            throw new Exception("无效数据长度");
        }
        byte[] buffer = new byte[length];
        int total = 0;
        int read = 0;
        while (read != -1 && total < length) {
            read = input.read(buffer, total, length - total);
            total += read;
        }
        if (total < length) {
            throw new Exception("无效数据长度");
        }
        return buffer;
    }

    /**
     * Sends the query string in the URL. An empty url returns without touching the request, and a
     * non-200 status leaves the request's id and response bytes as they were.
     */
    public void get(String url, BaseRequest request) {
        if (StockUtils.isEmpty(url)) {
            return;
        }

        String query = request.buildQuery();
        if (!StockUtils.isEmpty(query)) {
            url = url + "?" + query;
        }

        Log.v("StockTrade", "url=" + url);
        if(request.getType() == 4 ){
            Log.v("weibo...", url);
        }
        HttpURLConnection httpConnection = null;
        InputStream in = null;
        DataInputStream input = null;
        try {
            URL urlConnection;
            urlConnection = new URL(url);

            httpConnection = (HttpURLConnection) urlConnection.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            // 允许重定向
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setReadTimeout(15000);
            // On a WAP proxy the URL points at the proxy, so the real host for this request type
            // travels in the X-Online-Host header.
            if (NetworkState.proxyType == NetworkState.NET_WAP) {
                String host = UrlBuilder.getHost(request.getType());
                httpConnection.setRequestProperty("X-Online-Host", host);
            }
            httpConnection.setRequestProperty("Accept", "*/*");
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.setRequestMethod("GET");
            // Types 12 and 7 fetch gzip files conditionally. The request must be a
            // LongParamRequest, whose long value becomes If-Modified-Since; any other class fails
            // the cast and surfaces as a RequestException.
            if(request.getType() == 12 || request.getType() == 7){
                httpConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                httpConnection.setIfModifiedSince(((LongParamRequest)request).getLongValue());
            }
            // The value returned by getUrl() is sent as the Cookie header when it is non-empty.
            String cookie = request.getUrl();
            if (!StockUtils.isEmpty(cookie)) {
                httpConnection.setRequestProperty("Cookie", cookie);
            }

            if (HttpURLConnection.HTTP_OK == httpConnection.getResponseCode()) {
                // For types 12 and 7, the server's Last-Modified time is stored in separate static
                // StockInfoCache fields before the body is read.
                if(request.getType() == 12){
                    StockInfoCache.baseTimestamp = httpConnection.getLastModified();
                } else if (request.getType() == 7){
                    StockInfoCache.updateTimestamp = httpConnection.getLastModified();
                }
                in = httpConnection.getInputStream();
                // Bodies for types 7 and 12 are gzip-compressed, so parseResponse reads its
                // framing from the decompressed stream.
                if(request.getType() == 7 || request.getType() == 12){
                    GZIPInputStream gis = new GZIPInputStream(in);
                    input = new DataInputStream(gis);
                }else{
                    input = new DataInputStream(in);
                }
                currentResponse = new ResponseHolder(this);
                parseResponse(currentResponse, input, request.getRequestFlags());
                currentResponse.apply(request);
            }
        } catch (SocketTimeoutException e) {
            // All three handlers wrap the error the same way. Because get declares no checked
            // exceptions, RequestException is unchecked and propagates to the caller.
            throw new RequestException(e.getMessage());
        } catch (UnknownHostException e) {
            throw new RequestException(e.getMessage());
        } catch (Exception e) {
            throw new RequestException(e.getMessage());
        } finally {
            // Close errors are swallowed so that they cannot replace a RequestException already
            // thrown from the try block.
            try {
                if (input != null) {
                    input.close();
                }
                if (in != null) {
                    in.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Exception e) {

            }
            currentResponse = null;
        }
    }

    /**
     * Works like get, except that the query string goes in the body as UTF-8 form data and is
     * written only when non-empty. The reply is never gzip-decoded, and no If-Modified-Since
     * header is set.
     */
    public void post(String url, BaseRequest request) {
        if (StockUtils.isEmpty(url)) {
            return;
        }

        Log.v("StockTrade", "url=" + url);

        HttpURLConnection httpConnection = null;
        InputStream in = null;
        DataInputStream input = null;
        OutputStream output = null;
        try {
            URL urlConnection;
            urlConnection = new URL(url);

            httpConnection = (HttpURLConnection) urlConnection.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            // 允许重定向
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setReadTimeout(15000);

            if (NetworkState.proxyType == NetworkState.NET_WAP) {
                String host = UrlBuilder.getHost(request.getType());
                httpConnection.setRequestProperty("X-Online-Host", host);
            }
            httpConnection.setRequestProperty("Accept", "*/*");
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.setRequestMethod("POST");
            String cookie = request.getUrl();
            if (!StockUtils.isEmpty(cookie)) {
                httpConnection.setRequestProperty("Cookie", cookie);
            }
            String param = request.buildQuery();

            if (!StockUtils.isEmpty(param)) {
                // The body must be written before getResponseCode, because reading the status
                // completes the request and output can no longer be sent.
                output = httpConnection.getOutputStream();
                output.write(param.getBytes("UTF-8"));
                output.flush();
            }

            if (HttpURLConnection.HTTP_OK == httpConnection.getResponseCode()) {
                in = httpConnection.getInputStream();
                input = new DataInputStream(in);
                currentResponse = new ResponseHolder(this);
                parseResponse(currentResponse, input, request.getRequestFlags());
                currentResponse.apply(request);
            }
        } catch (SocketTimeoutException e) {
            throw new RequestException(e.getMessage());
        } catch (UnknownHostException e) {
            throw new RequestException(e.getMessage());
        } catch (Exception e) {
            throw new RequestException(e.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                if (in != null) {
                    in.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Exception e) {
            }
            currentResponse = null;
        }
    }
}
