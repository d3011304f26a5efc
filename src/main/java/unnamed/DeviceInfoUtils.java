/*
 * Gives the JVM's http.agent property as the user agent and the Android ID as the device id.
 */
package unnamed;

import android.content.Context;

import com.polestar.core.base.net.NetUtils;

public final class DeviceInfoUtils {

    /**
     * Returns null when the http.agent property is not set.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getDeviceId(Context context) {
        return NetUtils.getAndroidId(context);
    }
}
