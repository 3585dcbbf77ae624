import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Plays tracks through MMAPI, with one player per track held in a static array sized musicCount
 * plus effectCount. load creates and prefetches a track's player from a resource named by its
 * number and type suffix, then applies the stored volume. play restarts a track from the
 * beginning. endOfMedia events are mapped back to their track index for SoundPlayer2. Player
 * errors are swallowed, so a failing track stays silent.
 */
public final class SoundPlayer extends SoundPlayer2 implements PlayerListener {
    private static Player[] players = null;
    private static int volume;

    public SoundPlayer(MIDlet midlet, int musicCount, int effectCount) {
        super(midlet, musicCount, effectCount, true, true);
        players = new Player[musicCount + effectCount];
    }

    public final void play(int track, int loopCount) {
        // A track with flag 0 first stops the one playing; other tracks start without stopping it.
        if (super.trackFlags[track] == 0 && super.currentTrack != -1) {
            try {
                players[super.currentTrack].stop();
            } catch (Exception e) {
            }
            super.currentTrack = -1;
        }

        try {
            players[track].setLoopCount(loopCount);
            players[track].setMediaTime(0L);
            players[track].start();
            // currentTrack changes only if start succeeds.
            super.currentTrack = track;
        } catch (Exception e) {
        }

    }

    public final void stopAll() {
        for(int i = 0; i < players.length; ++i) {
            try {
                players[i].stop();
            } catch (Exception e) {
            }
        }

        super.currentTrack = -1;
    }

    public final void load(int track) throws Exception {
        // Example: track 3 loads a resource named "/3" followed by the suffix for its type.
        InputStream stream = this.getClass().getResourceAsStream("/" + track + SoundPlayer2.trackSuffixes[this.typeIndex(track)]);
        players[track] = Manager.createPlayer(stream, SoundPlayer2.trackTypes[this.typeIndex(track)]);
        players[track].addPlayerListener(this);
        players[track].prefetch();
        // Uses the last level given to setVolume, or 0 if none was set yet.
        applyVolume(track, volume);
    }

    public final void setVolume(int level) {
        volume = level;

        for(int i = 0; i < players.length; ++i) {
            applyVolume(i, level);
        }

    }

    private static void applyVolume(int track, int level) {
        // Tracks not yet loaded are skipped, so setVolume can run before every track is loaded.
        if (players[track] != null) {
            try {
                VolumeControl control;
                if ((control = (VolumeControl)players[track].getControl("VolumeControl")) != null) {
                    control.setLevel(level);
                }
            } catch (Exception e) {
            }

        }
    }

    public final String toString() {
        return "MMAPIMulti_SoundLib";
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals("endOfMedia")) {
            // Matching by identity against the array finds which track ended.
            for(int i = 0; i < players.length; ++i) {
                if (player == players[i]) {
                    SoundPlayer2.onTrackEnded(i);
                    break;
                }
            }
        }

    }
}
