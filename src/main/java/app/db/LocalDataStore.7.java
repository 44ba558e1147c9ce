package app.db;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

// Local database access for user registration and tokens, knowledge feed, inbox and
// cache entries, and bookmark and download state.
public class LocalDataStore {
    private final String logTag = LocalDataStore.class.getSimpleName();

    /**
     * Writes one user_id_table row per device ID. An existing row gets user, channel, channel ID
     * and auth response rewritten, but registration_id and deviceRegistered are set only on first
     * insert. Any exception is printed and swallowed, so callers never learn whether the save
     * happened.
     */
    public void saveUserRegistration(String _userID, String device_Id, String reg_Id, String serverResp, String channel_,
                                     String devicedRegistered_, String channelId) {
        try {

            if (existsInTable(device_Id, "user_id_table", "device_id")) {
                // Both branches write the same four columns and differ only in order. Each
                // updateColumn runs on its own, so if one throws, the columns after it keep their
                // old values. A null channel_ throws here, and nothing is updated.
                if (!channel_.equals("")) {
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                } else {
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                }
            } else {
                // The insert binds every column as a string, so all seven arguments must be
                // non-null strings for the row to be written.
                SQLiteStatement stmnt = DatabaseHolder.getDatabase().compileStatement(
                        "INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered) values (?,?,?,?,?,?,?)");
                stmnt.bindString(1, _userID);
                stmnt.bindString(2, device_Id);
                stmnt.bindString(3, reg_Id);
                stmnt.bindString(4, serverResp);
                stmnt.bindString(5, channel_);
                stmnt.bindString(6, channelId);
                stmnt.bindString(7, devicedRegistered_);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Saves the access token, refresh token, expiry and save time for a device.
     * Nothing is saved unless both tokens are non-empty.
     *
     * @param deviceId       the device ID for which to save the token
     * @param accessToken    the access token
     * @param refreshToken   the refresh token
     * @param expiresIn      the token expiry value
     * @param tokenSavedAt   when the token was saved
     */
    public void saveAccessToken(String deviceId, String accessToken, String refreshToken, long expiresIn, String tokenSavedAt) {
        try {
            // A null token throws here and is swallowed. Either way, an empty access or refresh
            // token leaves all four token columns unchanged.
            if (!accessToken.equals("") && !refreshToken.equals("")) {
                updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");
                updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");
                updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");
                updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Saves user registration and token data together: inserts a new row when the
     * device is not yet stored, otherwise updates the existing row column by column.
     */
    public void saveUserRegistrationWithToken(String _userID, String device_Id, String reg_Id,
                                              String serverResp, String channel_,
                                              String devicedRegistered_, String channelId,
                                              String accessToken, String refreshToken,
                                              long expiresIn, String tokenSavedAt) {
        try {

            // The update path runs the same updates as saveUserRegistration plus the four token
            // columns. Unlike saveAccessToken, it writes the tokens even when they are empty.
            if (existsInTable(device_Id, "user_id_table", "device_id")) {
                if (!channel_.equals("")) {
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                    updateColumn(device_Id, accessToken, "user_id_table", "access_token", "device_id");
                    updateColumn(device_Id, refreshToken, "user_id_table", "refresh_token", "device_id");
                    updateLongColumn(device_Id, expiresIn, "user_id_table", "expires_in", "device_id");
                    updateColumn(device_Id, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
                } else {
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(device_Id, accessToken, "user_id_table", "access_token", "device_id");
                    updateColumn(device_Id, refreshToken, "user_id_table", "refresh_token", "device_id");
                    updateLongColumn(device_Id, expiresIn, "user_id_table", "expires_in", "device_id");
                    updateColumn(device_Id, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
                }
            } else {
                // Eleven placeholders map in order to the column list. Column 10 takes expiresIn
                // as a long and every other column takes a string.
                SQLiteStatement stmnt = DatabaseHolder.getDatabase().compileStatement(
                        "INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)");
                stmnt.bindString(1, _userID);
                stmnt.bindString(2, device_Id);
                stmnt.bindString(3, reg_Id);
                stmnt.bindString(4, serverResp);
                stmnt.bindString(5, channel_);
                stmnt.bindString(6, channelId);
                stmnt.bindString(7, devicedRegistered_);
                stmnt.bindString(8, accessToken);
                stmnt.bindString(9, refreshToken);
                stmnt.bindLong(10, expiresIn);
                stmnt.bindString(11, tokenSavedAt);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }


    /**
     * Only a stored value of exactly 1 counts as a favourite. A missing row, any other value or a
     * query error all give false. Only the first matching row is read.
     */
    public boolean isFavourite(String _c_id) {
        boolean fav;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select __IsFav from bookmark_table where _cid = ?;", new String[]{_c_id});

            if (cursor.moveToFirst()) {
                int fv = cursor.getInt(0);
                if (fv == 1) {
                    fav = true;
                } else {
                    fav = false;
                }
            } else {
                fav = false;
            }

        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
            fav = false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return fav;
    }

    /*get Knowledge feed starts*/
    public DataVO getKnowledgeFeed(String subCategoryId) {
        // Starts as an empty DataVO, so callers get a non-null object when no row matches.
        DataVO dataValueObject = new DataVO();
        String l = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select knowledge_feed_content from knowledge_feeds_table WHERE _cid = ?;",
                            new String[]{subCategoryId});
            if (cursor.moveToFirst()) {
                // Every matching row is deserialized and each one replaces the last, so the final
                // row wins. If a later row fails to parse, the object from the previous row is
                // returned.
                do {
                    l = cursor.getString(0);
                    dataValueObject = (DataVO) deserializer.deserialize(l, DataVO.class);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) cursor.close();
        }
        return dataValueObject;
    }/*get Knowledge feed ends*/

    /*get Inbox cache starts*/
    public DataVO getInboxCache(String subCategoryId) {
        // With no match this returns an empty DataVO. With several matches the last row wins, as
        // in getKnowledgeFeed.
        DataVO dataValueObject = new DataVO();
        String l = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select * from inbox_cache_table WHERE _cid = ?;",
                            new String[]{subCategoryId});
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 of select * is the first column in table order, while getInboxList
                    // reads column 1 of the same table. Reordering the table's columns changes
                    // what both methods read.
                    l = cursor.getString(0);
                    dataValueObject = (DataVO) deserializer.deserialize(l, DataVO.class);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) cursor.close();
        }
        return dataValueObject;
    }/*get Inbox cache ends*/


    /*update Knowledge feed starts*/
    public void updateKnowledgeFeed(String subCategoryId, DataVO longJsonVO) {
        try {
            // Serializes the object deeply, including nested objects and collections. The UPDATE
            // only changes an existing row; if no row has this _cid, nothing is stored.
            String longJson = new JSONSerializer().deepSerialize(longJsonVO);

            SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                    .compileStatement("UPDATE knowledge_feeds_table SET knowledge_feed_content = ? WHERE _cid = ?;");
            stmnt.bindString(1, longJson);
            stmnt.bindString(2, subCategoryId);
            stmnt.execute();
            stmnt.close();

        } catch (Exception e) {
            Utils.logException(e,"","");
        }
    }/*update Knowledge feed ends*/


    public void saveLongJson(String _c_id, DataVO longJsonVO) {
        try {
            boolean doesExist = existsInTable(_c_id, "tempCacheLongJSON", "_cid");
            if (doesExist) {
                String longJson = new JSONSerializer().deepSerialize(longJsonVO);
                // The save time is concatenated into the SQL as a quoted literal, so it goes to
                // the timestamp column as text.
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("UPDATE tempCacheLongJSON SET long_json = ?, timestamp = '"
                                + System.currentTimeMillis() + "' WHERE _cid = ?;");
                stmnt.bindString(1, longJson);
                stmnt.bindString(2, _c_id);
                stmnt.execute();
                stmnt.close();
            }
            else {
                // A new _cid is handed to saveTempLongJson rather than inserted here.
                getInstance().saveTempLongJson(_c_id, longJsonVO);
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        }
    }

    public void saveBookmarkState(String _c_id, int isFav, int likeCount) {
        try {
            boolean doesExist = getInstance().existsInTable(_c_id, "bookmark_table", "_cid");
            //if the bookmark is new and there is no such row in the table then go ahead and create it
            if (!doesExist) {
                // A new row sets only _cid, favourite and like count. The bookmark column keeps
                // its table default until saveBookmarked writes it.
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("INSERT INTO bookmark_table(_cid, __IsFav, __LikeCount) values (?,?,?)");
                stmnt.bindString(1, _c_id);
                stmnt.bindLong(2, isFav);
                stmnt.bindLong(3, likeCount);
                stmnt.execute();
                stmnt.close();
            } else {
                //if exists already then we can update the existing table with new info
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("UPDATE bookmark_table SET __IsFav = '" + isFav +
                                "' , __LikeCount = '" + likeCount + "' WHERE _cid = ?;");
                stmnt.bindString(1, _c_id);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }


    /**
     * The argument is matched against _categoryid, not _cid. Elements come from deserializing with
     * no target class, so they are whatever structures the deserializer builds from the JSON, not
     * necessarily DataVO instances.
     */
    public LinkedList<DataVO> getCachedCategoryList(String _cid) {

        LinkedList categoryList = new LinkedList<>();
        Object dataValueObject;
        String longJson = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select _cid , _categoryid , dataarray from cache_table where _categoryid = ?;",
                            new String[]{_cid});

            if (cursor.moveToFirst()) {
                do {
                    longJson = cursor.getString(2);
                    // A row that fails to parse ends the loop. The rows read before it are still
                    // returned.
                    dataValueObject = deserializer.deserialize(longJson);
                    categoryList.add(dataValueObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return categoryList;
    }/*getCachedCategoryList ends*/


    public LinkedList<DataVO> getInboxList() {
        LinkedList categoryList = new LinkedList<>();
        Object dataValueObject;
        String longJson = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select * from inbox_cache_table  order by  _cid desc ;",
                            null);

            if (cursor.moveToFirst()) {
                do {
                    // Column 1 of select * is the second column in table order.
                    longJson = cursor.getString(1);
                    dataValueObject = deserializer.deserialize(longJson);
                    categoryList.add(dataValueObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return categoryList;
    }/*getInboxList ends*/

    public void saveBookmarked(String _c_id, int isBookmarked) {
        try {
            boolean doesExist = getInstance().existsInTable(_c_id, "bookmark_table", "_cid");
            //if the bookmark is new and there is no such row in the table then go ahead and create it
            if (!doesExist) {
                // A new row sets only _cid and the bookmark flag. Favourite and like count stay at
                // their table defaults until saveBookmarkState writes them.
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("INSERT INTO bookmark_table(_cid, __IsBookMarked) values (?,?)");
                stmnt.bindString(1, _c_id);
                stmnt.bindLong(2, isBookmarked);
                stmnt.execute();
                stmnt.close();
            } else {
                //if exists already then we can update the existing table with new info
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("UPDATE bookmark_table SET __IsBookMarked = '" + isBookmarked
                                + "' WHERE _cid = ?;");
                stmnt.bindString(1, _c_id);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public List<KnowledgeFeedReshareAuthors> getReshareAuthors(String subCategoryId) {

        // Returns this empty list when no row matches. Each matching row replaces the whole list,
        // so only the last row's authors are returned.
        List<KnowledgeFeedReshareAuthors> reshareAuthorsList = new ArrayList<>();
        String l = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select * from reshareAuthorList_table WHERE _cid = ?;",
                            new String[]{subCategoryId});
            if (cursor.moveToFirst()) {
                do {
                    // Reads the fourth column of select * by position, which ties this call to the
                    // table's column order.
                    l = cursor.getString(3);
                    // The cast is unchecked, so the elements are not verified to be
                    // KnowledgeFeedReshareAuthors until a caller uses them.
                    reshareAuthorsList = (List<KnowledgeFeedReshareAuthors>) deserializer.deserialize(l);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return reshareAuthorsList;
    }


    /**
     * Only a stored value of exactly 1 counts as bookmarked. A missing row, a null column read as
     * 0, or an error all give false.
     */
    public boolean isBookmarked(String _c_id) {
        boolean isBookmarked;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select __IsBookMarked from bookmark_table where _cid = ?;", new String[]{_c_id});

            if (cursor.moveToFirst()) {
                int bm = cursor.getInt(0);
                if (bm == 1) {
                    isBookmarked = true;
                } else {
                    isBookmarked = false;
                }
            } else {
                isBookmarked = false;
            }

        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
            isBookmarked = false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return isBookmarked;
    }


    /**
     * Only rows with is_downloads = 1 are considered. With no such row, the result holds empty
     * strings and zero flags. With several, the values from the last row are returned.
     */
    public LongJsonVODownloadsDb getSavedDownloadLongJson(String _id) {
        Cursor cursor = null;
        String longJson = "";
        String cId = "";
        long isDownloads = 0;
        long isInbox = 0;
        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select *  from saveToDownloads WHERE _cid = ? AND is_downloads = 1;",
                            new String[]{_id});
            if (cursor.moveToFirst()) {
                do {
                    // the long json of a row only counts once the whole row has been read
                    String rowJson = cursor.getString(cursor.getColumnIndex("long_json"));
                    cId = cursor.getString(cursor.getColumnIndex("_cid"));
                    isDownloads = cursor.getLong(cursor.getColumnIndex("is_downloads"));
                    isInbox = cursor.getLong(cursor.getColumnIndex("is_inbox"));
                    longJson = rowJson;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
            Utils.logError("d", "exception while reading", "getLongJsonFromSavedDownloads");
            System.out.println("" + logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Always builds a new object, even after an error, so callers must check for an empty cId
        // or longJson instead of null.
        return new LongJsonVODownloadsDb(cId, longJson, isDownloads, isInbox);
    }
}
