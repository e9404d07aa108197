/*
 * Keeps one rising text label: tick lowers its life by the given amount and moves it up 2 pixels
 * whether or not life is left, and draw paints it only while life is above zero, recording what it
 * drew in the last* fields.
 */
import javax.microedition.lcdui.Graphics;

public final class FloatingText {

    public String text;
    public int life;
    public int x = 0;
    public int y = 0;
    public int textWidth;
    public int lineHeight = 0;
    public boolean visible;
    public int lastX;
    public int lastY;
    public int lastWidth;
    public int lastLineHeight;

    public FloatingText() {
        this.textWidth = 0;
        this.visible = false;
    }

    public final void tick(int amount) {
        if (this.life > 0) {
            this.life -= amount;
        }

        this.y -= 2;
    }

    public final void draw(GameMidlet midlet, Graphics g) {
        if (this.life > 0) {
            midlet.drawText(this.text, this.x, this.y, g);
            // The width is measured once, on the first visible draw; zero marks it as not yet
            // measured.
            if (this.textWidth == 0) {
                this.textWidth = GameMidlet.measureText(this.text);
                this.lineHeight = 12;
            }

            this.lastX = this.x;
            this.lastY = this.y;
            this.lastWidth = this.textWidth;
            this.lastLineHeight = this.lineHeight;
        }
    }
}
