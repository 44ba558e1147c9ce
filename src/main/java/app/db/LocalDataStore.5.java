package app.db;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.LinkedList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;

/**
 * SQLCipher-backed storage for settings, content, uploads, pending access data and notifications.
 */
public class LocalDataStore {
	private final String logTag = LocalDataStore.class.getSimpleName();
	
	
	/**
	 * Roaming counts as enabled unless some row for the device holds exactly "false". With no row,
	 * or when the query fails, the result stays true. A null value ends the scan through the catch
	 * and keeps the result reached so far.
	 */
	public boolean isRoamingEnabled(String deviceId) {
		Cursor c = null;
		boolean isroamingEnabled=true;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("SELECT roaming_settings FROM settings_table WHERE device_id = ?;", new String[]{deviceId});
			if(c.moveToFirst()){
				do{
					String settings= c.getString(0);
					if(settings.equals("false"))
						isroamingEnabled=false;
					
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return isroamingEnabled;
	}

	/**
	 * Returns the last stored seamless data for the given Wi-Fi id, or null if none could be read.
	 */
	public SeamlessDataVO getSeamlessData(String ipAddress) {
		Cursor c = null;
		SeamlessDataVO seamlessData =null;
		JSONDeserializer<SeamlessDataVO> deserializer = new JSONDeserializer<SeamlessDataVO>();
		try {
			c =DatabaseHolder.getDatabase().rawQuery("SELECT seamless_data FROM seamless_data_table WHERE wifi_id = ?;", new String[]{ipAddress});
			// When several rows share the wifi_id, the last one read is returned. The result stays
			// null when none match.
			if(c.moveToFirst()){
				do{
					String jsonString=c.getString(0);
					seamlessData=deserializer.deserialize(jsonString);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return seamlessData;
	}

	/**
	 * Only rewrites a row that already exists for the wifi_id. With no match nothing is stored, so
	 * new entries go through saveSeamlessData.
	 */
	public void updateSeamlessData(String ipAddress, SeamlessDataVO seamlessData) {
		try {

			JSONSerializer dataSerializer = new JSONSerializer();
			String seamlessDataSerialized = dataSerializer.deepSerialize(seamlessData);

			SQLiteStatement stmtupdate = DatabaseHolder.getDatabase().compileStatement("UPDATE seamless_data_table SET seamless_data = ? WHERE wifi_id = ?;");
			stmtupdate.bindString(1, seamlessDataSerialized);
			stmtupdate.bindString(2, ipAddress);

			stmtupdate.execute();
			stmtupdate.close();

		}catch (Exception e) {
			Utils.a(e,  "", "");
		}
	}

	/**
	 * Removes every row of settings_table. isRoamingEnabled then reports true for every device.
	 */
	public void clearSettings() {
		try {
			SQLiteStatement clearSettingsStatement = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settings_table;");
            clearSettingsStatement.execute();
            clearSettingsStatement.close();
		}catch(Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Reads column index 1 of "select *", so this depends on the column order of
	 * file_uploading_table. If a row fails to deserialize, the rows read before it are still
	 * returned.
	 */
	public ArrayList<UploadedVO> getUploadedList(){
		ArrayList<UploadedVO> uploadedVOList= new ArrayList<UploadedVO>();
		JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
		Cursor c = null;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select * from file_uploading_table;", null);
			if(c.moveToFirst()){
				do{
					String datavo=c.getString(1);
					UploadedVO uploadedVO=deserializer.deserialize(datavo);
					uploadedVOList.add(uploadedVO);
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			// The cursor is closed only when it is still open.
			if(c != null && !c.isClosed())
				c.close();
		}
		return uploadedVOList;
	}

	/**
	 * Returns an empty UploadedVO rather than null when no row matches. When several rows share
	 * the _cid, the last one read wins.
	 */
	public UploadedVO getUploadedVO(String cid) {
		Cursor c = null;
		UploadedVO uploadedvo=new UploadedVO();
		JSONDeserializer<UploadedVO> deserializer= new JSONDeserializer<UploadedVO>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _cid , dataarray from file_uploading_table where _cid = ?;", new String[]{cid});
			if(c.moveToFirst()){
				do{
					String jsonString=c.getString(1);
					uploadedvo =deserializer.deserialize(jsonString);
				}while(c.moveToNext());			
			}
		}catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return uploadedvo;
	}

	public ContentVO getContent() {
		Cursor c=null;
		ContentVO contentvo= new ContentVO();
		JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
		try {
			// Rows come back newest first by _id, so the list is in that order too.
			c= DatabaseHolder.getDatabase().rawQuery("select _id , _cid , dataarray from data order by _id desc ;", null);
			if(c.moveToFirst()){
				do{
					String jsonString=c.getString(2);
					DataVO datavo=deserializer.deserialize(jsonString);
					try {
						((LinkedList) contentvo.getMap()).add(datavo);
					} catch (Exception e) {
						Utils.a(e, "", "");
					}
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return contentvo;
	}
	
	
	/**
	 * Keyed on the cid. A new cid is inserted, and an existing one is rewritten through
	 * updateData, so the data table holds at most one row per cid written here.
	 */
	public void saveData(DataVO contentvo) {
		try {
				if(!existsInTable(contentvo.getCid(), "data", "_cid")) {
						JSONSerializer serializer= new JSONSerializer();
						SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(
								"INSERT INTO data(_cid, dataarray) values (?,?)");
						String jsonString= serializer.deepSerialize(contentvo);
						jsonString= jsonString.replaceAll("'", "''");
						statement.bindString(1, contentvo.getCid());
						statement.bindString(2, jsonString);
						statement.execute();
						statement.close();
				} else {
					updateData(contentvo.getCid(), contentvo);
				}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * The count is bound as text. No existing row is checked, so repeated calls add more rows for
	 * the same attempt id.
	 */
	public void insertQuizAttempt(String attemptid , int count) {
		try {
				SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO quiz_attempt_count_table(_cid, attempt_count) values (?,?)");
				statement.bindString(1, attemptid);
				statement.bindString(2, String.valueOf(count));
				statement.execute();
				statement.close();

		} catch (Exception e) {
			Utils.a(e, "insertQuizAttempts", EncryptedDbHelper.class.getSimpleName());
		}
	}
	
	
	public void insertQuizAnswers(String questionid , JSONArray answersSelected) {
		try {

				// Underscores are stored as "x", for example "q_1_a" becomes "qxa1"... rather,
				// "q_1" is stored as "qx1". Anything that reads question_cid back must apply the
				// same mapping.
				String tempid = questionid.replace("_", "x");
				SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO quiz_answers_table(question_cid, answers_selected) values (?,?)");
				statement.bindString(1, tempid);
				statement.bindString(2, answersSelected.toString());

				statement.execute();
				statement.close();


		} catch (Exception e) {
			Utils.a(e, "insertQuizAnswers", EncryptedDbHelper.class.getSimpleName());
		}
	}
	
	
	/**
	 * Removes every row, so getPendingAccess afterwards returns an empty PendingAccessVO.
	 */
	public void clearPendingAccess() {
		try {
			SQLiteStatement deletequery = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
			deletequery.execute();
			deletequery.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns an empty PendingAccessVO when the table is empty. With several rows, the last one
	 * read replaces the earlier ones.
	 */
	public PendingAccessVO getPendingAccess() {
		Cursor c= null;
		PendingAccessVO pendingAccessVO= new PendingAccessVO();
		JSONDeserializer<PendingAccessVO> deserializer= new JSONDeserializer<PendingAccessVO>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id , pending_string_index , pending_string_vo from pending_access_table;", null);
			if(c.moveToFirst()){
				do{
					String strvo=c.getString(2);
					pendingAccessVO= deserializer.deserialize(strvo);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		
		return pendingAccessVO;
	}

	public void insertPendingAccess(String index, PendingAccessVO pendingAccessVO) {
		try {
			JSONSerializer pendingAccessSerializer = new JSONSerializer();
			SQLiteStatement stmtinsertpendingaccessvo = DatabaseHolder.getDatabase().compileStatement(
					"INSERT INTO pending_access_table(pending_string_index, pending_string_vo) values (?,?)");
			String pendingAccessSerializedVO = pendingAccessSerializer.deepSerialize(pendingAccessVO);
			stmtinsertpendingaccessvo.bindString(1, index);
			stmtinsertpendingaccessvo.bindString(2, pendingAccessSerializedVO);
			stmtinsertpendingaccessvo.execute();
			stmtinsertpendingaccessvo.close();
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}


	/**
	 * Inserts the seamless data, or updates it when its Wi-Fi id is already stored.
	 */
	public void saveSeamlessData(SeamlessDataVO seamlessData) {
		try {
			if(!existsInTable2(seamlessData.getIpAddress(), "seamless_data_table", "wifi_id")) {
				JSONSerializer seamlessDataSerializer = new JSONSerializer();
				SQLiteStatement stmtseamlessupdate = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO seamless_data_table(wifi_id, seamless_data) values (?,?)");
				String seamlessDataSerialized = seamlessDataSerializer.deepSerialize(seamlessData);
				stmtseamlessupdate.bindString(1, seamlessData.getIpAddress());
				stmtseamlessupdate.bindString(2, seamlessDataSerialized);
				stmtseamlessupdate.execute();
				stmtseamlessupdate.close();
			} else {
				updateSeamlessData(seamlessData.getIpAddress(), seamlessData);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Counts by stepping through every row. Returns 0 for an empty table or a failed query.
	 */
	public int countPendingNotifications() {
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select * from pending_notifications_table;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	
	public int countPendingInboxNotifications() {
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select * from pending_inbox_notifications_table;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	/**
	 * Only rows whose _IsClicked is 0 are counted.
	 */
	public int countUnclickedNotifications() {
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id from pending_notifications_table WHERE _IsClicked = 0;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	public int countUnclickedZipDownloadedNotifications() {
		
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	/**
	 * Messages are returned newest first by _id. The list is empty when none are unclicked or the
	 * query fails.
	 */
	public ArrayList<String> getUnclickedZipDownloadedMessages() {
		Cursor c= null;
		ArrayList<String> zipMsgList=new ArrayList<String>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _message from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0 order by _id desc ;", null);
			if(c.moveToFirst()){
				do{
					String msg = c.getString(0);
					zipMsgList.add(msg);
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return zipMsgList;
	}
	
	/**
	 * Every call adds a row, even for a message already stored. New rows start unclicked (0).
	 * Failures are dropped without logging.
	 */
	public void insertPendingNotification(String message) {
		try {
			SQLiteStatement stmtinsertpending_notification = DatabaseHolder.getDatabase().compileStatement(
					"INSERT INTO pending_notifications_table(_message , _IsClicked) values (?,?)");
			stmtinsertpending_notification.bindString(1, message);
			stmtinsertpending_notification.bindLong(2, 0);
			stmtinsertpending_notification.execute();
			stmtinsertpending_notification.close();
		}
		catch (Exception e) {
		}
		
	}
	
	
	/**
	 * Insert Inbox Messages to pending notification
	 */
	public void insertPendingInboxNotification(String message) {
		try {
			// Inbox messages are deduplicated on the exact message text, unlike the other
			// notification tables.
			if(!existsInTable(message, "pending_inbox_notifications_table", "_message")) {
				SQLiteStatement stmtinsertpending_notification = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO pending_inbox_notifications_table(_message , _IsClicked) values (?,?)");
				stmtinsertpending_notification.bindString(1, message);
				stmtinsertpending_notification.bindLong(2, 0);
				stmtinsertpending_notification.execute();
				stmtinsertpending_notification.close();
			}
		}
		catch (Exception e) {
		}
		
	}
	
	
	/**
	 * New zip notifications start unclicked (0), so countUnclickedZipDownloadedNotifications and
	 * getUnclickedZipDownloadedMessages include them until they are marked clicked.
	 */
	public void insertPendingZipDownloadedNotification(String message) {
		try {
			SQLiteStatement stmtinsertpending_notification = DatabaseHolder.getDatabase().compileStatement(
					"INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
			stmtinsertpending_notification.bindString(1, message);
			stmtinsertpending_notification.bindLong(2, 0);
			stmtinsertpending_notification.execute();
			stmtinsertpending_notification.close();
		}
		catch (Exception e) {
		}
		
	}
	
	
	/**
	 * The notification is stored as unclicked (0). nid is bound as a long.
	 */
	public void insertAppNotification(int nid, String appid, String appData, String noti_tstamp) {
			try {
				SQLiteStatement stmtInsertAppNotification = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
				stmtInsertAppNotification.bindLong(1, nid);
				stmtInsertAppNotification.bindString(2, appid);
				stmtInsertAppNotification.bindString(3, appData);
				stmtInsertAppNotification.bindString(4, noti_tstamp);
				stmtInsertAppNotification.bindLong(5, 0);
				stmtInsertAppNotification.execute();
				stmtInsertAppNotification.close();
			}
			catch (Exception e) {
				logDbError(e, "insertAppNotificationsTable");
			}
	}
	
	
	/**
	 * Inserts a download sync row unless one already exists for the same remote url and local path.
	 */
	public void insertDownloadSync(String requestUrl, String localFileName,String lastSyncOn, int syncDuration) {

			Cursor c = null;
			try {
				c= DatabaseHolder.getDatabase().rawQuery("select *  from download_sync_table WHERE remote_url = ? AND local_path = ?;", new String[]{requestUrl, localFileName});
				// When a row already matches both url and path, nothing is written, and its
				// last_sync_on and sync_duration keep their old values. Use
				// updateDownloadSyncLastSync to refresh the time.
				if(!c.moveToFirst()){
					SQLiteStatement stmtOfflineDownloadSync = DatabaseHolder.getDatabase().compileStatement(
							"INSERT INTO download_sync_table(remote_url , local_path , last_sync_on , sync_duration) values (?,?,?,?)");
					stmtOfflineDownloadSync.bindString(1, requestUrl);
					stmtOfflineDownloadSync.bindString(2, localFileName);
					stmtOfflineDownloadSync.bindString(3, lastSyncOn);
					stmtOfflineDownloadSync.bindLong(4, syncDuration);
					stmtOfflineDownloadSync.execute();
					stmtOfflineDownloadSync.close();
				}
			}
			catch (Exception e) {
				logDbError(e, "insertDownloadSyncTable");
			}
			finally{
				if(c!=null)
					c.close();
			}

	}
	
	
	/**
	 * Matches on request_id. An id with no row changes nothing and raises no error.
	 */
	public void updateDownloadSyncLastSync(int request_id, String lastSyncOn) {

			try {
				SQLiteStatement stmtupdatesynclastupdate = DatabaseHolder.getDatabase().compileStatement("UPDATE download_sync_table SET last_sync_on = ? WHERE request_id = ?;");
				stmtupdatesynclastupdate.bindString(1, lastSyncOn);
				stmtupdatesynclastupdate.bindLong(2, request_id);
				stmtupdatesynclastupdate.execute();
				stmtupdatesynclastupdate.close();
			}catch (Exception e) {
				logDbError(e, "updateOfflineDownloadLastSync");
			}
	}

}
