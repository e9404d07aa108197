import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All game state is static. initGame must run before startApp, because startApp reads instance and
 * mainCanvas.
 */
public class GameMidlet extends MIDlet
{

    static GameMidlet instance;

    static ImageBank resources;
    private static Random random = new Random();
    static int counter = 0;
    static Image splash;
    static MainCanvas mainCanvas;
    static GameCanvas gameCanvas;
    static SoundPlayer soundPlayer;
    static boolean canContinue;
    static int lives;
    static int score;
    static int stepCount;
    /** Screen width and height, kept here by LetterPicker. */
    int screenWidth;
    int screenHeight;
    private Image backgroundImage;
    /**
     * Four rows of 13 glyph widths, matching the 52 characters of the glyph string. The row is
     * index / 13 and the column is index % 13; for example, '0' is index 42, which is row 3,
     * column 3.
     */
    private static int charWidths[][] = {
        {
            8, 8, 8, 8, 8, 8, 8, 8, 5, 8, 
            8, 8, 12
        }, {
            8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 
            8, 8, 8
        }, {
            5, 7, 8, 13, 7, 4, 7, 4, 9, 4, 
            4, 6, 7
        }, {
            6, 8, 7, 8, 6, 8, 8, 8, 8, 8, 
            8, 8, 8
        }
    };

    public final void initGame()
    {
        instance = this;
        try
        {
            splash = Image.createImage("/x.png");
        }
        catch(Exception e)
        {
            splash = null;
        }
        soundPlayer = new SoundPlayer(this);
        canContinue = false;
        mainCanvas = new MainCanvas();
        MainCanvas.loadSettings();
    }

    static void advanceStep()
    {
        stepCount++;
    }

    static int getEnemyCount()
    {
        // Java's remainder keeps the sign, so stepCount 0 gives i = 0 and returns 0. For stepCount
        // 1, 2, 3, 4 the result cycles 2, 4, 4, 2.
        int i = (stepCount - 1) % 3 + 1;
        if(i == 1)
            return 2;
        return i < 2 ? 0 : 4;
    }

    /**
     * Any index other than 0, 1 or 2 returns null.
     */
    static Image getEnemyImage(int i)
    {
        Image image = null;
        if(i == 0)
            image = resources.getImage(9);
        if(i == 1)
            image = resources.getImage(8);
        if(i == 2)
            image = resources.getImage(10);
        return image;
    }

    static Image getBossEnemyImage(int i)
    {
        Image image = null;
        if(i == 0)
            image = resources.getImage(6);
        if(i == 1)
            image = resources.getImage(7);
        if(i == 2)
            image = resources.getImage(5);
        return image;
    }

    final Image loadBackgroundImage(int i)
    {
        // The previous image is released and a collection is requested before loading, which keeps
        // only one background image in memory at a time.
        backgroundImage = null;
        System.gc();
        if(i == 0)
            backgroundImage = loadImage("/b0.png");
        if(i == 1)
            backgroundImage = loadImage("/b1.png");
        if(i == 2)
            backgroundImage = loadImage("/b2.png");
        return backgroundImage;
    }

    /** Shows the message of an error that a game loop caught, then returns to the current screen. */
    final void showError(String message)
    {
        Display display = Display.getDisplay(this);
        display.setCurrent(new Alert("Error", message, null, AlertType.ERROR), display.getCurrent());
    }

    public void startApp()
    {
        // mainCanvas is queued to run on the event thread after pending events, then made the
        // current screen.
        Display.getDisplay(instance).callSerially(mainCanvas);
        Display.getDisplay(instance).setCurrent(mainCanvas);
    }

    public void pauseApp()
    {
    }

    /**
     * Progress is saved before anything is released. This method can run only once per initGame,
     * because it leaves soundPlayer and resources null.
     */
    public void destroyApp(boolean flag)
    {
        if(gameCanvas != null)
            gameCanvas.saveProgress(true);
        soundPlayer.dispose();
        soundPlayer = null;
        resources.release();
        resources = null;
        mainCanvas = null;
        gameCanvas = null;
        System.gc();
    }

    public static void shutdown()
    {
        instance.destroyApp(true);
        WRAPPER.launch(instance);
        // Cleared last, because launch still needs the instance.
        instance = null;
    }

    // Tiles the image from the top-left corner over a width x height area
    static void fillTiledImage(Graphics g, Image img, int x, int y, int width, int height)
    {
        int x2 = g.getClipX();
        int y2 = g.getClipY();
        int width2 = g.getClipWidth();
        int height2 = g.getClipHeight();
        g.setClip(0, 0, width, height);
        int xEnd = width;
        int yEnd = height;
        // The caller's clip is restored afterwards.
        for(int xx = 0; xx < xEnd; xx += img.getWidth())
            for(int yy = 0; yy < yEnd; yy += img.getHeight())
                g.drawImage(img, xx, yy, Graphics.TOP | Graphics.LEFT);

        g.setClip(x2, y2, width2, height2);
    }

