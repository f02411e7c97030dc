/*
 * Runs a WebSocket server that acts as a chat backend for a single room. Each new connection gets
 * a handshake packet. Binary frames are decoded into packets: handshake-ack and heartbeat packets
 * are answered with a heartbeat, and data packets are dispatched by route name to gate, connector
 * or chat handling. Chat commands share state in mUserList, which pairs each logged-in user with
 * its socket, and in roomId and mCreator. Replies and pushes all go out through sendMessage, which
 * encodes a message and wraps it as a data packet. Only sockets registered by the login command
 * appear in user lists or receive pushes.
 */
package com.torrono.ott.lib.im.pomelo.server;

import android.text.TextUtils;
import android.util.Log;

import com.e.a.a.CodecException;
import com.e.a.b.ProtoBuf;
import com.e.a.c.MessageCodec;
import com.e.a.c.MessageCodec.Message;
import com.e.a.c.PacketUtil;
import com.e.a.c.PacketUtil.Packet;
import com.torrono.ott.lib.im.pomelo.server.bean.UserBean;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSocket extends WebSocketServer {
    private static final String TAG = "ServerSocket";

    private ProtoBuf protoBuf;
    private JSONObject clientProtos;
    private JSONObject dict;

    private static final int RESPONSE_SUCCESS_CODE = 200;
    private static final int RESPONSE_ERROR_CODE = 400;
    private static final int HEARTBEAT = 10;

    /**
     * Room membership, mapping each logged-in user to its current socket. Lookups by socket or by
     * uid are linear scans over the entries, and every push iterates over it.
     */
    private Map<UserBean, WebSocket> mUserList;
    /**
     * Set by createRoom or joinRoom only when the caller is the sole registered user.
     * getRoomUserInfoList reports it, or an empty string while it is null.
     */
    private UserBean mCreator;//房间创建者
    /**
     * An empty value means no room exists yet. createRoom overwrites it, and joinRoom adopts the
     * requested rid only while it is empty.
     */
    private String roomId = "";

    public ServerSocket(InetSocketAddress address) {
        super(address);

        mUserList = new ConcurrentHashMap<>();
    }

    @Override
    public void onOpen(WebSocket webSocket, ClientHandshake clientHandshake) {
        Log.i(TAG, "onOpen");
        // The handshake reply carries code 200 and sys.heartbeat 10, and it is sent as packet type
        // 1 as soon as the connection opens.
        JSONObject data = new JSONObject();
        try {
            data.put("code", RESPONSE_SUCCESS_CODE);
            JSONObject sys = new JSONObject();
            sys.put("heartbeat", HEARTBEAT);
            data.put("sys", sys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 1: handshake packet
        byte[] packet = PacketUtil.encode(1, PacketUtil.toBytes(data.toString()));
        // If the socket has already closed, the failure is only logged and the send is not
        // retried.
        try {
            webSocket.send(packet);
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
    }

    @Override
    public void onClose(WebSocket webSocket, int code, String reason, boolean remote) {
        Log.i(TAG, "onClose");
        String uid = "";
        // Removes every entry bound to the closing socket. uid keeps the last removed uid, or
        // stays empty if this socket never logged in.
        for (Iterator<Map.Entry<UserBean, WebSocket>> it = mUserList.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UserBean, WebSocket> item = it.next();
            if (webSocket == item.getValue()) {
                uid = item.getKey().uid;
                it.remove();
            }
        }
        try {
            // Tells each remaining user who left and sends the full remaining list as an object
            // keyed "0", "1" and so on. Because reqId is 0, it goes out unsolicited on route
            // onUserLeaveRoom.
            for (Map.Entry<UserBean, WebSocket> item : mUserList.entrySet()) {
                JSONObject data = new JSONObject();
                data.put("code", RESPONSE_SUCCESS_CODE);
                data.put("text", "删除用户成功!");
                data.put("userid", uid);
                JSONObject room = new JSONObject();
                //用户列表数据
                JSONObject userInfoList = new JSONObject();
                int index = 0;
                // The list is rebuilt for each recipient, so n remaining users cost n*n entry
                // writes. Its order follows map iteration, not join order.
                for (Iterator<Map.Entry<UserBean, WebSocket>> it = mUserList.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<UserBean, WebSocket> userItem = it.next();

                    JSONObject userItemJson = new JSONObject();
                    userItemJson.put("userid", userItem.getKey().uid);
                    userItemJson.put("nickname", userItem.getKey().nickname);
                    userItemJson.put("avatar", userItem.getKey().avatar);
                    userInfoList.put(String.valueOf(index), userItemJson);
                    index++;
                }
                room.put("users", userInfoList);
                data.put("room", room);
                sendMessage(item.getValue(), 0, "onUserLeaveRoom", data.toString());
            }
        } catch (CodecException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String s) {
        // Text frames are only logged; the protocol runs over binary frames.
        Log.i(TAG, "onMessage-String : " + s);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteBuffer message) {
        super.onMessage(webSocket, message);
        // Decodes from the buffer's whole backing array, and the packet type chooses the handling.
        Packet msg = PacketUtil.decode(message.array());
        int type = msg.getType();
        Log.i(TAG, "消息类型 : " + type);
        switch (type) {
            // Handshake ack and heartbeat both get a heartbeat back, so the server only answers
            // heartbeats and never starts them itself.
            case 2: // handshake ack
                sendHeartBeat(webSocket);
                break;
            case 3: // heartbeat
                sendHeartBeat(webSocket);
                break;
            case 4: // data
                try {
                    onData(webSocket, msg);
                } catch (CodecException | JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Other packet types are ignored without any reply.
            default:
                break;
        }
    }

    private void sendHeartBeat(WebSocket webSocket) {
        // 3: heartbeat packet
        byte[] packet = PacketUtil.encode(3, null);
        try {
            webSocket.send(packet);
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket webSocket, Exception e) {
        e.printStackTrace();
        Log.e(TAG, "onError : " + e.getMessage());
    }

    private void onData(WebSocket webSocket, Packet pkg) throws CodecException, JSONException {
        // A decode failure here propagates to onMessage, which logs it, and no reply is sent.
        // Routes are matched by exact string.
        Message msg = defaultDecode(pkg.getBody());
        try {
            msg = defaultDecode(pkg.getBody());
            Log.i(TAG, "route : " + msg.getRoute() + "    onData : " + msg.getBody());

            // The gate query answers with the host and port taken from the request itself, which
            // points the client back to what it sent. A missing field throws JSONException and
            // nothing is replied.
            if ("gate.gateHandler.queryEntry".equals(msg.getRoute())) {
                JSONObject requestData = msg.getBody();
                JSONObject data = new JSONObject();
                data.put("code", RESPONSE_SUCCESS_CODE);
                data.put("host", requestData.getString("host"));
                data.put("port", requestData.getInt("port"));
                sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
            } else if ("connector.connectorHandler.enter".equals(msg.getRoute())) {
                // The connector enter request is acknowledged with an empty JSON object under the
                // request's id.
                JSONObject data = new JSONObject();
                sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
            } else if ("chat.chatHandler.request".equals(msg.getRoute())) {
                // Chat requests carry a cmd field that is handled below. Routes other than these
                // three get no reply.
                handleRequestMessage(webSocket, msg);
            }
        } catch (CodecException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleRequestMessage(WebSocket webSocket, Message msg) {
        if (msg != null) {
            try {
                JSONObject requestData = msg.getBody();
                // A missing cmd throws JSONException, which is caught at the end. Unknown cmd
                // values fall through with no reply.
                String cmd = requestData.getString("cmd");
                if ("login".equals(cmd)) {//login
                    JSONObject data = new JSONObject();
                    data.put("code", RESPONSE_SUCCESS_CODE);
                    data.put("text", "登录成功!");
                    JSONObject userData = requestData.getJSONObject("data");
                    data.put("uid", userData.getString("uid"));

                    //存入用户
                    boolean isUserExist = false;
                    // A known uid keeps its UserBean and is rebound to this socket, so a
                    // reconnecting user replaces the old connection instead of adding a second
                    // entry.
                    for (Map.Entry<UserBean, WebSocket> item : mUserList.entrySet()) {
                        if (item.getKey().uid.equals(userData.getString("uid"))) {
                            isUserExist = true;
                            item.setValue(webSocket);
                        }
                    }
                    if (!isUserExist) {
                        UserBean user = new UserBean();
                        user.uid = userData.getString("uid");
                        // avatar and nickname are set only when they are non-empty; otherwise the
                        // bean's defaults stay.
                        if (!TextUtils.isEmpty(userData.optString("avatar"))) {
                            user.avatar = userData.getString("avatar");
                        }
                        if (!TextUtils.isEmpty(userData.optString("nickname"))) {
                            user.nickname = userData.getString("nickname");
                        }
                        mUserList.put(user, webSocket);
                    }
                    // Every user, the new one included, gets onUserJoinRoom with the full list
                    // before the login reply itself is sent. For example, with users A and B
                    // registered, A logging in again produces two pushes and then the reply.
                    for (Iterator<Map.Entry<UserBean, WebSocket>> iterator = mUserList.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<UserBean, WebSocket> item = iterator.next();
                        JSONObject data1 = new JSONObject();
                        data1.put("code", RESPONSE_SUCCESS_CODE);
                        data1.put("text", "加入房间成功!");
                        data1.put("userid", userData.getString("uid"));
                        JSONObject room = new JSONObject();
                        //用户列表数据
                        JSONObject userInfoList = new JSONObject();
                        int index = 0;
                        for (Iterator<Map.Entry<UserBean, WebSocket>> it = mUserList.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<UserBean, WebSocket> userItem = it.next();

                            JSONObject userItemJson = new JSONObject();
                            userItemJson.put("userid", userItem.getKey().uid);
                            userItemJson.put("nickname", userItem.getKey().nickname);
                            userItemJson.put("avatar", userItem.getKey().avatar);
                            userInfoList.put(String.valueOf(index), userItemJson);
                            index++;
                        }
                        room.put("users", userInfoList);
                        data1.put("room", room);
                        sendMessage(item.getValue(), 0, "onUserJoinRoom", data1.toString());
                    }
                    sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
                } else if ("getUserInfo".equals(cmd)) {//获取用户信息
                    JSONObject data = new JSONObject();
                    data.put("code", RESPONSE_SUCCESS_CODE);
                    data.put("text", "获取用户信息成功!");
                    JSONObject userData = requestData.getJSONObject("data");
                    // An empty requested uid is reported as online without a lookup. Otherwise it
                    // is online only if some registered user has that uid.
                    if (TextUtils.isEmpty(userData.getString("uid"))) {
                        data.put("isOnline", true);
                    } else {
                        boolean isOnline = false;
                        for (Map.Entry<UserBean, WebSocket> item : mUserList.entrySet()) {
                            if (userData.getString("uid").equals(item.getKey().uid)) {
                                isOnline = true;
                                break;
                            }
                        }
                        data.put("isOnline", isOnline);
                    }
                    // The current room id is nested as user.rooms.rid, and it is empty when no
                    // room exists.
                    JSONObject room = new JSONObject();
                    room.put("rid", roomId);
                    JSONObject rooms = new JSONObject();
                    rooms.put("rooms", room);
                    data.put("user", rooms);
                    sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
                } else if ("createRoom".equals(cmd)) {//创建房间
                    // Generates six random decimal digits with leading zeros kept, for example
                    // "042917". This replaces any existing room id for everyone.
                    Random random = new Random();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < 6; i++) {
                        sb.append(random.nextInt(10));
                    }
                    roomId = sb.toString();
                    JSONObject data = new JSONObject();
                    data.put("code", RESPONSE_SUCCESS_CODE);
                    data.put("text", "创建房间成功!");
                    JSONObject room = new JSONObject();
                    room.put("rid", roomId);
                    data.put("room", room);
                    sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
                    //判断是否存在用户列表，存在第一个用户就是房间创建者
                    if (mUserList != null && mUserList.size() == 1) {
                        Set<Map.Entry<UserBean, WebSocket>> msgSet = mUserList.entrySet();
                        for (Map.Entry<UserBean, WebSocket> entry : msgSet) {
                            if (entry.getValue() == webSocket) {
                                mCreator = entry.getKey();
                            }
                        }
                    }
                } else if ("joinRoom".equals(cmd)) {//加入房间
                    JSONObject data = new JSONObject();
                    // On a mismatched rid, the requested rid is adopted if no room exists yet; for
                    // example, roomId "" and rid "123456" makes "123456" the room. Otherwise the
                    // reply is 400 and handling stops.
                    if (!roomId.equals(requestData.getJSONObject("data").getString("rid"))) {
                        if (TextUtils.isEmpty(roomId)) {
                            roomId = requestData.getJSONObject("data").getString("rid");
                        } else {
                            data.put("code", RESPONSE_ERROR_CODE);
                            data.put("text", "登录房间失败,房间不存在!");
                            sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
                            return;
                        }
                    }
                    // The success reply does not add the caller to mUserList; membership comes
                    // only from login.
                    data.put("code", RESPONSE_SUCCESS_CODE);
                    data.put("text", "登录房间成功!");
                    data.put("userid", requestData.getJSONObject("data").getString("uid"));
                    JSONObject room = new JSONObject();
                    room.put("rid", roomId);
                    data.put("room", room);
                    sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
                    //判断是否存在用户列表，存在第一个用户就是房间创建者
                    if (mUserList != null && mUserList.size() == 1) {
                        Set<Map.Entry<UserBean, WebSocket>> msgSet = mUserList.entrySet();
                        for (Map.Entry<UserBean, WebSocket> entry : msgSet) {
                            if (entry.getValue() == webSocket) {
                                mCreator = entry.getKey();
                            }
                        }
                    }
                } else if ("getRoomUserInfoList".equals(cmd)) {//获取房间用户列表
                    JSONObject data = new JSONObject();
                    data.put("code", RESPONSE_SUCCESS_CODE);
                    data.put("text", "获取房间用户列表成功!");
                    // An empty string is sent when no creator has been recorded.
                    data.put("creator", mCreator != null ? mCreator.uid : "");
                    //用户列表数据
                    JSONObject userInfoList = new JSONObject();
                    // Users are sent as an object keyed by index strings, not as a JSON array, in
                    // map iteration order.
                    int index = 0;
                    for (Iterator<Map.Entry<UserBean, WebSocket>> it = mUserList.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<UserBean, WebSocket> item = it.next();

                        JSONObject userItem = new JSONObject();
                        userItem.put("userid", item.getKey().uid);
                        userItem.put("nickname", item.getKey().nickname);
                        userItem.put("avatar", item.getKey().avatar);
                        userInfoList.put(String.valueOf(index), userItem);
                        index++;
                    }
                    data.put("userInfoList", userInfoList);
                    sendMessage(webSocket, msg.getId(), msg.getRoute(), data.toString());
                } else if ("sendMessage".equals(cmd)) {//发送消息
                    // Message commands get no reply under the request id; delivery happens only
                    // through onUserSendMessage pushes.
                    handleCustomMessage(webSocket, msg);
                }
            } catch (CodecException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleCustomMessage(WebSocket webSocket, Message msg) {
        try {
            JSONObject requestData = msg.getBody();
            Log.i(TAG, "handleCustomMessage : " + requestData.toString());
            // A missing target field throws JSONException and nothing is delivered. An empty
            // target, or one without '@', means a group message.
            String target = requestData.getJSONObject("data").getString("target");
            if (TextUtils.isEmpty(target) || !target.contains("@")) {//组聊！！！
                String uid = "";
                // The sender's uid is found by scanning for this socket; a sender that never
                // logged in is stamped with an empty uid.
                Set<Map.Entry<UserBean, WebSocket>> msgSet = mUserList.entrySet();
                for (Map.Entry<UserBean, WebSocket> entry : msgSet) {
                    uid = entry.getValue() == webSocket ? entry.getKey().uid : uid;
                }
                // Group messages go to every registered user, the sender included. The same data
                // object is reused for each send and carries the sender's uid as from.
                for (Iterator<Map.Entry<UserBean, WebSocket>> it = mUserList.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<UserBean, WebSocket> item = it.next();
                    JSONObject data = requestData.getJSONObject("data");
                    data.put("from", uid);
                    sendMessage(item.getValue(), 0, "onUserSendMessage", data.toString());
                }
            } else {//单聊！！！
                String from = "";
                Set<Map.Entry<UserBean, WebSocket>> msgSet = mUserList.entrySet();
                for (Map.Entry<UserBean, WebSocket> entry : msgSet) {
                    from = entry.getValue() == webSocket ? entry.getKey().uid : from;
                }
                // All '@' characters are stripped, so "@bob" becomes "bob". The message goes only
                // to the first user with that uid and is not echoed to the sender; if nobody
                // matches, nothing is sent.
                target = target.replaceAll("@", "");
                for (Iterator<Map.Entry<UserBean, WebSocket>> it = mUserList.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<UserBean, WebSocket> item = it.next();
                    if (item.getKey().uid.equals(target)) {
                        JSONObject data = requestData.getJSONObject("data");
                        data.put("from", from);
                        data.put("target", target);
                        sendMessage(item.getValue(), 0, "onUserSendMessage", data.toString());
                        return;
                    }
                }
            }
        } catch (CodecException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 凑成协议规定的请求数据包
     */
    public void sendMessage(WebSocket webSocket, int reqId, String route, String data) throws CodecException, JSONException {
        // The message is framed first and then wrapped as packet type 4. Encoding errors propagate
        // to the caller, while send failures on a closed socket are only logged.
        byte[] msg = defaultEncode(reqId, route, data);
        // 4: data packet
        byte[] packet = PacketUtil.encode(4, msg);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < packet.length; i++) {
            sb.append(packet[i]);
        }
        try {
            webSocket.send(packet);
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 包装协议数据
     */
    private byte[] defaultEncode(int reqId, String route, String msg) throws CodecException, JSONException {
        // reqType is 0 for a positive reqId and 1 otherwise, so pushes sent with id 0 use 1.
        int compressRoute = 0;
        int reqType = reqId > 0 ? 0 : 1;
        // Routes listed in clientProtos are encoded through protoBuf, which must then be set. All
        // other routes send the JSON text as bytes.
        byte[] body = clientProtos != null && clientProtos.has(route) ? protoBuf.encode(route, msg) : PacketUtil.toBytes(msg);
        // A route present in dict is replaced by its mapped value and flagged with compressRoute
        // 1.
        if (dict != null && dict.has(route)) {
            route = dict.get(route).toString();
            compressRoute = 1;
        }
        return MessageCodec.encode(reqId, reqType, compressRoute, route, body);
    }

    private Message defaultDecode(byte[] msg) throws CodecException, JSONException {
        // The body bytes must form a JSON object; anything else throws JSONException to the
        // caller.
        Message decodeMsg = MessageCodec.decode(msg);
        String body = PacketUtil.toStr(decodeMsg.getBodyBytes());
        decodeMsg.setBody(new JSONObject(body));
        return decodeMsg;
    }
}
