/*
 * Saves and reads HuangliJson records in the local ORMLite database obtained from
 * SmApplication.getHelper(), keyed by their date field. saveHuangli upserts each item through
 * saveHuangliJson. An item is inserted when no row has its date and updates the existing row when
 * exactly one does. loadHuangli returns the rows in a date range, oldest first. SQL errors are
 * logged and turned into a -1 count or an empty list instead of being thrown.
 */
package com.galbedex.base.net.impl;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.HuangliJson;
import com.galbedex.base.net.service.HuangliCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HuangliRepository implements HuangliCache {

    @Override
    public boolean saveHuangli(Context context, List<HuangliJson> huangliList) {
        int ret=0;
        for (HuangliJson json : huangliList) {
            Map<String, Object> condition = new ArrayMap<String, Object>();
            condition.put("date", json.getDate());
            // Create and update return the number of rows changed, so each saved item adds 1 and a
            // failed or skipped item adds -1. For example, three items all saved give ret 3, and
            // the method returns true.
            ret += saveHuangliJson(json, condition);
        }
        // An empty list returns true, since a count of 0 equals a size of 0.
        return ret == huangliList.size();
    }

    /**
     * The method is synchronized on this instance, so two callers sharing the same repository
     * cannot both find no row and both insert. Separate instances are not serialised against each
     * other.
     */
    public synchronized int saveHuangliJson(HuangliJson huangli, Map<String, Object> condition) {
        SmDbOpenHelper db = SmApplication.getHelper();
        int ret = -1;
        try {
            Dao<HuangliJson, Integer> imDao = db.getDao(HuangliJson.class);
            List<HuangliJson> imJsons = imDao.queryForFieldValues(condition);
            int size = imJsons.size();
            if (size < 1) {
                ret = imDao.create(huangli);
            } else if (size == 1) {
                // Copying the stored id into the incoming object makes update target the existing
                // row. When two or more rows share the date, nothing is written and -1 is
                // returned.
                huangli.setId(imJsons.get(0).getId());
                ret = imDao.update(huangli);
            }
        } catch (SQLException e) {
            Log.e(null, null, e);
        }
        return ret;
    }

    @Override
    public List<HuangliJson> loadHuangli(long from, long to) {
        SmDbOpenHelper db = SmApplication.getHelper();
        List<HuangliJson> list;
        try {
            QueryBuilder<HuangliJson, ?> qb = db.getDao(HuangliJson.class).queryBuilder();
            // ORMLite's between produces an SQL BETWEEN, so rows dated exactly from or exactly to
            // are included.
            qb.where().between("date", from, to);
            qb.orderByRaw("date ASC");
            list = qb.query();
        } catch (SQLException e) {
            Log.e(null, null, e);
            list = new ArrayList<HuangliJson>();
        }
        return list;
    }
}
