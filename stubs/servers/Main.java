package servers;

/**
 * Starts every replacement server and prints its address.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        EpayServer epay = new EpayServer();
        EpayStore.Account demo = new EpayStore.Account();
        demo.accountId = "demo";
        demo.mobile = "13800000000";
        System.out.println("epay server " + epay.start(Integer.getInteger("epay.port", 8787))
                + " (HttpClient.setBaseUrl), sessionId " + epay.store.addAccount(demo) + ", pk " + epay.store.publicKey());
    }
}
