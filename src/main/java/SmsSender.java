/**
 * Sends a purchase SMS on a background thread and reports progress through state: 0 after reset, 1
 * once start launches the thread, then 2 or 3. run builds the text from SmsConfig's command and
 * the sms.txt resource, shows it in PurchaseScreen.label, and sets state from checkSmsPair's
 * result.
 */
public class SmsSender implements Runnable {

    public static Thread worker;
    private static String destination;
    private static String code = "0";
    private static String content = "";
    private static String serverAddress = "www.server.example:8080";
    public byte state = 0;
    private static HexDigits digits;

    public void reset() {
        digits = new HexDigits();
        state = 0;
    }

    public void start(String destNum) {
        destination = destNum;
        state = 1;
        worker = new Thread(this);
        worker.start();
    }

    // Sends the SMS text; state becomes 2 on success and 3 on failure.
    public void run() {
        StringBuffer message = new StringBuffer();
        int base;
        int attempts;
        message.append(SmsConfig.smsCommand);
        message.append(SmsConfig.readResource("sms.txt"));
        System.out.println(message.toString() + " to " + SmsConfig.smsNumber);
        PurchaseScreen.label = message.toString() + " to " + SmsConfig.smsNumber;
        base = 2;
        SmsConfig.retryLimit = 2;
        // Base 2 over retryLimit 2 gives one attempt, so checkSmsPair runs once; with more
        // attempts, each success except the last resets state to 1.
        attempts = base / SmsConfig.retryLimit;

        for (int i = 0; i < attempts; i++) {
            if (SmsConfig.checkSmsPair(SmsConfig.smsNumber, message.toString())) {
                state = 2;
            } else {
                state = 3;
            }
            if (state == 2 && i < attempts - 1) {
                state = 1;
            }
            if (state == 3) {
                break;
            }
        }
    }

}
