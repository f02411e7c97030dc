/*
 * Static entry points that find a generated proxy for a module call and forward the call to it.
 * Each module has two overloads: one builds the proxy name from the target's runtime class name,
 * the other from a class name the caller passes. Both append "$$Proxy", load that class with
 * Class.forName and create it with its no-argument constructor. The matching IInjectionProxy
 * method then receives the target and the other arguments unchanged. A fresh proxy is built on
 * every call and nothing is cached. A missing or non-instantiable proxy class only prints a stack
 * trace, and the call then does nothing.
 */
package com.torrono.ott.lib.injection.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

/**
 * @description: 接口注入类
 */

public class Injection {

    /**
     * 动态代理类类名的后缀 ImplClass + Suffix
     */
    private static final String SUFFIX = "$$Proxy";

    /**
     * 即时通信注入接口
     *
     * @param target   调用注入接口的对象（模块的方法实现对象）
     * @param context  调用注入接口的界面上下文
     * @param callback 消息监听回调
     */
    @UiThread
    public static void injectIM(@NonNull Object target, @NonNull Context context, @NonNull Object callback) {
        //1. 通过类对象target 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // A null proxy means the lookup failed and the error was already printed, so this check
        // turns that case into a silent no-op instead of a NullPointerException.
        if (injectionProxy != null) {
            injectionProxy.injectIM(target, context, callback);
        }
    }

    /**
     * Finds the proxy from imImplClassName instead of the target's class, so the proxy need not
     * match the target's type; target is only passed through.
     */
    @UiThread
    public static void injectIM(@NonNull Object target, @NonNull Context context, @NonNull Object callback, @NonNull String imImplClassName) {
        //1. 通过imImplClassName 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(imImplClassName);
        if (injectionProxy != null) {
            injectionProxy.injectIM(target, context, callback);
        }
    }

