/*
 * Tests NotchUtil's notch detection and notch-size reporting under Robolectric across SDK levels
 * and phone brands. Before each test, NotchUtil's static brand and the two firmware stubs are
 * reset. Each test then drives NotchUtil through one callback that turns every outcome into a
 * single result string. Android P and above are tested through a display cutout placed on the
 * window insets, and SDK 27 is tested brand by brand through notchInfoOn8. Tests change SDK_INT by
 * reflection, and it is put back after each one.
 */
package com.vallaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.FtFeature;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;

import com.huawei.android.util.HwNotchSizeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilTest {

    /**
     * This is read when the test instance is built, before any test changes it, so tearDown can
     * restore the real value.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Activity activity;
    /**
     * This holds the last callback outcome, so one string comparison checks both which callback
     * ran and its values.
     */
    private String result;

    private final NotchUtil.NotchInfoCallBack callBack = new NotchUtil.NotchInfoCallBack() {
        @Override public void onGetRectAboveP(Rect rect) { result = "rect " + rect.toShortString(); }
        @Override public void onGetWidthAndHeightAboutP(int width, int height, String notchBrand) {
            result = width + "x" + height + " " + notchBrand;
        }
        @Override public void onFail(String message) { result = "fail " + message; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // brand is a static field on NotchUtil, so it would otherwise carry a value from one test
        // into the next.
        ReflectionHelpers.setStaticField(NotchUtil.class, "brand", "unknown");
        HwNotchSizeUtil.notchSize = new int[]{0, 0};
        FtFeature.features = 0;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Sets SDK 27 and the brand, then joins isNotch's answer with the callback result, so one
     * assertion checks both calls.
     */
    private String notchInfoOn8(String brand) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ShadowBuild.setBrand(brand);
        boolean notch = NotchUtil.isNotch(activity);
        NotchUtil.getNotchInfo(activity, callBack);
        return notch + " " + result;
    }

    @Test
    public void isNotchOnPAndAboveAndBelowO() {
        assertTrue(NotchUtil.isNotch(activity));
        // The same activity gives false once SDK_INT is lowered to 25.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        assertFalse(NotchUtil.isNotch(activity));
    }

    @Test
    public void notchInfoOnPGivesFirstCutoutRect() {
        View decorView = activity.getWindow().getDecorView();
        InsetsController ic = decorView.getViewRootImpl().getInsetsController();
        // Copies the live insets state, adds a cutout whose top bounding rect is (100,0)-(220,80),
        // and pushes it back, so the decor view sees the cutout.
        InsetsState state = new InsetsState(ic.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        ic.onStateChanged(state);
        NotchUtil.getNotchInfo(activity, callBack);
        // The main looper is drained before asserting, so any work getNotchInfo posted has run.
        ShadowLooper.idleMainLooper();
        // toShortString prints left,top then right,bottom, so the expected value is the exact
        // cutout rect set above.
        assertEquals("rect [100,0][220,80]", result);
    }

    @Test
    public void notchInfoOnPWithoutCutoutFails() {
        NotchUtil.getNotchInfo(activity, callBack);
        ShadowLooper.idleMainLooper();
        // With no cutout on the window, the failure message is "null rects".
        assertEquals("fail null rects", result);
    }

    @Test
    public void huaweiOn8GivesItsNotchSize() {
        // The Huawei stub now reports a 120 by 80 notch, which should pass through unchanged.
        HwNotchSizeUtil.notchSize = new int[]{120, 80};
        assertEquals("true 120x80 huawei", notchInfoOn8("HUAWEI"));
    }

    @Test
    public void vivoAndXiaomiOn8GiveStatusBarHeight() {
        // Sets the feature bit the vivo stub answers to, before the vivo case is run.
        FtFeature.features = 0x20;
        assertEquals("true -1x24 vivo", notchInfoOn8("vivo"));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals("true -1x24 xiaomi", notchInfoOn8("Xiaomi"));
    }

    @Test
    public void oppoOn8GivesFixedSize() {
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("true 324x80 oppo", notchInfoOn8("OPPO"));
    }

    @Test
    public void otherBrandOn8HasNoNotchAndFails() {
        // A brand with no matching branch gives false from isNotch, and a failure naming the brand
        // and the device model.
        assertEquals("false fail unkown forsamsung," + Build.MODEL, notchInfoOn8("samsung"));
    }
}
