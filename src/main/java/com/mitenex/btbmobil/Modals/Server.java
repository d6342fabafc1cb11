/*
 * Holds one server entry as plain fields with getters and setters, matching the columns DBHandler
 * reads and writes.
 */
package com.mitenex.btbmobil.Modals;

public class Server {
    /**
     * Stays 0 unless it is set from a database row or passed to the four-argument constructor.
     */
    private int _id = 0;
    private String _app_name = "";
    private String _server_name;
    private String _server_url;
    private String _username;
    private String _password;
    /**
     * Boxed, so it can be null: the no-argument and four-argument constructors leave it unset, and
     * DBHandler then writes NULL.
     */
    private Integer _barcode_reader;

    public Server() {
    }

    /**
     * Builds an entry ready to insert; the id stays 0, because DBHandler leaves the key to the
     * database.
     */
    public Server(String app_name, String server_name, String server_url, String username, String password, Integer reader){
        this._app_name = app_name;
        this._server_name = server_name;
        this._server_url = server_url;
        this._username = username;
        this._password = password;
        this._barcode_reader = reader;
    }

    /**
     * Leaves the server name, URL and barcode reader null.
     */
    public Server(String app_name, int id, String username, String password){
        this._id = id;
        this._app_name = app_name;
        this._username = username;
        this._password = password;
    }

    public void setId(int id){
        this._id = id;
    }

    public int getId(){
        return this._id;
    }

    public void setAppName(String app_name){
        this._app_name = app_name;
    }

    public String getAppName(){
        return this._app_name;
    }

    public void setServerName(String server_name){
        this._server_name = server_name;
    }

    public String getServerName(){
        return this._server_name;
    }

    public void setServerUrl(String server_url){
        this._server_url = server_url;
    }

    public String getServerUrl(){
        return this._server_url;
    }

    public void setUsername(String username){
        this._username = username;
    }

    public String getUsername(){
        return this._username;
    }

    public void setPassword(String password){
        this._password = password;
    }

    public String getPassword(){
        return this._password;
    }

    public void setBarcodeReader(Integer barcode_reader){
        this._barcode_reader = barcode_reader;
    }

    public Integer getBarcodeReader(){
        return this._barcode_reader;
    }

    @Override
    public String toString(){
        return _app_name;
    }
}
