/*
 * A closed set of outcomes for the real-name verification dialog, limited by the private
 * constructor to the three nested types. Unlike LoginState, it is not Serializable.
 */
package com.zentelio.open.component.login.state;

/**
 * 实名认证弹窗的状态；只有下面的嵌套类可以继承。
 */
public abstract class RealNameState {
    private RealNameState() {
    }

    public static class Error extends RealNameState {
        public final String msg;

        public Error(String msg) {
            this.msg = msg;
        }
    }

    public static class Success extends RealNameState {
        public final int realNameAuthStatus;
        public final int age;

        public Success(int realNameAuthStatus, int age) {
            this.realNameAuthStatus = realNameAuthStatus;
            this.age = age;
        }
    }

    /**
     * Holds the same status and age as Success, plus whether the anti-addiction check passed.
     */
    public static class AntiAddiction extends RealNameState {
        public final boolean pass;
        public final int realNameAuthStatus;
        public final int age;

        public AntiAddiction(boolean pass, int realNameAuthStatus, int age) {
            this.pass = pass;
            this.realNameAuthStatus = realNameAuthStatus;
            this.age = age;
        }
    }
}
