/*
 * Holds a meta-data key name and a base request URL as constants.
 */
package com.galbedex.lib_update;

public class UpdateConfig {

    public static final String META_KEY_UPDATE_CODE = "UPDATE_CODE";
    public static final String GET_URL_BASC = "http://test.example/sm";
}
