package com.torvanix.api;

/**
 * An error of the library (code and description) with the network's own code and message.
 */
public class AdError {
    private final String code;
    private final String desc;
    private final String platformCode;
    private final String platformMSG;

    /**
     * All four values are kept as given and none is checked, so any of them may be null or empty.
     */
    public AdError(String code, String desc, String platformCode, String platformMSG) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }

    /**
     * The whole error as one line, for the logs.
     */
    public String printStackTrace() {
        // A null field prints as "null" inside its brackets. Despite the name, this only builds
        // and returns the string; it neither throws nor prints.
        return "code:[" + code + "] desc:[" + desc + "] platformCode:[" + platformCode + "] platformMSG:[" + platformMSG + "]";
    }
}
