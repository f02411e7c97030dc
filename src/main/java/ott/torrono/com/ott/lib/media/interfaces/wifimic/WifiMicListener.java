/*
 * Host callbacks for mic client text data, connection, disconnection and error text, with clients
 * identified by IP string.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

public interface WifiMicListener {
    // 唱吧接受udp数据 string 数据
    void onWifiMicReceiveData(String buffer);

    // 唱吧连接成功
    void onWifiMicConnected(String ip);

    //断开连接
    void onWifiMicDisconnected(String ip);

    //发送错误信息
    void onWifiMicError(String errorInfo);

}
