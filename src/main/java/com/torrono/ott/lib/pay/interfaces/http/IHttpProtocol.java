/*
 * Resolves a command number to its full request URL and exposes the host.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public interface IHttpProtocol {
    public String getHost();
    
    public String getUrlFromCommand(int command);    
}
