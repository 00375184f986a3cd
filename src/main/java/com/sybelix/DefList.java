package com.sybelix;

public class DefList {

    /**
     * Parallel to urlList: host i belongs to URL i.
     */
    public static String[] hostList = new String[] {
            "server-a.example",
            "server-b.example"
    };

    public static String[] urlList = new String[] {
            "https://server-a.example/?action=",
            "https://server-b.example/?action="
    };

	public static String ServerUrl = null;
	
	public static String UploadUrl = null;
	public static String PayUrl = null;
	public static String UserShareUrl = null ;
	
	/**
	 * url should end in "action=" so that the appended names form the query, e.g. ServerUrl +
	 * "PayAPI&do=CreateOrder".
	 */
	public static void SetUrl(String url){
		ServerUrl = url;
		UploadUrl = ServerUrl+"SuperAPI&do=ImageUpload&debug=on&msg=";
		 PayUrl = ServerUrl+"PayAPI&do=CreateOrder";
		UserShareUrl = ServerUrl +"SuperAPI&do=ShareUser&userid=";
		
	}
	
}
