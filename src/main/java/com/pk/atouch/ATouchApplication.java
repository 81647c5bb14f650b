/*
 * Holds app-wide state for a home-automation client. It keeps connection settings and a device key
 * in the "atouch" SharedPreferences file, opens the SQLite database through Database, and builds
 * the ServerS object from the selected house's address. onCreate loads the stored preferences,
 * creates the key if it is missing and opens the database. It then either loads the default house
 * row into the fields or builds ServerS from the stored values. setHouseByDefault and
 * loadHouseInfo later rewrite those fields and replace server. The other methods insert, update or
 * delete rows through the shared bd handle, which initializeDB must open before any of them runs.
 */
package com.pk.atouch;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;

public class ATouchApplication extends Application{
	
	/**
	 * dataB is the open helper that produced bd; every table method below, reads and writes alike,
	 * goes through bd.
	 */
	protected Database dataB;
	protected SQLiteDatabase bd;
	/**
	 * Device key of 40 characters, created once in onCreate and persisted under "md5"; it is
	 * passed to every ServerS built here.
	 */
	protected String md5 = "";
	/**
	 * Starts from the "uid" preference and is replaced by the house_number column whenever a house
	 * row is loaded.
	 */
	protected String uid = "";
	/**
	 * purl and pport start from preferences in onCreate; surl and sport have no preference source
	 * there, so they stay empty until a house row is loaded.
	 */
	protected String purl = "";
	protected String pport = "";
	protected String surl = "";
	protected String sport = "";
    /**
     * Replaced by each house-loading method. It stays null after onCreate only when a default
     * house code is stored but its house_list row is missing; getServerError, clearServerError and
     * setDeviceUID dereference it.
     */
    protected ServerS server;
    
	/**
	 * Held in memory only, changed through the setters, reset to false on every process start and
	 * cleared by deleteDefaultHouseFloor.
	 */
	public boolean app_connected;
	public boolean app_servertask_running;

	
	
    @Override
    public void onCreate() {
        super.onCreate();
        
    	// The flags describe the current process only, so they start false whatever the previous
    	// run left.
    	app_connected = false;
    	app_servertask_running = false;
    	
        //Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
       	// Missing keys come back as empty strings, which is what the key check below and the
       	// no-house branch of ServerS receive.
       	md5 = settings.getString("md5", "");
       	uid = settings.getString("uid", "");
        purl = settings.getString("purl", "");
        pport = settings.getString("pport", "");
        
        // Logged at error level so the stored primary address shows in logcat on every start.
        Log.e("ATOUCHAPP", "ONCREATE purl: " + purl + " pport: " + pport);
        
        //Save the new md5 key for a original key generated
        if (md5 == ""){
        	// commit writes synchronously, so the key is on disk before the database or server is
        	// set up.
        	md5 = getRandomHexString(40);
           	SharedPreferences.Editor settingsEditor = settings.edit();
           	settingsEditor.putString("md5", md5);
           	settingsEditor.commit();
        }
        
        //Initialize the DataBase and the server with the preference settings values saved in a persistent way
        this.initializeDB();
        // The database must already be open here, because initializeServer queries house_list
        // through bd; a stored code of 0 means no house has been chosen.
        if (getDefaultHouseCode() > 0) {
        	// Se existe uma casa configurada chama o método para carregar esta info para o servidor
        	this.initializeServer();
        } else {
        	// With no default house, ServerS gets the purl and pport preferences, for example
        	// values saved by setConnectionInfo in an earlier run.
        	server = new ServerS(md5, uid, purl, pport);
        }

    }
    
    public boolean getAppConnected() {
		return this.app_connected;
    }
    
    public void setAppConnected(boolean connected) {
    	this.app_connected = connected;
    }
    
    public boolean getAppServerTaskRunning() {
    	return this.app_servertask_running;
    }
    
    public void setAppServerTaskRunning(boolean servertask_running) {
    	this.app_servertask_running = servertask_running;
    }
    
    /**
     * Reads the preference, not the purl field; the two differ after setSharedHouseInfo, which
     * updates the field but writes only house_purl.
     */
    public String getPrimaryURL(){
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	return settings.getString("purl", "");
    }
    
    public String getPrimaryPort(){
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	return settings.getString("pport", "");
    }

