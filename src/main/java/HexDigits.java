/**
 * Holds the sixteen lowercase hexadecimal digit characters in one string.
 */
public class HexDigits {
    public String digits;

    public HexDigits() {
        digits = "0123456789abcdef";
    }
}
