/*
 * Runs one playing session of an area-capture game on a 128x116 screen, with a 12-pixel HUD strip
 * above a 128x104 board. run() is one frame: it moves enemies and sparks, steers the player from
 * the keyMask bits that keyPressed and keyReleased maintain, and scores the smaller or emptier
 * side when the player's trail closes. It then queues itself again through throttleFrame and
 * Display.callSerially. paint() copies a back-buffer image, redraws only the 65-pixel cells that
 * last frame's sprites covered, and draws the trail, sprites and a cached HUD image. Lives, step
 * and score are GameMidlet statics, saved to and loaded from record store "C"; messageShowing,
 * paused and levelComplete decide which part of a frame runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so that the display thread runs one frame per callSerially; the frame chain ends once
 * run() sees STATE_EXIT or STATE_GAME_OVER, because it then returns without rescheduling.
 */
final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static, so it is shared by every instance; the constructor resets it to STATE_PLAYING, and
     * run() checks it before doing any frame work.
     */
    private static int state;
    private final static int STATE_PLAYING = 0;
    private final static int STATE_EXIT = 1;
    private final static int STATE_GAME_OVER = 2;
    /**
     * Bit set of held keys: besides the direction bits read by run(), fire sets 256. Bits are
     * cleared one by one on release, and showMessage clears them all, so a message can only be
     * dismissed by a fresh press.
     */
    private int keyMask = 0;
    private boolean keyHeld = false;
    /**
     * Raw code of the most recent press, read by run() for the exit and pause keys and reset to 0
     * once one of those is handled, so each press acts once; keyReleased leaves it unchanged.
     */
    private int lastKeyCode = 0;
    private GameMidlet midlet;
    private boolean firstPaint;
    private int width;
    private int height;
    /**
     * While set, run() skips all game logic and only waits for a key press to dismiss the message,
     * so play freezes behind it.
     */
    private boolean messageShowing = false;
    private boolean levelComplete = false;
    private boolean paused = false;
    /**
     * Passed to GameMidlet.drawButton with the message text; showMessage sets it true for level
     * completion and loseLife sets it false.
     */
    private boolean messageSticky = false;
    private final StringBuffer message = new StringBuffer();
    private final StringBuffer hudText = new StringBuffer();
    /**
     * Pixels the player moves per frame on each axis, normally 2, shrunk near the right and bottom
     * edges so the player lands exactly on width-1 or height-1.
     */
    private int stepX = 2;
    private int stepY = 2;
    /**
     * Board area in pixels, 128 * 104 = 13312, used as 100% when turning captured area into
     * percent; cellCount / 100 is 133 pixels per percent.
     */
    private int cellCount;
    /**
     * Bonus toggle countdown, lowered by the fixed timeDecay per frame rather than by elapsed
     * time, so its real duration depends on the frame rate.
     */
    private int spawnTimer;
    /**
     * Remaining level time in milliseconds, lowered by measured wall time each frame; reaching 0
     * costs a life.
     */
    private int timeLeft;
    private int timeDecay;
    /**
     * Static clock state: lastTickTime 0 means the next frame restarts the clock with a delta of
     * 0, and frameTime carries that delta to the enemy, player and popup updates of the following
     * frame.
     */
    private static long lastTickTime = 0;
    private static long frameTime = 0;
    /**
     * Score as of the last level completion; saveProgress writes this value rather than the live
     * score, and loadProgress reads it back as score.
     */
    private int savedScore;
    /**
     * Player heading as set by run(): 0 up, 1 left, 2 down, 3 right; it also picks the player
     * sprite frame.
     */
    private int direction = 0;
    private int hudHeight = 0;
    /**
     * Board-sized image holding the tiled background plus every captured rectangle; paint copies
     * regions of it to erase sprites, so nothing moving may be drawn into it.
     */
    private Image backBuffer;
    private Image background;
    private Image hudImage;
    /**
     * Zone index whose background is currently loaded; -1 makes the first initLevel load one.
     */
    private int lastBackground;
    private Actor player = null;
    private Actor[] sparks;
    private Actor[] enemies;
    private Actor bonusItem = null;
    private Drawing board;
    private Frame regions;
    private Sprite digits;
    /**
     * Reused for every hit-box test in run() and countEnemyHits so a frame allocates no
     * rectangles.
     */
    private Rect scratchRect;
    private FloatingText[] popups;
    /**
     * Requests a full copy of backBuffer onto the screen in the next paint; cleared there after
     * the copy.
     */
    private boolean repaintNeeded;
    /**
     * Requests a rebuild of the cached HUD image in the next paint; set whenever score, lives or
     * capture change.
     */
    private boolean dirty;
    /**
     * Grid of 65-pixel repaint cells: with a 128x104 board, cellCols = 128/65+1 = 2 and cellRows =
     * 104/65+1 = 2, a 2x2 grid.
     */
    private static int cellCols;
    private static int cellRows;
    private static char[][] dirtyCells;

    /**
     * Builds every reusable actor once so that frames and levels only reposition and show or hide
     * them; the level itself is set up by initLevel at the end.
     */
    protected GameCanvas() {
        setFullScreenMode(true);
        this.width = 128;
        this.height = 116;
        this.midlet = GameMidlet.instance;
        this.firstPaint = true;
        this.scratchRect = new Rect(0, 0, 0, 0);
        this.hudHeight = 12;
        this.width = 128;
        // The second assignment is the one that holds: height is the board height below the
        // 12-pixel HUD, 116 - 12 = 104.
        this.height = 116 - hudHeight;
        this.hudImage = Image.createImage(width, hudHeight);
        int i;
        Image sparkImage = GameMidlet.resources.getImage(13);
        this.sparks = new Actor[8];
        for (i = 0; i < sparks.length; i++) {
            sparks[i] = new Actor();
            // Sprite frames are square, with a side equal to the image height, so a strip image
            // holds one frame per height-sized square.
            sparks[i].sprite = new Sprite(sparkImage, sparkImage.getHeight(), sparkImage.getHeight());
            sparks[i].offsetY = hudHeight;
            sparks[i].setHitBox(0, 0, sparkImage.getHeight(), sparkImage.getHeight());
            sparks[i].speed = 2;
        }
        this.enemies = new Actor[5];
        Image enemyImage = GameMidlet.getEnemyImage(0);
        // Fills slots 0 to 3 only; slot 4 is reserved for the frozen enemy built below, which has
        // its own image and a smaller hit box.
        for (i = 0; i < enemies.length - 1; i++) {
            enemies[i] = new Actor();
            enemies[i].sprite = new Sprite(enemyImage, enemyImage.getHeight(), enemyImage.getHeight());
            enemies[i].offsetY = hudHeight;
            enemies[i].setHitBox(1, 1, enemyImage.getHeight() - 2, enemyImage.getHeight() - 2);
        }
        Image zoldonImage = GameMidlet.getBossEnemyImage(0);
        // The hit box is inset by an eighth of the sprite size on each side; for a 16-pixel image
        // the border is 2 and the hit box is 12x12 at offset 2,2.
        int zoldonBorder = zoldonImage.getHeight() / 8;
        enemies[4] = new Actor();
        enemies[4].sprite = new Sprite(zoldonImage, zoldonImage.getHeight(), zoldonImage.getHeight());
        enemies[4].offsetY = hudHeight;
        enemies[4].setHitBox(zoldonBorder, zoldonBorder, zoldonImage.getHeight() - zoldonBorder * 2, zoldonImage.getHeight() - zoldonBorder * 2);
        // frozen marks the enemy that run() times through its two-state cycle to fire sparks.
        enemies[4].frozen = true;
        this.popups = new FloatingText[10];
        for (i = 0; i < popups.length; i++) {
            popups[i] = new FloatingText();
        }
        bonusItem = new Actor();
        Image bonusImage = GameMidlet.resources.getImage(12);
        bonusItem.sprite = new Sprite(bonusImage, bonusImage.getHeight(), bonusImage.getHeight());
        bonusItem.offsetY = hudHeight;
        bonusItem.setHitBox(1, 1, bonusImage.getHeight() - 2, bonusImage.getHeight() - 2);
        bonusItem.offsetY = hudHeight;
        Image digitImage = GameMidlet.resources.getImage(14);
        digits = new Sprite(digitImage, digitImage.getHeight(), digitImage.getHeight());
        this.board = new Drawing();
        regions = new Frame();
        // Integer division plus one gives enough 65-pixel cells to cover the board, including a
        // partial last cell.
        cellCols = width / 65 + 1;
        cellRows = height / 65 + 1;
        dirtyCells = new char[cellCols][];
        for (i = 0; i < dirtyCells.length; i++) {
            dirtyCells[i] = new char[cellRows];
        }
        System.gc();
        // A new game starts with lives 3, step 1 and a score of 0.
        GameMidlet.lives = 3;
        GameMidlet.stepCount = 1;
        GameMidlet.score = 0;
        // Forces initLevel to load the zone background, since no zone index equals -1.
        lastBackground = -1;
        initLevel();
        state = STATE_PLAYING;
        paused = false;
        messageShowing = false;
        // Marks that a game is in progress; run() sets it false when lives run out.
        GameMidlet.canContinue = true;
    }

    /**
     * Drops the references to sprites, actors and buffers so they can be collected; after this
     * neither run() nor paint() can be used, as both dereference these fields.
     */
    final void dispose() {
        int i;
        for (i = 0; i < sparks.length; i++) {
            sparks[i].sprite = null;
            sparks[i] = null;
        }
        sparks = null;
        for (i = 0; i < enemies.length - 1; i++) {
            enemies[i].sprite = null;
            enemies[i] = null;
        }
        enemies = null;
        for (i = 0; i < popups.length; i++) {
            popups[i] = null;
        }
        popups = null;
        for (i = 0; i < dirtyCells.length; i++) {
            dirtyCells[i] = null;
        }
        dirtyCells = null;
        bonusItem.sprite = null;
        bonusItem = null;
        digits = null;
        board = null;
        regions = null;
        message.setLength(0);
        hudText.setLength(0);
        backBuffer = null;
        hudImage = null;
        System.gc();
    }

    /**
     * Freezes play behind a message: run() stops updating while messageShowing is set and waits
     * for a key. Clearing keyMask here means a key that was already held when the message appeared
     * does not dismiss it.
     */
    private void showMessage(String message, boolean complete) {
        messageShowing = true;
        this.message.setLength(0);
        this.message.append(message);
        this.messageSticky = complete;
        keyMask = 0;
    }

    /**
     * Pads each frame to at least 30 ms and then queues run() again on the display thread; for
     * example a frame that took 12 ms sleeps 18 ms first. showNotify passes 0,0, so it waits the
     * full 30 ms.
     */
    private void throttleFrame(long frameStart, long frameEnd) {
        long elapsed = frameEnd - frameStart;
        // each frame lasts at least 30 ms
        if (elapsed < 30) {
            try {
                Thread.sleep(30 - elapsed);
            } catch (Exception ex) {
                System.err.println("Exception : " + ex.toString());
            }
        }
        Display.getDisplay(midlet).callSerially(this);
    }

    /**
     * Reads lives, stepCount and score from the first record in store "C". On any
     * failure it writes a record and falls back to 3, 1 and 0, and in either case the level is
     * rebuilt.
     */
    public final void loadProgress() {
        System.gc();
        boolean ok = true;
        RecordStore rs = null;
        try {
            // With createIfNecessary false, a missing store throws, which takes the fallback path
            // that writes a record and uses the defaults.
            rs = RecordStore.openRecordStore("C", false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Only the first record the enumeration returns is read; saveProgress keeps the store
            // at that single record.
            int recId = re.nextRecordId();
            byte[] b = rs.getRecord(recId);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
            GameMidlet.lives = dis.readInt();
            GameMidlet.stepCount = dis.readInt();
            GameMidlet.score = dis.readInt();
        } catch (Exception ex) {
            ok = false;
            System.err.println("Game.load() - exception : " + ex.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            if (!ok) {
                saveProgress(true);
                GameMidlet.lives = 3;
                GameMidlet.stepCount = 1;
                GameMidlet.score = 0;
            }
        }
        // The level is rebuilt from the stepCount just loaded, which also selects its zone
        // background and enemies.
        initLevel();
        messageShowing = false;
        levelComplete = false;
        paused = false;
    }

    /**
     * Writes a record of three ints over the one that loadProgress reads, or adds it to an empty
     * store; the third is savedScore, which loadProgress reads back into score. Failures are
     * silent.
     */
    public final void saveProgress(boolean suppressErrors) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("C", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(GameMidlet.lives);
            dos.writeInt(GameMidlet.stepCount);
            dos.writeInt(savedScore);
            byte[] record = baos.toByteArray();
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Overwrites the existing first record so the store never grows beyond the single
            // record that loadProgress reads.
            if (re.hasNextElement()) {
                rs.setRecord(re.nextRecordId(), record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            // save errors are ignored
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex3) {
                }
            }
        }
    }

    /**
     * Hides all enemies, then shows getEnemyCount() of them at random positions, plus the frozen
     * enemy on the third level of a zone. getEnemyCount() must not exceed enemies.length (5), as
     * it indexes the array directly.
     */
    private void setupEnemies() {
        deactivateAll(enemies);
        // Three steps share a zone and zones cycle through three: steps 1-3 give zone 0, 4-6 zone
        // 1, 7-9 zone 2, and step 10 wraps to zone 0; for step 5, (5-1)/3 = 1, 1 % 3 = 1.
        int zoneIdx = (GameMidlet.stepCount - 1) / 3 % 3;
        Image ballImage = GameMidlet.getEnemyImage(zoneIdx);
        int enemyCount = GameMidlet.getEnemyCount();
        int i;
        Actor b;
        int x;
        int y;
        int dir;
        for (i = 0; i < enemyCount; i++) {
            // The random offset is shifted by half a sprite plus one pixel, keeping the start
            // position off the left and top edges.
            x = Math.abs(GameMidlet.randomInt(width - ballImage.getHeight() * 2 - 2)) + ballImage.getHeight() / 2 + 1;
            y = Math.abs(GameMidlet.randomInt(height - ballImage.getHeight() * 2 - 2)) + ballImage.getHeight() / 2 + 1;
            // Start directions are 4 or higher, the range that run() can reflect on a single
            // contact as well as reverse.
            dir = 4 + Math.abs(GameMidlet.randomInt(4));
            b = enemies[i];
            // A new Sprite is made each level because the enemy image changes with the zone.
            b.sprite = new Sprite(ballImage, ballImage.getHeight(), ballImage.getHeight());
            b.offsetY = hudHeight;
            b.setPosition(x, y);
            b.direction = dir;
            b.visible = true;
        }
        // Position within the zone, 1 to 3; for step 6, (6-1) % 3 + 1 = 3, so the frozen enemy
        // joins that level.
        int levelInZone = (GameMidlet.stepCount - 1) % 3 + 1;
        if (levelInZone == 3) {
            Image zoldonImage = GameMidlet.getBossEnemyImage(zoneIdx);
            x = Math.abs(GameMidlet.randomInt(width - zoldonImage.getHeight() * 2 - 2)) + zoldonImage.getHeight() / 2 + 1;
            y = Math.abs(GameMidlet.randomInt(height - zoldonImage.getHeight() * 2 - 2)) + zoldonImage.getHeight() / 2 + 1;
            dir = 4 + Math.abs(GameMidlet.randomInt(4));
            b = enemies[4];
            b.sprite = new Sprite(zoldonImage, zoldonImage.getHeight(), zoldonImage.getHeight());
            b.offsetY = hudHeight;
            b.frozen = true;
            b.setPosition(x, y);
            b.direction = dir;
            b.visible = true;
        }
    }

    /**
     * The bonus type is stored in kind and also picks the sprite frame. It is placed at the
     * first visible enemy with a non-zero x, or at 0,0 if there is none.
     */
    private void placeBonus() {
        int type = Math.abs(GameMidlet.randomInt(4));
        int x = 0;
        int y = 0;
        // The loop stops at the first visible enemy with a non-zero x, which is where the bonus
        // appears.
        for (int i = 0; i < enemies.length && x == 0; i++) {
            if (enemies[i].visible) {
                x = enemies[i].posX;
                y = enemies[i].posY;
            }
        }
        bonusItem.kind = type;
        bonusItem.sprite.setFrame(type);
        bonusItem.setPosition(x, y);
        bonusItem.visible = true;
    }

    /**
     * Sets the next bonus toggle countdown, never below 5000; at 45 per frame, 5000 lasts 112
     * frames, about 3.4 s at the 30 ms minimum frame.
     */
    private void resetSpawnTimer() {
        spawnTimer = Math.abs(GameMidlet.randomInt(15000));
        if (spawnTimer < 5000) {
            spawnTimer = 5000;
        }
    }

    /**
     * Resets the board, trail, actors, timers and player for the current stepCount; it is used at
     * game start, after loading, and after every message is dismissed. Captured area is therefore
     * lost when a life is lost.
     */
    private void initLevel() {
        int zoneIdx = (GameMidlet.stepCount - 1) / 3 % 3;
        // The background is reloaded only when the zone changes, so the three levels of a zone
        // share one image.
        if (lastBackground != zoneIdx) {
            background = midlet.loadBackgroundImage(zoneIdx);
            lastBackground = zoneIdx;
        }
        if (backBuffer == null) {
            backBuffer = Image.createImage(width, height);
        }
        Graphics gb = backBuffer.getGraphics();
        // Repaints the whole back buffer with the background, erasing the fills of the previous
        // level's captures.
        GameMidlet.fillTiledImage(gb, background, 0, 0, width, height);
        repaintNeeded = true;
        this.board.clear();
        this.regions.clear();
        // The board starts as the outer border; setPoint(1, ...) places the trail start at the
        // bottom centre, where the player is placed below.
        board.addRectSegments(0, 0, width - 1, height - 1);
        // regions starts with one frame covering the whole board; captured percent is taken from
        // totalAreaSkipFrame.
        regions.addFrame(0, 0, width, height, 0, 0);
        board.setPoint(1, width / 2, height - 1);
        this.cellCount = width * height;
        deactivateAll(enemies);
        deactivateAll(sparks);
        for (int i = 0; i < popups.length; i++) {
            popups[i].visible = false;
        }
        // The old player is dropped and collected before the new one is built.
        player = null;
        System.gc();
        player = new Actor();
        Image manImage = GameMidlet.resources.getImage(11);
        player.sprite = new Sprite(manImage, manImage.getHeight(), manImage.getHeight());
        player.offsetY = hudHeight;
        int hit = manImage.getHeight() / 5;
        player.setHitBox(hit, hit, manImage.getHeight() - hit * 2, manImage.getHeight() - hit * 2);
        player.setPosition(this.width / 2, this.height - 1);
        direction = 0;
        player.offsetY = hudHeight;
        player.setFrame(direction);
        player.visible = true;
        // width/2 = 64 is even, so posX stays even; stepX then returns to 2 so horizontal moves
        // keep the player on even columns.
        stepX = player.posX % 2;
        if (stepX != 0) {
            player.posX--;
        }
        stepX = 2;
        // posY starts at height-1 = 103, which is odd, so stepY becomes 1: the first upward move
        // goes to 102, after which stepY is 2 and the player stays on even rows.
        stepY = player.posY % 2;
        if (stepY == 0) {
            stepY = 2;
        }
        setupEnemies();
        dirty = true;
        bonusItem.visible = false;
        resetSpawnTimer();
        // Zeroing the clock means the first frame's delta is 0, so time spent before the level
        // started is not charged to timeLeft.
        lastTickTime = 0;
        // 90000 ms is 90 s, which is also the ceiling that the time bonus in collectBonus
        // respects.
        timeLeft = 90000;
        timeDecay = 45;
    }

    /**
     * Hides every non-null actor without releasing it, so null slots are tolerated.
     */
    private static void deactivateAll(Actor[] actors) {
        int len = actors.length;
        for (int i = 0; i < len; i++) {
            if (actors[i] != null) {
                actors[i].visible = false;
            }
        }
    }

    /**
     * One frame: it handles exit and pause keys, then either advances play or waits for a key to
     * dismiss a message, and finally repaints and reschedules itself.
     */
    public final void run() {
        long time = System.currentTimeMillis();
        // Returning here without calling throttleFrame ends the frame chain.
        if (state == STATE_EXIT || state == STATE_GAME_OVER) {
            System.gc();
            return;
        }
        int i;
        try {
            // key code 21 leaves the game, key code 22 toggles pause
            if (Math.abs(lastKeyCode) == 21) {
                state = STATE_EXIT;
                keyHeld = false;
                lastKeyCode = 0;
                MainCanvas.menuIndex = 0;
                GameMidlet.counter = 0;
                MainCanvas.state = MainCanvas.STATE_WORLD_CLEANUP;
                Display.getDisplay(midlet).setCurrent(GameMidlet.mainCanvas);
                Display.getDisplay(midlet).callSerially(GameMidlet.mainCanvas);
            } else {
                if (Math.abs(lastKeyCode) == 22) {
                    paused = !paused;
                    repaintNeeded = true;
                    keyHeld = false;
                    lastKeyCode = 0;
                }
                if (!messageShowing && !paused) {
                    // Within this branch the check is always true; the later messageShowing checks
                    // matter because a collision can show a message mid-frame.
                    if (!messageShowing) {
                        for (i = 0; i < enemies.length; i++) {
                            if (enemies[i].visible) {
                                Actor b = enemies[i];
                                // frameTime is the previous frame's delta, since it is measured
                                // later in this frame.
                                b.update(frameTime);
                                // The frozen enemy alternates between two states: 5000 ms in state
                                // 0, then 1000 ms in state 1. Entering state 1 fires eight sparks,
                                // one in each direction 0 to 7, which is why sparks holds exactly
                                // 8 actors.
                                if (b.frozen && b.timeLeft <= 0) {
                                    if (b.state == 0) {
                                        b.timeLeft = 1000;
                                        b.state = 1;
                                        placeSpark(b, 0);
                                        placeSpark(b, 1);
                                        placeSpark(b, 2);
                                        placeSpark(b, 3);
                                        placeSpark(b, 4);
                                        placeSpark(b, 5);
                                        placeSpark(b, 6);
                                        placeSpark(b, 7);
                                    } else {
                                        b.timeLeft = 5000;
                                        b.state = 0;
                                    }
                                }
                                // Moves the hit box from sprite-local coordinates to the sprite's
                                // bounds origin before testing it against the board.
                                scratchRect.copyFrom(b.hitBox);
                                scratchRect.left += b.boundsLeft;
                                scratchRect.top += b.boundsTop;
                                scratchRect.right += b.boundsLeft;
                                scratchRect.bottom += b.boundsTop;
                                // A shielded player's trail cannot be cut; otherwise an enemy
                                // touching the trail costs a life and the break skips the
                                // remaining enemies this frame.
                                if (!player.shielded) {
                                    if (board.hitsDrawn(scratchRect)) {
                                        loseLife(false);
                                        break;
                                    }
                                }
                                // Contact with more than one board cell reverses the direction:
                                // 0<->2, 1<->3, 4<->6, 5<->7. A single contact reflects only
                                // diagonal directions, flipping one axis chosen by board.hitsRect.
                                int touchCount = board.countHits(scratchRect);
                                if (touchCount > 0) {
                                    if (touchCount > 1) {
                                        switch (b.direction) {
                                            case 0:
                                                b.direction = 2;
                                                break;
                                            case 1:
                                                b.direction = 3;
                                                break;
                                            case 2:
                                                b.direction = 0;
                                                break;
                                            case 3:
                                                b.direction = 1;
                                                break;
                                            case 4:
                                                b.direction = 6;
                                                break;
                                            case 5:
                                                b.direction = 7;
                                                break;
                                            case 6:
                                                b.direction = 4;
                                                break;
                                            case 7:
                                                b.direction = 5;
                                                break;
                                        }
                                    } else {
                                        boolean onEdge = board.hitsRect(scratchRect);
                                        switch (b.direction) {
                                            case 4:
                                                b.direction = onEdge ? 7 : 5;
                                                break;
                                            case 5:
                                                b.direction = onEdge ? 6 : 4;
                                                break;
                                            case 6:
                                                b.direction = onEdge ? 5 : 7;
                                                break;
                                            case 7:
                                                b.direction = onEdge ? 4 : 6;
                                                break;
                                        }
                                    }
                                }
                                // Animation and movement follow the bounce so the enemy leaves the
                                // wall in its new direction.
                                b.updateAnimation();
                                b.move();
                            }
                        }
                        // The count includes the frozen enemy, so a level also ends in success
                        // once every enemy has been captured.
                        int remaining = 0;
                        for (Actor enemy : enemies) {
                            if (enemy.visible) {
                                remaining++;
                            }
                        }
                        if (remaining == 0) {
                            showMessage("success!", true);
                            levelComplete = true;
                            savedScore = GameMidlet.score;
                        }
                    }
                    // Sparks fly straight from where the frozen enemy fired them; any that leaves
                    // the board is hidden.
                    if (!messageShowing) {
                        int len = sparks.length;
                        for (i = 0; i < len; i++) {
                            if (sparks[i].visible) {
                                Actor sp = sparks[i];
                                sp.move();
                                int tx = sp.posX;
                                int ty = sp.posY;
                                if (tx >= 0 && tx <= width && ty >= 0 && ty <= height) {
                                    // Only the first spark to touch an unshielded player costs a
                                    // life; break stops checking the rest.
                                    if (!player.shielded && player.collidesWith(sp)) {
                                        loseLife(false);
                                        break;
                                    }
                                } else {
                                    sp.visible = false;
                                    repaint();
                                }
                            }
                        }
                    }
                    if (!messageShowing) {
                        // A direction needs its key held without the opposite one, so holding up
                        // and down together moves nothing. A change of heading first adds a trail
                        // corner at the old position.
                        int prevDir = direction;
                        int oldX = player.posX;
                        int oldY = player.posY;
                        player.update(frameTime);
                        // key bits: 2 up, 4 left, 0x40 down, 0x20 right
                        if ((keyMask & 2) != 0 && (keyMask & 0x40) == 0) {
                            direction = 0;
                            if (prevDir != direction) {
                                board.extendTo(oldX, oldY);
                            }
                            player.setFrame(direction);
                            // Upward movement stops at row 0; stepY returns to 2 after the first
                            // move from the odd start row.
                            if (oldY > 0) {
                                player.translate(0, -stepY);
                                stepY = 2;
                            }
                        } else if ((keyMask & 4) != 0 && (keyMask & 0x20) == 0) {
                            direction = 1;
                            if (prevDir != direction) {
                                board.extendTo(oldX, oldY);
                            }
                            player.setFrame(direction);
                            if (oldX > 0) {
                                player.translate(-stepX, 0);
                                stepX = 2;
                            }
                        } else if ((keyMask & 0x40) != 0 && (keyMask & 2) == 0) {
                            direction = 2;
                            if (prevDir != direction) {
                                board.extendTo(oldX, oldY);
                            }
                            player.setFrame(direction);
                            if (oldY < height - 1) {
                                // Trims the last step so the player stops on the bottom row: from
                                // oldY 102 with height 104, overflow = 103 - 104 = -1, so stepY
                                // becomes 1 and the player lands on 103.
                                int overflow = height - 1 - (oldY + 2);
                                if (overflow < 0 && overflow < 2) {
                                    stepY = -overflow;
                                }
                                player.translate(0, stepY);
                            }
                        } else if ((keyMask & 0x20) != 0 && (keyMask & 4) == 0) {
                            direction = 3;
                            if (prevDir != direction) {
                                board.extendTo(oldX, oldY);
                            }
                            player.setFrame(direction);
                            if (oldX < width - 1) {
                                // The same edge trim for the right side: from oldX 126, overflow =
                                // 127 - 128 = -1, so stepX becomes 1 and the player lands on 127.
                                int overflow = width - 1 - (oldX + 2);
                                if (overflow < 0 && overflow < 2) {
                                    stepX = -overflow;
                                }
                                player.translate(stepX, 0);
                            }
                        } else {
                            // With no direction key held, the player keeps moving in the last
                            // direction for as long as board.getStartPoint() returns a point.
                            GridCell p = board.getStartPoint();
                            if (p != null) {
                                switch (direction) {
                                    case 0:
                                        player.translate(0, -stepY);
                                        stepY = 2;
                                        break;
                                    case 1:
                                        player.translate(-stepX, 0);
                                        stepX = 2;
                                        break;
                                    case 2:
                                        int overflow = height - 1 - (oldY + 2);
                                        if (overflow < 0 && overflow < 2) {
                                            stepY = -overflow;
                                        }
                                        player.translate(0, stepY);
                                        break;
                                    case 3:
                                        overflow = width - 1 - (oldX + 2);
                                        if (overflow < 0 && overflow < 2) {
                                            stepX = -overflow;
                                        }
                                        player.translate(stepX, 0);
                                        break;
                                }
                            }
                        }
                    }
                    // Judges the new position against the captured regions: transition 0 means the
                    // player is drawing a trail, 1 means the player has just set out, and -1 means
                    // the trail has come back to a region edge.
                    if (!messageShowing) {
                        int cx = player.posX;
                        int cy = player.posY;
                        // moveTo skips the path check while lastX or lastY is 0.
                        int transition = regions.moveTo(cx, cy);
                        // Touching the board's lines here marks the trail as highlighted, which
                        // cancels the capture below.
                        if (board.touchesPoint(cx, cy)) {
                            board.highlighted = true;
                        }
                        if (transition == 0) {
                            board.drawing = true;
                        } else {
                            board.drawing = false;
                        }
                        if (transition == -1) {
                            // Closing the trail splits the outline into two paths; the captured
                            // side's rectangles join regions and the other path becomes the new
                            // board outline.
                            if (!board.highlighted) {
                                board.setPoint(2, cx, cy);
                                Vector v1 = new Vector();
                                Vector v2 = new Vector();
                                board.computePaths(v1, v2);
                                board.clear();
                                int beforeCapture = regions.rects.size();
                                // Each path is turned into a rectangle list so that enemies can be
                                // counted and areas compared.
                                Vector firstRects = Frame.computeOutline(v1);
                                Vector secondRects = Frame.computeOutline(v2);
                                Vector firstPath = v1;
                                Vector secondPath = v2;
                                int firstEnemies = countEnemyHits(firstRects);
                                int secondEnemies = countEnemyHits(secondRects);
                                // the side with fewer enemies (or the smaller one on a tie) is captured
                                if (firstEnemies == secondEnemies) {
                                    if (Frame.totalArea(firstRects) < Frame.totalArea(secondRects)) {
                                        v1 = firstRects;
                                        v2 = secondPath;
                                    } else {
                                        v1 = secondRects;
                                        v2 = firstPath;
                                    }
                                } else if (firstEnemies < secondEnemies) {
                                    v1 = firstRects;
                                    v2 = secondPath;
                                } else {
                                    v1 = secondRects;
                                    v2 = firstPath;
                                }
                                // The captured side is kept as rectangles and the other side's
                                // path reorders the board segments so that the outline follows it.
                                regions.addRects(v1);
                                board.reorderSegments(v2);
                                int captured = 0;
                                // Only rectangles added by this capture are filled into the back
                                // buffer and counted, starting at beforeCapture.
                                for (i = beforeCapture; i < regions.rects.size(); i++) {
                                    Rect rb = (Rect) regions.rects.elementAt(i);
                                    GameMidlet.fillTiledBackground(backBuffer.getGraphics(), rb.left, rb.top, rb.right - rb.left, rb.bottom - rb.top);
                                    captured += rb.getArea();
                                }
                                repaintNeeded = true;
                                dirty = true;
                                firstRects.removeAllElements();
                                secondRects.removeAllElements();
                                firstPath.removeAllElements();
                                secondPath.removeAllElements();
                                // Worked example: 2000 new pixels give 2000 / 133 = 15%, worth 75
                                // points; 15 / 5 = 3, so bonus starts at 2 and doubles twice to 8,
                                // for 83 points. Gains under 5% earn no bonus.
                                int newPercent = captured / (cellCount / 100);
                                int totalPercent = regions.totalAreaSkipFrame() / (cellCount / 100);
                                int points = newPercent * 5;
                                if (newPercent / 5 >= 1) {
                                    int bonus = 2;
                                    for (int j = 1; j < newPercent / 5; j++) {
                                        bonus <<= 1;
                                    }
                                    points += bonus;
                                }
                                GameMidlet.score += points;
                                int levelInZone = (GameMidlet.stepCount - 1) % 3 + 1;
                                // A level needs 90% of the board captured, or 80% on the third
                                // level of a zone, which has the extra frozen enemy.
                                int targetPercent = 90;
                                if (levelInZone == 3) {
                                    targetPercent = 80;
                                }
                                for (i = 0; i < enemies.length; i++) {
                                    // Enemies whose position now lies inside captured area are
                                    // removed and score 500 each, with a popup.
                                    if (enemies[i].visible && regions.containsPoint(enemies[i].posX, enemies[i].posY)) {
                                        GameMidlet.score += 500;
                                        showPopup(enemies[i].posX, enemies[i].posY, "+500");
                                        dirty = true;
                                        enemies[i].visible = false;
                                    }
                                }
                                if (totalPercent >= targetPercent) {
                                    // The bonus is checked before the success message, because
                                    // collectBonus does nothing while a message is showing; a
                                    // bonus inside the captured area still counts.
                                    collectBonus();
                                    showMessage("success!", true);
                                    levelComplete = true;
                                    savedScore = GameMidlet.score;
                                } else {
                                    // The trail restarts from the closing point, ready for the
                                    // next capture.
                                    board.lineTo(cx, cy);
                                }
                            } else {
                                // A highlighted trail is thrown away without scoring and a new
                                // trail starts at the current position.
                                board.clearDrawn();
                                if (board.highlighted) {
                                    board.highlighted = false;
                                }
                                board.setPoint(1, cx, cy);
                                board.lineTo(cx, cy);
                            }
                        } else {
                            // Setting out from a region edge sets a new trail start, then every
                            // non-closing frame extends the trail to the player.
                            if (transition == 1) {
                                if (board.highlighted) {
                                    board.highlighted = false;
                                }
                                board.setPoint(1, cx, cy);
                            }
                            board.lineTo(cx, cy);
                        }
                    }
                    // The bonus is checked every frame, so it can be picked up by touch or by
                    // capture.
                    collectBonus();
                    // The bonus appears and disappears in turn: each time the countdown ends it
                    // toggles visibility and restarts with a fresh random delay.
                    spawnTimer -= timeDecay;
                    if (spawnTimer <= 0) {
                        if (bonusItem.visible) {
                            bonusItem.visible = false;
                        } else {
                            placeBonus();
                        }
                        resetSpawnTimer();
                    }
                    if (lastTickTime <= 0) {
                        lastTickTime = System.currentTimeMillis();
                    }
                    // Measured elapsed time since the last frame, used both to drain timeLeft and
                    // as frameTime for the next frame's updates.
                    long dt = System.currentTimeMillis() - lastTickTime;
                    timeLeft -= dt;
                    frameTime = dt;
                    lastTickTime = System.currentTimeMillis();
                    // Running out of time costs a life through the same path as a collision, with
                    // the "time out!" message.
                    if (timeLeft <= 0) {
                        loseLife(true);
                    }
                    updatePopups();
                } else {
                    // Dismissing a message needs a fresh key press. A pause clears both flags and
                    // resumes; a loss of the last life ends the game; otherwise the level is
                    // rebuilt, one step further if it was completed.
                    if (messageShowing) {
                        if (keyMask != 0) {
                            keyMask = 0;
                            if (paused) {
                                paused = false;
                                messageShowing = false;
                                repaintNeeded = true;
                                repaintNow();
                            } else if (GameMidlet.lives == 0) {
                                state = STATE_GAME_OVER;
                                GameMidlet.canContinue = false;
                                MainCanvas.menuIndex = 1;
                                GameMidlet.counter = 0;
                                MainCanvas.state = MainCanvas.STATE_WORLD_OUTRO;
                                if (GameMidlet.mainCanvas.isTopScore(GameMidlet.score)) {
                                    LetterPicker ls = new LetterPicker(midlet);
                                    ls.start();
                                    Display.getDisplay(midlet).setCurrent(ls);
                                } else {
                                    Display.getDisplay(midlet).setCurrent(GameMidlet.mainCanvas);
                                }
                                GameMidlet.canContinue = false;
                            } else {
                                // The step advances only after a success; after a lost life the
                                // same level is rebuilt from scratch.
                                if (levelComplete) {
                                    levelComplete = false;
                                    GameMidlet.advanceStep();
                                }
                                initLevel();
                                repaintNeeded = true;
                                dirty = true;
                                messageShowing = false;
                                repaintNow();
                            }
                        }
                    }
                }
            }
            // Painting happens synchronously before the next frame is queued; an exception
            // anywhere in the frame skips throttleFrame, so no further frame is queued.
            repaintNow();
            throttleFrame(time, System.currentTimeMillis());
        } catch (Exception ex) {
            System.err.println("exception: Game.run()");
        }
    }

    /**
     * Records the raw key code for the exit and pause checks in run(). Any key press forces a full
     * repaint and, but for the pause key that run() toggles, clears the pause.
     */
    protected final void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        int ga = getGameAction(keyCode);
        // Numeric keys and their game actions map to the same bit; only the first matching bit is
        // set for a press.
        if (keyCode == Canvas.KEY_NUM8 || ga == Canvas.DOWN) {
            keyMask |= 0x40;
        } else if (keyCode == Canvas.KEY_NUM2 || ga == Canvas.UP) {
            keyMask |= 2;
        } else if (keyCode == Canvas.KEY_NUM4 || ga == Canvas.LEFT) {
            keyMask |= 4;
        } else if (keyCode == Canvas.KEY_NUM6 || ga == Canvas.RIGHT) {
            keyMask |= 0x20;
        } else if (keyCode == Canvas.KEY_NUM5 || ga == Canvas.FIRE) {
            keyMask |= 256;
        }
        keyHeld = true;
        if (keyHeld) {
            paused = paused && Math.abs(keyCode) == 22;
            repaintNeeded = true;
            dirty = true;
        }
    }

    /**
     * Clears only the released key's bit, so another held direction keeps working; each mask is
     * the 16-bit complement of its bit, e.g. 0xffbf removes 0x40.
     */
    protected final void keyReleased(int keyCode) {
        int ga = getGameAction(keyCode);
        if (keyCode == Canvas.KEY_NUM8 || ga == Canvas.DOWN) {
            keyMask &= 0xffbf;
        } else if (keyCode == Canvas.KEY_NUM2 || ga == Canvas.UP) {
            keyMask &= 0xfffd;
        } else if (keyCode == Canvas.KEY_NUM4 || ga == Canvas.LEFT) {
            keyMask &= 0xfffb;
        } else if (keyCode == Canvas.KEY_NUM6 || ga == Canvas.RIGHT) {
            keyMask &= 0xffdf;
        } else if (keyCode == Canvas.KEY_NUM5 || ga == Canvas.FIRE) {
            keyMask &= 0xfeff;
        }
        keyHeld = false;
    }

    /**
     * Costs one life and shows a message that run() waits on; at zero lives the message is "game
     * over!" and the next key press ends the game.
     */
    private void loseLife(boolean timedOut) {
        GameMidlet.soundPlayer.buzz();
        GameMidlet.lives--;
        dirty = true;
        if (GameMidlet.lives > 0) {
            String msg = timedOut ? "time out!" : "life lost!";
            showMessage(msg, false);
        } else {
            GameMidlet.soundPlayer.playGameOverMusic();
            showMessage("game over!", false);
        }
    }

    private void placeSpark(Actor spawner, int dir) {
        // Sparks are indexed by direction, so each firing reuses the spark for that direction,
        // restarting any that was still flying.
        Actor spark = sparks[dir];
        spark.posX = spawner.posX;
        spark.posY = spawner.posY;
        spark.direction = dir;
        spark.visible = true;
    }

    /**
     * Shows text in the first free popup slot; if all 10 are busy the popup is dropped. The
     * position is clamped so the text stays on the board, at least 10 pixels from the top and
     * bottom.
     */
    private void showPopup(int px, int py, String text) {
        for (int i = 0; i < popups.length; i++) {
            if (popups[i].visible) {
                continue;
            }
            int len = GameMidlet.measureText(text);
            FloatingText p = popups[i];
            if (px < 0) {
                px = 0;
            }
            if (py < 10) {
                py = 10;
            }
            if (px + len > width) {
                px = width - len;
            }
            if (py + 10 > height) {
                py = height - 10;
            }
            p.x = px;
            p.y = py;
            // A zero textWidth tells paint to measure the text the first time it draws the popup.
            p.textWidth = 0;
            p.text = text;
            // Popups live 500 ms of frameTime, counted down in updatePopups.
            p.life = 500;
            p.visible = true;
            break;
        }
    }

    /**
     * Advances each visible popup by the last frame's duration and hides it once its life runs out
     * or it moves above the board.
     */
    private void updatePopups() {
        if (messageShowing) {
            return;
        }
        for (int i = 0; i < popups.length; i++) {
            if (!popups[i].visible) {
                continue;
            }
            FloatingText p = popups[i];
            p.tick((int) frameTime);
            if (p.y < 0 || p.life <= 0) {
                p.visible = false;
            }
        }
    }

    /**
     * Applies the bonus if the player touches it from either side's test or it lies inside
     * captured area, then hides it; nothing happens while a message is showing.
     */
    private void collectBonus() {
        if (messageShowing) {
            return;
        }
        if (!bonusItem.visible) {
            return;
        }
        int px = player.posX;
        int py = player.posY;
        if (player.collidesWith(bonusItem) || bonusItem.collidesWith(player) || regions.containsPoint(bonusItem.posX, bonusItem.posY)) {
            switch (bonusItem.kind) {
                case 0: // score bonus
                    GameMidlet.score += 500;
                    dirty = true;
                    showPopup(px, py, "+500");
                    break;
                case 1: // extra life
                    GameMidlet.lives++;
                    GameMidlet.score += 50;
                    dirty = true;
                    break;
                case 2: // invulnerability
                    player.shielded = true;
                    // Invulnerability adds 10 s but is capped at 10000 ms, so a second pickup
                    // refills rather than stacks.
                    player.invulnTimer += 10000;
                    if (player.invulnTimer > 10000) {
                        player.invulnTimer = 10000;
                    }
                    GameMidlet.score += 50;
                    dirty = true;
                    showPopup(px, py, "+50");
                    break;
                case 3: // time bonus
                    // Time is added only if the result stays under 90000; at 80000 the sum 95000
                    // is too much, so only the 10 points are awarded.
                    if (timeLeft + 15000 < 90000) {
                        timeLeft += 15000;
                    }
                    GameMidlet.score += 10;
                    dirty = true;
                    break;
            }
            bonusItem.visible = false;
        }
    }

    /**
     * Counts visible enemies whose hit box, placed at the enemy's position, overlaps any rectangle
     * in the list; each enemy counts at most once.
     */
    private int countEnemyHits(Vector v) {
        int count = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].visible) {
                Actor b = enemies[i];
                scratchRect.copyFrom(b.hitBox);
                scratchRect.left += b.posX;
                scratchRect.top += b.posY;
                scratchRect.right += b.posX;
                scratchRect.bottom += b.posY;
                boolean hits = false;
                int size = v.size();
                for (int j = 0; j < size; j++) {
                    Rect rc = (Rect) v.elementAt(j);
                    if (rc.intersects(scratchRect)) {
                        hits = true;
                        break;
                    }
                }
                if (hits) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Queues a frame only if the canvas was not paused; after hideNotify has set paused, this just
     * clears the pause and requests a full repaint and HUD rebuild.
     */
    protected final void showNotify() {
        if (!paused) {
            throttleFrame(0, 0);
        }
        repaintNeeded = true;
        dirty = true;
        paused = false;
    }

    protected final void hideNotify() {
        paused = true;
    }

    /**
     * serviceRepaints blocks until paint has run, so the screen matches the game state before the
     * next step.
     */
    private void repaintNow() {
        repaint();
        serviceRepaints();
    }

    /**
     * Marks the cells under the rectangle's four corners; a rectangle no larger than a 65-pixel
     * cell spans at most two cells per axis, so the corners cover it. For x 60 and w 10, x1 = 0
     * and x2 = 70/65 = 1.
     */
    private void markDirtyRect(int x, int y, int w, int h) {
        int cw = 65;
        int ch = 65;
        int x1 = x / cw;
        int y1 = y / ch;
        int x2 = (x + w) / cw;
        int y2 = y / ch;
        int x3 = (x + w) / cw;
        int y3 = (y + h) / ch;
        int x4 = x / cw;
        int y4 = (y + h) / ch;
        markDirtyCell(x1, y1);
        markDirtyCell(x2, y2);
        markDirtyCell(x3, y3);
        markDirtyCell(x4, y4);
    }

    /**
     * Clamps to the grid, but an index equal to cellCols or cellRows still falls outside the
     * arrays, and that exception is swallowed, so such marks are dropped.
     */
    private static void markDirtyCell(int cx, int cy) {
        if (cx < 0) {
            cx = 0;
        }
        if (cx > cellCols) {
            cx = cellCols;
        }
        if (cy < 0) {
            cy = 0;
        }
        if (cy > cellRows) {
            cy = cellRows;
        }
        try {
            dirtyCells[cx][cy] = 1;
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Draws in layers: the back buffer where needed, the trail and border, the sprites, popups,
     * the HUD strip, then any message or pause text. The whole screen is 128x116, board and HUD
     * together.
     */
    public final void paint(Graphics g) {
        int w = 128;
        int h = 116;
        if (firstPaint) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            firstPaint = false;
        }
        if (repaintNeeded) {
            g.drawImage(backBuffer, 0, hudHeight, Graphics.TOP | Graphics.LEFT);
            repaintNeeded = false;
        }
        // Board drawing uses board coordinates from here until the translate back before the HUD.
        g.translate(0, hudHeight);
        // Cells marked by last frame's sprites are restored from the back buffer, erasing those
        // sprites before they are drawn at their new positions; all flags are cleared afterwards.
        for (int i = 0; i < dirtyCells.length; i++) {
            for (int j = 0; j < dirtyCells[i].length; j++) {
                if (dirtyCells[i][j] == 1) {
                    int x = i * 65;
                    int y = j * 65;
                    int cx = 65;
                    int cy = 65;
                    // A marked right or lower neighbour is merged into one clip to save a draw;
                    // with cells (0,0) and (1,0) marked, one 130x65 clip covers both.
                    if (i < dirtyCells.length - 1 && dirtyCells[i + 1][j] == 1) {
                        dirtyCells[i + 1][j] = 0;
                        cx += 65;
                    }
                    if (j < dirtyCells[i].length - 1 && dirtyCells[i][j + 1] == 1) {
                        dirtyCells[i][j + 1] = 0;
                        cy += 65;
                        if (cx > 65) {
                            dirtyCells[i + 1][j + 1] = 0;
                        }
                    }
                    g.setClip(x, y, cx, cy);
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                dirtyCells[i][j] = 0;
            }
        }
        g.setClip(0, 0, w, h);
        // Picks the line colour of the zone for the board outline and border.
        int zoneIdx = (GameMidlet.stepCount - 1) / 3 % 3;
        int color = 0;
        if (zoneIdx == 0) {
            color = 14451998;
        }
        if (zoneIdx == 1) {
            color = 619785;
        }
        if (zoneIdx == 2) {
            color = 6049843;
        }
        g.setColor(color);
        board.drawSegments(g);
        g.setColor(0xffffff);
        // While shielded the trail is drawn dotted in cyan, otherwise solid white; the solid style
        // is restored afterwards.
        if (player.shielded) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.setColor(0x00c0c0);
        }
        board.drawDrawn(g);
        if (player.shielded) {
            g.setStrokeStyle(Graphics.SOLID);
        }
        g.setColor(color);
        g.drawRect(0, 0, width - 1, height - 1);
        if (bonusItem.visible) {
            bonusItem.render(g);
            // Each sprite marks its cells after drawing, so the next paint erases it from the back
            // buffer.
            markDirtyRect(bonusItem.boundsLeft, bonusItem.boundsTop, bonusItem.width, bonusItem.height);
        }
        int len = enemies.length;
        for (int j = 0; j < len; j++) {
            if (enemies[j].visible) {
                enemies[j].render(g);
                markDirtyRect(enemies[j].boundsLeft, enemies[j].boundsTop, enemies[j].width, enemies[j].height);
            }
        }
        int len2 = sparks.length;
        for (int j = 0; j < len2; j++) {
            if (sparks[j].visible) {
                Actor s = sparks[j];
                s.render(g);
                markDirtyRect(s.boundsLeft, s.boundsTop, s.width, s.height);
            }
        }
        player.render(g);
        markDirtyRect(player.boundsLeft, player.boundsTop, player.width, player.height);
        g.setClip(0, 0, width, height);
        int lj = popups.length;
        for (int j = 0; j < lj; j++) {
            if (popups[j].visible) {
                FloatingText p = popups[j];
                if (p.life > 0) {
                    GameMidlet.drawDigits(p.text, p.x, p.y, g);
                    if (p.textWidth == 0) {
                        p.textWidth = GameMidlet.measureText(p.text);
                        p.lineHeight = 12;
                    }
                    // The last drawn rectangle is kept so that a popup whose life has ended still
                    // marks its cells once more and is erased.
                    p.lastX = p.x;
                    p.lastY = p.y;
                    p.lastWidth = p.textWidth;
                    p.lastLineHeight = p.lineHeight;
                }
                int px = p.lastX;
                int py = p.lastY;
                int pw = p.lastWidth;
                int ph = p.lastLineHeight;
                int cw = 65;
                int ch = 65;
                for (int cx1 = px; cx1 < px + pw; cx1 += cw) {
                    for (int cy1 = py; cy1 < py + ph; cy1 += ch) {
                        markDirtyRect(cx1, cy1, cw, ch);
                    }
                }
            }
        }
        g.translate(0, -hudHeight);
        g.setClip(0, 0, width, height);
        h = hudHeight;
        // The HUD image is rebuilt only when dirty is set. It shows the score, the step within the
        // zone, the zone, lives and the captured percent.
        if (dirty) {
            Graphics dbg = hudImage.getGraphics();
            int cw = GameMidlet.measureText("A");
            dbg.setColor(0);
            dbg.fillRect(0, 0, w, h);
            dbg.setColor(0xffff00);
            // hudText is empty here, since every use below resets it after drawing.
            hudText.append(String.valueOf(GameMidlet.score));
            GameMidlet.drawDigits(hudText.toString(), 1, 4, dbg);
            digits.setFrame(1);
            digits.setPosition(w - cw * 21, 7);
            digits.paint(dbg);
            hudText.setLength(0);
            int levelInZone = (GameMidlet.stepCount - 1) % 3 + 1;
            hudText.append(String.valueOf(levelInZone));
            GameMidlet.drawDigits(hudText.toString(), w - cw * 19 - 3, 4, dbg);
            digits.setFrame(2);
            digits.setPosition(w - (cw << 4), 7);
            digits.paint(dbg);
            hudText.setLength(0);
            int zone = (GameMidlet.stepCount - 1) / 3 % 3 + 1;
            hudText.append(String.valueOf(zone));
            GameMidlet.drawDigits(hudText.toString(), w - cw * 14 - 3, 4, dbg);
            digits.setFrame(0);
            digits.setPosition(w - cw * 11, 7);
            digits.paint(dbg);
            hudText.setLength(0);
            hudText.append(String.valueOf(GameMidlet.lives));
            GameMidlet.drawDigits(hudText.toString(), w - cw * 9, 4, dbg);
            digits.setFrame(3);
            digits.setPosition(w - cw * 6, 7);
            digits.paint(dbg);
            hudText.setLength(0);
            // The same percent as in run(): captured pixels excluding the outer frame, divided by
            // 133.
            int captured = regions.totalAreaSkipFrame() / (cellCount / 100);
            hudText.append(String.valueOf(captured));
            GameMidlet.drawDigits(hudText.toString(), w - (cw << 2), 4, dbg);
            hudText.setLength(0);
            dirty = false;
            System.gc();
        }
        g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        // The top 4 pixels are cleared each paint for the time and shield bars drawn over the HUD
        // image.
        g.fillRect(0, 0, w, 4);
        g.setClip(0, 0, w, h);
        // The bar's length scales with timeLeft; at 45000 ms it is 128 * 45000 / 90000 = 64
        // pixels.
        int timeBarW = w * (timeLeft % 89999) / 90000;
        g.setColor(0xff3300);
        g.fillRect(0, 0, timeBarW, 2);
        if (player.shielded) {
            // The shield bar scales with invulnTimer in the same way; 5000 ms gives 128 * 5000 /
            // 10000 = 64 pixels.
            int powerBarW = width * (player.invulnTimer % 9999) / 10000;
            g.setColor(0x99fbfa);
            g.fillRect(0, 2, powerBarW, 2);
        }
        g.setClip(0, 0, width, height);
        // Message and pause text are drawn last, over the board, so they stay visible while play
        // is frozen.
        if (messageShowing) {
            String msg = message.toString();
            GameMidlet.drawButton(g, msg, width, height, 0, hudHeight, messageSticky);
            System.gc();
        }
        if (paused) {
            GameMidlet.drawTextCentered("paused", height / 2 + 8, g, this);
            System.gc();
        }
    }
}
