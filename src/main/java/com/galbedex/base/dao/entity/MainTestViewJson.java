/*
 * Groups the three lists the free-test page draws. Each getter returns the held instance and there
 * are no setters, so any change a caller makes to a returned list changes this object.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The free-test page: test types, recommended free tests and banners.
 */
public class MainTestViewJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SmTestType> smTestTypes;

    private List<SmFreeInfo> smFreeInfos;

    private List<Smmaintip> smMainTips;

    public List<SmTestType> getSmTestTypes() {
        return smTestTypes;
    }

    public List<SmFreeInfo> getSmFreeInfos() {
        return smFreeInfos;
    }

    public List<Smmaintip> getSmMainTips() {
        return smMainTips;
    }
}
