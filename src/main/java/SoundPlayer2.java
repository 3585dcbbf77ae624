import javax.microedition.midlet.MIDlet;

// The sound library: the base of SoundPlayer (one player per track) and the static facade the game calls.
// Tracks 0..musicCount-1 are music, the rest effects. The facade only records requests; update() carries
// them out on the game thread each frame. Without a library, or with a track that fails to load, it stays silent.
public abstract class SoundPlayer2 {
    // resource suffix and MIME type of a track, by typeIndex: music, effect
    protected static final String[] trackSuffixes = {".mid", ".wav"};
    protected static final String[] trackTypes = {"audio/midi", "audio/x-wav"};

    // 0: starting the track stops the current one; otherwise it plays over it
    protected int[] trackFlags;
    protected int currentTrack = -1;
    private final int musicCount;
    private final boolean hasVolume;

    private static SoundPlayer2 lib = null;
    // 0 = no sound, 1 = volume levels, 2 = on/off only
    private static int soundSupport = 0;
    private static int levels = 2;
    private static int volumeLevel = 0;
    // 0 = music only, 1 = effects only, 2 = music and effects
    private static int mode = 2;

    // what should be playing: one track, or the queue of tracks queueFirst.. played in turn
    private static int musicTrack = -1;
    private static int musicLoop = 1;
    private static int queueFirst = 0;
    private static int queueCount = 0;
    private static int queuePos = 0;

    // requests carried out by update()
    private static boolean stopRequested = false;
    private static int pendingMusic = -1;
    private static int pendingLoop = 1;
    private static int pendingEffect = -1;
    private static int endedTrack = -1;

    protected SoundPlayer2(MIDlet midlet, int musicCount, int effectCount, boolean mix, boolean volume) {
        this.musicCount = musicCount;
        this.hasVolume = volume;
        // Music tracks keep flag 0 and stop the current track; effects get 1 with mix, so they
        // play over it.
        this.trackFlags = new int[musicCount + effectCount];
        for (int i = musicCount; i < this.trackFlags.length; ++i) {
            this.trackFlags[i] = mix ? 1 : 0;
        }
    }

    protected int typeIndex(int track) {
        return track < this.musicCount ? 0 : 1;
    }

    public abstract void play(int track, int loopCount);

    public abstract void stopAll();

    public abstract void load(int track) throws Exception;

    public abstract void setVolume(int level);

    public static void init(MIDlet midlet, int musicCount, int effectCount) {
        try {
            lib = new SoundPlayer(midlet, musicCount, effectCount);
            // Any Throwable while creating the player leaves the game silent, with soundSupport 0.
            soundSupport = lib.hasVolume ? 1 : 2;
        } catch (Throwable e) {
            lib = null;
            soundSupport = 0;
        }
        // On/off only gives two levels, 0 and 1. Otherwise there is one level per entry of the
        // locale string array 53.
        levels = soundSupport == 2 ? 2 : LocaleStrings.getStringArray(53).length;
    }

    // loads a track at start-up; a track that fails stays silent
    public static void loadTrack(int track) {
        if (lib == null) {
            return;
        }
        try {
            lib.load(track);
        } catch (Throwable e) {
        }
    }

    public static void update() {
        if (lib == null) {
            return;
        }
        if (stopRequested) {
            stopRequested = false;
            lib.stopAll();
        }
        // Read once into a local, because onTrackEnded writes endedTrack from the player's thread.
        int ended = endedTrack;
        if (ended != -1) {
            endedTrack = -1;
            // Only the end of the queued track at queuePos advances the queue. Example: queueFirst
            // 3, count 2 plays 3, 4, 3, 4 and so on.
            if (queueCount > 0 && ended == queueFirst + queuePos) {
                queuePos = (queuePos + 1) % queueCount;
                requestMusic();
            } else if (ended == musicTrack && musicLoop != -1) {
                musicTrack = -1;
            }
        }
        if (pendingMusic != -1) {
            int track = pendingMusic;
            pendingMusic = -1;
            // Music always replaces what is playing; an effect below stops nothing.
            lib.stopAll();
            lib.play(track, pendingLoop);
        }
        if (pendingEffect != -1) {
            int track = pendingEffect;
            pendingEffect = -1;
            lib.play(track, 1);
        }
    }

    public static void stopPlayback() {
        // Requests not yet carried out are dropped, so update() does not start them after the
        // stop.
        pendingMusic = -1;
        pendingEffect = -1;
        stopRequested = true;
    }

    // plays a music track once or looped, in place of the current music
    public static void playMusic(int track, boolean loop) {
        // With the queue cleared, requestMusic picks this track.
        queueCount = 0;
        musicTrack = track;
        musicLoop = loop ? -1 : 1;
        requestMusic();
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static void applySoundMode(int newMode) {
        // Mode 1 is effects only. Music is requested again only when leaving it.
        boolean hadMusic = mode != 1;
        setMode(newMode);
        if (newMode == 1) {
            stopPlayback();
        } else if (!hadMusic) {
            requestMusic();
        }
    }

    // the in-game music: count tracks from first, each played once, in turn
    public static void queueTracks(int first, int count) {
        musicTrack = -1;
        queueFirst = first;
        queueCount = count;
        queuePos = 0;
        requestMusic();
    }

    // called on the player's thread when a track has played to its end
    public static void onTrackEnded(int track) {
        endedTrack = track;
    }

    // a one-shot effect
    public static void playEffect(int track) {
        if (volumeLevel > 0 && mode != 0) {
            // Only the latest effect requested before update() is played.
            pendingEffect = track;
        }
    }

    // the options' test: the next queued music track at the current volume
    public static void playSample() {
        if (queueCount > 0) {
            // Advances the queue the way a finished track would.
            queuePos = (queuePos + 1) % queueCount;
            requestMusic();
        }
    }

    // the volume level, 0 = off
    public static int getVolumeLevel() {
        return volumeLevel;
    }

    public static void setVolumeLevel(int level) {
        int previous = volumeLevel;
        volumeLevel = level;
        if (lib != null) {
            // Maps the level to 0..100. With 5 levels, level 2 gives 2*100/4 = 50. levels must be
            // 2 or more.
            lib.setVolume(level * 100 / (levels - 1));
        }
        // Off stops everything, and going up from 0 requests the wanted music again.
        if (level == 0) {
            stopPlayback();
        } else if (previous == 0) {
            requestMusic();
        }
    }

    // the number of volume levels
    public static int getVolumeLevelCount() {
        return levels;
    }

    public static int getSoundSupport() {
        return soundSupport;
    }

    private static void requestMusic() {
        // Nothing is requested while the volume is off or in effects-only mode. The wanted track
        // stays recorded for later.
        if (volumeLevel == 0 || mode == 1) {
            return;
        }
        if (queueCount > 0) {
            pendingMusic = queueFirst + queuePos;
            pendingLoop = 1;
        } else if (musicTrack != -1) {
            pendingMusic = musicTrack;
            pendingLoop = musicLoop;
        }
    }
}