    /**
     * Comes from the field alone; it is empty until a house row has been loaded in this process.
     */
    public String getSecondaryURL(){
    	return this.surl;
    }
    
    public String getSecondaryPort(){
    	return this.sport;
    }

    /**
     * Uses the ANDROID_ID repeated by repeatString when the platform returns one, otherwise
     * concatenates SecureRandom ints in hex until at least numchars characters exist, then cuts to
     * numchars. Example: a 16-character id is tripled to 48 characters and cut to 40.
     */
    private String getRandomHexString(int numchars){
	      String r = "";
	      try{
		      
		      String strAndroidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		      if (strAndroidId == null || strAndroidId.equals("")) {
		          // fail back, but you can get unique id in app not in device
			      SecureRandom r1 = new SecureRandom();
			      StringBuffer sb = new StringBuffer();
			      while(sb.length() < numchars){
			        // toHexString drops leading zeros, so each int adds between 1 and 8
			        // characters; the loop therefore checks the length rather than counting
			        // iterations.
			        sb.append(Integer.toHexString(r1.nextInt()));
				    r = sb.toString();
			      }
		 	  }else{
		 		 r = this.repeatString(strAndroidId, numchars);
		 	  }
	      }catch(Exception ex){
	      }
		 	  
	      return r.substring(0, numchars);
    }
    
    /**
     * Returns three copies, or six when three are still shorter than numchars; no further growth
     * is attempted. Example: an 8-character id gives 24 characters, below 40, so 48 are returned.
     */
    private String repeatString(String r, int numchars){
    	String stringRepeated = r + r + r;
    	if(stringRepeated.length() < numchars){
    		stringRepeated = stringRepeated + r + r + r;
    	}
    	
    	return stringRepeated;
    }
    
    /**
     * Must run before any query or update method, because all of them use bd.
     */
    private void initializeDB(){
    	this.dataB = new Database(this.getApplicationContext());
    	bd = dataB.getReadableDatabase();
    }
    
    /**
     * Reloads the stored default house into the fields and rebuilds server from it. Preferences
     * are left unchanged, and server keeps its previous value when no matching row exists.
     */
    public void initializeServer(){
		long house_code = this.getDefaultHouseCode();
		if( house_code > 0 ){
			// The house code is joined into the where clause as a number, so the column values are
			// read by name from the single expected row.
			Cursor cDados = getData("house_list", "primary_url, primary_port, second_url, second_port, house_number", "codhouse="+house_code);
			if (cDados.moveToFirst()){
		    	this.purl = cDados.getString(cDados.getColumnIndex("primary_url"));
		    	this.pport = cDados.getString(cDados.getColumnIndex("primary_port"));
		    	this.surl = cDados.getString(cDados.getColumnIndex("second_url"));
		    	this.sport = cDados.getString(cDados.getColumnIndex("second_port"));
				this.uid = cDados.getString(cDados.getColumnIndex("house_number"));
				
				this.server = new ServerS(this.md5, this.uid, this.purl, this.pport);
			}
			// The cursor is closed whether or not a row was found.
			cDados.close();
		}
    }
    
	/**
	 * Persists the uid, then updates the field and pushes it into the current server; server must
	 * already exist.
	 */
	public void setDeviceUID(String uid2){
	   	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	settingsEditor.putString("uid", uid2);
       	settingsEditor.commit();
   		this.uid = uid2;
   		this.server.setServerUID(uid2);
	}
	
	/**
	 * Only the preferences change. The fields and server keep their values, so the new address
	 * reaches ServerS only when a later onCreate takes the no-house branch.
	 */
	public void setConnectionInfo(String purl2, String pport2){
	   	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	settingsEditor.putString("purl", purl2);
       	settingsEditor.putString("pport", pport2);
       	settingsEditor.commit();

	}
	
    public void setHouseByDefault(long house_code){
    	this.setSharedHouseInfo(house_code);
    }
    
    /**
     * Stored as a plain preference string; getMenuPassword returns an empty string when none was
     * set.
     */
    public void setMenuPassword(String passwordMenu) {
       	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	settingsEditor.putString("menu_password", passwordMenu);
       	settingsEditor.commit();
    }
    
    public String getMenuPassword() {
       	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
        return settings.getString("menu_password", "");
    }
    
