/*
 * Holds the device model codes as string constants, one per model family. Being Strings, they must
 * be compared with equals rather than ==. The codes do not rise in declaration order, so a code
 * cannot be inferred from where its constant sits.
 */
package com.brasavel.capsule.constants;

public class DeviceType {
    public static final String DEVICE_TYPE_CANDY1 = "1";//candy1.0
    public static final String DEVICE_TYPE_K1 = "2";//大K1
    public static final String DEVICE_TYPE_CANDY2 = "3";
    public static final String DEVICE_TYPE_K2 = "4";//小K2

    /**
     * Candy2C is "9" while K2C, declared right after it, is "6", so neighbouring constants need
     * not have neighbouring codes.
     */
    public static final String DEVICE_TYPE_CANDY2C = "9";//Candy2C
    public static final String DEVICE_TYPE_K2C = "6"; //小K2C
    
    public static final String DEVICE_TYPE_K1_WIFI = "8";
    public static final String DEVICE_TYPE_K8 = "20";//K8
    public static final String DEVICE_TYPE_K8C = "21";//K8C
    public static final String DEVICE_TYPE_K1D = "22";//K1-D
    public static final String DEVICE_TYPE_K10 = "23";
    
    public static final String DEVICE_TYPE_STUDENTCARD = "11";//学生卡
    public static final String DEVICE_TYPE_K5 = "15";//k5
    public static final String DEVICE_TYPE_K5S = "19";//k5S
    public static final String DEVICE_TYPE_K6 = "17";//k6
    public static final String DEVICE_TYPE_K7 = "18";//k7
    public static final String DEVICE_TYPE_K7C = "24";//k7c

    public static final String DEVICE_TYPE_K7S = "25";//k7s
    
    public static final String DEVICE_TYPE_Q50 = "16";
    public static final String DEVICE_TYPE_K9 = "29";

    public static final String DEVICE_TYPE_HOSAN_V5 = "30";

    public static final String DEVICE_TYPE_501T= "28";//501t
  
}
