/*
 * Sets up the ORM helper with the name lic.db under the path lic at version 1, and passes it the
 * two history model classes so the base helper can build their tables.
 */
package com.zenralix.db;

import android.content.Context;

import com.ab.db.orm.AbSDDBHelper;
import com.zenralix.db.model.HistoryModel;
import com.zenralix.db.model.SearchHistoryModel;

/**
 * ORM的DBHelper.
 * 里面记得自建表格Model的对应关系
 */
public class DBSDHelper extends AbSDDBHelper {

    //数据库的名字
    private static final String DBNAME = "lic.db";
    //数据库的存放路径
    private static final String DBPATH = "lic";
    //数据库的版本号
    private static final int DBVERSION = 1;

    /**
     * 建表.
     */
    private static final Class<?>[] clazz = {HistoryModel.class, SearchHistoryModel.class};

    public DBSDHelper(Context context) {
        super(context, DBPATH, DBNAME, null, DBVERSION, clazz);
    }

}