    /**
     * Records the default house, copies its row into the fields and the house_* and uid
     * preferences, then rebuilds server. Unlike loadHouseInfo, it leaves the "purl" and "pport"
     * preferences unchanged, so getPrimaryURL can still return an older address.
     */
    private void setSharedHouseInfo(long house_code){
    	//Sets the default house to app settings and loads its connection info
    	
    	//Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	
    	//Save the house info to preferences 
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	// Staged in the editor together with the values below; nothing reaches disk until the
       	// single commit at the end.
       	settingsEditor.putLong("house_code", house_code);
    	Cursor cDados = getData("house_list", "primary_url, primary_port, second_url, second_port, house_number", "codhouse="+house_code);
    	if (cDados != null){
    		cDados.moveToFirst();
    		
	    	this.purl = cDados.getString(cDados.getColumnIndex("primary_url"));
	    	this.pport = cDados.getString(cDados.getColumnIndex("primary_port"));
	    	this.surl = cDados.getString(cDados.getColumnIndex("second_url"));
	    	this.sport = cDados.getString(cDados.getColumnIndex("second_port"));
	    	this.uid = cDados.getString(cDados.getColumnIndex("house_number"));
	    	cDados.close();
    	}
        
		settingsEditor.putString("house_purl", this.purl);
		settingsEditor.putString("house_pport", this.pport);
		settingsEditor.putString("house_surl", this.surl);
		settingsEditor.putString("house_sport", this.sport);
		// Writing uid here makes getDeviceUID return the house's house_number from now on.
		settingsEditor.putString("uid", this.uid);
		settingsEditor.commit();
        // A new ServerS replaces the old one, so any error code the previous instance held is
        // dropped.
        this.server = new ServerS(this.md5, this.uid, this.purl, this.pport);

    }
    
	/**
	 * Clears every key in the file, including md5, uid and menu_password; the in-memory fields
	 * keep their values until the process restarts.
	 */
	public void deletePrefsHouse() {
		Log.e("ATOUCH", "deletePrefsHouse()");
		getSharedPreferences("atouch",  MODE_PRIVATE).edit().clear().commit();	   		
	}
    
    /**
     * Same steps as setSharedHouseInfo, and the primary address is also stored as "purl"/"pport".
     */
    public void loadHouseInfo(long house_code){
    	//Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	
    	//Save the house info to preferences 
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	// Staged like the other values below; all of them are written together by the one commit.
       	settingsEditor.putLong("house_code", house_code);
    	Cursor cDados = getData("house_list", "primary_url, primary_port, second_url, second_port, house_number", "codhouse="+house_code);
    	if (cDados != null){
    		cDados.moveToFirst();
    		
	    	this.purl = cDados.getString(cDados.getColumnIndex("primary_url"));
	    	this.pport = cDados.getString(cDados.getColumnIndex("primary_port"));
	    	this.surl = cDados.getString(cDados.getColumnIndex("second_url"));
	    	this.sport = cDados.getString(cDados.getColumnIndex("second_port"));
	    	this.uid = cDados.getString(cDados.getColumnIndex("house_number"));
	    	cDados.close();
    	}
        
		settingsEditor.putString("house_purl", this.purl);
		settingsEditor.putString("house_pport", this.pport);
		settingsEditor.putString("house_surl", this.surl);
		settingsEditor.putString("house_sport", this.sport);
		// the primary address that MainActivity and the network receiver read (getPrimaryURL)
		settingsEditor.putString("purl", this.purl);
		settingsEditor.putString("pport", this.pport);
		settingsEditor.putString("uid", this.uid);
		settingsEditor.commit();

        // Built from the row values just loaded, the same values that were written to preferences.
        this.server = new ServerS(this.md5, this.uid, this.purl, this.pport);
    }
    
    public String getDeviceUID(){
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	return settings.getString("uid", "");
    }
    
    /**
     * 0 is the "no default house" value, which onCreate and deleteHouse rely on.
     */
    public long getDefaultHouseCode(){
    	//Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	return settings.getLong("house_code", 0);
    }
    
    public long getDefaultFloorCode(){
    	//Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	return settings.getLong("floor_code", 0);
    }
    
