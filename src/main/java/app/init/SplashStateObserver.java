/*
 * Observer of integer status LiveData on the splash screen that sets one of three done flags on
 * SplashScreenActivity. Kinds 0 and 1 set stepOneDone and stepTwoDone when the status is 1. Any
 * other kind sets stepThreeDone, and only when the status is 2. A null status counts as 0 and sets
 * nothing, and this class never clears a flag once it is set.
 */
package app.init;

import androidx.lifecycle.Observer;

import com.quadetec.books.fortyfarameenemustafa.activities.SplashScreenActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SplashStateObserver implements Observer {
    public final SplashScreenActivity splashActivity;
    // Selects which splash step this observer marks as done.
    public final int kind;

    public SplashStateObserver(SplashScreenActivity splashScreenActivity, int kind) {
        this.kind = kind;
        this.splashActivity = splashScreenActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        int kind = this.kind;
        // Default used for a null value; 0 matches none of the done statuses.
        int state = 0;
        if (kind == 0) {
            SplashScreenActivity splash = this.splashActivity;
            Integer status = (Integer) value;
            int flag = SplashScreenActivity.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(splash, "this$0");
            if (status != null) {
                state = status.intValue();
            }
            if (state == 1) {
                splash.stepOneDone = true;
            }
        } else if (kind == 1) {
            SplashScreenActivity splash2 = this.splashActivity;
            Integer status2 = (Integer) value;
            int flag2 = SplashScreenActivity.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(splash2, "this$0");
            if (status2 != null) {
                state = status2.intValue();
            }
            if (state == 1) {
                splash2.stepTwoDone = true;
            }
        } else {
            SplashScreenActivity splash3 = this.splashActivity;
            Integer status3 = (Integer) value;
            int flag3 = SplashScreenActivity.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(splash3, "this$0");
            if (status3 != null) {
                state = status3.intValue();
            }
            // The third step waits for status 2 instead of 1; an emission of 1 leaves
            // stepThreeDone false.
            if (state == 2) {
                splash3.stepThreeDone = true;
            }
        }
    }
}
