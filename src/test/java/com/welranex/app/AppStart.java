package com.welranex.app;

import com.welranex.app.activity.MainActivity;
import com.welranex.app.jobs.JobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the backend stand-in on 127.0.0.1, LogoActivity under Robolectric pointed at it
 * by the host_url setting; prints what the start screen shows, then logs in with QQ and prints
 * the main screen. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends JobBase {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + server.baseUrl());
        System.out.println("LogoActivity shows: " + texts(start(LogoActivity.class, null)));
        MainActivity main = loginQQ();
        settle();
        System.out.println("after QQ login, MainActivity shows: " + texts(main));
    }
}
