/*
 * Holds a user's id, token and profile as fastjson parses them from the server, with one getter
 * and setter per field and no logic. Being Serializable, the user can travel in an Intent extra or
 * a Bundle as one object. Every field is a primitive or a String, so the whole object serializes
 * with no extra work.
 */
package com.solrolin.plus.model;

import java.io.Serializable;

/**
 * A signed-in user. count is the number of failed password logins the server reports.
 */
public class UserBean implements Serializable {
    private int id;
    private String studentNo;
    private String loginToken;
    private int count;
    private String cellphone;
    private String userName;
    private String sex;
    /**
     * age and birth are kept as text exactly as the server sends them, so no number or date
     * parsing happens here.
     */
    private String age;
    private String birth;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
