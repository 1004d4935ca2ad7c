/*
 * A command-line entry that turns its arguments into system properties, sets the log levels and
 * where standard error goes, then runs StartRun through JUnit in the same process and turns the
 * result into an exit code. The properties have to be set before runClasses, because StartRun
 * reads them while it runs.
 */
package com.ixnolin.mobilebank.start;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric against the bank stand-in (build/start.sh):
 * no arguments stop at the sign-in screen; "username password" sign in and stop at the home
 * screen. Screens are printed; their PNGs go to the folder of the property start.pictures.
 * The property start.log (a level such as DEBUG) shows the app's own log as well; start.errors
 * names a file for what the app writes to standard error.
 */
public final class Start {

    /** OkHttp's own log (java.util.logging) is kept to warnings; the app's log is start.log. */
    private static final Logger OKHTTP = Logger.getLogger("okhttp3");

    /**
     * Not instantiable; main is the only entry.
     */
    private Start() {
    }

    public static void main(String[] args) throws IOException {
        // Exactly two arguments become the credentials. One, three or more print the usage line
        // and exit with code 2.
        if (args.length == 2) {
            System.setProperty("start.user", args[0]);
            System.setProperty("start.password", args[1]);
        } else if (args.length != 0) {
            System.err.println("usage: Start [username password]");
            System.exit(2);
        }
        // Set only when absent, so a value given with -D on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        OKHTTP.setLevel(Level.WARNING);
        // The app's warnings and stack traces (standard error) go to the file start.errors, if given.
        String errors = System.getProperty("start.errors");
        if (errors != null) {
            // Autoflush is on, so every line reaches the file as it is written, even when
            // System.exit follows soon after.
            System.setErr(new PrintStream(new FileOutputStream(errors), true));
            System.out.println("(the app's warnings and traces: " + errors + ")");
        }
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            // A screen not reached is told in a line; anything else with its trace.
            if (failure.getException() instanceof AssertionError)
                System.out.println("stopped: " + failure.getMessage());
            else
                System.out.println(failure.getTrace());
        }
        // Exit code 0 only when StartRun passed, and 1 on any failure. Usage errors above exit
        // with 2.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
