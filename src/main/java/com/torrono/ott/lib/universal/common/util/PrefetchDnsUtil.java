/*
 * Resolves host names ahead of use so that later lookups can be answered from the address cache,
 * and logs each result. Exceptions are printed and swallowed.
 */
package com.torrono.ott.lib.universal.common.util;

import java.net.InetAddress;

public class PrefetchDnsUtil {

    /**
     * Null or empty input does nothing; each name is resolved in turn while the class lock is
     * held.
     */
    public synchronized static void prefetchDns(String... hostNames) {
        if (hostNames == null || hostNames.length == 0) {
            return;
        }
        for (String hostName : hostNames) {
            prefetchDns(hostName);
        }
    }

    public synchronized static void prefetchDns(String hostName) {
        InetAddress addr = null;
        try {
            // This is a blocking network lookup, so it runs on the calling thread for as long as
            // resolution takes.
            addr = InetAddress.getByName(hostName);
            if (addr == null) {
                android.util.Log.i("PrefetchDns", "Unable to resolve host " + hostName + ": No address associated with hostname");
            } else {
                android.util.Log.i("PrefetchDns", "resolve host " + hostName + " to address " + addr.getHostAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
