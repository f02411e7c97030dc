/*
 * Listens on TCP port 3899 and starts one reader thread per accepted connection. Each reader
 * thread calls DataInputStream.readUTF in a loop, which expects a two-byte length prefix, and
 * rebroadcasts every string as the "json" extra of an Intent built from AppActivity.i. Construct
 * it with a Context, then call start(). If binding fails in the constructor, server stays null and
 * run returns at once.
 */
package com.torrono.analytics;

import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.cocos2dx.lua.AppActivity;

public class LTSocketServer extends Thread {
    private ServerSocket server;
    byte[] buffer = new byte[2048];
    public Context context;
    public LTSocketServer(Context context){
        try {
            this.context = context;
            server =new ServerSocket(3899);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void run() {
        if (server == null) {
            return;
        }
        while (true) {
            try {
                // accept blocks until a client connects; an IOException is printed and the loop
                // keeps accepting.
                receive(server.accept());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void receive(Socket socket) {
        Thread thread1 = new Thread() {
            @Override
            public void run() {
                // The read loop ends only when readUTF throws, for example an EOFException when
                // the client closes; the socket is then closed in finally.
                try {
                    //缓冲
                    server.setReceiveBufferSize(1024*1024);
                    DataInputStream input = new DataInputStream(socket.getInputStream());
                    while(true){
                        System.out.println("*等待客户端输入*");
                        String clent = input.readUTF();
                        System.out.println("获取到客户端的信息："+clent);
                        sendKeyboard(clent);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread1.start();
    }
    //发送键盘
    public void sendKeyboard(String json){
        System.out.println("-----------收到-----------"+json);
        Intent intent = new Intent(AppActivity.i);
        // Receivers read the client's string from the "json" extra.
        intent.putExtra("json",json);
        //发送系统广播
        context.sendBroadcast(intent);
    }
    @Override
    protected void finalize() throws Throwable {
        try {
            System.out.println("finalize");
            // Closing the server socket releases port 3899 when this object is finalized.
            server.close(); //很重要
        } catch (Exception e) {
        }
        super.finalize();
    }
}
