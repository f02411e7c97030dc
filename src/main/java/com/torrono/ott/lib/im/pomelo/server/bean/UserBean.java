/*
 * Plain public-field holder for a user's id, password, avatar link and display name.
 */
package com.torrono.ott.lib.im.pomelo.server.bean;

public class UserBean {
    public String uid;
    public String psw;
    public String avatar = "http://cdn.example/mobile_blkg/avatar/default_avatar.png";
    public String nickname = "游客";
}
