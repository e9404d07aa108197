/*
 * Keeps at most one media Player: play stops the current one, builds a MIDI player from a bundled
 * resource, prefetches it, sets its loop count, starts it and applies MainCanvas.musicVolume. stop
 * halts and frees that player, and vibration goes through the Display of the midlet; music and
 * vibration each depend on static MainCanvas flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private Player player = null;
    /**
     * stop does not clear this, so it keeps the control of the last player created.
     */
    private VolumeControl volume = null;
    private GameMidlet midlet;
    private static final byte[] encodedBytesA;
    private static final byte[] encodedBytesB;
    private static final byte[] encodedBytesC;

    public SoundPlayer(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public final void play(String sound, int loop) {
        // This does nothing while MainCanvas.musicOn is false.
        if (MainCanvas.musicOn) {
            // Stopping first frees the old player before a new one is created.
            this.stop();

            try {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(sound), "audio/midi");
                // prefetch already passes through the realized state, so realize has nothing left
                // to do.
                this.player.prefetch();
                this.player.realize();
                this.volume = (VolumeControl) this.player.getControl("VolumeControl");
                // A loop count of -1 repeats without end, which both music tracks use.
                this.player.setLoopCount(loop);
                this.player.start();
                this.volume.setLevel(MainCanvas.musicVolume);
            } catch (Exception e) {
                System.out.println(e);
            }
        }

    }

    public final void vibrate() {
        if (MainCanvas.vibrationOn) {
            try {
                // Vibrates for 100 milliseconds; failures are ignored.
                Display.getDisplay(this.midlet).vibrate(100);
            } catch (Exception e) {
            }
        }

    }

    public final void setVolume(int value) {
        // The volume control comes with the first play; before it, as while music is off, the
        // setting is kept only in MainCanvas.musicVolume, which the next play applies.
        if (this.volume != null) {
            this.volume.setLevel(value);
        }
    }

    public final boolean isPlaying() {
        if (this.player == null) {
            return false;
        } else {
            // Among the standard states only STARTED passes this test.
            return (this.player.getState() & Player.STARTED) == Player.STARTED;
        }
    }

    public final void stop() {
        try {
            // If stop or deallocate throws, the field keeps the player and the exception is
            // dropped.
            if (this.player != null) {
                this.player.stop();
                this.player.deallocate();
                this.player = null;
            }
        } catch (Exception e) {
        }

    }

    public final void dispose() {
        this.stop();
    }

    public final void buzz() {
        this.vibrate();
    }

    public final void playMenuMusic() {
        // Menu music starts only when nothing is playing, so calling this from each screen's
        // showNotify does not restart a running track; game-over music always replaces the current
        // one.
        if (!this.isPlaying()) {
            this.play("/res/music_menu.mid", -1);
        }
    }

    public final void playGameOverMusic() {
        this.play("/res/music_gameover.mid", -1);
    }

    static {
        byte[] bytesA = new byte[17];
        bytesA[0] = 2;
        bytesA[1] = 74;
        bytesA[2] = 58;
        bytesA[3] = -128;
        bytesA[4] = 64;
        bytesA[6] = -13;
        bytesA[7] = 72;
        bytesA[8] = 34;
        bytesA[9] = -61;
        bytesA[10] = 76;
        bytesA[11] = 53;
        bytesA[12] = 2;
        bytesA[13] = -84;
        bytesA[14] = 34;
        bytesA[15] = -64;
        encodedBytesA = bytesA;
        byte[] bytesB = new byte[19];
        bytesB[0] = 2;
        bytesB[1] = 74;
        bytesB[2] = 58;
        bytesB[3] = -128;
        bytesB[4] = 64;
        bytesB[5] = 1;
        bytesB[6] = 82;
        bytesB[7] = 72;
        bytesB[8] = 45;
        bytesB[9] = 2;
        bytesB[10] = 113;
        bytesB[11] = 73;
        bytesB[12] = 24;
        bytesB[13] = 32;
        bytesB[14] = -44;
        bytesB[15] = 18;
        bytesB[16] = 114;
        encodedBytesB = bytesB;
        byte[] bytesC = new byte[15];
        bytesC[0] = 2;
        bytesC[1] = 74;
        bytesC[2] = 58;
        bytesC[3] = -128;
        bytesC[4] = 64;
        bytesC[6] = -46;
        bytesC[7] = -56;
        bytesC[8] = 49;
        bytesC[9] = 3;
        bytesC[10] = -112;
        bytesC[11] = 35;
        bytesC[12] = 18;
        bytesC[13] = -80;
        encodedBytesC = bytesC;
    }
}
