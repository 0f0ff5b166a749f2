package utils;

import android.util.Log;

/**
 * Focused utilities for application specific logging.
 */
public class Logger {

    /**
     * Logs a debug message.
     *
     * @param message Message to be logged
     */
    public static void d(String message) {
        log(Log.DEBUG, getClassAndMethodName(), message);
    }

    /**
     * Logs an error message.
     *
     * @param message Message to be logged
     */
    public static void e(String message) {
        log(Log.ERROR, getClassAndMethodName(), message);
    }


    /**
     * Logs an error message with error details.
     *
     * @param message      Message to be logged
     * @param errorDetails Error to be logged
     */
    public static void e(String message, Throwable errorDetails) {
        log(Log.ERROR, getClassAndMethodName(), message, errorDetails);
    }

    public static String getClassAndMethodName() {
        // Index 4 is the caller of the public wrapper on Android: the VM stack call,
        // getStackTrace, this method, the wrapper, then the caller. Calling this from any other
        // depth names the wrong frame.
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];

        return "[" + traceElement.getClassName() + "]" + "." + traceElement.getMethodName();
    }

    /**
     * Logs an info message.
     *
     * @param message Message to be logged
     */
    public static void i(String message) {
        log(Log.INFO, getClassAndMethodName(), message);
    }

    public static void in(){
        log(Log.DEBUG, getClassAndMethodName(), ">>>");
    }

    public static void in(String inMessage){
        log(Log.DEBUG, getClassAndMethodName(), ">>> : " + inMessage);
    }

    public static boolean isFabricEnabled() {
        return false;
    }

    public static void log(int level, String tag, String message) {
        // A null tag or message is replaced, so Log.println is never handed null.
        String validTag = tag != null ? tag : "null tag";
        String validMessage = message != null ? message : "null msg";

        // Errors print only while isFabricEnabled is false. It always returns false here, so every
        // level prints.
        if (level != Log.ERROR || !isFabricEnabled()) {
            Log.println(level, validTag, validMessage);
        }
    }

    public static void log(int level, String tag, String message, Throwable ex) {
        String validTag = tag != null ? tag : "null tag";
        String validMessage = message != null ? message : "null msg";

        // The stack trace is appended after a newline into the same log entry.
        Log.println(level, validTag, validMessage + "\n" + Log.getStackTraceString(ex));
        if (level == Log.ERROR) {
            isFabricEnabled();
        }
    }

    public static void out(){
        log(Log.DEBUG, getClassAndMethodName(), "<<<");
    }

    public static void out(String outMessage){
        log(Log.DEBUG, getClassAndMethodName(), "<<< : " + outMessage);
    }

    /**
     * Logs a warning message.
     *
     * @param message Message to be logged
     */
    public static void w(String message) {
        log(Log.WARN, getClassAndMethodName(), message);
    }

    /**
     * Logs a warning message with error information.
     *
     * @param message      Message to be logged
     * @param errorDetails Error to be logged
     */
    public static void w(String message, Throwable errorDetails) {
        log(Log.WARN, getClassAndMethodName(), message, errorDetails);
    }
}
