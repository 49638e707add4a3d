// Stand-in for the class that vivo devices ship in their firmware; on the test class path only.
// A test tells it the device's features through the bit mask features.
package android.util;

public class FtFeature {

    public static int features;

    public static boolean isFeatureSupport(int mask) {
        return (features & mask) != 0;
    }
}
