/*
 * Runs document queries against either the device's local document store or a remote API,
 * depending on an execution mode. The constructor caches the first stored server config entry, and
 * every URL built here comes from that cached config. executeQuery reads positional arguments from
 * a JSONArray and picks local, remote or fallback lookups. It wraps the outcome as an object with
 * "data" and "is_local", an "error" object, or null when an exception occurs. getInstance keeps
 * the first context it is given for the life of the process.
 */
package app.db;

import android.content.Context;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantManager;
import com.cysaro.dronalite.services.JsonServices;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CouchDbClient - Queries CouchDB documents from the local store or the server.
 */
public class CouchDbClient {
    /**
     * Tag passed to Utils.logException by every method except the constructor.
     */
    private  String logTag = "Couch";
    private Context context;
    /**
     * First element of configArray; every URL is derived from this entry. resetLocal does not
     * refresh it.
     */
    private JSONObject config;
    private static CouchDbClient instance;
    private JSONArray configArray;

    /**
     * If reading the stored details throws, the error is logged and config stays null.
     */
    public CouchDbClient(Context context) {
        try {

            this.context = context;
            configArray = LocalDataStore.getInstance().getCouchDbDetails();
            config = configArray.optJSONObject(0);
        }
        catch (Exception e) {
            Utils.logException(e, "", "CouchDBManager");
        }
    }

    /**
     * Lazily creates one shared client; later calls ignore their context argument.
     */
    public static synchronized CouchDbClient getInstance(Context context) {
        if (instance == null) {
            instance = new CouchDbClient(context);
        }
        return instance;
    }

    /**
     * Deletes the stored server details and every local database, but this instance keeps its
     * cached config.
     */
    public void resetLocal()
    {
        try
        {
            LocalDataStore.getInstance().deleteCouchDbDetails();

            CloudantManager.getInstance(context.getApplicationContext()).deleteAllDatabases();
        }
        catch (Exception e) {
            Utils.logException(e,logTag, "");
        }
    }

    /**
     * Returns the resolved API base URL and the environment name derived from kioskType.
     */
    public JSONObject buildEnvInfo(String kioskType) {
        JSONObject Response = null;
        try
        {
            String env = Utils.suffixToEnvName(kioskType);
            Response = new JSONObject();
            Response.put("db_api_url", resolveApiBaseUrl(config));
            Response.put("env", env);


        } catch (Exception e) {
            Utils.logException(e, logTag, "");
        }
        return Response;
    }