    /**
     * Stored as a long even though an int arrives; getDefaultFloorCode returns 0 when no floor was
     * ever set.
     */
    public void setDefaultFloorCode(int floor_code){
    	//Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	
    	//Save the default floor
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	settingsEditor.putLong("floor_code", floor_code);
       	settingsEditor.commit();
    }
    
    public void setFloorByDefault(long floor_code) {
    	// The cast keeps only the low 32 bits, so a floor code above 2147483647 would be stored
    	// with a different value.
    	this.setDefaultFloorCode((int)floor_code);
    }
    
    /**
     * Resets the default house and floor codes to 0 and blanks the primary address. The house_*
     * and uid keys, the fields and server are left as they are.
     */
    public void deleteDefaultHouseFloor(){
    	//Open the existing settings
    	SharedPreferences settings = getSharedPreferences("atouch", MODE_PRIVATE);
    	
    	//Save the house info to preferences 
       	SharedPreferences.Editor settingsEditor = settings.edit();
       	settingsEditor.putLong("house_code", 0);
       	settingsEditor.putLong("floor_code", 0);
       	settingsEditor.putString("purl", "");
       	settingsEditor.putString("pport", "");
       	settingsEditor.commit();
       	
       	this.setAppConnected(false);
    }
    
    /**
     * Maps server.serverError to a user message: codes 1 to 3 give a connection-failure text, 4
     * gives a connection-error text, and any other value, 0 included, gives an empty string.
     */
    public String getServerError(){
    	String errorMsg = "";
    	switch (this.server.serverError){
    	case	1:
    		errorMsg = "falha ligaçao";
    		break;
    	case 2:
    		errorMsg = "falha ligacao";
    		break;
    	case 3:
    		errorMsg = "falha ligacao";
    		break;
    	case 4: 
			errorMsg = "erro de ligacao";
    	}
	
    	return errorMsg;
    }
    
    public int getServerErrorNumber() {
    	return this.server.serverError;
    }
    
    public void clearServerError(){
    	this.server.clearError();
    }
    
    public void clearDevices(long house_code) {
    	this.clearDeviceListDB(house_code);
    }
    
    /**
     * Unity rows are detached by setting codhouse to 0 instead of being deleted, so insertUnity
     * can find the old row by code and move its room link to the new row. Security rows are
     * deleted outright. Expected order: clearDevices, insertUnity for each device, then
     * removeOldDevicesFromBD.
     */
    private void clearDeviceListDB(long house_code){
    	ContentValues valores = new ContentValues();
    	valores.put("codhouse", 0);
    	this.bd.update("unity", valores, "codhouse=" + house_code, null);
    	this.bd.delete("security_system", "codhouse=" + house_code, null);
    	this.bd.delete("security_system_unity", "codhouse=" + house_code, null);
    }
    
    public void removeOldDevicesFromBD(){
    	// Deletes the unity rows still detached after the reload, meaning those no insertUnity
    	// call reclaimed.
    	this.bd.delete("unity", "codhouse=0", null);
    }
    
    /**
     * Returns the new house id, or -1 when the insert fails, in which case nothing else happens.
     * Example: if the insert returns 3, house 3 becomes the default (its row is read back into the
     * fields and server) and a first floor with codhouse 3 is created and made the default floor.
     */
    public long addNewHouse(String house_name, String house_purl, String house_pport, String house_surl, String house_sport, String house_serial_number, String house_uid_number){
    	ContentValues valores = new ContentValues();
    	valores.put("name", house_name);
    	valores.put("primary_url", house_purl);
    	valores.put("primary_port", house_pport);
    	valores.put("second_url", house_surl);
		valores.put("second_port", house_sport);
		valores.put("house_number", house_uid_number);
		valores.put("serial_number", house_serial_number);
		long codhouse = this.bd.insert("house_list", null, valores);
		if (codhouse > 0) {
			this.setHouseByDefault(codhouse);
			ContentValues valores1 = new ContentValues();
			valores1.put("name", getString(R.string.res_do_chao));
			valores1.put("codhouse", codhouse);
			long codfloor = bd.insert("house_floor_list", null, valores1);
			this.setFloorByDefault(codfloor);
		}
		return codhouse;
    }
    
