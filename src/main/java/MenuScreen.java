/*
 * Runs the main menu, showing one label at a time in the footer strip between two arrow sprites.
 * Key bits 4 and 32 step the selection back and forward with wrap-around, skipping item 0 after
 * setHasFirstItem(false), and bit 256 runs the action for the selected index. update keeps the
 * last key bits in lastKeys so paint can show the arrow on that side pressed until keyReleased
 * clears them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends GameLoopCanvas {

    private Vector menuItems = new Vector();
    private int selectedIndex = 0;
    private int lastKeys;
    private Image background;
    private Sprite arrow;
    private boolean hasFirstItem;
    private boolean leftHeld;
    private boolean rightHeld;

    public MenuScreen(GameMidlet midlet) {
        super(midlet, 50);
        this.midlet.screenWidth = getWidth();
        this.midlet.screenHeight = getHeight();
        Image triangle = GameMidlet.loadImage("/res/a.png");
        // The arrow image is cut into 8 by 9 frames: 0 and 2 serve the left arrow at rest and
        // pressed, 1 and 3 the right.
        this.arrow = new Sprite(triangle, 8, 9);
        this.background = this.midlet.spriteImage;
        // The order of these calls sets each label's index, and the switch in update acts on
        // indices 0 to 5 in that order.
        this.addItem(this.midlet.continueLabel);
        this.addItem(this.midlet.newGameLabel);
        this.addItem(this.midlet.settingsLabel);
        this.addItem(this.midlet.instructionsLabel);
        this.addItem(this.midlet.topScoreLabel);
        this.addItem(this.midlet.exitLabel);
        this.addItem(this.midlet.musicOn);
        this.leftHeld = false;
        this.rightHeld = false;
    }

    @Override
    public final void showNotify() {
        this.midlet.soundManager.playMenuMusic();
    }

    public final void addItem(String item) {
        this.menuItems.addElement(item);
    }

    // without a game in progress the first item cannot be selected
    public final void setHasFirstItem(boolean hasItem) {
        this.hasFirstItem = hasItem;
        if (hasItem) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = 1;
        }

    }

    @Override
    public final void update() {
        if ((this.keyState & 4) != 0) {
            // Going back from the lowest allowed index, 0 or 1, jumps to the last item, index 6
            // with the seven labels added here.
            if (this.selectedIndex > (this.hasFirstItem ? 0 : 1)) {
                --this.selectedIndex;
            } else {
                this.selectedIndex = this.menuItems.size() - 1;
            }

            this.needsRedraw = true;
        }

        if ((this.keyState & 32) != 0) {
            if (this.selectedIndex < this.menuItems.size() - 1) {
                ++this.selectedIndex;
            } else {
                this.selectedIndex = this.hasFirstItem ? 0 : 1;
            }

            this.needsRedraw = true;
        }

        if ((this.keyState & 256) != 0) {
            switch (this.selectedIndex) {
                case 0:
                    // Menu music is stopped before either game screen opens.
                    this.midlet.soundManager.stop();
                    this.midlet.showGameScreen();
                    break;
                case 1:
                    this.midlet.soundManager.stop();
                    this.midlet.startNewGame();
                    break;
                case 2:
                    this.midlet.showSettings();
                    break;
                case 3:
                    this.midlet.showPauseScreen();
                    break;
                case 4:
                    this.midlet.showTopScores();
                    break;
                case 5:
                    // destroyApp runs first so cleanup happens before notifyDestroyed tells the
                    // platform the MIDlet has ended.
                    this.midlet.destroyApp(true);
                    this.midlet.notifyDestroyed();
            }
        }

        if (this.keyActive) {
            // lastKeys is copied before the bits are cleared so paint can still see which side was
            // pressed.
            this.lastKeys = this.keyState;
            this.keyState = 0;
        }

    }

    @Override
    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        this.lastKeys = 0;
    }

    @Override
    public final void paint(Graphics g) {
        g.setColor(3355443);
        g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
        g.drawImage(this.background, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2, 3);
        g.setColor(0);
        g.fillRect(0, this.midlet.screenHeight - 15, this.midlet.screenWidth, 15);
        g.setColor(268435440);
        g.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
        this.midlet.drawTextCentered(this.menuItems.elementAt(this.selectedIndex).toString(), this.midlet.screenHeight - 14, g, this);
        // The held flags set needsRedraw only when an arrow's pressed state changes, not on every
        // frame.
        if ((this.lastKeys & 4) != 0) {
            if (!this.leftHeld) {
                this.leftHeld = true;
                this.needsRedraw = true;
            }

            this.arrow.setFrame(2);
        } else {
            if (this.leftHeld) {
                this.leftHeld = false;
                this.needsRedraw = true;
            }

            this.arrow.setFrame(0);
        }

        this.arrow.setPosition(10, this.midlet.screenHeight - 12);
        this.arrow.paint(g);
        if ((this.lastKeys & 32) != 0) {
            if (!this.rightHeld) {
                this.rightHeld = true;
                this.needsRedraw = true;
            }

            this.arrow.setFrame(3);
        } else {
            if (this.rightHeld) {
                this.rightHeld = false;
                this.needsRedraw = true;
            }

            this.arrow.setFrame(1);
        }

        this.arrow.setPosition(this.midlet.screenWidth - 10, this.midlet.screenHeight - 12);
        this.arrow.paint(g);
        System.gc();
    }
}
