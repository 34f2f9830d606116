/*
 * Starts every replacement server of this project on 127.0.0.1 and prints its address:
 * mvn -q compile exec:java -Dexec.mainClass=servers.Main
 */
package servers;

public final class Main {
    public static void main(String[] args) throws Exception {
        System.out.println("payconfirm: " + new PayConfirmServer(0).url());
    }
}
