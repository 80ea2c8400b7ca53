package com.galbedex.base;

/**
 * The app's server. Its address is a setting: the system property {@code sm.server.url}
 * (the start and the tests point it at the server that runs on this machine).
 */
public class BaseNetConfig {

    /** Base of every relative server path; ends in "/". */
    public static String GET_URL_NEW = System.getProperty("sm.server.url", "http://127.0.0.1:8082/sm/");

    /** The gold-package list that common/goldlist.html is asked for. */
    public static final String prepaidlist = "1";
}