    /**
     * 语音识别注入接口
     *
     * @param target   调用注入接口的对象（模块的方法实现对象）
     * @param context  调用注入接口的界面上下文
     * @param callback 语音控制接口调用回调
     */
    @UiThread
    public static void injectVoice(@NonNull Object target, @NonNull Context context, @NonNull Object callback) {
        //1. 通过类对象target 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        if (injectionProxy != null) {
            injectionProxy.injectVoice(target, context, callback);
        }
    }

    /**
     * Example: voiceImplClassName "a.b.VoiceImpl" loads "a.b.VoiceImpl$$Proxy"; the name must be
     * fully qualified, because Class.forName does not resolve simple names.
     */
    @UiThread
    public static void injectVoice(@NonNull Object target, @NonNull Context context, @NonNull Object callback, @NonNull String voiceImplClassName) {
        //1. 通过类名 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(voiceImplClassName);
        if (injectionProxy != null) {
            injectionProxy.injectVoice(target, context, callback);
        }
    }

    /**
     * Webview注入接口
     *
     * @param target
     * @param context
     */
    @UiThread
    public static void injectWebView(@NonNull Object target, @NonNull Context context) {
        //1. 通过类对象target 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // The web view proxy takes no callback; only target and context reach it.
        if (injectionProxy != null) {
            injectionProxy.injectWebView(target, context);
        }
    }

    /**
     * webviewImplName is the implementation class name without the suffix, which
     * createInjectionProxyByClassName appends.
     */
    @UiThread
    public static void injectWebView(@NonNull Object target, @NonNull Context context, @NonNull String webviewImplName) {
        //1. 通过类名组装 proxy类
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(webviewImplName);
        if (injectionProxy != null) {
            injectionProxy.injectWebView(target, context);
        }
    }

    /**
     * webviewclient的注入
     *
     * @param target
     */
    @UiThread
    public static void injectWebViewClient(@NonNull Object target) {
        //1. 通过类对象target 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // Only the target is forwarded; this proxy gets no context.
        if (injectionProxy != null) {
            injectionProxy.injectWebViewClient(target);
        }
    }

    /**
     * injectClassName names the class whose $$Proxy is loaded, not the proxy itself; a name
     * already ending in $$Proxy would be looked up with the suffix twice.
     */
    @UiThread
    public static void injectWebViewClient(@NonNull Object target, @NonNull String injectClassName){
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(injectClassName);
        if (injectionProxy != null){
            injectionProxy.injectWebViewClient(target);
        }
    }


    /**
     * 支付注入接口
     *
     * @param target
     * @param context
     * @param user
     * @param password
     * @param callback
     */
    @UiThread
    public static void injectPay(@NonNull Object target, @NonNull Context context, @NonNull String user, @NonNull String password, @NonNull Object callback) {
        //1. 通过类对象target 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // user and password reach the proxy as given, with no checks here.
        if (injectionProxy != null) {
            injectionProxy.injectPay(target, context, user, password, callback);
        }
    }

    @UiThread
    public static void injectPay(@NonNull Object target, @NonNull Context context, @NonNull String user, @NonNull String password, @NonNull Object callback, @NonNull String payImplClassName) {
        //1. 通过类名 组装 proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(payImplClassName);
        if (injectionProxy != null) {
            injectionProxy.injectPay(target, context, user, password, callback);
        }
    }

    /**
     * 媒资模块的注入接口
     *
     * @param target         声明的调用对象
     * @param context
     * @param baseUrl        媒资地址
     * @param mediaContainer 容器
     * @param controller     播控ui
     * @param callback       注册监听
     */
    @UiThread
    public static void injectMedia(@NonNull Object target, @NonNull Context context, @NonNull String baseUrl, @NonNull FrameLayout mediaContainer, @NonNull View controller, @NonNull Object callback) {
        //1. 通过类对象target 组装传递proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // All six media arguments are forwarded in declared order: target, context, baseUrl,
        // container, controller, callback.
        if (injectionProxy != null) {
            injectionProxy.injectMedia(target, context, baseUrl, mediaContainer, controller, callback);
        }
    }

    @UiThread
    public static void injectMedia(@NonNull Object target, @NonNull Context context, @NonNull String baseUrl, @NonNull FrameLayout mediaContainer, @NonNull View controller, @NonNull Object callback, @NonNull String mediaImplClassName) {
        //1. 通过类名 组装传递proxy完整名
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(mediaImplClassName);
        if (injectionProxy != null) {
            injectionProxy.injectMedia(target, context, baseUrl, mediaContainer, controller, callback);
        }
    }


    /**
     * 卡拉OK注入接口
     *
     * @param target 声明的调用对象
     */
    @UiThread
    public static void injectKaraoke(@NonNull Object target) {
        //1. 通过类对象target 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // Only the target is forwarded to the karaoke proxy.
        if (injectionProxy != null) {
            injectionProxy.injectKaraoke(target);
        }
    }

    @UiThread
    public static void injectKaraoke(@NonNull Object target, @NonNull String pulgeClassName) {
        //1. 通过类名 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(pulgeClassName);
        if (injectionProxy != null) {
            injectionProxy.injectKaraoke(target);
        }
    }

    /**
     * 广告插件注入接口
     *
     * @param target
     */
    @UiThread
    public static void injectAdvertisement(@NonNull Object target) {
        //1. 通过类对象target 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        if (injectionProxy != null) {
            injectionProxy.injectAdvertisement(target);
        }
    }

    @UiThread
    public static void injectAdvertisement(@NonNull Object target, @NonNull String pulgeClassName) {
        //1. 通过类名 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(pulgeClassName);
        if (injectionProxy != null) {
            injectionProxy.injectAdvertisement(target);
        }
    }

    /**
     * 硬件相关业务注入接口
     *
     * @param target
     * @param context
     * @param callback
     */
    @UiThread
    public static void injectHardware(@NonNull Object target, @NonNull Context context, @NonNull Object callback) {
        //1. 通过类对象target 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // The hardware variants forward context and callback along with the target.
        if (injectionProxy != null) {
            injectionProxy.injectHardware(target, context,callback);
        }
    }

    @UiThread
    public static void injectHardware(@NonNull Object target, @NonNull Context context, @NonNull Object callback, @NonNull String pulgeClassName) {
        //1. 通过类名 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(pulgeClassName);
        if (injectionProxy != null) {
            injectionProxy.injectHardware(target, context,callback);
        }
    }

    /**
     * 硬件相关业务注入接口 - 健身版本
     * @param target
     * @param context
     * @param callback
     */
    @UiThread
    public static void injectHardwareFitness(@NonNull Object target, @NonNull Context context, @NonNull Object callback){
        //1. 通过类对象target 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxy(target);
        // The variant found from the target's class can only reach the three-argument proxy
        // method; address and port go only through the named-class overload below.
        if (injectionProxy != null) {
            injectionProxy.injectHardwareFitness(target, context,callback);
        }
    }

    @UiThread
    public static void injectHardwareFitness(@NonNull Object target, @NonNull Context context, @NonNull Object callback, @NonNull String pulgeClassName){
        //1. 通过类名 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(pulgeClassName);
        if (injectionProxy != null) {
            injectionProxy.injectHardwareFitness(target, context,callback);
        }
    }

    /**
     * address and port are forwarded as the proxy's ip and port arguments, in that order.
     */
    @UiThread
    public static void injectHardwareFitness(@NonNull Object target, @NonNull Context context, @NonNull Object callback, @NonNull String address, @NonNull String port, @NonNull String pulgeClassName){
        //1. 通过类名 组装 proxy完整名,然后判断模块注入调用
        IInjectionProxy injectionProxy = createInjectionProxyByClassName(pulgeClassName);
        if (injectionProxy != null) {
            injectionProxy.injectHardwareFitness(target, context,callback,address,port);
        }
    }




    /**
     * 通过对象的类名获取对应的proxy
     *
     * @param target
     * @return
     */
    private static IInjectionProxy createInjectionProxy(Object target) {
        // Stays null unless both loading and instantiation succeed.
        IInjectionProxy injectionProxy = null;
        // Uses the runtime class, so a subclass of an implementation looks up its own proxy:
        // a.b.Sub yields a.b.Sub$$Proxy, not its parent's.
        final Class<?> targetClass = target.getClass();
        try {
            // The single-argument Class.forName uses the class loader of Injection, so the proxy
            // class must be visible to that loader.
            Class<?> proxyClass = Class.forName(targetClass.getName() + SUFFIX);
            // Needs an accessible no-argument constructor; if the loaded class does not implement
            // IInjectionProxy, the cast throws ClassCastException, which none of these catches
            // handle, so it reaches the caller.
            injectionProxy = (IInjectionProxy) proxyClass.newInstance();
        } catch (ClassNotFoundException e) {
            // Each caught failure is printed and swallowed, leaving the result null.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return injectionProxy;
    }

    /**
     * Same lookup as createInjectionProxy, but from a caller-given name; the target object plays
     * no part in finding the proxy.
     */
    private static IInjectionProxy createInjectionProxyByClassName(String className) {
        IInjectionProxy injectionProxy = null;
        try {
            // className must be the fully qualified binary name, so a nested class needs its $
            // form, e.g. a.b.Outer$Inner.
            Class<?> proxyClass = Class.forName(className + SUFFIX);
            injectionProxy = (IInjectionProxy) proxyClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Null on any caught failure; every caller checks for it before forwarding.
        return injectionProxy;
    }


}
