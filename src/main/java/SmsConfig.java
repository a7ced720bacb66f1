import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Settings of the SMS purchase. The online update step (PurchaseScreen state 12) runs only when the
// MIDlet attribute Update-Server (JAD or manifest) is set; it is off otherwise.
public class SmsConfig {
    public static String smsCommand = "BUY ";
    public static String smsNumber = "00000";
    public static int retryLimit;

    public static String readResource(String name) {
        try {
            InputStream in = SmsConfig.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                out.write(b);
            in.close();
            return new String(out.toByteArray(), "UTF-8").trim();
        } catch (Exception e) {
            System.out.println("read " + name + " error");
            return "";
        }
    }

    public static String updateServer() {
        return gameMIDlet.instance.getAppProperty("Update-Server");
    }

    public static boolean isGprsEnabled() {
        String address = updateServer();
        return address != null && address.length() > 0;
    }

    // Sends the SMS through the operator's billing; true when it went through (the purchase is paid).
    public static boolean checkSmsPair(String number, String text) {
        return SmsBilling.send(number, text);
    }
}
