/*
 * Pairs the page's banner list with its list of paid tests; both are read-only here and null until
 * filled, so check before iterating.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The paid-test page: banners and paid tests.
 */
public class SelfTestMainJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Smmaintip> bannerlist;

    private List<SmPayTest> smPayTests;

    public List<Smmaintip> getBannerlist() {
        return bannerlist;
    }

    public List<SmPayTest> getSmPayTests() {
        return smPayTests;
    }
}
