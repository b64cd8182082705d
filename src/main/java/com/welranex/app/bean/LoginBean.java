package com.welranex.app.bean;

/**
 * Result of /m/exlogin (shape of com.fentefen.UserLoginData plus the avatar).
 */
public class LoginBean {
    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
