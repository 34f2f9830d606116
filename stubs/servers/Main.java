package servers;

/**
 * Starts every replacement server of this project as a program, on 127.0.0.1, until it is
 * stopped: mvn -q compile exec:java -Dexec.mainClass=servers.Main
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        // fcount: -Dfcount.port=8443 -Dfcount.appKeys=key1,key2
        FCountServer fcount = new FCountServer(Integer.getInteger("fcount.port", 8443));
        for (String appKey : System.getProperty("fcount.appKeys", "").split(",")) {
            if (!appKey.isEmpty()) {
                fcount.addAppKey(appKey);
            }
        }
        System.out.println("fcount config API and collector: " + fcount.url());
    }
}
