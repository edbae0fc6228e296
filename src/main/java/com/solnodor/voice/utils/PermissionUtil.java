package com.solnodor.voice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 * <p>
 * The target is an Activity or a support Fragment. The outcome of a request calls, by reflection,
 * the no-argument method of the target annotated {@link PermissionSuccess} or {@link PermissionFail}
 * with the same request code. The search starts at the target's own class and goes up through its
 * superclasses, so private and inherited methods are found; the first match wins.
 */
public class PermissionUtil {

    /**
     * 申请权限：全部已授权（或系统低于 6.0）时立即执行成功方法，否则向系统申请未授权的权限，
     * 结果由 onRequestPermissionsResult 处理
     */
    public static void needPermission(Object object, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            executeSuccess(object, requestCode);
            return;
        }
        List<String> deniedPermissions = findDeniedPermissions(getContext(object), permissions);
        if (deniedPermissions.isEmpty()) {
            executeSuccess(object, requestCode);
        } else {
            String[] denied = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (object instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) object, denied, requestCode);
            } else if (object instanceof Fragment) {
                ((Fragment) object).requestPermissions(denied, requestCode);
            } else {
                throw new IllegalArgumentException(object.getClass().getName() + " is not an Activity or Fragment");
            }
        }
    }

    /**
     * 处理系统返回的申请结果：全部授权执行成功方法，否则（包括申请被取消，结果为空）执行失败方法
     */
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions, int[] grantResults) {
        boolean isAllGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            executeSuccess(object, requestCode);
        } else {
            executeFail(object, requestCode);
        }
    }

    private static Context getContext(Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        throw new IllegalArgumentException(object.getClass().getName() + " is not an Activity or Fragment");
    }

    private static List<String> findDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    private static void executeSuccess(Object object, int requestCode) {
        executeMethod(object, findMethod(object.getClass(), PermissionSuccess.class, requestCode));
    }

    private static void executeFail(Object object, int requestCode) {
        executeMethod(object, findMethod(object.getClass(), PermissionFail.class, requestCode));
    }

    private static Method findMethod(Class<?> clazz, Class<? extends Annotation> annotationClass, int requestCode) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(annotationClass) && method.getParameterTypes().length == 0) {
                    int code = annotationClass == PermissionSuccess.class
                            ? method.getAnnotation(PermissionSuccess.class).requestCode()
                            : method.getAnnotation(PermissionFail.class).requestCode();
                    if (code == requestCode) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    private static void executeMethod(Object object, Method method) {
        if (method == null) {
            Log.e("INFINEON_Util", "PermissionUtil: executeMethod: no annotated method in " + object.getClass().getName());
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
