/*
 * Represents account info loading as one of three cases: in progress, a success holding the
 * AccountInfo, or an error with a code and message.
 */
package com.zentelio.open.component.user.state;

import com.lorvera.rhsdk.recreate.bean.AccountInfo;

public abstract class AccountInfoState {
    /**
     * The private constructor limits subclasses to the nested classes declared here.
     */
    private AccountInfoState() {
    }

    public static class Loading extends AccountInfoState {
    }

    public static class Success extends AccountInfoState {
        public final AccountInfo accountInfo;

        public Success(AccountInfo info) {
            this.accountInfo = info;
        }
    }

    public static class Error extends AccountInfoState {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
