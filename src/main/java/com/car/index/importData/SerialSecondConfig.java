package com.car.index.importData;

import java.util.Properties;

/**
 * Second-level serial names by parent serial id, read once from ../conf/serialSecond.properties
 * (parentId=name, UTF-8).
 */
public class SerialSecondConfig {
    private static final Properties names = CarSerialConfig.load("../conf/serialSecond.properties");

    public static String getString(String parentId, String defaultName) {
        return names.getProperty(parentId, defaultName);
    }
}
