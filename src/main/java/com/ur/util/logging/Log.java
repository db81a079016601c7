package com.ur.util.logging;

import java.util.logging.Logger;

/**
 * The library's log, handing on to java.util.logging under this class's name.
 */
public class Log {
    private static final Logger LOGGER = Logger.getLogger(Log.class.getName());

    public static void warning(String message) {
        LOGGER.warning(message);
    }
}
