/*
 * Stores and reads songs in the music_local table through an SmsSqliteHelper, turning rows into
 * SongItem objects and back. A song is identified by its plug, and one plug can have several rows,
 * one per type. Inserting an existing (plug, type) pair only refreshes that row's date instead of
 * adding a duplicate. New rows get 'no' in hidestatus, favoratestatus and, unless typed otherwise,
 * readstatus; the update methods change these per plug, and deleteSongItem hides rows rather than
 * removing them. The "New" queries first collect distinct plugs, then call
 * getSongItemNewByPlugCombinedType once per plug to merge that plug's rows into one item.
 */
package vc.lx.sms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import vc.lx.sms.R;
import vc.lx.sms.cmcc.http.data.SongItem;

public class TopMusicService {

    /**
     * Used only to resolve the system_introduce string resource, which decides initial read status
     * on insert and how types are merged.
     */
    private Context context;
    /**
     * One helper per service instance; every method except songItemExistId obtains its database
     * from it.
     */
    private SmsSqliteHelper sqliteHelper = null;

    public TopMusicService(Context context) {
        this.context = context;
        sqliteHelper = new SmsSqliteHelper(context);
    }

    /**
     * Counts every row, hidden ones included and one per type, so a song stored under two types
     * counts twice; any exception leaves the result at 0.
     */
    public int getTotalCount() {
        int result = 0;

        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) AS count FROM music_local";
            cursor = db.rawQuery(sql, null);

