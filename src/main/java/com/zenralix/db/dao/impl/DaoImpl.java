/*
 * Offers static helpers over local data: city coordinates read with raw SQL through DBManager, and
 * two history lists kept through the ORM DAOs. Each history operation builds a fresh DAO, opens
 * the database, does one action and closes it, so no connection is held between calls. The add
 * methods read the current list newest first, trim it when it has five or more entries, delete an
 * earlier copy of the same entry and then insert the new one.
 */
package com.zenralix.db.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.zenralix.bean.CityBean;
import com.zenralix.db.DBManager;
import com.zenralix.db.dao.HistoryDao;
import com.zenralix.db.dao.SearchHistoryDao;
import com.zenralix.db.model.HistoryModel;
import com.zenralix.db.model.SearchHistoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：本地数据基本处理（UI无关）
 */
public class DaoImpl {

    /**
     * Builds one CityBean per location row in table order, passing an empty first argument and
     * longitude before latitude. An empty table gives an empty list; any exception is printed and
     * the rows gathered so far are returned.
     */
    public static List<CityBean> getCity(Context context) {
        List<CityBean> list = new ArrayList<>();
        DBManager dbManager = new DBManager(context);
        Cursor cursor = null;
        try {
            cursor = dbManager.query("SELECT * FROM 'location' ", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("city"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    CityBean cityModel = new CityBean("", name, longitude, latitude);
                    list.add(cityModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {//释放资源
                cursor.close();
            }
        }
        return list;
    }

    public static List<HistoryModel> getHistory(Context context) {

        HistoryDao historyDao = new HistoryDao(context);
        historyDao.startReadableDatabase(false);
        // Sorted by id descending, so index 0 is the entry with the highest id and index 4 is the
        // fifth.
        List<HistoryModel> items = historyDao.queryList(null, null, null, null, null, " id desc", null);
        historyDao.closeDatabase(false);

        return items;

    }

    public static long deleteAllHistory(Context context) {
        HistoryDao historyDao = new HistoryDao(context);
        historyDao.startWritableDatabase(false);
        long num = historyDao.deleteAll();
        historyDao.closeDatabase(false);
        return num;
    }

    /**
     * Trace with stored ids 9, 8, 7, 6, 5: there are five entries, so id 5 (index 4) is deleted;
     * if the new entry has the same city and name as id 7, that row is deleted too; then the
     * entity is inserted. The duplicate scan uses the list read before the trim, and the entity's
     * city and name must be non-null because equals is called on them.
     */
    public static void addHistory(Context context, HistoryModel entity) {
        //删除超过5条的最早默认（id最小的）
        List<HistoryModel> historyModels = getHistory(context);
        if (historyModels.size() >= 5) {
            HistoryDao historyDao = new HistoryDao(context);
            historyDao.startWritableDatabase(false);
            historyDao.delete(historyModels.get(4).getId());
            historyDao.closeDatabase(false);
        }

        //删除相同的一条存在的
        if (historyModels != null) {
            for (HistoryModel historyModel : historyModels) {
                if (entity.getCity().equals(historyModel.getCity())
                        && entity.getName().equals(historyModel.getName())) {

                    HistoryDao historyDao = new HistoryDao(context);
                    historyDao.startWritableDatabase(false);
                    historyDao.delete(historyModel.getId());
                    historyDao.closeDatabase(false);
                    break;
                }
            }
        }

        HistoryDao historyDao = new HistoryDao(context);
        historyDao.startWritableDatabase(false);
        historyDao.insert(entity);
        historyDao.closeDatabase(false);

    }

    /**
     * 获取搜索历史
     */
    public static List<SearchHistoryModel> getSearchHistory(Context context, int type) {
        SearchHistoryDao searchhistoryDao = new SearchHistoryDao(context);
        searchhistoryDao.startReadableDatabase(false);
        // Because type is an int, only a number is concatenated into the query. Each row map is
        // read by the column names id, key and type, and Integer.parseInt throws if id or type is
        // missing or not numeric.
        List<Map<String, String>> rows = searchhistoryDao.queryMapList("select * from tt_search_history where type = " + type + " order by id desc ", null);
        searchhistoryDao.closeDatabase(false);

        List<SearchHistoryModel> list = new ArrayList<>();
        if (rows != null && rows.size() > 0) {
            for (Map<String, String> m : rows) {
                SearchHistoryModel searchHistoryModel = new SearchHistoryModel();
                searchHistoryModel.setId(Integer.parseInt(m.get("id")));
                searchHistoryModel.setKey(m.get("key"));
                searchHistoryModel.setType(Integer.parseInt(m.get("type")));
                list.add(searchHistoryModel);
            }
        }
        return list;
    }

    /**
     * 删除所有搜索历史
     */
    public static boolean deleteAllSearchHistory(Context context, int type) {
        SearchHistoryDao searchhistoryDao = new SearchHistoryDao(context);
        searchhistoryDao.startWritableDatabase(false);
        // Always returns true; the number of removed rows is not reported.
        searchhistoryDao.execSql("delete from tt_search_history where type = " + type + " ", null);
        searchhistoryDao.closeDatabase(false);
        return true;
    }

    /**
     * 添加一条搜索历史
     */
    public static void addSearchHistory(Context context, SearchHistoryModel entity, int type) {
        //删除超过5条的最早默认（id最小的）
        List<SearchHistoryModel> searchhistoryModels = getSearchHistory(context, type);
        if (searchhistoryModels.size() >= 5) {
            SearchHistoryDao searchhistoryDao = new SearchHistoryDao(context);
            searchhistoryDao.startWritableDatabase(false);
            searchhistoryDao.delete(searchhistoryModels.get(4).getId());
            searchhistoryDao.closeDatabase(false);
        }

        //删除相同的一条存在的
        if (searchhistoryModels != null) {
            for (SearchHistoryModel searchhistoryModel : searchhistoryModels) {
                if (searchhistoryModel.getKey().equals(entity.getKey())
                        && entity.getType() == searchhistoryModel.getType()) {
                    SearchHistoryDao searchhistoryDao = new SearchHistoryDao(context);
                    searchhistoryDao.startWritableDatabase(false);
                    searchhistoryDao.delete(searchhistoryModel.getId());
                    searchhistoryDao.closeDatabase(false);
                    break;
                }
            }
        }

        SearchHistoryDao searchhistoryDao = new SearchHistoryDao(context);
        searchhistoryDao.startWritableDatabase(false);
        searchhistoryDao.insert(entity);
        searchhistoryDao.closeDatabase(false);
    }
}
