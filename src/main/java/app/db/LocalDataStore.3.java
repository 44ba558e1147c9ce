package app.db;
import android.content.Context;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.icicipru.iSmartQuotes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class LocalDataStore {
	
	private final String logTag = LocalDataStore.class.getSimpleName();
	
	// returns false when a notification stored for this cid already has the given description
	public boolean isDescriptionUnique(String videocid, String description) {
		if(existsInTable(videocid, "notifications_table", "_cid")) {
			ArrayList<NotificationsVO> nVO = getNotifications(videocid);
			// The loop returns true only after the last notification fails to match. The
			// comparison ignores case, so "Intro" and "intro" are duplicates.
			for(int i = 0; i < nVO.size(); i++){
				if(nVO.get(i).getDesc().equalsIgnoreCase(description)){
					return false;
				} else if(i== nVO.size() -1){
					return true;
				}
			}
			// This is reached only when the cid exists but getNotifications returns an empty list.
			// In that case the description counts as not unique.
			return  false;
		} else{
			return true;
		}

	}
	
	//Method for getting download percentage 
	public int getDownloadPercentage(String cid){
		// -1 means no matching row or a failed read, which keeps it apart from a real 0 percent.
		int percent = -1;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT percentage_download FROM video_downloading_table" + 
					" WHERE _videocid = ?;";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid});
		    if (cursor.moveToFirst()) {
		        do {
		        	// If several rows match, the last one wins. A value that is not an integer
		        	// throws, and the caught exception keeps the method returning -1 unless an
		        	// earlier row was parsed.
		        	percent = Integer.parseInt(cursor.getString(0));
		        } while (cursor.moveToNext());
		    } else {
		    	percent= -1;
		    }

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return percent;
	}
	
	//method to get last offline day.
	public String getLastOfflineDay(){
		// This returns an empty string when row 1 does not exist or the read fails.
		String lastOfflineDay = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT update_lastoffline_day FROM offlline_days_table" + 
					" WHERE _id = '1';";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	lastOfflineDay = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return lastOfflineDay;
	}
	
	//method to update last offline day.
	public void setLastOfflineDay(String day) {
		try {
			SQLiteStatement theStatement = null;
			if(existsInTable("1", "offlline_days_table", "_id")){
				theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE offlline_days_table"
						+ " SET update_lastoffline_day = ? WHERE _id"
						+ " = 1;");
				theStatement.bindString(1, day);
				theStatement.execute();
				theStatement.close();
			} else {
				// The insert leaves _id to the table, but the read and update only ever address
				// _id 1.
				String INSERT = "INSERT INTO offlline_days_table" 
						+ "(update_lastoffline_day) values (?)";
				theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
				theStatement.bindString(1, day);
				theStatement.execute();
				theStatement.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	public void saveAccessIntervalDay(Context context, int _id) {
		try {
			String pattern = context.getResources().getString(R.string.standard_date_format);
			// The pattern comes from a string resource and uses the default locale and time zone.
			// Reads of these date columns must use the same pattern.
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			String toDay = format.format(new Date());
			SQLiteStatement theStatement = null;
			// Each _id has one row, which is updated if present and inserted otherwise.
			if(existsInTable2(_id + "", "access_interval_check_table", "_id")){
				theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_interval_check_table"
						+ " SET update_lastoffline_day = '" + toDay + "' WHERE _id"
						+ " = " + _id + ";");
				theStatement.execute();
				theStatement.close();
			} else {
				String INSERT = "INSERT INTO access_interval_check_table" 
						+ "(_id , update_lastoffline_day) values (?,?)";
				theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
				theStatement.bindLong(1, _id);
				theStatement.bindString(2, toDay);
				theStatement.execute();
				theStatement.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	//method to get offline check value.
		public String[] getOfflineCheckValues(int _id){
			String onlineDate = "", offlineDate = "";
			// Slots hold the last online date, the open count as text, and the last offline date,
			// in that order. They stay null when no row matches _id.
			String[] checkValues = new String[3];
			Cursor cursor = null;
			try {
				String selectQuery = "SELECT update_lastonline_date , "
						+ "open_count ,update_lastoffline_date FROM access_offline_check_table" 
						+ " WHERE _id = " + _id + ";";
				
				cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			    if (cursor.moveToFirst()) {
			        do {
			        	onlineDate = cursor.getString(cursor.getColumnIndex("update_lastonline_date"));
			        	checkValues[0] = onlineDate;
			        	checkValues[1] = cursor.getString(cursor.getColumnIndex("open_count"));
			        	offlineDate = cursor.getString(cursor.getColumnIndex("update_lastoffline_date"));
			        	checkValues[2] = offlineDate;
			        } while (cursor.moveToNext());
			    } 

			} catch(Exception ex){
				System.out.println(logTag + " :" + ex);
			} finally {
				if(cursor != null)
					cursor.close();
			}
			return checkValues;
		}
	
	//method to update offline access date.
	public void recordOfflineAccess(Context context, int _id, boolean isOnline1) {
		try {
			SQLiteStatement theStatement = null;
			if(isOnline1){
				String pattern = context.getResources().getString(R.string.standard_date_format);
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				String toDay = format.format(new Date());
				if(existsInTable2(_id + "", "access_offline_check_table", "_id")){
					theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_offline_check_table"
							+ " SET update_lastonline_date = '" + toDay + "', " 
							+ "update_lastoffline_date= " + null + ", "
							+ "open_count= '" + 0 + "' WHERE _id"
							+ " = " + _id + ";");
					theStatement.execute();
					theStatement.close();
				} else {
					// An online first visit leaves update_lastoffline_date unset.
					String INSERT = "INSERT INTO access_offline_check_table" 
							+ "(_id , update_lastonline_date" 
							+ " , open_count) values (?,?,?)";
					theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
					theStatement.bindLong(1, _id);
					theStatement.bindString(2, toDay);
					theStatement.bindLong(3, 0);
					theStatement.execute();
					theStatement.close();
				}
			} else {
				// The count is read before the row check. With no row, getOpenCount gives 0, so
				// the first offline insert stores 1. With a stored 2, the update writes 3.
				int openCount = LocalDataStore.getInstance().getOpenCount(_id);
				String pattern = context.getResources().getString(R.string.standard_date_format);
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				String toDay = format.format(new Date());
				if(existsInTable2(_id + "", "access_offline_check_table", "_id")){
					theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_offline_check_table"
							+ " SET update_lastoffline_date = '" + toDay + "', "
							+ "open_count = '" + (openCount + 1) 
							+ "' WHERE _id = " + _id + ";");
					theStatement.execute();
					theStatement.close();
				} else {
					String INSERT = "INSERT INTO access_offline_check_table" 
							+ "(_id , update_lastoffline_date" 
							+ " , open_count) values (?,?,?)";
					theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
					theStatement.bindLong(1, _id);
					theStatement.bindString(2, toDay);
					theStatement.bindLong(3, openCount+1);
					theStatement.execute();
					theStatement.close();
				}
			}	
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	//method to get open Count
	public int getOpenCount(int id){
		// This returns 0 both when no row exists and when the read fails.
		int openCount = 0;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  open_count"
					+ " FROM access_offline_check_table" + 
					" WHERE _id = '" + id + "';";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	openCount = cursor.getInt(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return openCount;
	}
	
	//method to get interval check date(string) according to id.
	public String getIntervalCheckDay(int id){
		String lastOfflineDay = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT update_lastoffline_day FROM access_interval_check_table" + 
					" WHERE _id = " + id + ";";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	lastOfflineDay = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return lastOfflineDay;
	}

	//to get token saved date from user id table
	public String getTokenSavedAt(String deviceId){
		// The last matching row wins, and the result is empty when the device id has no row.
		String token_saved_at = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT token_saved_at FROM user_id_table" + 
					" WHERE device_id = ?;";

			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
		    if (cursor.moveToFirst()) {
		        do {
					token_saved_at = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return token_saved_at;
	}

	//to get value for expires_in from database - user id table
	public long getExpiresIn(String deviceId){
		// This returns 0 when the device id has no row or the read fails.
		long expires_in = 0;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT expires_in FROM user_id_table" + 
					" WHERE device_id = ?;";

			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
		    if (cursor.moveToFirst()) {
		        do {
		        	expires_in = cursor.getLong(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return expires_in;
	}


	// dynamic method to update a column in a given table with given column and with given column value.
	public void updateColumn(String valueToCheck, String value, String tableName, String columnToSet, String checkColumn){
		try {
			// Table and column names go into the SQL text as given. Only the two values are bound,
			// so the names must come from code.
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("UPDATE " + tableName + " SET " + columnToSet + " = ? WHERE " + checkColumn + " = ?;");
			stmt.bindString(1, value);
			stmt.bindString(2, valueToCheck);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}		
	}

	// dynamic method to update a column in a given table with given column and with given long value
	public void updateLongColumn(String valueToCheck, long value, String tableName, String columnToSet, String checkColumn){
		try {
			// The long is written into the SQL as a quoted text literal. Only the match value is
			// bound.
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("UPDATE " + tableName + " SET " + columnToSet + " = '" +value + "' WHERE " + checkColumn + " = ?;");
			stmt.bindString(1, valueToCheck);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}		
	}
	
	// method to check whether a specific value is present in a given table.
	public Boolean existsInTable2(String valueToCheck, String tableName, String checkColumn){
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + checkColumn + " FROM " + tableName + " WHERE " + checkColumn + " = ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{valueToCheck});
		    // The finally block still closes the cursor after this return. The result is true when
		    // at least one row matches and false on any exception.
		    return cursor.moveToFirst();
		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return false;
	}
	
	// method to get a boolean value of a given column from the row of a given device id in a given table
	public boolean getBooleanColumn(String deviceId, String tableName, String checkColumn, boolean defaultVal) {
		boolean value = defaultVal;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + checkColumn + " FROM " + tableName + " WHERE device_id = ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
	        if (cursor.moveToFirst()) {
	        	do {
	        		// This parses as value = (!equalsIgnoreCase("false")) ? true : false, so any
	        		// stored text other than "false" in any case reads as true. For example,
	        		// "FALSE" gives false, while "0" and "no" give true.
	        		value =! cursor.getString(0).equalsIgnoreCase("false") ? true : false;
	        	} while (cursor.moveToNext());
	        }
		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return value;
	}

	// method to delete row(s) where condition match.
	public void deleteRow(String valueToCheck, String tableName, String checkColumn){
		try {
			// Every row whose column equals the value is removed, not just the first.
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE FROM " + tableName + " WHERE " + checkColumn + " = ?;");
			stmt.bindString(1, valueToCheck);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	//to get registration id of the device from user id table
	public String getRegistrationId(String deviceId){
		// The result is empty when no row matches the device id.
		String registrationId = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT registration_id FROM user_id_table" + 
					" WHERE device_id = ?;";

			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
		    if (cursor.moveToFirst()) {
		        do {
					registrationId = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return registrationId;
	}

}