    /**
     * Returns the number of rows updated. The fields and server are not refreshed, even when the
     * edited house is the current default.
     */
    public long EditHouse(long codhouse, String house_name, String house_purl, String house_pport, String house_surl, String house_sport){
    	ContentValues valores = new ContentValues();
    	valores.put("name", house_name);
    	valores.put("primary_url", house_purl);
    	valores.put("primary_port", house_pport);
    	valores.put("second_url", house_surl);
		valores.put("second_port", house_sport);
		return this.bd.update("house_list", valores, "codhouse="+codhouse, null);
    }
    
    public long addNewFloor(String floorName, long house_code){
    	ContentValues valores = new ContentValues();
    	valores.put("name", floorName);
    	valores.put("codhouse", house_code);
		return this.bd.insert("house_floor_list", null, valores);
    }
    
    /**
     * Also rewrites codhouse, so the same call can move a floor to another house.
     */
    public long editFloor(long floor_code, String floorName, long house_code){
    	ContentValues valores = new ContentValues();
    	valores.put("name", floorName);
    	valores.put("codhouse", house_code);
		return this.bd.update("house_floor_list", valores, "codfloor="+floor_code, null);
    }
    
    public void insertSecurityUnity(int code, int status, int mode, String type, String unity_name, long house_code){
		ContentValues valores = new ContentValues();
		valores.put("code", code);
		valores.put("status", status);
		valores.put("mode", mode);
		valores.put("type", type);
		valores.put("name", unity_name);
		valores.put("codhouse", house_code);
		this.bd.insert("security_system", null, valores);
    }
    
    /**
     * After inserting, updateDeviceRoom moves any room assignment from the detached old row with
     * the same code onto the new row id.
     */
    public void insertUnity(int code, int status, int mode, String type, String unity_name, long house_code, int saturation, int hue){
		ContentValues valores = new ContentValues();
		valores.put("code", code);
		valores.put("status", status);
		valores.put("mode", mode);
		valores.put("type", type);
		valores.put("name", unity_name);
		valores.put("codhouse", house_code);
		valores.put("saturation", saturation);
		valores.put("hue", hue);
		long new_codunity = this.bd.insert("unity", null, valores);
		this.updateDeviceRoom(new_codunity, code, house_code);
    }
    
    /**
     * Looks for a detached unity row (codhouse 0) with the same code that is linked to a room of
     * this house, and uses only the first match. Example: old row 12 with code 5 sits in room 7
     * and the new row is 40, so the room_unity link (12, 7) becomes (40, 7). Nothing changes when
     * no match exists.
     */
    private void updateDeviceRoom(long new_codunity, int code, long house_code){
    	int old_codunity = 0;
    	int codroom = 0;
    	Cursor cDados = this.getDataQuery("select t1.codunity, t2.codroom from unity t1 INNER JOIN room_unity t2 ON t1.codunity=t2.codunity and t2.codroom in (select codroom from house_room_list where codhouse="+house_code+") and t1.codhouse=0 and t1.code="+code, null);
    	if (cDados!=null) {
    		if (cDados.moveToFirst()) {
    			old_codunity = cDados.getInt(cDados.getColumnIndex("codunity"));
    			codroom = cDados.getInt(cDados.getColumnIndex("codroom"));
    		 }
    		cDados.close();
    	}
    	if ((old_codunity!=0) && (codroom!=0)){
    		ContentValues valores = new ContentValues();
    		valores.put("codunity", new_codunity);
    		this.bd.update("room_unity", valores, "codunity="+old_codunity+" and codroom="+codroom, null);
    	}
    }
    
	/**
	 * Builds the SQL text by joining the arguments as given, so the where clause must already be
	 * valid SQL with its values embedded. The caller owns the returned cursor and must close it.
	 */
	public Cursor getData(String table, String colunas, String wherequery){
    	String[] args = new String[] {};
    	String query = "select " + colunas + " from " + table + (wherequery != "" ? " where "+wherequery : "");
    	Cursor cDados = this.bd.rawQuery(query, args);
    	return cDados;
    }
    
	public Cursor getDataOrdered(String table, String colunas, String wherequery, String order){
    	String[] args = new String[] {};
    	// Same as getData, with an optional order by clause appended after the filter.
    	String query = "select " + colunas + " from " + table + (wherequery != "" ? " where "+wherequery : "") + (order != "" ? " order by "+order : "");
    	Cursor cDados = this.bd.rawQuery(query, args);
    	return cDados;
    }
    
