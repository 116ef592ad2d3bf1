/*
 * Binds the generic ORM DAO to HistoryModel, creating a new DBSDHelper for each instance.
 */
package com.zenralix.db.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.zenralix.db.DBSDHelper;
import com.zenralix.db.model.HistoryModel;

public class HistoryDao extends AbDBDaoImpl<HistoryModel>{
	
	public HistoryDao(Context context) {
		super(new DBSDHelper(context),HistoryModel.class);
		
	}

}
