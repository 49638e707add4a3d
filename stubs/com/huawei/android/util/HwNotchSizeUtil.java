// Stand-in for the class that Huawei devices ship in their firmware; on the test class path only.
// A test tells it the device's notch through notchSize ({width, height}; {0, 0} when there is none).
package com.huawei.android.util;

public class HwNotchSizeUtil {

    public static int[] notchSize = {0, 0};

    public static boolean hasNotchInScreen() {
        return notchSize[0] > 0 && notchSize[1] > 0;
    }

    public static int[] getNotchSize() {
        return notchSize;
    }
}
