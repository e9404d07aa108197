/*
 * Shows a scrollable help page. update moves scrollY by lineStep for key bits 2 and 64 and leaves
 * through closePauseScreen on bit 256. paint, while needsRedraw is set, draws the footer prompt,
 * then the wrapped help text from scrollY, then possibly the icon legend. paint also sets
 * topLimit, so scrolling is bounded only after the first paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends GameLoopCanvas {

    /**
     * scrollY stays between topLimit and bottomLimit; both start at 5, the top of the text clip,
     * so neither key moves the page until paint lowers topLimit.
     */
    private int topLimit = 5;
    private int bottomLimit = 5;
    private int scrollY = 5;
    private int lineStep = 0;
    private int pageCount = 0;

    public HelpScreen(GameMidlet midlet) {
        super(midlet, 50);
        // The canvas width and height are stored in the midlet's screenWidth and screenHeight
        // fields, which every screen here reads as its drawing area size.
        this.midlet.screenWidth = getWidth();
        this.midlet.screenHeight = getHeight();
        // A first page size; drawWrappedText rounds it down to whole 12-pixel lines on each paint.
        this.lineStep = this.midlet.screenHeight - 20;
    }

    @Override
    public final void showNotify() {
        this.midlet.soundManager.playMenuMusic();
    }

    @Override
    public final void update() {
        if ((this.keyState & 2) != 0) {
            if (this.scrollY < this.bottomLimit) {
                this.scrollY += this.lineStep;
            }
            this.needsRedraw = true;
        }

        if ((this.keyState & 64) != 0) {
            if (this.scrollY > this.topLimit) {
                this.scrollY -= this.lineStep;
            }
            this.needsRedraw = true;
        }

        if ((this.keyState & 256) != 0) {
            stop();
            this.midlet.closePauseScreen();
        }

        // Bits are cleared only while keyActive is set; otherwise they stay and act again on the
        // next update.
        if (this.keyActive) {
            this.keyState = 0;
        }
    }

    // Word-wraps text inside the current clip width; returns the y below the last line.
    public final int drawWrappedText(Graphics g, int startY, String text) {
        StringBuffer line = new StringBuffer();
        g.getFont();
        int textLength = text.length();
        int lineWidth = 0;
        int breakIndex = 0;
        int lineStart = 0;
        // Rounding to a multiple of 12 makes a scroll step move whole lines: a 160-pixel screen
        // gives 140, then 11 lines, then 132.
        this.lineStep = (this.midlet.screenHeight - 20) / 12;
        this.lineStep *= 12;
        int maxY = this.midlet.screenHeight - 20;
        int wordLength = 0;
        int clipX = g.getClipX();
        int clipWidth = g.getClipWidth();

        // Characters are added while the line fits clipWidth; space, period and comma mark the
        // last place a line may break.
        for (int charIndex = 0; charIndex < textLength; charIndex++) {
            char character;
            int charWidth = GameMidlet.textWidth(String.valueOf(character = text.charAt(charIndex)));
            if (character == ' ' || character == '.' || character == ',') {
                breakIndex = charIndex;
            }

            if (lineWidth + charWidth <= clipWidth) {
                line.append(character);
                lineWidth += charWidth;
            } else {
                // The first line stops just before its break character, which is then skipped;
                // each later line runs from just after the previous break through its own break
                // character, and trim drops a trailing space.
                wordLength = breakIndex - lineStart;
                int lineLength = line.length();
                // When the character that overflowed is itself a break, the count exceeds the
                // buffer by one, so it is clamped to keep the whole line.
                if (wordLength > lineLength) {
                    wordLength = lineLength;
                }

                line.delete(wordLength, lineLength);
                // resume after the last break character
                charIndex = breakIndex;
                // Lines whose top is past maxY are skipped, yet startY still advances 12 per line,
                // so the returned y counts the full text height.
                if (startY <= maxY) {
                    this.midlet.drawSpriteText(line.toString().trim(), clipX, startY, g);
                }

                line.setLength(0);
                startY += 12;
                lineStart = charIndex;
                lineWidth = 0;
            }
        }

        // The remainder is drawn untrimmed and also adds 12 to the returned y.
        if (startY <= maxY) {
            this.midlet.drawSpriteText(line.toString(), clipX, startY, g);
        }

        line.setLength(0);
        startY += 12;
        return startY;
    }

    @Override
    public final void paint(Graphics g) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            int iconHeight;
            g.setColor(3355443);
            g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
            // The footer is drawn inside a clip of the bottom 15 pixels; the clip then moves to
            // the text area, inset 5 pixels and ending at the footer, which also hides lines
            // scrolled above the top.
            g.setClip(0, this.midlet.screenHeight - 15, this.midlet.screenWidth, 15);
            g.setFont(Font.getFont(0, 0, 0));
            g.setColor(0);
            g.fillRect(0, this.midlet.screenHeight - 15, this.midlet.screenWidth, 15);
            g.setColor(268435440);
            GameMidlet.textWidth(this.midlet.pressFireKeyText);
            this.midlet.drawTextCentered(this.midlet.pressAnyKeyText, this.midlet.screenHeight - 14, g, this);
            g.setColor(16777215);
            g.setClip(5, 5, this.midlet.screenWidth - 10, this.midlet.screenHeight - 20);
            g.setFont(Font.getFont(0, 0, 8));
            g.setColor(16777215);
            g.getFont().getHeight();
            int textEndY = this.drawWrappedText(g, this.scrollY, "control your ship with cursor keys and conquer enemy teritory. avoid collisions with enemies while creating border. also take care of boss enemies and their deadly shots. you can get some extra lifes, score, time and even shields (which makes you invulnerable for a moment) by taking bonus items. in the top of the screen you can see (from left to right) your actual score, your lifes, actual level (followed by stage) and percentual completition of current stage.");
            // pageCount is fixed on the first paint, when scrollY is 5: a text end of 305 gives
            // 395 here, which with a lineStep of 132 makes 2 pages and a topLimit of -132.
            int contentHeight = textEndY + 90;
            if (this.pageCount == 0) {
                this.pageCount = contentHeight / this.lineStep;
            }

            int clipX = g.getClipX();
            // the legend is shown once the text has been scrolled out of view
            if (textEndY <= 5) {
                iconHeight = this.midlet.powerupImage.getHeight();
                this.midlet.drawSpriteText("legend", clipX, 7, g);
                // Each icon gets a square clip of iconHeight, and the bonus strip is shifted left
                // by 0, 1, 2 or 3 icon heights so one cell shows per row; the clip is reset to the
                // text area before each label.
                g.setClip(clipX, 20, iconHeight, iconHeight);
                g.drawImage(this.midlet.powerupImage, clipX, 20, 20);
                g.setClip(5, 5, this.midlet.screenWidth - 10, this.midlet.screenHeight - 20);
                this.midlet.drawSpriteText("player ship", clipX + 20, 22, g);
                g.setClip(clipX, 35, iconHeight, iconHeight);
                g.drawImage(this.midlet.bonusImage, clipX, 35, 20);
                g.setClip(5, 5, this.midlet.screenWidth - 10, this.midlet.screenHeight - 20);
                this.midlet.drawSpriteText("+5000 pts." + "bonus", clipX + 20, 37, g);
                g.setClip(clipX, 50, iconHeight, iconHeight);
                g.drawImage(this.midlet.bonusImage, clipX - iconHeight, 50, 20);
                g.setClip(5, 5, this.midlet.screenWidth - 10, this.midlet.screenHeight - 20);
                this.midlet.drawSpriteText("extra life", clipX + 20, 52, g);
                g.setClip(clipX, 65, iconHeight, iconHeight);
                g.drawImage(this.midlet.bonusImage, clipX - 2 * iconHeight, 65, 20);
                g.setClip(5, 5, this.midlet.screenWidth - 10, this.midlet.screenHeight - 20);
                this.midlet.drawSpriteText("shields", clipX + 20, 67, g);
                g.setClip(clipX, 80, iconHeight, iconHeight);
                g.drawImage(this.midlet.bonusImage, clipX - 3 * iconHeight, 80, 20);
                g.setClip(5, 5, this.midlet.screenWidth - 10, this.midlet.screenHeight - 20);
                this.midlet.drawSpriteText("time bonus" + "(15s)", clipX + 20, 82, g);
            }

            this.topLimit = -(this.lineStep * (this.pageCount - 1));
        } else {
            System.gc();
        }
    }
}
