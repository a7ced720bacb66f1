// Stand-in for the operator's SMS billing service: no SMS leaves this machine. It answers unpaid (every
// send fails) unless a test's own call to setPaid(true) makes it answer paid; no game code calls setPaid.
public class SmsBilling {
    private static boolean paid;

    public static void setPaid(boolean answer) { paid = answer; }

    public static boolean send(String number, String text) { return paid; }
}
