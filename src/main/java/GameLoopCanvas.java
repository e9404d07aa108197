import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * This is a superclass for all game canvases, which allows creating
 * a timer-driven game loop, generic key management routines
 * and automatic thread management. A subclass may override two generic 
 * methods to use the loop correctly - update() and drawFrame().
 */
public class GameLoopCanvas extends GameCanvas implements Runnable {

	/** The main game thread reference */
	public volatile Thread gameThread = null;
	
	/** The owning MIDlet */
	public final GameMidlet midlet;
	
	/**
	Bits of the pressed game keys:
	UP = 0x02, LEFT = 0x04, RIGHT = 0x20, DOWN = 0x40, FIRE = 0x100
    */
    public int keyState = 0;
    
    /**
    Set when a key is pressed, cleared when a key is released
    */
    public boolean keyActive = false;
	
	/**
	* The code of the last pressed key which is not mapped to a game action
	*/
	public int lastKey = 0;
	
	/**
	 * The minimum time per loop pass in milliseconds. 50 gives at most about 20 passes a second.
	 */
	public int frameTime = 50;	
	
	public boolean needsRedraw;
	
	public GameLoopCanvas(GameMidlet app, int frameTime) {
		// false keeps key events coming to keyPressed and keyReleased.
		super(false);
		midlet = app;
		this.frameTime = frameTime;
		
		setFullScreenMode(true);
	}
	
	/** Resets the current input state - flushes to zero */
	public final void resetInput() {
		keyState = 0;
		keyActive = false;
	}
	
	/** This callback is called by the device when the game screen is shown */
	public void showNotify() {
		needsRedraw = true;
	}
	
	/** This callback is called when the game is hidden */	
	public final void hideNotify() {
		
	}
	
	/**
	Method called by the system on pressing a key. Game actions set their
	bit in keyState, other keys are stored in lastKey
	*/
	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
			case DOWN:
				// mark DOWN
				keyState |= DOWN_PRESSED;
				keyActive = true;				
				break;
				
			case UP:
				// mark UP
				keyState |= UP_PRESSED;
				keyActive = true;
				break;
				
			case LEFT:
				// mark LEFT
				keyState |= LEFT_PRESSED;
				keyActive = true;
				break;
				
			case RIGHT:
				keyState |= RIGHT_PRESSED;
				keyActive = true;
				break;
				
			case FIRE:
				keyState |= FIRE_PRESSED;
				keyActive = true;
				break;
				
			default:
				lastKey = keyCode;
				keyActive = true;
		}
	}
	
	/**
	Handles the release of a key, clearing the bit of its game action
	*/
	public void keyReleased(int keyCode) {
		// Any release clears keyActive, even while another key is still held.
		if (getGameAction(keyCode) == DOWN) {
			// remove DOWN
			keyState &= ~DOWN_PRESSED;
			keyActive = false;			
		} else if (getGameAction(keyCode) == UP) {
			// remove UP
			keyState &= ~UP_PRESSED;
			keyActive = false;
		} else if (getGameAction(keyCode) == LEFT) {
			// remove LEFT
			keyState &= ~LEFT_PRESSED;
			keyActive = false;
		} else if (getGameAction(keyCode) == RIGHT) {
			// remove RIGHT
			keyState &= ~RIGHT_PRESSED;
			keyActive = false;
		} else if (getGameAction(keyCode) == FIRE) {
			// remove FIRE
			keyState &= ~FIRE_PRESSED;
			keyActive = false;
		} else
			keyActive = false;
	}
	
	/** This callback method must be used for game logic updates */
	public void update() {
		
	}
	
	/** Painting code goes here */
	public void drawFrame(Graphics g) {
		
	}
	
	/** Resets the input and starts the game loop thread */
	public final synchronized void start() {
		resetInput();
		needsRedraw = true;
		// The new thread replaces gameThread. An older loop sees the change and exits after its
		// current pass.
		gameThread = new Thread(this);
		gameThread.start();
		
	}
	
	/** Stops the game by killing the game thread */
	public synchronized void stop() {
		// There is no interrupt; the loop ends at its next check of gameThread.
		gameThread = null;
	}
	
	/**
	* Calls the drawFrame method and flushes the graphics
	*/
	public final void render() {
		Graphics g = getGraphics();		
 		drawFrame(g);
 		
 		flushGraphics();
	}

	public void run() {
		// runs the game loop
		// the loop consists of two consecutive elements:
		// 1. input and game state update;
		// 2. frame rendering
		Thread thisThread = Thread.currentThread();
		try {
			while (thisThread == gameThread) {
				// intercept start times
				long startTime = System.currentTimeMillis();				
				// A hidden canvas skips the update and render but still wakes on every pass.
				if (isShown()) {
					// update and render hold the canvas lock, so start and stop wait for the frame
					// to finish.
					synchronized (this) {
						try {
							update();
							// Renders the current frame
							render();
						} catch (Exception ex) {
							// Any exception becomes an error alert, and the loop keeps running.
							midlet.showError(ex.getMessage());
						}
					}
				}
				// measure the elapsed time
				long elapsedTime = System.currentTimeMillis() - startTime;
				if (elapsedTime < frameTime) {
					synchronized (this) {
						// wait for awhile
						wait(frameTime - elapsedTime);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ie) {
			// just ignore
		}
	}
	
}