	public Cursor getDataQuery(String query, String[] args) {
    	Cursor cDados = this.bd.rawQuery(query, args);
    	return cDados;
	}
	
    public long updateDeviceStatus(int codunity, int status) {
    	ContentValues valores = new ContentValues();
    	valores.put("status", status);
    	return this.bd.update("unity", valores, "codunity=" + codunity, null);
    }
    
    /**
     * Matches the device code column through a bound argument with no codhouse filter, so rows
     * with that code in every house, detached ones included, are updated.
     */
    public long updateDeviceStatusByCode(String codunity, int status) {
    	ContentValues valores = new ContentValues();
    	valores.put("status", status);
    	return this.bd.update("unity", valores, "code=?", new String[] { codunity });
    }
    
    public long updateDeviceMode(int codunity, int mode) {
    	ContentValues valores = new ContentValues();
    	valores.put("mode", mode);
    	return this.bd.update("unity", valores, "codunity=" + codunity, null);
    }
    
    public long updateDeviceModeByCode(String codunity, int mode) {
    	ContentValues valores = new ContentValues();
    	valores.put("mode", mode);
    	return this.bd.update("unity", valores, "code=?", new String[] { codunity });
    }

    /**
     * Links are added only when the room insert succeeds. Each selected unity id gets an ord value
     * from 1 up in list order, for example [8, 3] gives 8 with ord 1 and 3 with ord 2. Returns the
     * room id, or -1.
     */
    public long insertRoom(long code_house, long code_floor, String room_name, String room_image, ArrayList<Integer> mDevicesSelected){
    	ContentValues valores = new ContentValues();
    	valores.put("codhouse", code_house);
    	valores.put("name", room_name);
    	valores.put("image", room_image);
    	valores.put("codfloor", code_floor);
    	long codroom = this.bd.insert("house_room_list", null, valores);
    	if (codroom>0) {
	    	for (int i=0; i<mDevicesSelected.size(); i++){
	    		ContentValues valores1 = new ContentValues();
	    		valores1.put("codunity", (long) mDevicesSelected.get(i).intValue());
	    		valores1.put("codroom", codroom);
	    		valores1.put("ord", i+1);
	       		this.bd.insert("room_unity", null, valores1);
	    	}
    	}
    	
    	return codroom;
    }
    
    public long updateRoom(long code_room, String room_name, String room_image, ArrayList<Integer> mDevicesSelected){
    	long err = 0;
    	ContentValues valores = new ContentValues();
    	valores.put("name", room_name);
    	valores.put("image", room_image);
    	err = this.bd.update("house_room_list", valores, "codroom="+code_room, null);
    	// Links are replaced only when the room row was found and the list is non-empty; an empty
    	// list keeps the existing links. The delete runs before the inserts so ord restarts at 1.
    	if ((err>0)&&(mDevicesSelected.size()>0)) {
    		this.bd.delete("room_unity", "codroom="+code_room, null);
	    	for (int i=0; i<mDevicesSelected.size(); i++){
	    		ContentValues valores1 = new ContentValues();
	    		valores1.put("codunity", (long) mDevicesSelected.get(i).intValue());
	    		valores1.put("codroom", code_room);
	    		valores1.put("ord", i+1);
	       		this.bd.insert("room_unity", null, valores1);
	    	}
    	}
    	
    	return err;
    }
    
    public long updateRoomButtonNumber(int button_number, long code_room){
    	ContentValues valores = new ContentValues();
    	valores.put("button_number", button_number);
    	return this.bd.update("house_room_list", valores, "codroom="+code_room, null);
    }
    
    
    /**
     * Removes only the room row and leaves its room_unity links in place; deleteRoom deletes the
     * links first.
     */
    public long deleteRooms(long codroom){
    	return this.bd.delete("house_room_list", "codroom=" + codroom, null);
    }
    
    public long updateDeviceName(int code, String name) {
    	ContentValues valores = new ContentValues();
    	
    	valores.put("name", name);
    	
		// The code argument is matched against codunity, the row id, not the device code column.
		return this.bd.update("unity", valores, "codunity=" + code, null);
	}
    
