/*
 * A closed set of outcomes that the login dialog reacts to, each carrying only the data that
 * outcome needs. Nested classes can reach the private constructor but outside classes cannot, so a
 * consumer can cover every case by checking these six types.
 */
package com.zentelio.open.component.login.state;

import com.lorvera.rhsdk.verify.UToken;

import java.io.Serializable;

/**
 * 登录弹窗的状态；只有下面的嵌套类可以继承。
 */
public abstract class LoginState implements Serializable {
    private LoginState() {
    }

    public static class Success extends LoginState {
        public final UToken data;
        public final boolean isRegister;

        public Success(UToken data, boolean isRegister) {
            this.data = data;
            this.isRegister = isRegister;
        }
    }

    public static class Error extends LoginState {
        public final String msg;

        public Error(String msg) {
            this.msg = msg;
        }
    }

    public static class BindSuccess extends LoginState {
        public final String phone;

        public BindSuccess(String phone) {
            this.phone = phone;
        }
    }

    public static class NavigateToPage extends LoginState {
        public final int page;

        public NavigateToPage(int page) {
            this.page = page;
        }
    }

    /**
     * UnbindSuccess and LogoutSuccess carry no data; the type alone is the event.
     */
    public static class UnbindSuccess extends LoginState {
    }

    public static class LogoutSuccess extends LoginState {
    }
}
