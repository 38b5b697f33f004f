package helper;

/**
 * One stream destination: the name shown in the connection rows and its URL.
 */
public class Connection {
    public String name;
    public String url;

    public Connection(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