    public long addUnityImage(int code, int drawable, String image){
    	ContentValues valores = new ContentValues();
    	
    	valores.put("codunity", code);
    	valores.put("drawable", drawable);
    	valores.put("image", image);
    	// Deleting before inserting keeps at most one image row per unity; the new row id is
    	// returned.
    	this.bd.delete("unity_image", "codunity=" + code, null);
    	
  		return this.bd.insert("unity_image", null, valores);
    }
    
    public long deleteRoom(long codroom) {
    	this.bd.delete("room_unity", "codroom=" + codroom, null);
    	return this.bd.delete("house_room_list", "codroom=" + codroom, null);
    }
    
    /**
     * Removes only the floor row; rooms that reference it through codfloor are left as they are.
     */
    public long deleteFloor(long codfloor) {
    	return this.bd.delete("house_floor_list", "codfloor=" + codfloor, null);
    }
    
    public long setSecuritySystemStatus(int status, long house_code, int security_system_code) {
    	ContentValues valores = new ContentValues();
    	
    	valores.put("status", status);
    	
    	return this.bd.update("security_system", valores, "codhouse="+house_code+" and code="+security_system_code, null);
    }
    
    /**
     * Writes to security_system_unity with a name, whereas insertSecurityElem writes the same
     * table without one.
     */
    public void insertSecurityDevice(int code, int status, int mode, String type, String unity_name, long house_code){
		ContentValues valores = new ContentValues();
		valores.put("code", code);
		valores.put("status", status);
		valores.put("mode", mode);
		valores.put("type", type);
		valores.put("name", unity_name);
		valores.put("codhouse", house_code);
		this.bd.insert("security_system_unity", null, valores);
    }
    
    public long updateDeviceRGB(int codunity, int hue, int saturation) {
    	ContentValues valores = new ContentValues();
    	valores.put("hue", hue);
    	valores.put("saturation", saturation);
    	return this.bd.update("unity", valores, "codunity=" + codunity, null);
    }
    
    public long updateDeviceRGBByCode(String codunity, int hue, int saturation) {
    	ContentValues valores = new ContentValues();
    	valores.put("hue", hue);
    	valores.put("saturation", saturation);
    	return this.bd.update("unity", valores, "code=?", new String[] { codunity });
    }

    /**
     * status and mode arrive as strings and are stored as given, limited to one house and the
     * bound device code.
     */
    public long updateSecurityByCode(String code, long codhouse, String status, String mode) {
    	ContentValues valores = new ContentValues();
    	valores.put("status", status);
    	valores.put("mode", mode);
    	return this.bd.update("security_system", valores, "codhouse=" + codhouse + " and code=?", new String[] { code });
    }
    
    public long updateSecurityElemByCode(String code, long codhouse, String status, String mode) {
    	ContentValues valores = new ContentValues();
    	valores.put("status", status);
    	valores.put("mode", mode);
    	return this.bd.update("security_system_unity", valores, "codhouse=" + codhouse + " and code=?", new String[] { code });
    }
    
    public long addHouseSerialNumber(long house_code, String serialnumber) {
    	ContentValues valores = new ContentValues();
    	valores.put("serial_number", serialnumber);
    	return this.bd.update("house_list", valores, "codhouse=" + house_code, null);
    }
    
    public long addHouseUID(long house_code, int nuid) {
    	ContentValues valores = new ContentValues();
    	valores.put("house_number", nuid);
    	return this.bd.update("house_list", valores, "codhouse=" + house_code, null);
    }
    
    /**
     * Inserts like insertUnity but does not carry over any room link from a detached row.
     */
    public void addHouseDevice(long codhouse, int code, String name, String type, int status, int mode, int hue, int saturation) {
    	ContentValues valores = new ContentValues();
    	valores.put("code", code);
    	valores.put("name", name);
    	valores.put("type", type);
    	valores.put("status", status);
    	valores.put("mode", mode);
    	valores.put("hue", hue);
    	valores.put("saturation", saturation);
    	valores.put("codhouse", codhouse);
    	this.bd.insert("unity", null, valores);
    }
    
    public void updateHouseDeviceName(int code, String name, long codhouse) {
    	ContentValues valores = new ContentValues();
    	// code is rewritten with the same value it is matched on, so in effect only the name
    	// changes within one house.
    	valores.put("code", code);
    	valores.put("name", name);
    	this.bd.update("unity", valores, "code=" + code + " and codhouse=" + codhouse, null);
    }
    
