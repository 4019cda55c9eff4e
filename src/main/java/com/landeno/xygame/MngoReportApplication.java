package com.landeno.xygame;

import android.app.Application;

public class MngoReportApplication extends Application {

    private static MngoReportApplication mngoReportApplication;

    /**
     * The running application, set in onCreate; XYGame hands it to AppsFlyer with each event.
     */
    public static MngoReportApplication getMngoReportApplication() {
        return mngoReportApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mngoReportApplication = this;
    }
}
