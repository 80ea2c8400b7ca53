/*
 * Stores string values keyed by name in one table, each row holding a tableName key and an
 * updateDate value, and builds date-stamp, flag and marker helpers on top of that. Reads go
 * through queryList and getSyhc, which match the key exactly and use the first row returned, and
 * most helpers start with getSyhc. Writes either insert a copy made by copyOf, so the ORM never
 * receives the caller's object on create, or update a row that was read back and so carries its
 * id. Because enableKey and lockKey insert without checking for an existing row, a key can gain
 * duplicate rows; removeKey and deleteKey delete all of them.
 */
package com.galbedex.base.dao.impl;

import android.support.v4.util.ArrayMap;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.api.SyhcDao;
import com.galbedex.base.dao.entity.Syhc;
import com.galbedex.base.util.Formater;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SyhcDaoImpl implements SyhcDao {

	@Override
	public Object insertOrUpdate(Dao dao, Object o) throws SQLException {
		Syhc temp = (Syhc) o;
		// An _id of 0 marks an unsaved object: a copy is created and the id assigned to that copy
		// is written back, so the next call on the same object takes the update branch.
		if (temp.get_id() == 0) {
			Syhc created = copyOf(temp);
			dao.create(created);
			temp.set_id(created.get_id());
		} else {
			this.update(dao, o);
		}
		return o;
	}
	
	@Override
	public void insertObject(Dao dao, List list) throws SQLException {

	}

	@Override
	public Object insertInto(Dao dao, Object o) throws SQLException {
		Syhc temp = (Syhc) o;
		// The caller's object is returned as it was, so its _id is not set to the new row's id.
		dao.create(copyOf(temp));
		return o;
	}

	/**
	 * Copies only the key and the value and leaves _id unset, so create always inserts a new row
	 * instead of reusing the source's id.
	 */
	private Syhc copyOf(Syhc temp) {
		Syhc dest = new Syhc();
		dest.setTableName(temp.getTableName());
		dest.setUpdateDate(temp.getUpdateDate());
		return dest;
	}

	@Override
	public void update(Dao dao, Object o) throws SQLException {
		Syhc temp = (Syhc) o;
		dao.update(temp);
	}

	@Override
	public List selectAll(Dao dao) throws SQLException {
		List tempList = dao.queryForAll();
		// Returns null, not an empty list, when the table has no rows; deleteAll and other callers
		// test for null.
		if (tempList == null || tempList.size() <= 0)
			return null;
		return tempList;
	}

	@Override
	public Object select(Dao dao, int id) throws SQLException {
		// Equality lookup on the _id column; the first match is returned, or null when there is
		// none.
		Map tempMap = new ArrayMap();
		tempMap.put("_id", id);

		List tempList = dao.queryForFieldValues(tempMap);

		if (tempList != null && tempList.size() > 0)
			return tempList.get(0);
		else
			return null;
	}

	@Override
	public int delete(Dao dao, Object o) throws SQLException {
		Syhc temp = (Syhc) o;
		dao.delete(temp);
		// Returns 0 whatever dao.delete reports.
		return 0;
	}

	@Override
	public void deleteAll(Dao dao) throws SQLException {
		// Deletes one row at a time; an empty table makes selectAll return null and nothing is
		// deleted.
		List tempList = this.selectAll(dao);
		int length = 0;
		if (tempList != null && tempList.size() > 0) {
			length = tempList.size();

			for (int i = 0; i < length; i++) {
				this.delete(dao, tempList.get(i));
			}

		}
	}

	public void deleteById(Dao dao, int id) throws SQLException {

		Syhc temp = (Syhc) select(dao, id);

		if (temp != null)
			dao.delete(temp);
	}

	@Override
	public List queryList(Dao<Syhc, Integer> dao, String key) throws SQLException {
		Map tempMap = new ArrayMap();
		// Exact equality on tableName; returns null when nothing matches, which getSyhc and
		// removeKey test for.
		tempMap.put("tableName", key);
		List<Syhc> tempList = dao.queryForFieldValues(tempMap);
		if (tempList == null || tempList.size() <= 0) {
			return null;
		}
		return tempList;
	}

	@Override
	public Syhc getSyhc(Dao<Syhc, Integer> dao, String key) throws SQLException {
		if (key == null) {
			return null;
		}
		List list = queryList(dao, key);
		if (list == null || list.size() <= 0) {
			return null;
		}
		// When a key has duplicate rows, the first row the query returns is the one used.
		return (Syhc) list.get(0);
	}

	@Override
	public void removeKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		if (key == null) {
			return;
		}
		List<Syhc> list = queryList(dao, key);
		if (list != null) {
			// Deletes every row for the key, duplicates included.
			dao.delete(list);
		}
	}

	@Override
	public void deleteKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// Prefix match: key "cache" also removes "cache_a" and "cache2", and any % or _ inside key
		// acts as a LIKE wildcard as well.
		dao.executeRaw("delete from db_syhc where tableName like ?", key + "%");
	}

	@Override
	public void putValue(Dao<Syhc, Integer> dao, String key, String value) throws SQLException {
		// Updates the first existing row, or inserts a new one when the key is absent.
		if (isKeyEnabled(dao, key)) {
			Syhc syhc = getSyhc(dao, key);
			syhc.setUpdateDate(value);
			dao.update(syhc);
		} else {
			Syhc syhc = new Syhc();
			syhc.setTableName(key);
			syhc.setUpdateDate(value);
			dao.create(copyOf(syhc));
		}
	}

	@Override
	public boolean containsKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		Syhc syhc = getSyhc(dao, key);
		if (syhc == null) {
			syhc = new Syhc();
			syhc.setTableName(key);
			// A missing key is inserted, stamped with today's formatted date, and reported false,
			// so a later call on the same day returns true.
			syhc.setUpdateDate(Formater.formatAsDate(new Date()));
			insertInto(dao, syhc);
			return false;
		}
		// An existing row is compared with today's formatted date and is not refreshed here, so
		// resetKey or markKey must record the day.
		return syhc.getUpdateDate().equals(Formater.formatAsDate(new Date()));
	}

	@Override
	public void resetKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// The key must already have a row; otherwise getSyhc returns null and the next line
		// dereferences it.
		Syhc syhc = getSyhc(dao, key);
		syhc.setUpdateDate(Formater.formatAsDate(new Date()));
		dao.update(syhc);
	}

	@Override
	public void markKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// Updates all rows with this exact key in one statement, and does nothing when none exist.
		dao.executeRaw("update db_syhc set updateDate=? where tableName=?", Formater.formatAsDate(new Date()), key);
	}

	@Override
	public void clearAll(Dao<Syhc, Integer> dao) throws SQLException {
		// Writes one fixed literal into the value of every row, whatever its key, so containsKey
		// then compares today's date against that literal.
		dao.executeRaw("update db_syhc set updateDate='2012-10-10'");
	}

	@Override
	public boolean hasRecord(Dao<Syhc, Integer> dao) throws SQLException {
		// The first call inserts this fixed key and returns false; later calls find the row and
		// return true.
		String key = "isSeeDes";
		Syhc syhc = getSyhc(dao, key);
		if (syhc == null) {
			syhc = new Syhc();
			syhc.setTableName(key);
			syhc.setUpdateDate("2012-08-08");
			insertInto(dao, syhc);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void enableKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// Inserts without checking for an existing row, so repeated calls leave duplicate rows;
		// setFlag(false) and saveFlag(false) go through removeKey, which deletes them all.
		Syhc syhc = new Syhc();
		syhc.setTableName(key);
		syhc.setUpdateDate(Formater.formatAsDate(new Date()));
		insertInto(dao, syhc);
	}

	@Override
	public boolean isKeyEnabled(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// Any exception during the lookup is printed and passed on to the caller.
		try {
			if (getSyhc(dao, key) != null) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	@Override
	public boolean isEnabled(Dao<Syhc, Integer> dao) throws SQLException {
		// The presence of a row is the flag; its stored value is ignored.
		return isKeyEnabled(dao, "msm_win_open");
	}

	@Override
	public void setFlag(Dao<Syhc, Integer> dao, boolean flag) throws SQLException {
		if (flag) {
			enableKey(dao, "msm_win_open");
		} else {
			removeKey(dao, "msm_win_open");
		}
	}

	@Override
	public boolean isMuted(Dao<Syhc, Integer> dao) throws SQLException {
		return isKeyEnabled(dao, "ling_open");
	}

	@Override
	public void saveFlag(Dao<Syhc, Integer> dao, boolean flag) throws SQLException {
		if (flag) {
			enableKey(dao, "ling_open");
		} else {
			removeKey(dao, "ling_open");
		}
	}

	@Override
	public void disableKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// disableKey and touchKey store the two marker strings that isKeyLocked tests; only the
		// touchKey marker reads as unlocked.
		Syhc syhc = getSyhc(dao, key);
		if (syhc == null) {
			syhc = new Syhc();
			syhc.setTableName(key);
			syhc.setUpdateDate("no3g");
			insertInto(dao, syhc);
		}
		syhc.setUpdateDate("no3g");
		update(dao, syhc);
	}

	@Override
	public void touchKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		Syhc syhc = getSyhc(dao, key);
		if (syhc == null) {
			syhc = new Syhc();
			syhc.setTableName(key);
			syhc.setUpdateDate("wifi3g");
			insertInto(dao, syhc);
		}
		syhc.setUpdateDate("wifi3g");
		update(dao, syhc);
	}

	@Override
	public boolean isKeyLocked(Dao<Syhc, Integer> dao, String key) throws SQLException {
		Syhc syhc = getSyhc(dao, key);
		if (syhc == null) { 
			syhc = new Syhc();
			syhc.setTableName(key);
			syhc.setUpdateDate("wifi3g");
			insertInto(dao, syhc);
			return false;
		} else {
			// Any stored value other than the touchKey marker, including the disableKey marker or
			// a date, counts as locked.
			return !syhc.getUpdateDate().equals("wifi3g");
		} 
	}

	@Override
	public void lockKey(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// The lookup result is discarded, so a new row is inserted even when the key already
		// exists.
		getSyhc(dao, key);
		Syhc syhc = new Syhc();
		syhc.setTableName(key);
		syhc.setUpdateDate("ready");
		insertInto(dao, syhc);
	}

	@Override
	public boolean isKeyValid(Dao<Syhc, Integer> dao, String key) throws SQLException {
		return getSyhc(dao, key) != null;
	}

	@Override
	public boolean isKeyDone(Dao<Syhc, Integer> dao, String key) throws SQLException {
		return getSyhc(dao, key) != null;
	}

	@Override
	public String getValue(Dao<Syhc, Integer> dao, String key) throws SQLException {
		// The key must exist; a missing key makes getSyhc return null before getUpdateDate is
		// called.
		return  getSyhc(dao, key).getUpdateDate();
	}

	@Override
	public void updateValue(Dao<Syhc, Integer> dao, String key, String value) throws SQLException {
		// An absent key is inserted with the value; otherwise the value goes onto the first
		// matching row, which carries an id, so insertOrUpdate updates it.
		Syhc syhc = getSyhc(dao, key);
		if (syhc == null) {
			syhc = new Syhc(); 
			syhc.setTableName(key);
			syhc.setUpdateDate(value); 
			insertInto(dao, syhc);
		} else {
			syhc.setUpdateDate(value); 
			insertOrUpdate(dao, syhc);
		} 
	}
  
}
