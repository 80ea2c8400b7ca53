package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A paid test result: the reading sections and the order with the person it was made for.
 */
public class SmPayTestResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SmPayTestValue> data;

    private SmPayTestUserValue user;

    public List<SmPayTestValue> getData() {
        return data;
    }

    public SmPayTestUserValue getUser() {
        return user;
    }
}