            // count(*) always yields exactly one row, so this loop body runs once.
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Adds one song, or only moves the date of the row that already has the same plug and type.
     */
    public void insert(SongItem item) {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            // A song without a plug is not stored; returning here still passes through finally,
            // which ends the transaction and closes the database.
            if (item.plug == null) {
                return;
            } else { // 重复的歌曲就更新时间为添加时间
                // yyyy-MM-dd strings are zero-padded, so text ordering of the date column, as
                // ORDER BY date uses, matches calendar order; the day is the finest unit, so
                // re-adding on the same day leaves the date unchanged.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentTime = new Date();
                // The lookup is given this already open database instead of opening its own, and
                // it closes only its cursor.
                int id = songItemExistId(item.plug, item.type, db);
                if (id == -1) {
                    values.put("content_id", item.contentid);
                    values.put("name", item.song);
                    values.put("group_code", item.groupcode);
                    values.put("singer", item.singer);
                    values.put("plug", item.plug);
                    values.put("type", item.type);
                    values.put("mp3_file", item.durl);

                    values.put("date", simpleDateFormat.format(currentTime));
                    values.put("hidestatus", "no");
                    values.put("readstatus", "no");
                    // Read status trace: a type equal to the system_introduce string keeps 'no',
                    // as does a null type; any other type, for example "X", is stored as 'yes'.
                    if (item.type != null) {
                        if (item.type.equals(context.getString(R.string.system_introduce))) {
                            values.put("readstatus", "no");
                        } else {
                            values.put("readstatus", "yes");
                        }
                    }
                    // 默认爱为未采纳
                    values.put("favoratestatus", "no");

                    db.insert("music_local", "", values);
                } else {
                    // Re-adding an existing song changes only its date, so a hidden song stays
                    // hidden and its favourite flag is kept.
                    updateDateById(id, simpleDateFormat.format(currentTime));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();

            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Batch form of insert: every item gets the same date string, formatted once before the loop,
     * and the whole batch shares one transaction.
     */
    public void insert(List<SongItem> items) {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date currentTime = new Date();

            for (int i = 0; i < items.size(); i++) {
                SongItem item = items.get(i);

                ContentValues values = new ContentValues();
                // Items with no plug are skipped and the rest of the list is still processed.
                if (item.plug == null) {
                    continue;
                } else { // 重复的歌曲就更新时间为添加时间

                    // Rows inserted earlier in this loop are visible to this lookup on the same
                    // database, so two items with the same plug and type in one list produce one
                    // row, the second only updating the date.
                    int id = songItemExistId(item.plug, item.type, db);
                    if (id == -1) {
                        values.put("content_id", item.contentid);
                        values.put("name", item.song);
                        values.put("group_code", item.groupcode);
                        values.put("singer", item.singer);
                        values.put("plug", item.plug);
                        values.put("type", item.type);
                        values.put("date", simpleDateFormat.format(currentTime));
                        values.put("mp3_file", item.durl);
                        values.put("readstatus", "no");
                        values.put("hidestatus", "no");
                        if (item.type != null) {
                            if (item.type.equals(context.getString(R.string.system_introduce))) {
                                values.put("readstatus", "no");
                            } else {
                                values.put("readstatus", "yes");
                            }
                        }
                        values.put("favoratestatus", "no"); // 默认爱为未采纳

                        db.insert("music_local", "", values);
                    } else {
                        updateDateById(id, simpleDateFormat.format(currentTime));
                    }

                }

            }
            // Marked successful only after the loop finishes, so an SQLException thrown inside it
            // skips this line and endTransaction rolls back every row the batch added.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The argument is not a value but the whole WHERE condition, appended as text, so it must be a
     * complete SQL expression over music_local's columns.
     */
    public void deleteAll(String type) {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        String sql;
        try {
            db.beginTransaction();
            sql = "DELETE FROM  music_local WHERE " + type;
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Hides every row of the plug by setting hidestatus to 'yes'. queryAllNew and
     * queryFavorateAllNew skip such plugs. The rows stay in the table, so getTotalCount, queryAll,
     * qureySingleRowRandom and getSongItemsByPlug still return them.
     */
    public void deleteSongItem(String plug) {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        String sql;
        try {
            db.beginTransaction();
            sql = "update music_local set hidestatus = 'yes' WHERE plug = ? ";
            db.execSQL(sql, new Object[]{plug});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * A limit of -1 selects the no-LIMIT branch of querySongs: all rows, oldest date first, with
     * only the basic fields filled.
     */
    public List<SongItem> queryAll() {
        return querySongs(-1);
    }

    /**
     * 根据爱好状态查看音乐
     */
    public List<SongItem> getSongItemsByFavorateStatus() {
        // One item per row marked 'yes', hidden rows included; date is selected but never copied
        // into the items.
        List<SongItem> songItems = new ArrayList<SongItem>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select content_id, name, group_code, singer, plug, hidestatus,"
                    + "date, mp3_file, favoratestatus, readstatus, type, _id "
                    + " from music_local where favoratestatus = ?";
            cursor = db.rawQuery(sql, new String[]{"yes"});
            while (cursor.moveToNext()) {
                SongItem songItem = new SongItem();
                songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
                songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
                songItem.song = cursor.getString(cursor.getColumnIndex("name"));
                songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
                songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItem.favoratestatus = cursor.getString(cursor.getColumnIndex("favoratestatus"));
                songItem.readstatus = cursor.getString(cursor.getColumnIndex("readstatus"));
                songItem.type = cursor.getString(cursor.getColumnIndex("type"));
                songItem.id = cursor.getString(cursor.getColumnIndex("_id"));
                songItem.hidestatus = cursor.getString(cursor.getColumnIndex("hidestatus"));
                songItem.durl = cursor.getString(cursor.getColumnIndex("mp3_file"));
                songItems.add(songItem);
            }
        } catch (Exception e) {
            // Returning from catch still runs finally, so the items read before the failure come
            // back and the cursor and database are closed.
            return songItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItems;
    }

    /**
     * 根据plug获取音乐
     */
    public List<SongItem> getSongItemsByPlug(String plug) {

        // One item per stored type of the plug, newest date first; unlike
        // getSongItemNewByPlugCombinedType this keeps the types separate and fills date.
        List<SongItem> songItems = new ArrayList<SongItem>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select content_id, name, group_code, singer, plug, date, mp3_file, hidestatus,"
                    + "favoratestatus, readstatus, type, _id "
                    + " from music_local where plug = ? ORDER BY date DESC ";
            cursor = db.rawQuery(sql, new String[]{plug});
            while (cursor.moveToNext()) {
                SongItem songItem = new SongItem();
                songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
                songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
                songItem.song = cursor.getString(cursor.getColumnIndex("name"));
                songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
                songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItem.favoratestatus = cursor.getString(cursor.getColumnIndex("favoratestatus"));
                songItem.readstatus = cursor.getString(cursor.getColumnIndex("readstatus"));
                songItem.type = cursor.getString(cursor.getColumnIndex("type"));
                songItem.id = cursor.getString(cursor.getColumnIndex("_id"));
                songItem.date = cursor.getString(cursor.getColumnIndex("date"));
                songItem.hidestatus = cursor.getString(cursor.getColumnIndex("hidestatus"));
                songItem.durl = cursor.getString(cursor.getColumnIndex("mp3_file"));
                songItems.add(songItem);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItems;
    }

    /**
     * 根据readstatus获取音乐
     */
    public List<SongItem> getSongItemsByReadStatus(String status) {
        // Matches readstatus exactly, hidden rows included; mp3_file is not selected, so durl is
        // never set here, and date is selected but not read.
        List<SongItem> songItems = new ArrayList<SongItem>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select content_id , name , group_code , singer ,hidestatus, plug ,date" +
                    ",favoratestatus,readstatus,type,_id " +
                    " from music_local where readstatus = ?";
            cursor = db.rawQuery(sql, new String[]{status});
            while (cursor.moveToNext()) {
                SongItem songItem = new SongItem();
                songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
                songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
                songItem.song = cursor.getString(cursor.getColumnIndex("name"));
                songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
                songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItem.favoratestatus = cursor.getString(cursor.getColumnIndex("favoratestatus"));
                songItem.readstatus = cursor.getString(cursor.getColumnIndex("readstatus"));
                songItem.type = cursor.getString(cursor.getColumnIndex("type"));
                songItem.hidestatus = cursor.getString(cursor.getColumnIndex("hidestatus"));
                songItem.id = cursor.getString(cursor.getColumnIndex("_id"));
                songItems.add(songItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItems;
    }

    public List<SongItem> querySongs(int limit) {
        List<SongItem> songItems = new ArrayList<SongItem>();

        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        String sql;
        try {
            // Only a positive limit adds a LIMIT clause; 0 or below returns every row. Since limit
            // is an int, only digits reach the SQL text, for example limit 10 ends the query with
            // "order by date asc limit 10".
            if (limit > 0) {
                sql = "select content_id, name, group_code, singer, plug, date, mp3_file "
                        + " from music_local order by date asc" + " limit " + limit;
            } else {
                sql = "select content_id, name, group_code, singer, plug, date, mp3_file "
                        + " from music_local order by date asc";
            }

            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Items from this query carry contentid, groupcode, song, singer, plug and durl
                // only; id, type, date and the status fields stay unset.
                SongItem songItem = new SongItem();
                songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
                songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
                songItem.song = cursor.getString(cursor.getColumnIndex("name"));
                songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
                songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItem.durl = cursor.getString(cursor.getColumnIndex("mp3_file"));
                songItems.add(songItem);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return songItems;
    }

    /**
     * 根据plug查询，合并各行的类型
     */
    public SongItem getSongItemNewByPlugCombinedType(String plug) {
        // Builds one SongItem from all rows of a plug: the first row returned supplies every
        // field, and type becomes a space-separated list of the rows' types. There is no ORDER BY,
        // so which row comes first depends on SQLite. Returns null when the plug has no rows. date
        // is selected but not copied.
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        SongItem songItem = null;
        try {
            String sql = "select content_id, name, group_code, singer, plug, date,hidestatus, mp3_file,"
                    + " favoratestatus, readstatus, type, _id "
                    + " from music_local where plug = ?";
            cursor = db.rawQuery(sql, new String[]{plug});
            if (cursor.moveToNext()) {
                songItem = new SongItem();
                songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
                songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
                songItem.song = cursor.getString(cursor.getColumnIndex("name"));
                songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
                songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItem.favoratestatus = cursor.getString(cursor.getColumnIndex("favoratestatus"));
                songItem.readstatus = cursor.getString(cursor.getColumnIndex("readstatus"));
                songItem.id = cursor.getString(cursor.getColumnIndex("_id"));
                songItem.durl = cursor.getString(cursor.getColumnIndex("mp3_file"));
                songItem.hidestatus = cursor.getString(cursor.getColumnIndex("hidestatus"));
                // The trailing space lets further types be appended; a null type becomes "null "
                // through string concatenation.
                songItem.type = cursor.getString(cursor.getColumnIndex("type")) + " ";
            } else {
                songItem = null;
            }
            // 当有多个的时候
            if (cursor.getCount() > 1) {
                if (songItem.type.contains(context.getString(R.string.system_introduce))) {
                    songItem.type = "";
                }
                while (cursor.moveToNext()) {
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    if (type != null && !type.equals(context.getString(R.string.system_introduce))) {
                        songItem.type += type + " ";
                    }
                    // Any second row marks the merged item read, even when every stored row says
                    // 'no'.
                    songItem.readstatus = "yes";
                }
            }
        } catch (Exception e) {
            return songItem;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItem;
    }

    /**
     * new查询全部，已分类型
     */
    public List<SongItem> queryAllNew() {
        List<SongItem> songItems = new ArrayList<SongItem>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only plugs with at least one visible row are listed, but the merged item is built
            // from all rows of that plug, hidden or not. Each plug costs one more query through
            // getSongItemNewByPlugCombinedType, which gets its own database from the helper.
            String sql = "select distinct plug " + " from music_local where hidestatus = 'no' ";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItems.add(getSongItemNewByPlugCombinedType(plug));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItems;
    }

    /**
     * new查询全部，已根据状态
     */
    public List<SongItem> queryFavorateAllNew(String status) {
        List<SongItem> songItems = new ArrayList<SongItem>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The merged item's favoratestatus comes from its first row.
            // updateFavorateStatusByPlug sets every row of a plug, but a later insert of a new
            // type adds a row with 'no', so the merged value can differ from status.
            String sql = "select distinct plug "
                    + " from music_local where hidestatus = 'no' and favoratestatus = ?";
            cursor = db.rawQuery(sql, new String[]{status});
            while (cursor.moveToNext()) {
                String plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItems.add(getSongItemNewByPlugCombinedType(plug));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItems;
    }

    /**
     * Picks one row at random from the whole table, hidden rows included, filling only the basic
     * fields.
     */
    public SongItem qureySingleRowRandom() {
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        SongItem songItem = null;
        try {
            String sql = "select content_id, name, group_code, singer, plug, mp3_file"
                    + " from music_local";
            cursor = db.rawQuery(sql, null);

            // Math.random() is in [0, 1), so the truncated product lies from 0 to count - 1. With
            // 5 rows, 0.87 gives 4.35, which becomes 4, the last row.
            cursor.moveToPosition((int) (Math.random() * cursor.getCount()));

            // On an empty table the move fails and the item is created before the first read
            // throws, so the catch returns a SongItem with no fields set rather than null.
            songItem = new SongItem();
            songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
            songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
            songItem.song = cursor.getString(cursor.getColumnIndex("name"));
            songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
            songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
            songItem.durl = cursor.getString(cursor.getColumnIndex("mp3_file"));
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return songItem;
    }

    /**
     * Returns the _id of a row with this exact plug and type, or -1 when there is none or the
     * query fails. It uses the caller's database and leaves it open for the caller's transaction.
     */
    public int songItemExistId(String plug, String type, SQLiteDatabase db) {
        int id = -1;
        Cursor cursor = null;
        try {
            String sql = "SELECT _id FROM music_local WHERE plug = ? and type = ?";
            cursor = db.rawQuery(sql, new String[]{plug, type});
            while (cursor.moveToNext()) {
                // Returns on the first match; finally still closes the cursor, and db is left for
                // the caller to close.
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                return id;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * 根据id更新时间
     */
    public void updateDateById(int id, String addDate) {
        // Moves the date of the single row with that _id. Both insert methods call it with a
        // yyyy-MM-dd string, which is placed between quotes in the SQL text.
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        String updatesql = "update music_local set date = '" + addDate + "' where _id = " + id;
        db.execSQL(updatesql);
    }

    /**
     * 根据plug更新readstatus状态
     */
    public void updateReadStatusByPlug(String plug, String readstatus) {
        // Applies to every row, one per type, of the plug, so the per-row lists and the merged
        // item read the same status afterwards.
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        String updatesql = "update music_local set readstatus = ? " +
                "where plug = ?";
        db.execSQL(updatesql, new Object[]{readstatus, plug});
    }

    /**
     * 根据plug更新favorate状态
     */
    public void updateFavorateStatusByPlug(String plug, String status) {
        // Like updateReadStatusByPlug, this covers every row of the plug; rows inserted later for
        // a new type start again at 'no'.
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        String updatesql = "update music_local set favoratestatus = ? " +
                "where plug = ?";
        db.execSQL(updatesql, new Object[]{status, plug});
    }

    /**
     * 根据条件获取音乐
     */
    public List<SongItem> getSongItems(HashMap<String, String> filter, String order, String limit) {
        // Filter keys are column names pasted into the SQL while their values are bound as
        // parameters; order is pasted as raw SQL; limit is bound as a parameter. A null or empty
        // filter returns all rows.
        List<SongItem> songItems = new ArrayList<SongItem>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        String sql = "SELECT content_id , name , group_code , singer , plug ,date " +
                " ,hidestatus, favoratestatus ,readstatus , type , mp3_file , _id " +
                " FROM music_local";
        StringBuilder builder = new StringBuilder("");
        String arr[] = null;
        List<String> list = new ArrayList<String>();
        if (filter != null && filter.size() > 0) {
            builder.append(" WHERE ");
            int count = 0;
            for (String key : filter.keySet()) {
                // Trace: filter {readstatus: no, type: X} builds " WHERE readstatus= ?  and type=
                // ? " with arguments [no, X]. HashMap order is unspecified, but each key's
                // placeholder and value are added in the same pass, so they stay aligned. The
                // count check puts " and " only between conditions.
                builder.append(key).append("=").append(" ? ");
                list.add(filter.get(key));
                if (count != filter.keySet().size() - 1) {
                    builder.append(" and ");
                }
                count++;
            }
        }
        if (order != null && !"".equals(order)) {
            // order is raw SQL text, for example a column name followed by desc.
            builder.append(" order by " + order + " ");
        }
        if (limit != null && !"".equals(limit)) {
            // LIMIT is the last clause, so its bound value is added after all filter values,
            // keeping placeholders and arguments in the same order.
            builder.append(" limit ? ");
            list.add(limit);
        }
        if (!"".equals(builder)) {
            sql += builder;
        }
        arr = list.toArray(new String[list.size()]);
        try {
            cursor = db.rawQuery(sql, arr);
            while (cursor.moveToNext()) {
                SongItem songItem = new SongItem();
                songItem.contentid = cursor.getString(cursor.getColumnIndex("content_id"));
                songItem.groupcode = cursor.getString(cursor.getColumnIndex("group_code"));
                songItem.song = cursor.getString(cursor.getColumnIndex("name"));
                songItem.singer = cursor.getString(cursor.getColumnIndex("singer"));
                songItem.plug = cursor.getString(cursor.getColumnIndex("plug"));
                songItem.favoratestatus = cursor.getString(cursor.getColumnIndex("favoratestatus"));
                songItem.readstatus = cursor.getString(cursor.getColumnIndex("readstatus"));
                songItem.id = cursor.getString(cursor.getColumnIndex("_id"));
                songItem.durl = cursor.getString(cursor.getColumnIndex("mp3_file"));
                songItem.hidestatus = cursor.getString(cursor.getColumnIndex("hidestatus"));
                // Adds the same trailing space as the merged type in
                // getSongItemNewByPlugCombinedType; a null type becomes "null ".
                songItem.type = cursor.getString(cursor.getColumnIndex("type")) + " ";
                songItems.add(songItem);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return songItems;
    }
}
