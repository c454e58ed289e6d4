package unnamed;

public class UrlBuilder {
    /**
     * Types 3 and 10 share one host, 4, 5 and 6 share another, and 7 and 12 share a third; any
     * type not listed returns null. Under WAP this whole value, path included, is sent as
     * X-Online-Host.
     */
    public static String getHost(int requestType) {
        String host = null;
        switch (requestType) {
            case 1:
                host = "quote.wiapi.stockdata.example";
                break;
            case 10:
                host = "wiapi.stockdata.example";
                break;
            case 3:
                host = "wiapi.stockdata.example";
                break;
            case 7:
            case 12:
                host = "data.wiapi.stockdata.example";
                break;
            case 2:
                host = "reg.stockdata.example";
                break;
            case 4:
            case 5:
            case 6:
                host = "mymoney.tool.stockdata.example/2012/rest";
                break;
            case 9:
                host = "mymoney.tool.stockdata.example/2012/interFace/StockRank.aspx";
                break;
            case 8:
                host =  "mymoney.stockdata.example/istock/interface/stockfollowcount.aspx";
                break;
            case 11:
                host = "mymoney.tool.stockdata.example/2012/interface/stockfollowcount.aspx";
                break;
            default:
                break;
        }
        return host;
    }
    public static void sendRequest(BaseRequest request) throws Exception {
        // Each case builds the scheme and host the same way and then adds a path. The hex labels
        // are the same integers, 1 through 12, that getHost switches on.
        int requestType = request.getType();
        StringBuffer url = new StringBuffer();
        switch (requestType) {
            case 0x00000001:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/bstock/select");
                break;
            case 0x00000002:// 注册
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/stockclient/mobilereg.aspx");
                break;
            case 0x00000003:// 大段码转小短码
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/stock/transcode.php");
                break;
            case 0x00000004:// 分组列表
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/").append("getgrplist.aspx");
                break;
            // Types 5 and 6 use the same path; they differ only in whether
            // RequestFactory.createForType put the id in codeValue or in groupid.
            case 0x00000005:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/").append("syngrplist.aspx");
                break;
            case 0x00000006:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/").append("syngrplist.aspx");
                break;
            case 0x00000007:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/goods/add.txt.gz");
                break;
            // Types 8, 9 and 11 append no path because their getHost strings already end in the
            // endpoint. Under WAP their URL is only the proxy address, and the endpoint reaches
            // the server only through X-Online-Host.
            case 0x00000008:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                break;
            case 0x00000009:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                break;
            case 0x0000000a:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/version");
                break;
            case 0x0000000b:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                break;
            case 0x0000000c:
                if (NetworkState.proxyType == NetworkState.NET_WAP)
                    url.append("http://10.0.0.172");
                else
                    url.append("http://").append(getHost(requestType));
                url.append("/goods/original.txt.gz");
                break;
        }
        // A type that matches no case leaves the buffer empty and throws; for example, type 13
        // gives the message error request 0xd.
        if (StockUtils.isEmpty(url.toString().trim())) {
            throw new Exception("error request 0x" + Integer.toHexString(requestType));
        }
        HttpRequester httpRequester = new HttpRequester();
        String method = request.getMethod();
        // Any method other than exactly GET, including null, is sent as POST.
        if ("GET".equals(method)) {
            httpRequester.get(url.toString(), request);
        } else {
            httpRequester.post(url.toString(), request);
        }
    }
}
