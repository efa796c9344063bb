/*
 * Mutable holder of a real-name check result: user id, age, birthday, a realname flag and a
 * numeric status, each with a plain getter and setter and no validation.
 */
package com.lorvera.rhsdk.verify;

/**
 * 实名认证结果
 */
public class URealNameInfo {
    private String userId;
    private int age;
    private String birthday;
    /**
     * The accessors are isRealname and setRealname, so bean-style tools see a property named
     * realname, while Gson reads and writes the field name isRealname.
     */
    private boolean isRealname;
    /**
     * Primitive fields default to 0 and false, which cannot be told apart from a real zero age or
     * status.
     */
    private int realNameAuthStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isRealname() {
        return isRealname;
    }

    public void setRealname(boolean realname) {
        isRealname = realname;
    }

    public int getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public void setRealNameAuthStatus(int realNameAuthStatus) {
        this.realNameAuthStatus = realNameAuthStatus;
    }

    @Override
    public String toString() {
        return "URealNameInfo{userId='" + userId + "', age=" + age + ", birthday='" + birthday
                + "', isRealname=" + isRealname + ", realNameAuthStatus=" + realNameAuthStatus + "}";
    }
}
