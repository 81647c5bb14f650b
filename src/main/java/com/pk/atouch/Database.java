/*
 * Creates and upgrades the app's SQLite database "atouch" through SQLiteOpenHelper, which calls
 * onCreate when the file has no schema and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onCreate runs one private helper per table; each issues a single CREATE TABLE
 * and prints, rather than rethrows, any SQLException. onUpgrade drops every table and then calls
 * onCreate, so all stored rows are lost on a version change.
 */
package com.pk.atouch;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
	private static final String DATABASE = "atouch";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which wipes
	 * and recreates every table.
	 */
	private static final int DATABASE_VERSION = 3;
//=================================================================================================
	public Database(Context context) {
		// A null factory gives the default cursor type.
		super(context, DATABASE, null, DATABASE_VERSION);
    }
//=================================================================================================
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Cria tabelas
		createHouseListTable(db);
		// No table declares a REFERENCES clause, so creation order does not matter and SQLite does
		// not check the codhouse, codfloor or codroom links.
		createHouseFloorListTable(db);
		createHouseRoomListTable(db);
		createRoomUnityTable(db);
		createUnityTable(db);
		createUnityImageTable(db);
		createSecuritySystemTable(db);
		createSecuritySystemUnityTable(db);
		createCamaraListTable(db);
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA HOUSE LIST
	private void createHouseListTable(SQLiteDatabase db) {
		try{
			db.execSQL("create table house_list(codhouse integer PRIMARY KEY AUTOINCREMENT, name text, primary_url text, primary_port text, second_url text, second_port text, house_number text, serial_number text, md5 text);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA DE PISOS DA CASA
	private void createHouseFloorListTable(SQLiteDatabase db) {
		try{
			// codhouse links a floor to its house_list row by value only.
			db.execSQL("create table house_floor_list(codfloor integer PRIMARY KEY AUTOINCREMENT, name text, codhouse INTEGER);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA DE COMODOS DA CASA
	private void createHouseRoomListTable(SQLiteDatabase db) {
		try{
			// codfloor and codhouse tie each room to its floor and house.
			db.execSQL("create table house_room_list(codroom integer PRIMARY KEY AUTOINCREMENT, name text, image text, codhouse INTEGER, codfloor INTEGER, button_number INTEGER);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA DE DISPOSITIVOS EM COMODOS DA CASA
	private void createRoomUnityTable(SQLiteDatabase db) {
		try{
			// This table has no primary key, so the same codunity and codroom pair can be inserted
			// more than once.
			db.execSQL("create table room_unity(codunity integer, codroom integer, ord integer);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA DE UNIDADES DA CASA
	private void createUnityTable(SQLiteDatabase db) {
		try{
			// SQLite gives VARCHAR columns text affinity, so type and name behave like the text
			// columns elsewhere.
			db.execSQL("create table unity(codunity integer PRIMARY KEY AUTOINCREMENT, codhouse INTEGER, code INTEGER, status INTEGER, "
																  + "mode INTEGER, type VARCHAR, name VARCHAR, saturation INTEGER, hue INTEGER, program INTEGER);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA PARA ARMAZENAR O CAMINHO DE ARQUIVO DE IMAGEM DE UNIDADES DA CASA
	private void createUnityImageTable(SQLiteDatabase db) {
		try{
			// codunity here is an INTEGER PRIMARY KEY without AUTOINCREMENT, so the caller
			// supplies it, and inserting a codunity already present fails.
			db.execSQL("create table unity_image(codunity integer PRIMARY KEY, drawable integer, image text);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA DE SISTEMAS DE SEGURANCA
	private void createSecuritySystemTable(SQLiteDatabase db) {
		try{
			db.execSQL("create table security_system(codunity integer PRIMARY KEY AUTOINCREMENT, codhouse INTEGER, code INTEGER, status INTEGER, "
													+ "mode INTEGER, type VARCHAR, name VARCHAR);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
	//TABELA DE UNIDADES DOS SISTEMAS DE SEGURANCA
	private void createSecuritySystemUnityTable(SQLiteDatabase db) {
		try{
			// Matches security_system's columns plus code_security.
			db.execSQL("create table security_system_unity(codunity integer PRIMARY KEY AUTOINCREMENT, codhouse INTEGER, code INTEGER, code_security INTEGER, status INTEGER, "
													+ "mode INTEGER, type VARCHAR, name VARCHAR);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
//=================================================================================================
	//TABELA DE CAMARAS DA CASA
	private void createCamaraListTable(SQLiteDatabase db) {
		try{
			// CamaraItemFragment reads name, primary_url, primary_port, second_url, second_port,
			// primary_url_subfix, username, password and protocol from this table by codcamara.
			db.execSQL("create table camara_list(codcamara integer PRIMARY KEY AUTOINCREMENT, codhouse INTEGER, name text, primary_url text, primary_port text, "
					+ "second_url text, second_port text, primary_url_subfix text, second_url_subfix text, "
					+ "username text, password text, username2 text, password2 text, protocol text);");			
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
//=================================================================================================
//=================================================================================================
	 /** 
     * deletes all sqlite tables and creates them again
     */  
	@Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		try { 
			// IF EXISTS lets the drops succeed even when a table was never created.
			db.execSQL("DROP TABLE IF EXISTS house_list"); 
			db.execSQL("DROP TABLE IF EXISTS house_floor_list"); 
			db.execSQL("DROP TABLE IF EXISTS house_room_list");
			db.execSQL("DROP TABLE IF EXISTS room_unity");
			db.execSQL("DROP TABLE IF EXISTS unity");
			db.execSQL("DROP TABLE IF EXISTS unity_image");
			db.execSQL("DROP TABLE IF EXISTS security_system");
			db.execSQL("DROP TABLE IF EXISTS security_system_unity");
			db.execSQL("DROP TABLE IF EXISTS camara_list");
		} catch(SQLException e){
			e.printStackTrace();
		}
		// Runs after the drops even if one of them threw, since the catch only prints the
		// exception.
		onCreate(db);  
	}
//=================================================================================================
}
