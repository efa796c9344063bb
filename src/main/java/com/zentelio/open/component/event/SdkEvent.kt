/*
 * Defines a closed set of SDK events grouped into lifecycle, auth and pay families, plus a wrapper
 * for thrown errors. Because each level is sealed, a when over SdkEvent or over one family can be
 * checked for exhaustiveness.
 */
package com.zentelio.open.component.event

/**
 * SDK 事件。
 * 语义：描述发生了什么，而非要做什么。
 */
sealed interface SdkEvent {

    // ───────── 生命周期 ─────────
    sealed interface Lifecycle : SdkEvent {

        /**
         * Objects carry no payload and are single shared instances, so they can be compared by
         * identity.
         */
        object InitStart : Lifecycle

        object InitSuccess : Lifecycle

        data class InitFailed(
            val code: Int,
            val msg: String
        ) : Lifecycle

    }

    // ───────── 业务 ─────────
    sealed interface Auth : SdkEvent {

        data class LoginSuccess(
            val uid: String,
            val token: String
        ) : Auth

        data class LoginCancel(
            val reason: String? = null
        ) : Auth

        data class LoginFailed(
            val code: Int,
            val msg: String
        ) : Auth

        data class LogoutEvent(
            val code: Int,
            val msg: String?
        ) : Auth
    }

    sealed interface Pay : SdkEvent {

        data class PaySuccess(
            val orderId: String
        ) : Pay

        data class PayFailed(
            val code: Int,
            val msg: String
        ) : Pay

        object PayCancel : Pay
    }

    // ───────── 异常 ─────────
    data class Error(
        val throwable: Throwable
    ) : SdkEvent

}