    public void insertSecurity(long codhouse, int code, int status, int mode) {
    	ContentValues valores = new ContentValues();
    	valores.put("codhouse", codhouse);
    	valores.put("code", code);
    	valores.put("status", status);
    	valores.put("mode", mode);
    	// Type is always "A" and no name is set, unlike insertSecurityUnity.
    	valores.put("type", "A");

    	this.bd.insert("security_system", null, valores);
    }
    
    public void insertSecurityElem(long codhouse, int code, int status, int mode, String type) {
    	ContentValues valores = new ContentValues();
    	valores.put("codhouse", codhouse);
    	valores.put("code", code);
    	valores.put("status", status);
    	valores.put("mode", mode);
    	valores.put("type", type);

    	this.bd.insert("security_system_unity", null, valores);
    }
    
    /**
     * Sets program to 0 on every unit of the house; setUnitProgMode changes a single device code.
     */
    public void setProgramDeviceNormal(long house_code) {
    	ContentValues valores = new ContentValues();
    	
    	valores.put("program", 0);
    	
    	this.bd.update("unity", valores, "codhouse=" + house_code, null);
    }
    
    public void setUnitProgMode(int device_code, int mode, long house_code) {
    	ContentValues valores = new ContentValues();
    	
    	valores.put("program", mode);
    	
    	this.bd.update("unity", valores, "code=" + device_code + " and codhouse=" + house_code, null);
    }
    
    public void deleteHouseFloors(int codhouse) {
    	this.bd.delete("house_floor_list", "codhouse=" + codhouse, null);
    }
    
    /**
     * Removes only the house_list row, while floors, units and security rows have their own delete
     * methods. If this was the default house, every preference is cleared, md5 and uid included.
     */
    public void deleteHouse(int codhouse) {
    	this.bd.delete("house_list", "codhouse=" + codhouse, null);
    	if (codhouse == this.getDefaultHouseCode()) {
    		//clear preferences
    		Log.e("APP", "clear all preferences!!");
    		getSharedPreferences("atouch", MODE_PRIVATE).edit().clear().commit();
    	}
    }
    
    public void deleteSecuritySystem(int codhouse) {
    	this.bd.delete("security_system", "codhouse=" + codhouse, null);
    	this.bd.delete("security_system_unity", "codhouse=" + codhouse, null);
    }
    
    public void deleteHouseUnits(int codhouse) {
    	this.bd.delete("unity", "codhouse=" + codhouse, null);
    }

    public void deleteRoomUnits(int codroom) {
    	this.bd.delete("room_unity", "codroom=" + codroom, null);
    }
    
	public String getUnityName(long house_code, String unity_code) {
		return null;
	}
	
	/**
	 * Returns the new camara row id, or -1 when the insert fails.
	 */
	public long addNewCamara(String name, String purl, String pport, String surl, String sport, String purl_subfix, String username ,String password, long house_code, String protocol) {
    	ContentValues valores = new ContentValues();
    	valores.put("name", name);
    	valores.put("primary_url", purl);
    	valores.put("primary_port", pport);
    	valores.put("second_url", surl);
		valores.put("second_port", sport);
		valores.put("primary_url_subfix", purl_subfix);
		valores.put("username", username);
		valores.put("password", password);
		valores.put("protocol", protocol);
		valores.put("codhouse", house_code);
		long codcamara = this.bd.insert("camara_list", null, valores);
		return codcamara;
	}
	
	public void deleteCamara(int codcamara) {
    	this.bd.delete("camara_list", "codcamara=" + codcamara, null);
	}
	
	/**
	 * Returns the number of rows updated; codhouse is not changed.
	 */
	public long editCamara(int codcamara, String name, String purl, String pport, String surl, String sport, String purl_subfix, String username ,String password, String protocol) {
    	ContentValues valores = new ContentValues();
    	valores.put("name", name);
    	valores.put("primary_url", purl);
    	valores.put("primary_port", pport);
    	valores.put("second_url", surl);
		valores.put("second_port", sport);
		valores.put("primary_url_subfix", purl_subfix);
		valores.put("username", username);
		valores.put("password", password);
		valores.put("protocol", protocol);
		return this.bd.update("camara_list", valores, "codcamara="+codcamara, null);
	}

}
