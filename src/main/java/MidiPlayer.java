/*
 * Wraps one MMAPI Player built from a resource stream and keeps the public playing and ready
 * flags, which the game can poll instead of querying the Player. create() builds the Player,
 * registers this object as its listener, sets endless looping and may realize and prefetch at
 * once. play() rebuilds a missing or CLOSED Player and restarts from time zero. pause() and
 * resume() stop and start in place, and stop() closes and drops the Player so the next play()
 * builds a fresh one. The static noDevice flag is shared by every instance.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// One piece of music or one sound; every Player call is guarded, so nothing throws without a sound device.
public class MidiPlayer implements PlayerListener {
    public boolean playing;
    public boolean ready;
    /**
     * Null before creation, after a failed or device-less creation, and after stop(); each method
     * checks it before use.
     */
    private Player player;
    private String resPath;
    private String mimeType;
    private boolean prefetchNow;
    private boolean loop;
    // Set once a Player comes back CLOSED from createPlayer (no sound device); no further Player is asked for.
    private static boolean noDevice;

    /**
     * Builds the Player at once, so with prefetchNow the resource is loaded before the first
     * play().
     */
    public MidiPlayer(String resPath, String mimeType, boolean prefetchNow, boolean loop) {
        this.resPath = resPath;
        this.mimeType = mimeType;
        this.prefetchNow = prefetchNow;
        this.loop = loop;
        create();
    }

    private void create() {
        player = null;
        try {
            if (!noDevice) {
                InputStream in = getClass().getResourceAsStream(resPath);
                player = Manager.createPlayer(in, mimeType);
            }
            // A Player that is already CLOSED right after createPlayer sets the static flag, so
            // later instances skip createPlayer entirely and run with a null Player.
            if (player != null && player.getState() == Player.CLOSED) {
                noDevice = true;
                player = null;
            }
            if (player != null) {
                player.addPlayerListener(this);
                if (loop)
                    player.setLoopCount(-1);
                if (prefetchNow) {
                    // realize() must come before prefetch(); prefetching here moves the loading
                    // delay out of the first play().
                    player.realize();
                    player.prefetch();
                }
            }
        } catch (Throwable t) {
            System.out.println("MidiPlayer " + resPath + ": " + t);
        }
        // Both flags are cleared whenever the Player is rebuilt; play() sets them again after
        // calling create().
        playing = false;
        ready = false;
    }

    public void playerUpdate(Player p, String event, Object data) {
        // The identity check ignores events from a Player that create() or stop() has already
        // replaced or dropped.
        if (p == player && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.CLOSED.equals(event))) {
            playing = false;
            ready = false;
        }
    }

    public void play() {
        try {
            // After stop() or a CLOSED event the Player is rebuilt here, so play() works again
            // after stop().
            if (player == null || player.getState() == Player.CLOSED)
                create();
            if (player != null) {
                if (player.getState() == Player.STARTED)
                    player.stop();
                player.realize();
                // Rewinding to zero makes each play() start the piece from the beginning, even if
                // it was paused midway.
                player.setMediaTime(0);
                player.start();
            }
        } catch (Throwable t) {
            System.out.println("MidiPlayer " + resPath + ": " + t);
        }
        // Set even when no Player exists, so the game sees the piece as playing on a device
        // without sound.
        playing = true;
        ready = true;
    }

    public void pause() {
        try {
            if (player != null && player.getState() != Player.CLOSED)
                player.stop();
        } catch (Throwable t) {
            System.out.println("MidiPlayer " + resPath + ": " + t);
        }
        playing = false;
        ready = false;
    }

    // Continues where pause() stopped; a piece that has ended (CLOSED) stays silent.
    public void resume() {
        try {
            // A null Player still gets its flags set, which keeps the state consistent with play()
            // when there is no device.
            if (player == null || player.getState() != Player.CLOSED) {
                playing = true;
                ready = true;
                if (player != null)
                    player.start();
            }
        } catch (Throwable t) {
            System.out.println("MidiPlayer " + resPath + ": " + t);
        }
    }

    public void stop() {
        try {
            if (player != null && player.getState() != Player.CLOSED) {
                player.stop();
                // Closing frees the device. Setting player to null below makes the next play()
                // call create().
                player.close();
            }
        } catch (Throwable t) {
            System.out.println("MidiPlayer " + resPath + ": " + t);
        }
        player = null;
        playing = false;
        ready = false;
    }
}
