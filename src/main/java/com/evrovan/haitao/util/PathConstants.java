/*
 * Relative directory names, each ending in the platform file separator so that further names can
 * be appended directly.
 */
package com.evrovan.haitao.util;

import java.io.File;

public class PathConstants {
    public static final String SEPARATOR = File.separator;
    public static final String DATA_DIR = "data" + SEPARATOR;
    private static final String VERSION_DIR = "version" + SEPARATOR;
    private static final String LOG_DIR = "log" + SEPARATOR;
}
