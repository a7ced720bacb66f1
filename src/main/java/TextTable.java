/*
 * Loads a UTF-8 key=value text resource into a Hashtable once, at construction, and then answers
 * lookups as strings or ints. Lines starting with '#' and lines without '=' are skipped, and a
 * repeated key keeps its last value.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class TextTable {
    private Hashtable table = new Hashtable();

    public TextTable(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String s = new String(out.toByteArray(), "UTF-8");
            // Skips a leading U+FEFF byte order mark, so the first key does not carry it.
            int start = (s.length() > 0 && s.charAt(0) == '\uFEFF') ? 1 : 0;
            while (start < s.length()) {
                int end = s.indexOf('\n', start);
                if (end < 0) {
                    end = s.length();
                }
                String line = s.substring(start, end);
                start = end + 1;
                int eq = line.indexOf('=');
                if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
                    continue;
                }
                StringBuffer value = new StringBuffer();
                // Only the first '=' splits the line, so "a=b=c" maps "a" to "b=c". Every '\r' is
                // dropped, which lets files with CRLF line endings parse.
                for (int i = eq + 1; i < line.length(); i++) {
                    if (line.charAt(i) != '\r') {
                        value.append(line.charAt(i));
                    }
                }
                table.put(line.substring(0, eq).trim(), value.toString().trim());
            }
        } catch (Exception e) {
            // On failure the table keeps whatever was parsed before it, so lookups fall back to ""
            // and 0.
            System.out.println("TextTable " + path + " error");
            System.out.println(e);
        }
    }

    public String getText(String key) {
        String value = (String) table.get(key);
        if (value == null) {
            System.out.println("TextTable missing " + key);
            return "";
        }
        return value;
    }

    public int getInt(String key) {
        try {
            return Integer.parseInt(getText(key).trim());
        } catch (Exception e) {
            // A missing or non-numeric value comes back as 0, the same as a stored 0.
            return 0;
        }
    }
}