    /**
     * queryData is positional: 0 table, 1 selector, 2 api key, 3 type (default "record"), 4
     * execution mode, 5 channel-0 flag, 6 skip, 7 limit, 8 fields, 9 sort. Missing entries become
     * "", false, 0 or null.
     */
    public JSONObject executeQuery(String dbName, String kioskType, Context context, JSONArray queryData) {
        JSONObject finalResponse ;

        String env = Utils.suffixToEnvName(kioskType);
        try {
            JSONObject requestBody = new JSONObject();
            JSONObject RqData = new JSONObject();
            JSONArray queryInput = queryData;
            String TableName = queryInput.optString(0);
            JSONObject Selector = queryInput.optJSONObject(1);
            String apiKey = queryInput.optString(2);
            String type = queryInput.optString(3,"record");
            String executionMode= queryInput.optString(4);
            boolean isChannel0=queryInput.optBoolean(5);
            int skip=queryInput.optInt(6);
            int limit=queryInput.optInt(7);
            JSONArray fieldValues=queryInput.optJSONArray(8);
            JSONArray SortArray=queryInput.optJSONArray(9);

            int ChannelId;
            if ((isChannel0)) {

                ChannelId=Integer.parseInt("0");
            } else {
                // The characters of dbName from index 3 on must form an integer; for example
                // "abc7" gives 7. Otherwise parsing throws and the method returns null.
                ChannelId=Integer.parseInt(dbName.substring(3));
            }

            // Returns an object with only "error", and no "data", so callers must check for that
            // key.
            if((type.equalsIgnoreCase("record") || type.equalsIgnoreCase("internal")) && (TableName == null || TableName.isEmpty())){
                RqData.put("error","TableName parameter(i.e table_id in document) is required when docType is record or internal");
                return RqData;
            }
            Object result = null;
            boolean executeOnEF=false;
            // A missing mode gives "" and falls to the default case, so the query goes to the
            // server.
            switch (executionMode) {
                case "0": //local store only
                    result = CloudantManager.getInstance(context.getApplicationContext()).getDocument(TableName, Selector, type,ChannelId,skip, limit, fieldValues, SortArray);
                    break;

                case "1": //server only
                    executeOnEF=true;
                    break;

                case "2": //local store first, server when nothing is found
                    result = CloudantManager.getInstance(context.getApplicationContext()).getDocument(TableName, Selector, type,ChannelId,skip, limit, fieldValues, SortArray);
                    if (result == null) {
                        executeOnEF=true;
                    }
                    break;

                case "3": //local store when offline, else server
                    if (!Utils.isNetworkAvailable(context)) {
                        result = CloudantManager.getInstance(context.getApplicationContext()).getDocument(TableName, Selector, type,ChannelId,skip, limit, fieldValues, SortArray);
                    }
                    else
                    {
                        executeOnEF=true;
                    }
                    break;

                default:
                    executeOnEF=true;
            }

           if (!executeOnEF)
           {
               // When the local lookup finds nothing, "is_local" is left unset.
               if(result != null)
                   RqData.put("is_local",true);
           }
           else{

               String mappedType = mapDocType(type);
               String deviceId = AppState.getInstance().getDeviceId(context);
               String couchDBServiceApiUrl = buildDocumentUrl(config, mappedType);
               String requestData = null;
               // The server request uses the channel stored for this device, not the ChannelId
               // parsed above.
               requestBody.put("channel_id",Integer.parseInt(LocalDataStore.getInstance().getChannelId(deviceId,context)));
               requestBody.put("env",env);

               // Optional fields are sent only when present, and skip and limit only when they are
               // positive.
               if(TableName != null &&  !TableName.isEmpty())
                   requestBody.put("table_id",TableName);

               if(apiKey != null &&  !apiKey.isEmpty())
                   requestBody.put("api_key",apiKey);

               if(Selector != null && Selector.length() > 0)
                   requestBody.put("data_selector",Selector);

               if(!type.isEmpty())
                   requestBody.put("type",type);

               if(fieldValues != null && fieldValues.length() > 0)
                   requestBody.put("fields",fieldValues);

               if(skip > 0)
                   requestBody.put("skip",skip);

               if(limit >0)
                   requestBody.put("limit",limit);

               if(SortArray != null && SortArray.length() > 0)
                   requestBody.put("sort",SortArray);

                JsonServices getDocumentJs = new JsonServices(context);
                 requestData = getDocumentJs.sendApiRequest(requestBody.toString(), couchDBServiceApiUrl, 9098);
                if(requestData != null && !requestData.isEmpty()){
                    try{
                        // The body is tried as an object first and then as an array. If neither
                        // parse succeeds, the outer catch returns null.
                        result = new JSONObject(requestData);
                    }catch (Exception e){
                        result = new JSONArray(requestData);
                    }
                    RqData.put("is_local",false);
                }
                else{
                    // An empty or null server reply falls back to the local store.
                    result = CloudantManager.getInstance(context.getApplicationContext()).getDocument(TableName, Selector, type, ChannelId, skip, limit, fieldValues, SortArray);

                    if(result != null){
                        RqData.put("is_local",true);
                    }
                    else
                        result=null;
                }

            }

            // org.json drops a key put with a null value, so a lookup that finds nothing yields an
            // object without "data".
            RqData.put("data",result);
            finalResponse = RqData;
        }
        catch (Exception e) {
            Utils.logException(e,logTag, "");
      finalResponse= null; }

        return finalResponse;
    }

    // Helper method to build the document URL
    public String buildDocumentUrl(JSONObject config, String stringValue) {
        return resolveApiBaseUrl(config) + "/couchdbs/" +
                config.optString("database_name") +
                "/documents/" + stringValue;
    }

    /**
     * Uses couch_api_url unless it is absent or at most 5 characters long. In that case it uses
     * "url" with its port stripped.
     */
    private String resolveApiBaseUrl(JSONObject config) {
        if (!config.has("couch_api_url")) {
            return trimUrlPort(config.optString("url"));
        }
        String API = config.optString("couch_api_url");
        if(API.length()<=5){
            API = trimUrlPort(config.optString("url"));
        }
        return API;
    }

    private String trimUrlPort(String url) {
        String[] parts = url.split(":");
        return parts.length > 2 ? parts[0] + ":" + parts[1] : url;
    }

    /**
     * Both schema types map to "schema", and any other value maps to "", which leaves the URL
     * ending in "/documents/".
     */
    public  String mapDocType(String value) {
        String NewDocType = "";
        switch (value) {
            case "record":
                NewDocType = "record";
                break;
            case "record_schema":
                NewDocType = "schema";
                break;
            case "internal":
                NewDocType = "internal";
                break;
            case "internal_schema":
                NewDocType = "schema";
                break;
        }
        return NewDocType;
    }
}
