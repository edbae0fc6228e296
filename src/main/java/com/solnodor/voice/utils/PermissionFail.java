/*
 * Runtime-kept method annotation holding a requestCode, so reflection can find the method
 * registered for a given permission request.
 */
package com.solnodor.voice.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限请求时，请求失败执行的方法
 */
@Retention(RetentionPolicy.RUNTIME)//用来定义该注解可被保留多久
@Target(ElementType.METHOD)//指定被修饰的 Annotation 能用于修饰哪些程序单元
public @interface PermissionFail {

    int requestCode();
}
