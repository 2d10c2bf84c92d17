package com.car.index.importData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Serial names by serial id, read once from ../conf/carSerial.properties (serialId=name, UTF-8).
 */
public class CarSerialConfig {
    private static final Logger logger = Logger.getLogger(CarSerialConfig.class);
    private static final Properties names = load("../conf/carSerial.properties");

    /**
     * A file that can't be read is logged and leaves the returned properties empty.
     */
    static Properties load(String path) {
        Properties p = new Properties();
        try {
            Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
            p.load(in);
            in.close();
        } catch (IOException e) {
            logger.error("can not read " + path, e);
        }
        return p;
    }

    public static String getString(String serialId, String defaultName) {
        return names.getProperty(serialId, defaultName);
    }
}
