/*
 * Binds the generic ORM DAO to SearchHistoryModel, creating a new DBSDHelper for each instance.
 */
package com.zenralix.db.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.zenralix.db.DBSDHelper;
import com.zenralix.db.model.SearchHistoryModel;

public class SearchHistoryDao extends AbDBDaoImpl<SearchHistoryModel> {

    public SearchHistoryDao(Context context) {
        super(new DBSDHelper(context), SearchHistoryModel.class);

    }

}
