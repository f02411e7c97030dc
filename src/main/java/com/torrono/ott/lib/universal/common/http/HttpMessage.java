package com.torrono.ott.lib.universal.common.http;

/**
 * 描述：Http请求返回信息类
 */
public class HttpMessage {

    //错误类型
    public static final int KEY_MESSAGE_TYPE_ERROR = 1;
    //内容类型
    public static final int KEY_MESSAGE_TYPE_CONTENT = 2;
    //更新进度类型
    public static final int KEY_MESSAGE_TYPE_PROGRESS = 3;

    //Http请求的命令
    public int mCommand;
    //Http请求附带的标记
    public Object mTag;
    //Http请求的返回的字符串内容
    public String mResponseContent;
    //Http请求编码
    public String mEncoding;
    //Http请求错误信息
    public Exception mHttpException;
    // Http请求返回的资源
    public byte[] mResponseResouce;
    //Http请求返回的状态码
    public int mResponseCode;
    //Http请求上传/下载的当前位置
    public int mPosition;
    //Http请求上传/下载的总大小
    public int mTotal;
    //消息类型
    public int mType;
    //发出此消息的请求线程
    HttpThread mThread;

}
