/*
 * Generic wrapper around ORMLite DAOs. Each method fetches the DAO for the entity class from the
 * SQLiteHelperOrm singleton, runs one operation and catches SQLException, so callers never receive
 * that exception. Failures become sentinel results: count-returning methods give -1, exists gives
 * false, and list queries give an empty ArrayList. Errors are logged through ULog, except in
 * originalSQL, which prints the trace. The helper holds no state; the class token, or the object's
 * runtime class, selects the table.
 */
package com.ralroren.babamaidoctor.db.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;

import com.ralroren.ralroren.util.ULog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbHelper<T> {
	private static final String TAG = "DbHelper";

	/**
	 * The DAO comes from po's runtime class. Returns the row count ORMLite reports for the insert,
	 * or -1 after a logged failure.
	 */
	public int create(T po){
		int count = -1;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao((Class<T>) po.getClass());
			count = dao.create(po);
		} catch (SQLException e) {
			ULog.e(TAG,"create",e);
		}
		return count;
	}

	public boolean exists(Class<T> po,Map<String,Object> fieldToValueMap){
		boolean exists = false;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			// Matches rows where each map entry's column equals its value, loading them all just
			// to test whether any exist.
			if(dao.queryForFieldValues(fieldToValueMap).size()>0){
				exists = true;
			}
		} catch (SQLException e) {
			ULog.e(TAG,"exists",e);
		}
		return exists;
	}

	/**
	 * Returns -1 both when a matching row already exists and when the query or insert fails, so
	 * the result alone cannot tell these cases apart.
	 */
	public int createIfNotExists(T po,Map<String,Object> fieldToValueMap){
		int count = -1;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao((Class<T>) po.getClass());
			if(dao.queryForFieldValues(fieldToValueMap).size()<1){
				count = dao.create(po);
			}
		} catch (SQLException e) {
			ULog.e(TAG,"createIfNotExists",e);
		}
		return count;
	}

	
	public List<T> queryForEq(Class<T> po,String field,Object value){
		List<T> list;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			list = dao.queryForEq(field, value);
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG,"queryForEq",e);
		}
		return list;
	}

	/**
	 * ORMLite deletes by the object's id field. Returns the rows removed, or -1 on failure.
	 */
	public int remove(T po){
		int count = -1;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao((Class<T>) po.getClass());
			count = dao.delete(po);
		} catch (SQLException e) {
			ULog.e(TAG,"remove",e);
		}
		return count;
	}

	/**
	 * ContentValues.keySet needs API level 11 (Honeycomb), hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int update(Class<T> po, ContentValues contentValues, String field, Object value){
		int count = -1;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			// The cast is unchecked and erased at runtime, so it works for entities whatever their
			// id type is.
			UpdateBuilder<T, Long> updateBuilder = (UpdateBuilder<T, Long>) dao.updateBuilder();
			// Only rows whose field equals value change. Each ContentValues key is used as a
			// column name and its value as that column's new value.
			updateBuilder.where().eq(field, value);
			String column;
			Object v;
			for(String key : contentValues.keySet()){
				column = key;
				v = contentValues.get(key);
				updateBuilder.updateColumnValue(column, v);
			}
			// Yields the number of rows changed, which is 0 when no row matched.
			count = updateBuilder.update();
		} catch (SQLException e) {
			ULog.e(TAG,"update",e);
		}
		return count;
	}
	
	public int update(T po){
		int count = -1;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao((Class<T>) po.getClass());
			// Writes every column of po to the row that has the same id.
			count = dao.update(po);
		} catch (SQLException e) {
			ULog.e(TAG,"update",e);
		}
		return count;
	}
	
	public List<T> queryForAll(Class<T> po){
		List<T> list;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			list = dao.queryForAll();
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG, "queryForAll", e);
		}
		return list;
	}
	
	public List<T> queryForAll(Class<T> po,String sortTag, boolean ascending) {
		List<T> list = null;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			// sortTag names the column used for ORDER BY.
			list = dao.queryBuilder().orderBy(sortTag, ascending).query();
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG, "queryForAll", e);
		}
		return list;
	}
	
	/**
	 * 查询单列和字段
	 */
	public List<T> queryForEq(Class<T> po,String field, Object value,String sortTag, boolean ascending) {
		List<T> list = null;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			QueryBuilder<T, ?> qb = dao.queryBuilder();
			qb.where().eq(field, value);
			qb.orderBy(sortTag, ascending);
			list = qb.query();
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG, "queryForAll", e);
		}
		return list;
	}
	
	/**
	 * 按单个字段查询，并分页
	 */
	public List<T> queryForEq(Class<T> po,String field, Object value,String sortTag,long offest,long limit, boolean ascending) {
		List<T> list = null;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			QueryBuilder<T, ?> qb = dao.queryBuilder();
			qb.where().eq(field, value);
			qb.orderBy(sortTag, ascending);
			// Offset skips rows after sorting and limit caps the count. For example, offset 20
			// with limit 10 returns the third page of ten.
			qb.offset(offest);
			qb.limit(limit);
			list = qb.query();
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG, "queryForAll", e);
		}
		return list;
	}
	
	/**
	 * 排序单列 同时查询字段
	 * 
	 * */
	public List<T> queryForAll(Class<T> po,String sortTag, boolean ascending,String desID, String value) {
		// Like the methods above, this one and queryForPage log the error before
		// returning an empty list.
		List<T> list = null;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			QueryBuilder<T, ?> qb = dao.queryBuilder();
			// desID is the column name filtered on. The match is equality only.
			qb.where().eq(desID, value);
			list = qb.orderBy(sortTag, ascending).query();
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG, "queryForAll", e);
		}
		return list;
	}
	
	/**
	 * 排序单列 同时查询字段 分页
	 * 
	 * */
	public List<T> queryForPage(Class<T> po,String sortTag, boolean ascending,String desID, String value,long offest,long limit) {
		List<T> list = null;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			QueryBuilder<T, ?> qb = dao.queryBuilder();
			qb.where().eq(desID, value);
			list = qb.orderBy(sortTag, ascending) 
	                .offset(offest) 
	                .limit(limit) 
	                .query(); 
		} catch (SQLException e) {
			list = new ArrayList<T>();
			ULog.e(TAG, "queryForPage", e);
		}
		return list;
	}
	
	/**
	 * Runs sqlPhrase as raw SQL through the DAO of po. Each result row is an array of column
	 * values as strings, and getResults reads every row into memory at once.
	 */
	public List<String[]> originalSQL(Class<T> po, String sqlPhrase) {
		List<String[]> list;
		try {
			Dao<T, ?> dao = SQLiteHelperOrm.getInstance().getDao(po);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sqlPhrase);
			list = rawResults.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<String[]>();
		}
		return list;
	}
}
