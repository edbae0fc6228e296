/*
 * Same shape as PermissionFail: a runtime-kept method annotation holding the requestCode the
 * method answers.
 */
package com.solnodor.voice.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 权限请求时，请求成功执行的方法
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {

    int requestCode();
}
