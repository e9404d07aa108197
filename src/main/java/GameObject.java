/*
 * Models one moving game piece centered on x,y with an optional sprite. Callers advance it with
 * move, which steps by speed in one of eight directions unless the timer runs in mode 1, and with
 * updateTimers, which counts down the bonus timer and the shield. paint centers and draws the
 * sprite, adds a ring while shielded, and only then refreshes the left, top, width and height box,
 * so that box describes the object as of its last paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameObject {

    public boolean shielded;
    /**
     * These box fields are written only by paint; top leaves out yOffset, which shifts only the
     * drawing.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    public Sprite sprite = null;
    public int direction;
    public int speed;
    public int yOffset;
    public int timeBonus;
    public int mode;
    public boolean timerRunning;
    public int bonusValue;
    public int x;
    public int y;
    public boolean visible;
    public int shieldTime;

    public GameObject(int startX, int startY) {
        this.x = startX;
        this.y = startY;
        this.yOffset = 0;
        this.timeBonus = 5000;
        this.mode = 0;
        this.timerRunning = false;
        this.visible = false;
        this.speed = 1;
        this.resetShield();
    }

    public final void updateTimers(int deltaTime) {
        // A step can carry the bonus below zero, as 100 left with a delta of 150 gives -50; it
        // then stays there.
        if (this.timerRunning && this.timeBonus > 0) {
            this.timeBonus -= deltaTime;
        }

        // The shield flag outlives the call that uses up the time: 40 left with a delta of 50
        // leaves -10 with shielded still true, until the next call resets both.
        if (this.shieldTime > 0) {
            this.shieldTime -= deltaTime;
        } else {
            this.resetShield();
        }
    }

    public final void activateShield() {
        this.shielded = true;
        // Any positive remainder plus 10000 passes the cap, so activation restores the full 10000
        // instead of stacking; 3000 left becomes 10000.
        this.shieldTime += 10000;
        if (this.shieldTime > 10000) {
            this.shieldTime = 10000;
        }
    }

    public final void resetShield() {
        this.shielded = false;
        this.shieldTime = 0;
    }

    public final void paint(Graphics graphics) {
        if (this.sprite != null) {
            // Subtracting half the sprite size makes x,y the sprite's center; yOffset moves only
            // the image.
            this.sprite.setPosition(this.x - this.sprite.getWidth() / 2, this.y - this.sprite.getHeight() / 2 + this.yOffset);
            this.sprite.paint(graphics);
            if (this.shielded) {
                graphics.setColor(49344);
                // The ring is 3 pixels larger than the sprite and shifted one pixel up and left;
                // the box grows by 4 so it encloses the ring.
                int shieldWidth = this.sprite.getWidth() + 3;
                int shieldHeight = this.sprite.getHeight() + 3;
                graphics.drawArc(this.x - shieldWidth / 2 - 1, this.y - shieldHeight / 2 - 1 + this.yOffset, shieldWidth, shieldHeight, 0, 360);
                this.width = this.sprite.getWidth() + 4;
                this.height = this.sprite.getHeight() + 4;
                this.left = this.x - this.width / 2;
                this.top = this.y - this.height / 2;
            } else {
                this.width = this.sprite.getWidth();
                this.height = this.sprite.getHeight();
                this.left = this.x - this.width / 2;
                this.top = this.y - this.height / 2;
            }
        }
    }

    public final void setFrame(int frame) {
        if (this.sprite != null) {
            this.sprite.setFrame(frame);
        }
    }

    public final void nextFrame() {
        if (this.sprite != null) {
            this.sprite.nextFrame();
        }
    }

    public final void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public final void translate(int deltaX, int deltaY) {
        this.x += deltaX;
        this.y += deltaY;
    }

    // directions: 0 up, 1 left, 2 down, 3 right, 4-7 diagonals
    public final void move() {
        // Movement pauses only when the timer runs in mode 1; a direction outside 0 to 7 leaves x
        // and y unchanged.
        if (!this.timerRunning || this.mode != 1) {
            switch (this.direction) {
                case 0:
                    this.y -= this.speed;
                    break;
                case 1:
                    this.x -= this.speed;
                    break;
                case 2:
                    this.y += this.speed;
                    break;
                case 3:
                    this.x += this.speed;
                    break;
                case 4:
                    this.x -= this.speed;
                    this.y -= this.speed;
                    break;
                case 5:
                    this.x += this.speed;
                    this.y -= this.speed;
                    break;
                case 6:
                    this.x += this.speed;
                    this.y += this.speed;
                    break;
                case 7:
                    this.x -= this.speed;
                    this.y += this.speed;
            }

            // This places the sprite with x,y as its top-left corner; the next paint puts it back
            // centered.
            this.sprite.setPosition(this.x, this.y);
        }
    }

    /**
     * Reverses a diagonal, 4 and 6 swapping as do 5 and 7; directions 0 to 3 stay as they are.
     */
    public final void flipDirection() {
        switch (this.direction) {
            case 4:
                this.direction = 6;
                break;
            case 5:
                this.direction = 7;
                break;
            case 6:
                this.direction = 4;
                break;
            case 7:
                this.direction = 5;
        }
    }

    /**
     * For diagonals only: true reverses the vertical part, so up-left 4 becomes down-left 7, and
     * false reverses the horizontal part, so 4 becomes up-right 5.
     */
    public final void turnDirection(boolean clockwise) {
        switch (this.direction) {
            case 4:
                if (clockwise) {
                    this.direction = 7;
                } else {
                    this.direction = 5;
                }
                break;
            case 5:
                if (clockwise) {
                    this.direction = 6;
                } else {
                    this.direction = 4;
                }
                break;
            case 6:
                if (clockwise) {
                    this.direction = 5;
                } else {
                    this.direction = 7;
                }
                break;
            case 7:
                if (clockwise) {
                    this.direction = 4;
                } else {
                    this.direction = 6;
                }
        }
    }
}
