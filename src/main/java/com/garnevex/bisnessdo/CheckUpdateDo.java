/*
 * Starts UpdateActivity from the application context when Constants.iyitui.version is greater than
 * Constants.VERSIONCODE read as an integer.
 */
package com.garnevex.bisnessdo;

import android.content.Intent;

import com.tools.Constants;
import com.garnevex.UpdateActivity;
import com.garnevex.yitu;

public class CheckUpdateDo {

    public static boolean checkUpdateDo() {

        try {

            if (Constants.iyitui.version > Integer
                    .valueOf(Constants.VERSIONCODE)) {
                Intent intent = new Intent();
                intent.setClass(yitu.getApp(), UpdateActivity.class);
                // Android requires NEW_TASK when an activity is started from a non-activity
                // context such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                yitu.getApp().startActivity(intent);
                return false;
            }

        } catch (Exception e) {

        }

        // Every path returns false, including after the update screen is launched.
        return false;
    }
}
