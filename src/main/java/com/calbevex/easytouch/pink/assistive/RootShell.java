package com.calbevex.easytouch.pink.assistive;

import com.root.shell.RootChecker;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A root shell: an su process that takes one command line per write and stays open until close.
 * The static helpers answer the root checks and run single settings commands through RootChecker.
 */
public final class RootShell {
    private final Process process;
    private final DataOutputStream out;

    /**
     * Starts su. Throws when the device has no su binary.
     */
    public RootShell() throws IOException {
        process = Runtime.getRuntime().exec("su");
        out = new DataOutputStream(process.getOutputStream());
    }

    public void write(String command) throws IOException {
        out.writeBytes(command + "\n");
        out.flush();
    }

    /**
     * Ends the input and the process, whatever is still running in it.
     */
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        process.destroy();
    }

    /** Whether the device has an su binary. */
    public static boolean isRooted() {
        return RootChecker.getInstance().isRooted();
    }

    /** Whether su runs commands for this app as root. Starts su, so not for the UI thread. */
    public static boolean isRootGranted() {
        return RootChecker.getInstance().isAccessGranted();
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** Adds or removes gps in the allowed location providers; true when the command succeeded. */
    public static boolean setGpsEnabled(boolean enabled) {
        return RootChecker.getInstance()
                .execCommand("settings put secure location_providers_allowed " + (enabled ? "+gps" : "-gps"))
                .isSuccess();
    }

    /** Writes the airplane mode setting and tells the system; true when the setting was written. */
    public static boolean setAirplaneMode(boolean enabled) {
        RootChecker rootChecker = RootChecker.getInstance();
        if (!rootChecker.execCommand("settings put global airplane_mode_on " + (enabled ? 1 : 0)).isSuccess()) {
            return false;
        }
        rootChecker.execCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + enabled);
        return true;
    }
}
