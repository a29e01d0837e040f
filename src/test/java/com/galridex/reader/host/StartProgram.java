package com.galridex.reader.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry point (start.sh): runs {@link StartHost} under Robolectric, which does
 * the host's part of starting the app. Optional argument: an activity class or a deep-link URL.
 */
public final class StartProgram {
    private StartProgram() {}

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.target", args[0]);
        }
        Result result = new JUnitCore().run(Request.method(StartHost.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
