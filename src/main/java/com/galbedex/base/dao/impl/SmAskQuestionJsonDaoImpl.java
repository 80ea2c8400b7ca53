/*
 * Reads and writes question records in the db_smaskquestionjson table through an ORMLite Dao
 * supplied on each call. Writes either use the Dao's object methods, storing a copy without _id on
 * insert, or run raw SQL that deletes rows by kind, dataType or question id. Several reads append
 * a where clause to SELECT_ALL_SQL, run it through queryQuestions, and turn each row of strings
 * into an entity with toEntity, which reads columns by position. That positional mapping ties the
 * column order in SELECT_ALL_SQL to the indexes in toEntity, so both must change together.
 */
package com.galbedex.base.dao.impl;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galbedex.base.dao.api.SmAskQuestionJsonDao;
import com.galbedex.base.dao.entity.SmAskQuestionJson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmAskQuestionJsonDaoImpl implements SmAskQuestionJsonDao{
	/**
	 * Lists 38 columns in a fixed order that toEntity reads back as result[0] to result[37], so
	 * adding, removing or reordering a column here needs the same change there. The trailing space
	 * before "from" matters, and every clause appended later begins with its own space.
	 */
	private static final String SELECT_ALL_SQL = "select "
			+ "_id,"
			+ "smAskQuestionId,"
			+ "kind,"
			+ "askTitle,"
			+ "queDes,"
			+ "appuserId,"
			+ "askTime,"
			+ "voiceUrl,"
			+ "voiceLength,"
			+ "videoUrl,"
			+ "videoLength,"
			+ "status,"
			+ "lookCount,"
			+ "longitude,"
			+ "latitude,"
			+ "replyCount,"
			+ "askUserName,"
			+ "askUserRq,"
			+ "askUserSex,"
			+ "photoUrl,"
			+ "payPoint,"
			+ "typeName,"
			+ "userName,"
			+ "userHeadUrl,"
			+ "sex,"
			+ "ptype,"
			+ "photoUrls,"
			+ "city,"
			+ "dataType,"
			+ "isMyFavorites,"
			+ "myFavoritesDate,"
			+ "smAskType,"
			+ "smAskTypeDescription,"
			+ "askTypeId,"
			+ "isFree,"
			+ "joinUsers,"
			+ "joinInUsers,"
			+ "isShowImg "
			+ "from db_smaskquestionjson";
    
    @Override
    public Object insertOrUpdate(Dao dao, Object obj) throws SQLException {
    	SmAskQuestionJson smAskQuestionJson=(SmAskQuestionJson)obj;
        // A null or 0 server question id is handled as new and stored as a copy; the returned
        // object is the caller's own, since insertInto gives back its argument. Any other id goes
        // to update, which ORMLite matches by the entity's id field.
        if(smAskQuestionJson.getSmAskQuestionId()==null||smAskQuestionJson.getSmAskQuestionId()==0){
        	smAskQuestionJson=(SmAskQuestionJson)insertInto(dao, obj);
        }else{
            update(dao, obj);
        }
        return smAskQuestionJson;
    }

    @Override
    public void insertObject(Dao dao, List objectList) throws SQLException {
    	// Only the first element's kind chooses which rows are cleared: kind 1 deletes the kind 1
    	// rows, and any other value deletes kinds 2 and 3 together. For example, a list whose
    	// first item has kind 3 replaces every kind 2 and kind 3 row with the list's items, so one
    	// list should hold one group.
    	SmAskQuestionJson obj=(SmAskQuestionJson) objectList.get(0);
    	String delete_sql="";
    	if(obj.getKind()==1){
    		delete_sql="delete from db_smaskquestionjson where kind=1";
    	}else{
    		delete_sql="delete from db_smaskquestionjson where kind=2 or kind=3";
    	}
    	dao.executeRaw(delete_sql);
    	for(int i=0,j=objectList.size();i<j;i++){
    		insertInto(dao, objectList.get(i));
    	}
    }

    @Override
    public Object insertInto(Dao dao, Object obj) throws SQLException {
    	SmAskQuestionJson smAskQuestionJson=(SmAskQuestionJson)obj;
        // A copy without _id is stored so the database assigns a fresh key; the caller's object
        // keeps its own _id.
        dao.create(copy(smAskQuestionJson));
        return smAskQuestionJson;
    }
    
    private SmAskQuestionJson copy(SmAskQuestionJson question){
    	SmAskQuestionJson smAskQuestionJson=new SmAskQuestionJson();
        smAskQuestionJson.setSmAskQuestionId(question.getSmAskQuestionId());
        smAskQuestionJson.setKind(question.getKind());
        smAskQuestionJson.setAskTitle(question.getAskTitle());
        smAskQuestionJson.setQueDes(question.getQueDes());
        smAskQuestionJson.setAppuserId(question.getAppuserId());
        smAskQuestionJson.setAskTime(question.getAskTime());
        smAskQuestionJson.setVoiceUrl(question.getVoiceUrl());
        smAskQuestionJson.setVoiceLength(question.getVoiceLength());
        smAskQuestionJson.setVideoUrl(question.getVideoUrl());
        smAskQuestionJson.setVideoLength(question.getVideoLength());
        smAskQuestionJson.setStatus(question.getStatus());
        smAskQuestionJson.setLookCount(question.getLookCount());
        smAskQuestionJson.setLongitude(question.getLongitude());
        smAskQuestionJson.setLatitude(question.getLatitude());
        smAskQuestionJson.setReplyCount(question.getReplyCount());
        smAskQuestionJson.setAskUserName(question.getAskUserName());
        smAskQuestionJson.setAskUserRq(question.getAskUserRq());
        smAskQuestionJson.setAskUserSex(question.getAskUserSex());
        smAskQuestionJson.setPhotoUrl(question.getPhotoUrl());
        smAskQuestionJson.setPayPoint(question.getPayPoint());
        smAskQuestionJson.setTypeName(question.getTypeName());
        smAskQuestionJson.setUserName(question.getUserName());
        smAskQuestionJson.setUserHeadUrl(question.getUserHeadUrl());
        smAskQuestionJson.setSex(question.getSex());
        smAskQuestionJson.setPtype(question.getPtype());
        smAskQuestionJson.setPhotoUrls(question.getPhotoUrls());
        smAskQuestionJson.setJoinUsers(question.getJoinUsers());
        smAskQuestionJson.setJoinInUsers(question.getJoinInUsers());
        smAskQuestionJson.setCity(question.getCity());
        smAskQuestionJson.setDataType(question.getDataType());
        smAskQuestionJson.setIsMyFavorites(question.getIsMyFavorites());
        smAskQuestionJson.setMyFavoritesDate(question.getMyFavoritesDate());
        smAskQuestionJson.setSmAskType(question.getSmAskType());
        smAskQuestionJson.setSmAskTypeDescription(question.getSmAskTypeDescription());
        smAskQuestionJson.setAskTypeId(question.getAskTypeId());
        smAskQuestionJson.setIsFree(question.getIsFree());
        smAskQuestionJson.setIsShowImg(question.getIsShowImg());
        return smAskQuestionJson;
    }

    @Override
    public void update(Dao dao, Object obj) throws SQLException {
    	SmAskQuestionJson contact=(SmAskQuestionJson)obj;
        dao.update(contact);
    }

    @Override
    public List selectAll(Dao dao) throws SQLException {
        List<SmAskQuestionJson> list=dao.queryForAll();
        // An empty table gives null rather than an empty list, unlike the raw-query methods below.
        if(list==null||list.size()<=0)return null;
        return list;
    }

    @Override
    public Object select(Dao dao, int id) throws SQLException {
    	// Matches the local _id column, not smAskQuestionId, and gives the first match or null.
    	Map<String, Object> map=new ArrayMap<String, Object>();
    	map.put("_id", id);
    	List<SmAskQuestionJson> list=dao.queryForFieldValues(map);
    	if(list!=null&&list.size()>0)return list.get(0);
        return null;
    }

    @Override
    public int delete(Dao dao, Object obj) throws SQLException {
    	SmAskQuestionJson c=(SmAskQuestionJson)obj;
        return dao.delete(c);
    }

    @Override
    public void deleteAll(Dao dao) throws SQLException {
    	List<SmAskQuestionJson> list=(List<SmAskQuestionJson>)selectAll(dao);
    	if(list!=null&&list.size()>0){
    		for(int i=0,j=list.size();i<j;i++){
    			delete(dao, list.get(i));
    		}
    	}
    }

    public void deleteById(Dao dao, int id) throws SQLException {
    	SmAskQuestionJson smJson=(SmAskQuestionJson)select(dao, id);
    	dao.delete(smJson);
    }
    
    /**
     * 查询kind1的问题；kind1不为1时同时查询kind2，按payPoint降序
     */
	@Override
	public List<SmAskQuestionJson> queryQuestionsRange(Dao<SmAskQuestionJson, Integer> QuestionJsonDao,int kind1,int kind2) throws SQLException {
		// Example: kind1 = 1 yields " where kind=1" with no ordering and kind2 ignored; kind1 = 2
		// with kind2 = 3 yields " where kind=2 or kind=3 order by payPoint desc".
		String query=SELECT_ALL_SQL;
		if(kind1==1){
			query+=" where kind="+kind1;
		}else{
			query+=" where kind="+kind1+" or kind="+kind2+" order by payPoint desc";
		}
		return queryQuestions(QuestionJsonDao, query);
	}

	@Override
	public List<SmAskQuestionJson> queryQuestions(Dao<SmAskQuestionJson, Integer> QuestionJsonDao, String query) throws SQLException {
		// Raw results arrive as string arrays in the order of the selected columns, so any query
		// passed here must select the SELECT_ALL_SQL columns in that order for toEntity to map
		// them.
		GenericRawResults<String[]> rawResults = QuestionJsonDao.queryRaw(query);
		List<String[]> results = rawResults.getResults();//Returns the complete list of unmapped objects returned by the raw query.
		List<SmAskQuestionJson> smList = new ArrayList<SmAskQuestionJson>();
		// No match gives an empty list, never null.
		if (results != null && results.size()>0) {
			for (int i = 0, j = results.size(); i < j; i++) {
				smList.add(toEntity(results.get(i)));
			}
		}
		return smList;
	}
	
	/**
	 * Numeric columns are parsed only when not null, so a NULL leaves the entity's default; text
	 * columns are copied as they come. Text that fails to parse as a number throws
	 * NumberFormatException, which ends the whole query.
	 */
	private SmAskQuestionJson toEntity(String[] result) {
		SmAskQuestionJson smAskQuestionJson = new SmAskQuestionJson();
		if (result[0] != null) smAskQuestionJson.set_id(Integer.decode(result[0]));
		if (result[1] != null) smAskQuestionJson.setSmAskQuestionId(Integer.decode(result[1]));
		if (result[2] != null) smAskQuestionJson.setKind(Short.decode(result[2]).shortValue());
		smAskQuestionJson.setAskTitle(result[3]);
		smAskQuestionJson.setQueDes(result[4]);
		if (result[5] != null) smAskQuestionJson.setAppuserId(Integer.decode(result[5]));
		smAskQuestionJson.setAskTime(result[6]);
		smAskQuestionJson.setVoiceUrl(result[7]);
		if (result[8] != null) smAskQuestionJson.setVoiceLength(Integer.decode(result[8]));
		smAskQuestionJson.setVideoUrl(result[9]);// VideoUrl
		// videoLength is passed on as text, not parsed.
		if(result[10]!=null) smAskQuestionJson.setVideoLength(result[10]);
		if (result[11] != null)	smAskQuestionJson.setStatus(Short.decode(result[11]));
		if (result[12] != null) smAskQuestionJson.setLookCount(Integer.decode(result[12]));
		if (result[13] != null) smAskQuestionJson.setLongitude(Float.parseFloat(result[13]));
		if (result[14] != null) smAskQuestionJson.setLatitude(Float.parseFloat(result[14]));
		if (result[15] != null) smAskQuestionJson.setReplyCount(Integer.decode(result[15]));
		
		smAskQuestionJson.setAskUserName(result[16]);
		smAskQuestionJson.setAskUserRq(result[17]);
		smAskQuestionJson.setAskUserSex(result[18]);
		smAskQuestionJson.setPhotoUrl(result[19]);
		if (result[20] != null) smAskQuestionJson.setPayPoint(Integer.decode(result[20]));
		smAskQuestionJson.setTypeName(result[21]);
		smAskQuestionJson.setUserName(result[22]);
		smAskQuestionJson.setUserHeadUrl(result[23]);
		smAskQuestionJson.setSex(result[24]);
		if (result[25] != null) smAskQuestionJson.setPtype(Integer.decode(result[25]));
		smAskQuestionJson.setPhotoUrls(result[26]);
		smAskQuestionJson.setCity(result[27]);
		if (result[28] != null)	smAskQuestionJson.setDataType(Integer.decode(result[28]));
		if (result[29] != null)	smAskQuestionJson.setIsMyFavorites(Integer.decode(result[29]));
		// myFavoritesDate is parsed as a long, unlike the int and short columns around it.
		if (result[30] != null)	smAskQuestionJson.setMyFavoritesDate(new Long(result[30]));
		smAskQuestionJson.setSmAskType(result[31]);
		smAskQuestionJson.setSmAskTypeDescription(result[32]);
		if (result[33] != null)	smAskQuestionJson.setAskTypeId(Integer.decode(result[33]));
		if (result[34] != null)	smAskQuestionJson.setIsFree(Integer.decode(result[34]));
		if (result[35] != null)	smAskQuestionJson.setJoinUsers(result[35]);
		if (result[36] != null)	smAskQuestionJson.setJoinInUsers(result[36]);
		if (result[37] != null)	smAskQuestionJson.setIsShowImg(Integer.decode(result[37]));
		
		return smAskQuestionJson;
	}
    
	@Override
	public void deleteQuestionById(Dao<SmAskQuestionJson, Integer> QuestionJsonDao,int kind) throws SQLException{
		// Removes every row of the given kind, whatever its question id.
		String sql="delete from db_smaskquestionjson where kind="+kind;
		QuestionJsonDao.executeRaw(sql);
	}

	/** 查询问题详情 */
	@Override
	public SmAskQuestionJson findQuestion(Dao QuestionJsonDao, int id)
			throws SQLException {
		// Several rows can share one smAskQuestionId; sorting by _id descending makes the first
		// result the one with the highest _id.
		String query = SELECT_ALL_SQL + " where smAskQuestionId="+id+" order by _id desc";
		List<SmAskQuestionJson> list = queryQuestions(QuestionJsonDao, query);
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}
	
	@Override
	public List<SmAskQuestionJson> queryQuestionsByUser(Dao<SmAskQuestionJson, Integer> QuestionJsonDao,int appuserId) throws SQLException{
		// Gives an empty list, not null, when the user has no rows, highest _id first.
		String query = SELECT_ALL_SQL+" where appuserId="+appuserId+" order by _id desc";
		List<SmAskQuestionJson> list = queryQuestions(QuestionJsonDao, query);
		return list;
	}
	
	@Override
	public List<SmAskQuestionJson> queryQuestionsByStatus(Dao<SmAskQuestionJson, Integer> QuestionJsonDao,int kind) throws SQLException{
		// Built with QueryBuilder rather than raw SQL, so ORMLite maps the rows itself and
		// toEntity is not involved.
		QueryBuilder<SmAskQuestionJson,Integer> queryBuilder=QuestionJsonDao.queryBuilder();
		queryBuilder.where().eq("kind", kind);
		queryBuilder.orderByRaw("_id desc");
		return queryBuilder.query();
	}

	@Override
	public List<SmAskQuestionJson> queryQuestionsPage(Dao<SmAskQuestionJson, Integer> QuestionJsonDao,int dataType,int kind) throws SQLException{
		// Keeps only rows matching both dataType and kind, with the largest myFavoritesDate first.
		String query = SELECT_ALL_SQL
				+ " where dataType="+dataType+" and kind="+kind+" order by myFavoritesDate desc";
		List<SmAskQuestionJson> list = queryQuestions(QuestionJsonDao, query);
		return list;
	}
	

	/**
	 * Query the entries of one question by data type and question id.
	 */
	@Override
	public List<SmAskQuestionJson> queryQuestionsSorted(Dao<SmAskQuestionJson, Integer> QuestionJsonDao,int dataType,int smAskQuestionId) throws SQLException {
		// Same selection as findQuestion, narrowed to one dataType and returning every matching
		// row, highest _id first.
		String query = SELECT_ALL_SQL
				+ " where dataType="+dataType+" and smAskQuestionId="+smAskQuestionId+" order by _id desc";
		List<SmAskQuestionJson> list = queryQuestions(QuestionJsonDao, query);
		return list;
	}

    @Override
    public void updateQuestion(Dao QuestionJsonDao, Object question)
            throws SQLException {
        // createOrUpdate inserts when no row has this object's id and updates otherwise; only the
        // changed-row count is logged and nothing is returned.
        CreateOrUpdateStatus status = QuestionJsonDao.createOrUpdate((SmAskQuestionJson) question);
        Log.d("vv",
                status.getNumLinesChanged() + " number of rows changed");
    }

    @Override
    public void clearQuestions(Context context, Dao<SmAskQuestionJson, Integer> QuestionJsonDao,
            int dataType, int questionId) throws SQLException
    {
    	// Removes every row of one question within one dataType, leaving that question's rows
    	// under other dataType values in place.
    	String updateString="delete from db_smaskquestionjson where dataType=" + dataType + " and smAskQuestionId="+ questionId;
        QuestionJsonDao.executeRaw(updateString);
    }

    /**保存{@link SmAskQuestionJson}**/
    @Override
    public SmAskQuestionJson saveQuestionJson(Dao<SmAskQuestionJson, Integer> smAskQuesionJsonDao, SmAskQuestionJson smAskQuestionJson) {
        // Stays -1 when createOrUpdate throws, which leads to the null return below.
        int changedNumber = -1;
        List<SmAskQuestionJson> results=null;
        try{
            changedNumber = smAskQuesionJsonDao.createOrUpdate(smAskQuestionJson).getNumLinesChanged();
            // The row is read back by this object's _id, set by createOrUpdate on an insert, only
            // when exactly one row changed.
            if(1 == changedNumber){
                results = smAskQuesionJsonDao.queryForEq("_id", smAskQuestionJson.get_id());//query the saved one
                
                return (SmAskQuestionJson) results.get(0);
            }
        }catch(SQLException e){
            // SQL errors are logged and not rethrown, so callers see only a null result, the same
            // as when the change count is not 1.
            Log.e(null, null, e);
        }
        return null;
    }

    @Override
    public void deleteQuestion(Dao<SmAskQuestionJson, Integer> QuestionJsonDao, Object object)
            throws SQLException {
        // Delegates to delete, which removes the row by the object's id.
        delete(QuestionJsonDao, object);
    }

}
