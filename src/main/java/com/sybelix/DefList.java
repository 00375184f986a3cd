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

	public static String ServerUrl1 = null;
	
	public static String UploadUrl = null;
	public static String PayUrl = null;
	public static String UserShareUrl = null ;
	
	/**
	 * url should end in "action=" so that the appended names form the query, e.g. ServerUrl1 +
	 * "PayAPI&do=CreateOrder".
	 */
	public static void SetUrl(String url){
		ServerUrl1 = url;
		UploadUrl = ServerUrl1+"SuperAPI&do=ImageUpload&debug=on&msg=";
		 PayUrl = ServerUrl1+"PayAPI&do=CreateOrder";
		UserShareUrl = ServerUrl1 +"SuperAPI&do=ShareUser&userid=";
		
	}
	
}
