/*
 * Detects whether the screen has a notch and reports its size or bounds through a callback.
 * isNotch returns true on API 28 and up. On API 26–27 it runs one vendor probe, chosen by a
 * substring match on Build.BRAND; the probes use reflection, a system feature or a system
 * property. A probe that completes writes its vendor tag into the shared static brand field. Below
 * API 28, getNotchInfo branches on that field, so isNotch must run first or the only pre-28 result
 * is onFail.
 */
package com.vallaria.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

import com.vallaria.support.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.List;

public class NotchUtil {

    /**
     * On API 28 and up, results arrive later from a runnable on the decor view's queue. Below
     * that, getNotchInfo calls one method synchronously.
     */
    public interface NotchInfoCallBack {
        void onGetRectAboveP(Rect rect);
        /**
         * width is -1 when only a height, the status bar height, is known; notchBrand is the tag
         * taken from the brand field.
         */
        void onGetWidthAndHeightAboutP(int width,int height,String notchBrand);
        void onFail(String message);
    }

    /**
     * 8.0 ~ 8.1：华为刘海屏、vivo刘海屏、xiaomi刘海屏、oppo刘海屏
     * 9.0 及以上：全部支持
     */
    public static boolean isNotch(Context context){
        LogUtil.i("Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        LogUtil.i("os: " + getBrand() + "," + getModel());
        // On API 28 and up this returns true without inspecting the display; getNotchInfo later
        // decides whether a cutout really exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return true;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Besides the result, this sets the brand field whenever a vendor probe finishes
            // without throwing.
            return  aboutO(context);
        }
        return false;
    }

    private static boolean isAboveP(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return true;
        }
        return false;
    }

    public static void getNotchInfo(final Activity activity, final NotchInfoCallBack cb){
        if(isAboveP()){//Android P 获取刘海的方法
            try {
                // The try covers only the call that posts the runnable; an exception thrown later
                // inside the runnable is not caught here.
                getNotchParams(activity, cb);
            }catch (Throwable t){
                t.printStackTrace();
                cb.onFail(t.getMessage());
            }
        }else{//Android P 以下，只有华为，VIVO，OPPO，小米，可以部分支持
            // brand holds a tag only if isNotch ran first on API 26–27 and that vendor's probe did
            // not throw; otherwise it stays "unknown" and control falls to onFail.
            if(brand.equals("huawei")){
                // Both values are zero when the reflective lookup failed.
                int[] size = getNotchSizeAtHuawei(activity);//获取华为的刘海屏尺寸
                cb.onGetWidthAndHeightAboutP(size[0],size[1],"huawei");
            }else if(brand.equals("vivo")){
                // Only the status bar height is reported, with -1 marking the width as unknown.
                int stateH = getStatusBarHeight(activity);
                cb.onGetWidthAndHeightAboutP(-1,stateH,"vivo");
            }else if(brand.equals("oppo")){
                // These are fixed values, not read from the device.
                cb.onGetWidthAndHeightAboutP(324,80,"oppo");//Oppo刘海屏使用固定尺寸
            }else if(brand.equals("xiaomi")){
                int stateH = getStatusBarHeight(activity);
                cb.onGetWidthAndHeightAboutP(-1,stateH,"xiaomi");
            }else{
                // The message uses the raw Build.BRAND and model, not the brand field.
                cb.onFail("unkown for" + getBrand() + "," + getModel());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void getNotchParams(Activity activity, final NotchInfoCallBack callBack) {
        final View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets returns null until the view is attached, so the read is posted to
        // the view's queue instead of done inline.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    LogUtil.i("安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                    LogUtil.i("安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                    LogUtil.i("安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                    LogUtil.i("安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());

                    // A null or empty list is treated the same as a missing cutout.
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        LogUtil.i("不是刘海屏");
                        callBack.onFail("null rects");
                    } else {
                        LogUtil.i("刘海屏数量:" + rects.size());
                        for (Rect rect : rects) {
                            LogUtil.i("刘海屏区域：" + rect);
                        }
                        // Only the first bounding rect is reported; any others are just logged.
                        callBack.onGetRectAboveP(rects.get(0));
                    }

                } else {
                    LogUtil.i("不是刘海屏");
                    callBack.onFail("null rects");
                }
            }
        });
    }

    /**
     * 通过反射获取华为的刘海屏尺寸 {宽, 高}，失败时返回 {0, 0}
     */
    private static int[] getNotchSizeAtHuawei(Context context) {
        // This default is returned unchanged when loading, looking up or invoking the method
        // throws.
        int[] ret = new int[]{0, 0};
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                // A result that is not an int[] makes the cast throw, and the {0, 0} default is
                // kept.
                ret = (int[]) get.invoke(HwNotchSizeUtil);
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        } catch (Throwable e) {

        }

        return ret;
    }

    private static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try{
            // The framework dimen is looked up by name; an id of 0 means not found and leaves the
            // height at 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return statusHeight;
    }

    private static boolean aboutO(Context context) {
        // Lowercasing makes the tag match work for any capitalization. Because && short-circuits,
        // only the matching vendor's probe runs, and || stops at the first true.
        String brand     = getBrand().toLowerCase();
        return (isMatch(brand, "huawei") && hasNotchAtHuawei(context)) || (isMatch(brand, "vivo") && hasNotchAtVivo(context))
                ||(isMatch(brand,"oppo") && hasNotchInScreenAtOPPO(context))
                ||(isMatch(brand,"xiaomi")&&hasNotchAtXiaomi(context));
    }

    private static boolean isMatch(String origin, String targetBrand) {
        // This is a substring match, so any brand string that contains the tag also matches.
        return origin.contains(targetBrand);
    }

    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                ret = (boolean) get.invoke(HwNotchSizeUtil);
                // brand is set only after invoke returns, so it records that the probe ran even
                // when the answer was false.
                brand = "huawei";
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class FtFeature = classLoader.loadClass("android.util.FtFeature");
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                // The probe asks whether the VIVO_NOTCH feature is supported.
                ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
                brand = "vivo";
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角

    private static boolean hasNotchInScreenAtOPPO(Context context){
        boolean ret = false;
        String FEATURE_OPPO = "com.oppo.feature.screen.heteromorphism";

        try {
            try {
                // This is a public PackageManager check, so no reflection is needed; it returns
                // false when the feature is not declared.
                ret = context.getPackageManager().hasSystemFeature(FEATURE_OPPO);
                brand = "oppo";
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    private static boolean hasNotchAtXiaomi(Context context){
        boolean ret = false;
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("getInt", String.class, int.class);
                // The property is read as an int with a default of 0, and only the value 1 counts
                // as a notch.
                ret = (int)get.invoke(SystemProperties,"ro.miui.notch",0) == 1;
                brand = "xiaomi";
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        } catch (Throwable e) {

        }

        return ret;
    }


    /**
     * The probes write this and getNotchInfo reads it; it is never reset, so a later call reuses
     * the last probe's tag.
     */
    private static String brand = "unknown";

    /**
     * Falls back to an empty string when reading the field throws; an empty brand matches no
     * vendor tag in aboutO.
     */
    private static String getBrand(){
        String ret = "";
        try{
            ret = Build.BRAND;
        }catch (Throwable t){

        }
        return ret;
    }

    private static String getModel(){
        String ret = "";
        try{
            ret = Build.MODEL;
        }catch (Throwable t){

        }
        return ret;
    }
}
