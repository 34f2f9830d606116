/*
 * Starts every replacement server of stubs/servers on 127.0.0.1 and prints its address:
 * mvn -q compile exec:java -Dexec.mainClass=servers.Main
 */
package servers;

import java.nio.file.Paths;

public final class Main {
    public static void main(String[] args) throws Exception {
        System.out.println("payconfirm: " + new PayConfirmServer(0).url());
        // HTTPDNS_SERVER of the UniSDK config; its host table is -Dhttpdns.hosts (default /etc/hosts)
        HttpDnsServer httpDns = new HttpDnsServer(0, HttpDnsServer.readHosts(Paths.get(System.getProperty("httpdns.hosts", "/etc/hosts"))));
        System.out.println("httpdns: " + httpDns.address());
        // HttpConstant.setHost and UNISDK_JF_GAS3_URL; the JF log key is -Didentify.jfkey
        System.out.println("identify: " + new IdentifyServer(0, System.getProperty("identify.jfkey", "jf-log-key")).url());
    }
}
