package com.galbedex.base.dao.api;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.base.BaseOrmDao;
import com.galbedex.base.dao.entity.SmAskQuestionJson;

import java.sql.SQLException;
import java.util.List;

/** 
 * @description 关于【提问】的接口
 */
public interface SmAskQuestionJsonDao extends BaseOrmDao{
	
	/**
	 * 增加一个问题
	 * @param smAskQuestionJsonDao
	 * @param questionJ
	 * @return
	 */
	public SmAskQuestionJson saveQuestionJson(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao, SmAskQuestionJson questionJ);
	
	/**
	 * 删除一个问题
	 * @param smAskQuestionJsonDao
	 * @param id
	 * @throws SQLException
	 */
	public void deleteQuestionById(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int id)throws SQLException;
	
	/**
	 * 删除一个问题
	 * @param smAskQuestionJsonDao
	 * @param questionJ
	 * @throws SQLException
	 */
	public void deleteQuestion(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao, Object questionJ) throws SQLException;
	
	/**
	 * 更新一个问题
	 * @param smAskQuestionJsonDao
	 * @param questionJ
	 * @throws SQLException
	 */
	public void updateQuestion(Dao smAskQuestionJsonDao, Object questionJ) throws SQLException;
	
	/**
	 * 查找问题
	 * @param smAskQuestionJsonDao
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public SmAskQuestionJson findQuestion(Dao smAskQuestionJsonDao, int id)throws SQLException;
	
	/**
	 * 查询所有问题
	 * @param smAskQuestionJsonDao
	 * @return
	 * @throws SQLException
	 */
	public List<SmAskQuestionJson> queryQuestions(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,String userno) throws SQLException;
	
	/**
	 * 查询指定用户的问题
	 * @param smAskQuestionJsonDao
	 * @param userno
	 * @return
	 * @throws SQLException
	 */
	public List<SmAskQuestionJson> queryQuestionsByUser(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int userno)throws SQLException;
	
	/**
	 * 查询指定状态的问题
	 * @param smAskQuestionJsonDao
	 * @param state
	 * @return
	 * @throws SQLException
	 */
	public List<SmAskQuestionJson> queryQuestionsByStatus(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int state)throws SQLException;
	
	/**
	 * 分页查找问题
	 * @param smAskQuestionJsonDao
	 * @param index
	 * @param pageCount
	 * @return
	 * @throws SQLException
	 */
	public List<SmAskQuestionJson> queryQuestionsPage(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int index,int pageCount)throws SQLException;
	
	/**
	 * 删除所有问题
	 * @param context
	 * @param smAskQuestionJsonDao
	 * @param userno
	 * @param state
	 * @throws SQLException
	 */
	public void clearQuestions(Context context,Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int userno,int state) throws SQLException;
	
	/**
	 * 查询指定范围内的问题
	 * @param smAskQuestionJsonDao
	 * @param startId
	 * @param endId
	 * @return
	 * @throws SQLException
	 */
	public List<SmAskQuestionJson> queryQuestionsRange(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int startId,int endId)throws SQLException;
	
	/**
	 * 查询指定内容的问题
	 * @param smAskQuestionJsonDao
	 * @param whereType
	 * @param ascending
	 * @return
	 * @throws SQLException
	 */
	public List<SmAskQuestionJson> queryQuestionsSorted(Dao<SmAskQuestionJson, Integer> smAskQuestionJsonDao,int whereType,int ascending) throws SQLException;
	
}
