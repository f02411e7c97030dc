/*
 * Supplies the shared HttpManager singleton as the IHttpManager used by HttpController.
 */
package com.torrono.ott.lib.universal.common.http;

/**
 * 描述：Http请求管理器工厂类
 *
 */
public class HttpManagerFactory implements IHttpManagerProvider {

    public HttpManagerFactory() {
    }

    @Override
    public IHttpManager getHttpManager() {
        return HttpManager.getInstance();
    }
}
