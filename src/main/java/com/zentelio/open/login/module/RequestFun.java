/*
 * Marks a handler method with the fun id it serves; runtime retention lets reflection read value
 * while the app runs, and the target limits it to methods.
 */
package com.zentelio.open.login.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述: 标记 MNWSDKService 中处理某个协议的方法，value 为协议 fun id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestFun {
    String value();
}
