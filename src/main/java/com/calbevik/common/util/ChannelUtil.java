/*
 * Reads the install channel name from the app's manifest meta-data, and checks whether the
 * CApplication instance's channel field appears in a string-array resource. Lookup failures give
 * an empty channel instead of an exception.
 */
package com.calbevik.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calbevik.common.CApplication;
import com.calbevik.common.R;

import java.util.Arrays;

/**
 * The install's channel, from the manifest's CHANNEL meta-data.
 */
public class ChannelUtil {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or a missing CHANNEL key both give an empty string rather
            // than null.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True for the information-flow channels listed in R.array.information_flow_channels.
     */
    public static boolean isInformationFlow() {
        CApplication app = CApplication.getInstance();
        // Exact, case-sensitive match against each entry of the array; a channel that is not
        // listed gives false.
        return Arrays.asList(app.getResources().getStringArray(R.array.information_flow_channels)).contains(app.channel);
    }
}
