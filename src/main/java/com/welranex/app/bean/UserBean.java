/*
 * Holds one user's profile as loaded. Values arrive through the private fields. Only name, sign
 * and fansNum have setters, so they are the only values that can change in memory afterwards;
 * everything else keeps what the response carried. id, dynamics, cityName and sex are text, while
 * type, the counts, balance and income are int, and model is a boolean.
 */
package com.welranex.app.bean;

/**
 * User profile from /m/userinfo (shape of com.fentefen.UserHomePageData; id and dynamics as text).
 */
public class UserBean {
    private String id;
    private String img;
    private String name;
    private String bgImg;
    private String sign;
    private int type;
    private boolean model;
    private int fansNum;
    private int concernNum;
    private String dynamics;
    private String cityName;
    private String sex;
    private int balance;
    private int income;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBgImg() {
        return bgImg;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getType() {
        return type;
    }

    public boolean isModel() {
        return model;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getConcernNum() {
        return concernNum;
    }

    public String getDynamics() {
        return dynamics;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSex() {
        return sex;
    }

    public int getBalance() {
        return balance;
    }

    public int getIncome() {
        return income;
    }
}