    static void fillTiledBackground(Graphics g, int x, int y, int width, int height)
    {
        int x2 = g.getClipX();
        int y2 = g.getClipY();
        int width2 = g.getClipWidth();
        int height2 = g.getClipHeight();
        Image img = resources.getImage(4);
        // The clip is set before the start is moved to an even coordinate, so every call tiles
        // from the same even grid. For example, x = 5 and width = 10 become x = 4 and width = 11,
        // and the end stays at 15. A negative odd x gives x % 2 == -1 and is left unchanged.
        g.setClip(x, y, width, height);
        if(x % 2 > 0)
        {
            x--;
            width++;
        }
        if(y % 2 > 0)
        {
            y--;
            height++;
        }
        int xEnd = x + width;
        int yEnd = y + height;
        for(int xx = x; xx < xEnd; xx += img.getWidth())
            for(int yy = y; yy < yEnd; yy += img.getHeight())
                g.drawImage(img, xx, yy, Graphics.TOP | Graphics.LEFT);

        g.setClip(x2, y2, width2, height2);
    }

    static int randomInt(int i)
    {
        // i must not be zero. For positive i the result lies in 0..i-1.
        return Math.abs(random.nextInt() % i);
    }

    static Image loadImage(String s)
    {
        // Returns null if the image cannot be loaded.
        Image image = null;
        try
        {
            image = Image.createImage(s);
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer().append("Exception : ").append(e.getMessage()).toString());
        }
        return image;
    }

    static void drawButton(Graphics g, String label, int w, int h, int screenX, int yOffset, boolean isFocused)
    {
        // The box is the text width plus 35. For example, a 40 px label gives a 75 px box, centred
        // at (240 - 75) / 2 = 82 when w is 240.
        int x = measureText(label);
        x += 10;

        int centerX = (w - (x + 25)) / 2;
        int y = (h - 25) / 2 + yOffset;

        // shadow offset by 4 pixels
        fillTiledBackground(g, centerX + 4, y + 4, x + 25, 25);
        g.setColor(16776153);
        g.fillRoundRect(centerX, y, x + 25, 25, 7, 7);
        g.setColor(0xffffff);
        g.setColor(0);
        g.drawRoundRect(centerX, y, x + 25, 25, 7, 7);

        g.drawImage(isFocused ? resources.getImage(15) : resources.getImage(16), centerX, y, Graphics.TOP | Graphics.LEFT);
        // The text starts 31 px in, to the right of the focus icon.
        drawText(label, centerX + 31, y + 7, g);
        System.gc();
    }

    /**
     * Each known glyph adds its width minus 1, because neighbouring glyphs overlap by a pixel.
     * Unknown characters, including spaces and capitals, add 3. For example, "ab" gives 7 + 7 =
     * 14, and an empty string gives 0.
     */
    static int measureText(String s)
    {
        int width = 0;
        int glyph = 0;
        for(int n = 0; n < s.length(); n++)
        {
            // This string must stay identical to the one in drawText and match the layout of
            // charWidths.
            if((glyph = "abcdefghijklmnopqrstuvwxyz!\"$%+,-./:;<=>?*0123456789".indexOf(s.charAt(n))) < 0)
            {
                width += 3;
                continue;
            }
            width += charWidths[glyph / 13][glyph % 13];
            width--;
        }
        return width;
    }

    /**
     * The Canvas argument only supplies the screen width.
     */
    static void drawTextCentered(String s, int y, Graphics g, Canvas canvas)
    {
        drawText(s, (canvas.getWidth() - measureText(s)) / 2, y, g);
    }

    static void drawTextLeft(String s, int y, Graphics g)
    {
        drawText(s, 3, y, g);
    }

    static void drawTextRight(String s, int y, Graphics g, Canvas canvas)
    {
        drawText(s, canvas.getWidth() - measureText(s) - 3, y, g);
    }

    /**
     * The font sheet has four rows, each 12 px tall. Each glyph is clipped to its own cell and the
     * whole sheet is shifted so that the glyph lands at x. For example, 'c' shifts by 8 + 8 = 16.
     * The clip is left set to the last glyph.
     */
    static void drawText(String s, int x, int y, Graphics g)
    {
        Image img = resources.getImage(0);
        int row = 0;
        int column = 0;
        for(int n = 0; n < s.length(); n++)
        {
            if((column = "abcdefghijklmnopqrstuvwxyz!\"$%+,-./:;<=>?*0123456789".indexOf(s.charAt(n))) < 0)
            {
                x += 3;
                continue;
            }
            row = column / 13;
            column %= 13;
            g.setClip(x, y, charWidths[row][column], 12);
            int sheetX = 0;
            for(int c = 0; c < column; c++)
            {
                sheetX += charWidths[row][c];
            }

            g.drawImage(img, x - sheetX, y - row * 12, Graphics.TOP | Graphics.LEFT);
            x += charWidths[row][column];
            x--;
        }

    }

    /**
     * The digit strip uses fixed 6x7 cells with no overlap. Non-digits advance 3 px, and the clip
     * is left set to the last digit.
     */
    static void drawDigits(String s, int x, int y, Graphics g)
    {
        Image img = resources.getImage(1);
        int digit = 0;
        for(int n = 0; n < s.length(); n++)
        {
            if((digit = "0123456789".indexOf(s.charAt(n))) < 0)
            {
                x += 3;
                continue;
            }
            g.setClip(x, y, 6, 7);
            g.drawImage(img, x - digit * 6, y, Graphics.TOP | Graphics.LEFT);
            x += 6;
        }

    }
}
