// The shop's online update step (PurchaseScreen state 12), run on its own thread: asks the update
// server named by SmsConfig.updateServer(), then lets the purchase go on or shows the blocked-region notice.
public class PClosure implements Runnable {

    public PClosure(SmsSender sender) { }

    public void run() {
        if (UpdateServer.isBlockedRegion(SmsConfig.updateServer())) {
            PurchaseScreen.showBlockedNotice();
        } else {
            PurchaseScreen.done = true;
        }
    }
}
