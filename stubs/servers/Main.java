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
        // UNISDK_LBS_URL of the UniSDK config (the location plug-in)
        System.out.println("lbs: " + new LbsServer(0).url());
        // HttpClient.setBaseUrl of the epay SDK, with a demo account's session
        EpayServer epay = new EpayServer();
        EpayStore.Account demo = new EpayStore.Account();
        demo.accountId = "demo";
        demo.mobile = "13800000000";
        System.out.println("epay: " + epay.start(Integer.getInteger("epay.port", 8787))
                + " sessionId " + epay.store.addAccount(demo) + ", pk " + epay.store.publicKey());
        // HttpConstant.setHost and UNISDK_JF_GAS3_URL; the JF log key is -Didentify.jfkey
        System.out.println("identify: " + new IdentifyServer(0, System.getProperty("identify.jfkey", "jf-log-key")).url());
        // fcount's config API and collector: -Dfcount.port (default 8443), -Dfcount.appKeys=key1,key2
        FCountServer fcount = new FCountServer(Integer.getInteger("fcount.port", 8443));
        for (String appKey : System.getProperty("fcount.appKeys", "").split(",")) {
            if (!appKey.isEmpty()) {
                fcount.addAppKey(appKey);
            }
        }
        System.out.println("fcount: " + fcount.url());
    }
}
