// Stand-in for the game's update server (asked by PClosure in the shop's update step): no network
// connection; PClosure calls it directly in place of the server at the Update-Server address. It answers
// from its own state: no region is blocked unless a test's own call to setBlockedRegion(true) blocks it.
public class UpdateServer {
    private static boolean blockedRegion;

    public static void setBlockedRegion(boolean blocked) { blockedRegion = blocked; }

    public static boolean isBlockedRegion(String address) { return blockedRegion; }
}
