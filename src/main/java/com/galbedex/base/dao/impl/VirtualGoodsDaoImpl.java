/*
 * Stores VirtualGoodsGosn records through a raw ORMLite Dao passed on each call, which the methods
 * cast to Dao<VirtualGoodsGosn, Integer>. Inserts go through a field copy so the database assigns
 * _id, and the caller's bean then receives that id; insertOrUpdate chooses insert or update by
 * whether _id is 0. Lookups are by _id or by virtualGoodsId. getGoods keeps only the last row for
 * a virtualGoodsId, deleting earlier duplicates, and updateGoodsCount goes through it before
 * changing countDes.
 */
package com.galbedex.base.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.api.VirtualGoodsDao;
import com.galbedex.base.dao.entity.VirtualGoodsGosn;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualGoodsDaoImpl implements VirtualGoodsDao {

	@Override
	public Object insertOrUpdate(Dao dao, Object object)
			throws SQLException {
		VirtualGoodsGosn bean=(VirtualGoodsGosn) object;
		// An _id of 0 means the bean is not stored yet. The object returned is the caller's own,
		// and after an insert it carries the new _id.
		if(bean.get_id()==0){
			object=insertInto(dao, object);
		}else{
			update(dao, object);
		}
		return object;
	}

	@Override
	public void insertObject(Dao dao, List object) throws SQLException {
		// A null or empty list does nothing. Each element gets its own create, and an exception
		// stops the loop at that element.
		if(object!=null&&object.size()>0){
			for(int i=0,len=object.size();i<len;i++){
				insertInto(dao, object.get(i));
			}
		}
	}

	@Override
	public Object insertInto(Dao dao, Object object)
			throws SQLException {
		VirtualGoodsGosn bean=(VirtualGoodsGosn) object;
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Dao<VirtualGoodsGosn, Integer> orderDao=(Dao<VirtualGoodsGosn, Integer>) dao;
		// Stores a copy without _id, so the database assigns a new id. The caller's bean is
		// given that id.
		VirtualGoodsGosn mb = copyGoods(bean);
		orderDao.create(mb);
		bean.set_id(mb.get_id());
				
		return object;
	}
	/**
	 * Copies the listed fields but not _id, so the copy's _id stays at its default value.
	 */
	private VirtualGoodsGosn copyGoods(VirtualGoodsGosn g){
		VirtualGoodsGosn vg=new VirtualGoodsGosn();
		
		vg.setVirtualGoodsId(g.getVirtualGoodsId());
		vg.setGoodsName(g.getGoodsName());
		vg.setDisc(g.getDisc());
		vg.setMsg(g.getMsg());
		vg.setVgType(g.getVgType());
		vg.setVgValue(g.getVgValue());
		vg.setImgUrl(g.getImgUrl());
		vg.setSpUrl(g.getSpUrl());
		vg.setLyUrl(g.getLyUrl());
		vg.setNeedPoint(g.getNeedPoint());
		vg.setSellCount(g.getSellCount());
		vg.setStockCount(g.getStockCount());
		vg.setCountDes(g.getCountDes());
		vg.setPars(g.getPars());
		return vg;
	}

	@Override
	public void update(Dao dao, Object object)
			throws SQLException {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Dao<VirtualGoodsGosn, Integer> orderDao=(Dao<VirtualGoodsGosn, Integer>) dao;
		// ORMLite matches the row to update by the bean's _id.
		orderDao.update((VirtualGoodsGosn)object);
	}

	@Override
	public List selectAll(Dao dao) throws SQLException {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Dao<VirtualGoodsGosn, Integer> orderDao=(Dao<VirtualGoodsGosn, Integer>) dao;
		List<VirtualGoodsGosn> list=orderDao.queryForAll();
		// An empty result is turned into null, so callers test for null rather than size.
		if(list==null||list.size()<=0){
			list=null;
		}
		return list;
	}

	@Override
	public Object select(Dao dao, int id) throws SQLException {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Dao<VirtualGoodsGosn, Integer> orderDao=(Dao<VirtualGoodsGosn, Integer>) dao;
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("_id", id);
		List<VirtualGoodsGosn> list=  orderDao.queryForFieldValues(map);
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}

	@Override
	public int delete(Dao dao, Object object) throws SQLException {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Dao<VirtualGoodsGosn, Integer> orderDao=(Dao<VirtualGoodsGosn, Integer>) dao;
		// Returns 0 whatever row count ORMLite reports.
		orderDao.delete((VirtualGoodsGosn)object);
		return 0;
	}

	@Override
	public void deleteAll(Dao dao) throws SQLException {
		// Relies on selectAll returning null for no rows, and then deletes row by row.
		List<?> list= selectAll(dao);
		if(list!=null&&list.size()>0){
			for(int i=0,len=list.size();i<len;i++){
				delete(dao, list.get(i));
			}
		}
	}

	public void deleteById(Dao dao, int id) throws SQLException {
	   Object object=	select(dao, id);
	   // An id with no row is a no-op.
	   if(object!=null){
		   delete(dao, object);
	   }
	}

	@Override
	public VirtualGoodsGosn getGoods(Dao<VirtualGoodsGosn, Integer> dao,
			Integer goodsId) throws SQLException {
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("virtualGoodsId", goodsId);
		List<VirtualGoodsGosn> list=  dao.queryForFieldValues(map);
		if(list!=null&&list.size()>0){
			// For example, three rows with virtualGoodsId 7 lead to the first two being deleted
			// and the third being returned, in query order.
			if(list.size()>1){
				for(int i=0,len=list.size();i<len-1;i++){
					delete(dao, list.get(i));
				}
			}
			return list.get(list.size()-1);
		}
		return null;
	}

	@Override
	public void updateGoodsCount(Dao<VirtualGoodsGosn, Integer> dao,
			Integer goodsId, int count) throws SQLException {
		VirtualGoodsGosn gosn=	 getGoods(dao, goodsId);
		// Nothing changes when goodsId has no row; otherwise only the single row kept by getGoods
		// is adjusted and saved.
		if(gosn!=null){
			gosn.setCountDes(gosn.getCountDes()+count);
			update(dao, gosn);
		}
	}

}
