/*
 * Builds request URLs for two server APIs: the first takes an action parameter, the second takes
 * flag-style parameters. Paged variants take an offset with a fixed page size of 10; the "all"
 * variants omit paging.
 */
package cz.dalnodex.iamdj;

public class Globals {
    public static final String SERVER_URL = "http://audio-api.example/_api/api_v2.php";
    public static final String SERVER_URL_GCM = "http://audio-api.example/_api/register.php";
    public static final String SERVER_URL_V2 = "http://audio-api.example/api2/api.php";

    public static String getPackageUrl(int offset) {
        // For example, offset=20 appends "?action=list&offset=20&limit=10".
        return SERVER_URL + "?action=list&offset=" + offset + "&limit=10";
    }

    public static String getBannersUrl() {
        return SERVER_URL_V2 + "?banners";
    }

    public static String getLoopsUrl(int offset) {
        return SERVER_URL_V2 + "?loops&list&offset=" + offset + "&limit=10";
    }

    public static String getAllPacksUrl() {
        return SERVER_URL + "?action=list";
    }

    public static String getAllLoopsUrl() {
        return SERVER_URL_V2 + "?loops&list";
    }

}
