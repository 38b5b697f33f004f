/*
 * Holds one package-visible base URL ending in a slash, for relative endpoint paths.
 */
package api;

class URLs {
    //    HOSTING
    static String BASE_URL = "https://api.example/index1.php/";

}
