package com.ur.lang.react;

import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * Executors for the library's own threads.
 */
public class Schedulers {
    /**
     * Runs each task on the Swing event thread.
     */
    public static Executor ui() {
        return SwingUtilities::invokeLater;
    }
}
