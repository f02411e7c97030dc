/*
 * Sends HTTP requests on behalf of callers by turning a command number into a URL and passing it
 * to the shared request manager. The constructor fetches the manager from the factory and the URL
 * table from the protocol singleton once. Every request method checks both and does nothing if
 * either is missing. GET content is folded into the URL through HttpUtil, while POST content
 * travels as the body. QueryConfig is the one typed request and returns its command so the caller
 * can match the reply.
 */
package com.torrono.ott.lib.universal.common.http;

import com.torrono.ott.lib.universal.common.util.HttpUtil;

/**
 * Http控制器
 */
public class HttpController implements IHttpController {

    /**
     * Created on the first getInstance call and then shared, so all callers use the same manager
     * and protocol.
     */
    private static HttpController mInstance = null;
    private IHttpManager mHttpManager = null;
    private IHttpProtocol mHttpProtocol = null;

    /**
     * Both collaborators must be set here, because each request method silently skips its work
     * when either is null.
     */
    private HttpController() {
        initHttpManager();
        initHttpProtocol();
    }

    public static HttpController getInstance() {
        if (mInstance == null) {
            mInstance = new HttpController();
        }
        return mInstance;
    }

    @Override
    public void initHttpManager() {
        // The null check keeps an existing manager, so a repeat call never replaces it.
        if (mHttpManager == null) {
            HttpManagerFactory factory = new HttpManagerFactory();
            mHttpManager = factory.getHttpManager();
        }
    }

    @Override
    public void initHttpProtocol() {
        if (mHttpProtocol == null) {
            mHttpProtocol = HttpProtocol.getInstance();
        }
    }

    /**
     * Uses the given URI directly, with no command lookup and a null tag, so this is the only way
     * to reach a URL that is not in the protocol table.
     */
    public void httpSimplePost(int command, String uri, String postContent, IOnResponseListener listener) {
        if (mHttpManager != null) {
            mHttpManager.startPost(uri, command, null, postContent, listener);
        }
    }

    @Override
    public void httpPostCustom(int command, String postContent, Object tag, IOnResponseListener listener) {
        if (mHttpManager != null && mHttpProtocol != null) {
            // An unregistered command gives a null URL; startPost then returns at once, so the
            // request is dropped and the listener is never called.
            String url = mHttpProtocol.getUrlFromCommand(command);
            mHttpManager.startPost(url, command, tag, postContent, listener);
        }
    }

    @Override
    public void httpGetCustom(int command, String getContent, Object tag, IOnResponseListener listener) {
        if (mHttpManager != null && mHttpProtocol != null) {
            String url = mHttpProtocol.getUrlFromCommand(command);
            // HttpUtil builds the final GET URL from the command's base URL and the content
            // string.
            url = HttpUtil.getHttpGetlUrl(url, getContent);
            mHttpManager.startGet(url, command, tag, listener);
        }
    }

    @Override
    public void httpUploadCustom(int command, long fileSize, String fileName, String filePath, Object tag, IOnResponseListener listener, IOnProgressChangeListener progressListener) {
        if (mHttpManager != null && mHttpProtocol != null) {
            String url = mHttpProtocol.getUrlFromCommand(command);
            // The manager takes the path before the name, the reverse of this method's parameters,
            // so the order here matters.
            mHttpManager.startUpload(url, command, fileSize, tag, filePath, fileName, listener, progressListener);
        }
    }

    @Override
    public void httpUploadPointCustom(int command, long fileSize, String fileName, String filePath, Object tag, IOnResponseListener listener, IOnProgressChangeListener progressListener) {
        if (mHttpManager != null && mHttpProtocol != null) {
            String url = mHttpProtocol.getUrlFromCommand(command);
            // Same as a normal upload except that the manager runs it as request type 3, the
            // resumable upload.
            mHttpManager.startUploadPoint(url, command, fileSize, tag, filePath, fileName, listener, progressListener);
        }
    }

    /**
     * With get true, the request's GET content becomes part of the URL; otherwise its POST content
     * is the body. COMMAND_GET_CONFIG (0x01) is returned even when nothing was sent, and the
     * response callback carries the same number.
     */
    public int QueryConfig(boolean get, QueryConfigRequest request, Object tag, IOnResponseListener listener) {
        int command = HttpProtocol.COMMAND_GET_CONFIG;
        if (mHttpManager != null && mHttpProtocol != null) {
            if (get) {
                String uri = mHttpProtocol.getUrlFromCommand(command);
                if (request != null) {
                    String content = request.getGetRequestContent();
                    uri = HttpUtil.getHttpGetlUrl(uri, content);
                }
                mHttpManager.startGet(uri, command, tag, listener);
            } else {
                // A null request still sends a POST, with an empty body.
                String postContent = "";
                if (request != null) {
                    postContent = request.getPostRequestContent();
                }
                mHttpManager.startPost(mHttpProtocol.getUrlFromCommand(command), command, tag, postContent, listener);
            }
        }
        return command;
    }

}
