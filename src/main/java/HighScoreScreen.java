/*
 * Shows the top-score table: each entry's name goes on the left and its score on the right, rows
 * 13 pixels apart from y 6, over the menu background with the footer prompt, and any key returns
 * to the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends GameLoopCanvas {

    private Image logo;

    public HighScoreScreen(GameMidlet midlet) {
        super(midlet, 50);
        this.logo = midlet.spriteImage;
    }

    @Override
    public final void keyPressed(int keyCode) {
        this.midlet.resetToMenu();
    }

    @Override
    public final void showNotify() {
        this.midlet.soundManager.playMenuMusic();
    }

    @Override
    public final void paint(Graphics g) {
        // Drawing happens only while needsRedraw is set and clears it, so the table is painted
        // once per request; other calls only ask for garbage collection.
        if (this.needsRedraw) {
            g.setColor(3355443);
            g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
            g.drawImage(this.logo, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2, 3);
            GameMidlet.tileImage(g, this.midlet.backgroundImage, 0, 0, this.midlet.screenWidth, this.midlet.screenHeight, -1439485133);
            // The names list sets the row count; scores are read by the same index.
            int count = this.midlet.topScoreNames.size();

            for (int i = 0; i < count; ++i) {
                int y = 5 + i * 13;
                this.midlet.drawTextLeft(this.midlet.getTopScoreName(i), y + 1, g, this);
                this.midlet.drawTextRight(String.valueOf(this.midlet.getTopScoreValue(i)), y + 1, g, this);
            }

            g.setColor(0);
            g.fillRect(0, this.midlet.screenHeight - 15, this.midlet.screenWidth, 15);
            g.setColor(268435440);
            this.midlet.drawTextCentered(this.midlet.pressFireKeyText, this.midlet.screenHeight - 14, g, this);
            this.needsRedraw = false;
        } else {
            System.gc();
        }
    }
}
