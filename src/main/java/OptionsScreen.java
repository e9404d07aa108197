/*
 * Edits settings held in the midlet through six rows: vibration, music on or off, music volume,
 * musicEnabled, sounds volume and a final save row. Key bits 2 and 64 move the selected row with
 * wrap-around, bits 4 and 32 change the value on that row, and bit 256 on row 5 saves and returns
 * to the menu. paint lays the rows 15 pixels apart from y 20 with the highlight bar behind the
 * selected one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends GameLoopCanvas {

    private Image background;
    private int selectedRow = 0;

    public OptionsScreen(GameMidlet midlet) {
        super(midlet, 50);
        this.background = midlet.spriteImage;
        this.midlet.screenWidth = getWidth();
        this.midlet.screenHeight = getHeight();
    }

    @Override
    public final void update() {
        SoundPlayer player = this.midlet.soundManager;
        // On on-off rows both keys just toggle, so either direction flips the value; only the
        // volume rows use direction.
        if ((this.keyState & 4) != 0) {
            if (this.selectedRow == 0) {
                this.midlet.vibrationOn = !this.midlet.vibrationOn;
            }

            if (this.selectedRow == 1) {
                // Turning music on goes through playMenuMusic, which still plays only while
                // MainCanvas.musicOn is set and nothing is playing.
                this.midlet.musicPlaying = !this.midlet.musicPlaying;
                if (!this.midlet.musicPlaying) {
                    player.stop();
                } else {
                    player.playMenuMusic();
                }
            }

            // The bound is tested before the 5-step, so volumes stay within 0 to 100 only while
            // they hold multiples of 5; 5 goes to 0 and then no further.
            if (this.selectedRow == 2 && this.midlet.musicVolume > 0) {
                this.midlet.musicVolume -= 5;
                player.setVolume(this.midlet.musicVolume);
            }

            if (this.selectedRow == 3) {
                this.midlet.musicEnabled = !this.midlet.musicEnabled;
            }

            if (this.selectedRow == 4 && this.midlet.soundsVolume > 0) {
                this.midlet.soundsVolume -= 5;
                // A sounds volume change stops whatever the player is playing instead of setting a
                // level.
                player.dispose();
            }

            this.needsRedraw = true;
        }

        if ((this.keyState & 32) != 0) {
            if (this.selectedRow == 0) {
                this.midlet.vibrationOn = !this.midlet.vibrationOn;
            }

            if (this.selectedRow == 1) {
                this.midlet.musicPlaying = !this.midlet.musicPlaying;
                if (!this.midlet.musicPlaying) {
                    player.stop();
                } else {
                    player.playMenuMusic();
                }
            }

            if (this.selectedRow == 2 && this.midlet.musicVolume < 100) {
                this.midlet.musicVolume += 5;
                player.setVolume(this.midlet.musicVolume);
            }

            if (this.selectedRow == 3) {
                this.midlet.musicEnabled = !this.midlet.musicEnabled;
            }

            if (this.selectedRow == 4 && this.midlet.soundsVolume < 100) {
                this.midlet.soundsVolume += 5;
                player.dispose();
            }

            this.needsRedraw = true;
        }

        // Moving before row 0 wraps to row 5; the next block wraps row 5 forward to row 0.
        if ((this.keyState & 2) != 0) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            } else {
                this.selectedRow = 5;
            }

            this.needsRedraw = true;
        }

        if ((this.keyState & 64) != 0) {
            if (this.selectedRow < 5) {
                ++this.selectedRow;
            } else {
                this.selectedRow = 0;
            }

            this.needsRedraw = true;
        }

        if ((this.keyState & 256) != 0) {
            // Fire on any other row only requests a redraw.
            if (this.selectedRow == 5) {
                this.midlet.saveSettings();
                this.midlet.resetToMenu();
            }

            this.needsRedraw = true;
        }

        // Bits are cleared only while keyActive is set; otherwise they act again on the next
        // update.
        if (this.keyActive) {
            this.keyState = 0;
        }

    }

    @Override
    public final void paint(Graphics g) {
        // Drawn only while needsRedraw is set; other calls just request garbage collection.
        if (this.needsRedraw) {
            g.setColor(3355443);
            g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
            g.drawImage(this.background, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2, 3);
            GameMidlet.tileImage(g, this.midlet.backgroundImage, 0, 0, this.midlet.screenWidth, this.midlet.screenHeight, -1439485133);
            g.setFont(Font.getFont(0, 0, 0));
            g.setColor(61440);
            this.getWidth();
            int labelX = 0;
            this.getWidth();
            int tableX = 0;
            g.setColor(14067018);
            // The bar drops 15 pixels per row to match the label rows and is 12 high: row 0 at y
            // 20, row 5 at y 95 behind the save label.
            g.fillRect(2, 20 + this.selectedRow * 15, this.getWidth() - 4, 12);
            this.midlet.drawTextLeft(this.midlet.vibrationLabel, 20, g, this);
            this.midlet.drawTextRight(this.midlet.vibrationOn ? this.midlet.onLabel : this.midlet.offLabel, 20, g, this);
            this.midlet.drawTextLeft(this.midlet.musicLabel, 35, g, this);
            this.midlet.drawTextRight(this.midlet.musicPlaying ? this.midlet.onLabel : this.midlet.offLabel, 35, g, this);
            this.midlet.drawTextLeft(this.midlet.musicVolumeLabel, 50, g, this);
            this.midlet.drawTextRight(String.valueOf(this.midlet.musicVolume) + "%", 50, g, this);
            // Row 3 shows musicEnabled beside the sounds label.
            this.midlet.drawTextLeft(this.midlet.soundsLabel, 65, g, this);
            this.midlet.drawTextRight(this.midlet.musicEnabled ? this.midlet.onLabel : this.midlet.offLabel, 65, g, this);
            this.midlet.drawTextLeft(this.midlet.soundsVolumeLabel, 80, g, this);
            this.midlet.drawTextRight(String.valueOf(this.midlet.soundsVolume) + "%", 80, g, this);
            this.midlet.drawTextLeft(this.midlet.saveLabel, 95, g, this);
            this.needsRedraw = false;
        } else {
            System.gc();
        }
    }
}
