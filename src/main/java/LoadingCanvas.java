/*
 * Draws a splash screen: the logo centred on a dark background, with a progress bar driven by the
 * public progress field, or the midlet's ready text once progress reaches 100. run repaints while
 * the canvas is shown and paces each pass, stopping as soon as gameThread no longer refers to the
 * running thread. The first paint starts the midlet's loader thread. Once progress reaches 100 and
 * any cooldown has run out, a key press hands control back to the midlet through
 * advanceFromLoading, at most once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash/loading screen. Shows the logo with a progress bar and, once loading
 * is complete, a message; a key press then leaves the screen.
 */
public final class LoadingCanvas extends GameLoopCanvas {
    /**
     * Volatile and checked inside a synchronized method, so repeated key presses cannot call
     * advanceFromLoading twice.
     */
    private volatile boolean started = false;
    private boolean loaded = false;
    public int progress;
    private Image logo;
    private int cooldown;

    public LoadingCanvas(GameMidlet midlet) {
        super(midlet, 50);
        // Store the screen size on the midlet.
        midlet.screenWidth = this.getWidth();
        midlet.screenHeight = this.getHeight();
        this.logo = midlet.logoImage;
        this.loaded = false;
        this.progress = 0;
    }

    public void showNotify() {
        super.midlet.eventHandler.onShow();
    }

    public void run() {
        Thread current = Thread.currentThread();
        try {
            // The loop exits when gameThread is reassigned, for example to null, because the check
            // is by identity.
            while (current == super.gameThread) {
                long startTime = System.currentTimeMillis();
                if (this.isShown()) {
                    this.repaint(0, 0, this.getWidth(), this.getHeight());
                    this.serviceRepaints();
                }
                long elapsed = System.currentTimeMillis() - startTime;
                // Cooldown drops by frameTime on each pass, not by elapsed time, and keyPressed
                // ignores keys while it is positive.
                if (this.cooldown > 0) {
                    this.cooldown -= super.frameTime;
                }
                // Wait out the rest of the frame so each pass takes about frameTime ms; wait needs
                // this object's monitor.
                if (elapsed < super.frameTime) {
                    synchronized (this) {
                        this.wait(super.frameTime - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    public void paint(Graphics g) {
        super.needsRedraw = false;
        g.setColor(0x333333); g.fillRect(0, 0, super.midlet.screenWidth, super.midlet.screenHeight);

        // logo image
        g.drawImage(this.logo, super.midlet.screenWidth / 2, super.midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        // progress bar
        if (this.progress < 100) {
            g.setColor(0); g.fillRect(10, super.midlet.screenHeight - 15, super.midlet.screenWidth - 20, 15);
            // Multiplying before dividing keeps the integer width exact: on a 240-pixel screen at
            // 45 percent, 220 * 45 / 100 gives 99 pixels.
            g.setColor(0xff0000); g.fillRect(10, super.midlet.screenHeight - 15, (super.midlet.screenWidth - 20) * this.progress / 100, 15);
            g.setColor(0xffffff0);
            super.midlet.drawTextCentered(new Integer(this.progress).toString() + "%", super.midlet.screenHeight - 14, g, this);
        } else {
            g.setColor(0); g.fillRect(0, super.midlet.screenHeight - 15, super.midlet.screenWidth, 15);
            g.setColor(0xffffff0);
            super.midlet.drawTextCentered(super.midlet.readyText, super.midlet.screenHeight - 14, g, this);
        }
        // The loaded flag keeps later repaints from starting the loader again, so loading begins
        // only after the first frame is drawn.
        if (!this.loaded) {
            super.midlet.startLoaderThread();

            this.loaded = true;
        }
        System.gc();
    }

    public void keyPressed(int keyCode) {
        if (this.cooldown <= 0 && this.progress >= 100) {
            this.advanceOnce();
        }
    }

    private synchronized void advanceOnce() {
        if (!this.started) {
            this.started = true;
            super.midlet.advanceFromLoading();
        }
    }
}
