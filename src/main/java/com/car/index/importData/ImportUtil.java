package com.car.index.importData;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Lookup helpers for car type, area, color, mileage, series and country codes,
 * along with the shared maps they read from.
 */
public class ImportUtil {
    private static final Logger logger = Logger.getLogger(ImportUtil.class);
    public static Map<String,Integer> map = new HashMap<String, Integer>();
    public static Map<String,String> areaMap = new HashMap<String, String>();

    public static int getTypeId(String name){
        if(name != null){
            return map.get(name) != null ?  map.get(name):0;
        }
        return 0;
    }

    public static String getAreaCode(String name){
        if(name != null){
            // Unknown and null names both get the same default code.
            return areaMap.get(name) != null ?  areaMap.get(name):"100000";
        }
        return "100000";
    }


    public static String getSerialName(Integer serialId){
        if (serialId == null) {
            return "";
        }
        String name = "";
        name = CarSerialConfig.getString(String.valueOf(serialId), "");
        return name;
    }

    public static String getSerialFirstName(Integer serialId){
        if (serialId == null) {
            return "";
        }
        String name = "";
        name = CarSerialConfig.getString(String.valueOf(serialId), "");
        // Walks up two parent levels through SerialPidConfig. Each lookup falls back to the name
        // found so far, so a missing ancestor entry keeps the deeper name.
        int pid = SerialPidConfig.getInt(String.valueOf(serialId));
        name = CarSerialConfig.getString(String.valueOf(pid), name);
        pid = SerialPidConfig.getInt(String.valueOf(pid));
        name = CarSerialConfig.getString(String.valueOf(pid), name);
        return name;
    }

    public static String getSerialSecond(Integer serialId){
        if (serialId == null) {
            return "";
        }
        // The second-level name is keyed by the parent id, not by serialId itself.
        int pid = SerialPidConfig.getInt(String.valueOf(serialId));
        String name = SerialSecondConfig.getString(String.valueOf(pid), "");
        return name;
    }

    public static Integer getCountry(Integer key){
        if(key != null){
            return COUNTRY_CODES.get(key) == null ? 0:COUNTRY_CODES.get(key);
        }
        return 0;
    }

    public static Map<String,String> CAR_COLOR = new HashMap<String, String>();

    public static String getColor(String color){
        if(color != null){
            return CAR_COLOR.get(color);
        }
        return "";
    }

    /**
     * This map and the four maps below are not initialized here. They must be assigned before
     * their getters run.
     */
    public static Map<String,String> MILE_AGE;
    public static String getMileAge(String mileAge){
        if(mileAge != null){
            return MILE_AGE.get(mileAge) == null ? "1" : MILE_AGE.get(mileAge);
        }
        return "1";
    }
    public static Map<String,Integer> TYPE_BIGTYPE;
    public static Map<Integer,String> BIGTYPE_SE;
    public static Map<Integer,Integer> KIND_SE;
    public static Map<Integer,Integer> COUNTRY_CODES;

    public static Integer getBigType(String type){
        if(type != null){
            try{
                // Numeric types above 14 map straight to 6 before the map is consulted. For
                // example, "15" gives 6, while "14" goes on to TYPE_BIGTYPE.
                Integer ii = Integer.parseInt(type);
                if(ii>14){
                    return 6;
                }
            }catch (Exception e){
                // non-numeric type: fall back to the map lookup
            }
            // Non-numeric types and types up to 14 use the map lookup, with 1 as the default.
            return TYPE_BIGTYPE.get(type) == null ? 1:TYPE_BIGTYPE.get(type);
        }
        return 1;
    }
    public static String getSEBigType(Integer type){
        if(type != null){
            return BIGTYPE_SE.get(type) == null ? "轿车":BIGTYPE_SE.get(type);
        }
        return "轿车";
    }
    public static Integer getSEKind(Integer type){
        if(type != null){
            return KIND_SE.get(type) == null ? 0:KIND_SE.get(type);
        }
        return 0;
    }
    public Map<Integer,Integer> TYPE_TO_COUNTRY = new HashMap<Integer, Integer>();

}
