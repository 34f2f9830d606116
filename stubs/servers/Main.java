/*
 * Starts every replacement server of stubs/servers and prints its address.
 */
package servers;

import java.nio.file.Paths;

public class Main {
    public static void main(String[] args) throws Exception {
        // HTTPDNS_SERVER of the UniSDK config; its host table is -Dhttpdns.hosts (default /etc/hosts)
        HttpDnsServer httpDns = new HttpDnsServer(0, HttpDnsServer.readHosts(Paths.get(System.getProperty("httpdns.hosts", "/etc/hosts"))));
        System.out.println("httpdns " + httpDns.address());
    }
}
