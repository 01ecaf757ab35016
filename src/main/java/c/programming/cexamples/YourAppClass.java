/*
 * Sets up OneSignal push when the app process starts. Pushes received while the app is in the
 * foreground show as notifications, and the app unsubscribes when the user turns notifications
 * off.
 */
package c.programming.cexamples;

import android.app.Application;

import com.onesignal.OneSignal;

public class YourAppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }
}
