package com.galbedex.base.dao.api;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.base.BaseOrmDao;
import com.galbedex.base.dao.entity.VirtualGoodsGosn;

import java.sql.SQLException;

/**
 * Each method uses the Dao the caller passes in. Goods are selected by goodsType, which is a boxed
 * Integer and may be null.
 */
public interface VirtualGoodsDao extends BaseOrmDao{
		
	/**
	 * 获取指定物品信息
	 * @param gosnDao
	 * @param goodsType
	 * @return
	 * @throws SQLException
	 */
	public VirtualGoodsGosn getGoods(Dao<VirtualGoodsGosn, Integer> gosnDao, Integer goodsType) throws SQLException;
	
	/**
	 * 更新一个物品的信息
	 * @param dao
	 * @param goodsType
	 * @param count
	 * @throws SQLException
	 */
	public void updateGoodsCount(Dao<VirtualGoodsGosn, Integer> dao,Integer goodsType,int count)throws SQLException;
	
}
