package com.car.index.importData;

import java.util.Properties;

/**
 * Parent serial ids by serial id, read once from ../conf/serialPid.properties (serialId=parentId).
 */
public class SerialPidConfig {
    private static final Properties parents = CarSerialConfig.load("../conf/serialPid.properties");

    /**
     * 0 when the serial has no parent, or no parent id that reads as a number.
     */
    public static int getInt(String serialId) {
        try {
            return Integer.parseInt(parents.getProperty(serialId, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
