/*
 * Holds constant endpoint addresses and shared-preference keys. shareUserDetail names the
 * preferences file from which the group chat adapter and Chat read the stored username, password
 * and gender.
 */
package com.torlara.livegirl;

public class ApiUrl {

    public static final String firebaseuri = "https://your-project-id.firebaseio.com/";

    public static final String shareUserDetail = "UserDetail";

    public static final String root = "https://api-server.example/androidapi/";
    public static final String CallMethodPhpApi = "https://api-server.example/api/apigirls.php";
    public static final String Callapi = "https://api-server.example/api/apigirls.php";
    /**
     * Built from root, so changing root also moves this endpoint.
     */
    public static final String CallFetchSingleUserData = root+"schatapplicationapi.php";
    public static final String sharedevicetoken = "devicetoken";
    public static final String urlUpload= "https://upload-host.example/apana/Api/UploadImages";
}
