/*
 * Runs the menu side of a game drawn on a fixed 128x116 screen; the static state field selects
 * what run, paint and keyPressed do. run performs one loading or transition step per state and
 * queues itself again through callSerially to animate the intro and menu, while showNotify
 * restarts it for states set while another screen was shown. Key presses change state and then
 * queue run or repaint. Settings live in record store "A", and the top scores are cached in two
 * parallel Vectors and saved to store "B"; any record in store "C" enables the continue item.
 * Scores can be sent as one HTTP GET per entry from a separate thread, with the payload
 * chain-XORed and hex encoded.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Acts as its own Runnable, so the same run method serves both callSerially steps and the
 * score-sending thread, and as a RecordComparator through compare.
 */
final class MainCanvas extends Canvas implements Runnable, RecordComparator {

    /**
     * Taken from GameMidlet.instance; used to look up the Display when queuing steps and to draw
     * legend text.
     */
    private GameMidlet midlet;
    /**
     * Loaded in the logo step and nulled before a game starts to free memory, then reloaded on
     * return; the menu, settings and score screens draw logoImage, so it must be loaded whenever
     * those states are painted.
     */
    private Image logoImage, textImage;

    /**
     * Item order must match the case numbers in keyPressed: 0 continue, 1 new game, 2 settings, 3
     * instructions, 4 top score, 5 exit.
     */
    private Vector menuItems = null;
    /**
     * Static, so it is shared by every instance and readable from other classes; it always holds
     * one of the STATE_ constants.
     */
    static int state, menuIndex;
    /**
     * Selected settings row, 0 to 3: vibration, music, music volume, save.
     */
    private static int settingsIndex;

    /**
     * Arrow bounce: state 0 rests, 1 moves the arrow outward one pixel per paint until the offset
     * reaches 3, and 2 moves it back to 0.
     */
    private int leftArrowState, leftArrowOffset;
    private int rightArrowState, rightArrowOffset;
    /**
     * Static sprites created in the logo step; paint for the menu and legend assumes they exist.
     */
    private static Sprite arrowSprite, bonusSprite;

    /**
     * Constructor defaults are music on, volume 50 and vibration on; loadSettings may overwrite
     * them and the settings save row writes them back.
     */
    static boolean musicOn;
    /**
     * Changed in steps of 5 and kept within 0 to 100.
     */
    static int musicVolume;
    static boolean vibrationOn;

    // top scores
    private Vector scoreNames = new Vector();
    /**
     * Parallel to scoreNames: index i in both Vectors is one entry, so every add, swap and removal
     * touches both.
     */
    private Vector scoreValues = new Vector();

    static String defaultText = "";

    /**
     * The y of the first legend line; it starts at 5 and moves in steps of lineHeight, and
     * wrapText skips lines whose y is not above 0.
     */
    private int legendScroll = 5;
    /**
     * Extra gap added after the last wrapped line to the y that wrapText returns.
     */
    private int lineSpacing = 15;
    /**
     * Computed only while still 0, on the first legend paint.
     */
    private int pageCount = 0;
    private int lineHeight = 9;
    /**
     * Integer division keeps whole lines only: 96 / 9 = 10, so the page is 90 pixels.
     */
    private int pageHeight = 96 / lineHeight * lineHeight;
    /**
     * Written by wrapText; true when the end of the text fit inside the text area, which is what
     * stops scrolling down.
     */
    private boolean lastPageFull = false;
    private boolean showBonusHelp = false;

    /**
     * Bottom limit for wrapped lines, checked against y itself rather than the clip.
     */
    private int textAreaHeight = 96;

    /**
     * Counts 0 to 25 during the intro; introDelay makes it rise on every second paint.
     */
    private int introProgress = 0;
    private int introDelay = 1;

    /**
     * Forces the menu to redraw its whole background; without it only the bottom option bar is
     * redrawn each frame.
     */
    private boolean repaintNeeded = true;

    /**
     * Only sets fields; loading starts when showNotify queues run while state is STATE_LOGO.
     */
    public MainCanvas() {
        setFullScreenMode(true);

        this.midlet = GameMidlet.instance;
        // Decided once here, before the menu is first shown; menu cycling reads it to decide
        // whether index 0 can be reached.
        GameMidlet.canContinue = hasSavedRecords();

        // Starts on "new game" even when continue is available.
        menuIndex = 1;
        settingsIndex = 0;

        this.menuItems = new Vector();
        this.menuItems.addElement("continue");
        this.menuItems.addElement("new game");
        this.menuItems.addElement("settings");
        this.menuItems.addElement("instructions");
        this.menuItems.addElement("top score");
        this.menuItems.addElement("exit");

        musicOn = true;
        musicVolume = 50;
        vibrationOn = true;

        state = STATE_LOGO;
    }

    /**
     * Load settings from RMS.
     */
    static void loadSettings() {
        // load settings...
        boolean corruptData = false;
        // The settings record holds three fields, boolean music, int volume, boolean vibration,
        // read here in the same order the save row in keyPressed writes them; any failure,
        // including a missing store, falls through to the defaults branch.
        try {
            // Opened without create, so a missing store throws and counts as corrupt data.
            RecordStore store = RecordStore.openRecordStore("A", false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);

            // Reads whichever record the enumeration yields first; the store is expected to hold a
            // single record.
            int recordID = records.nextRecordId();
            byte[] data = store.getRecord(recordID);

            DataInputStream bis = new DataInputStream(new ByteArrayInputStream(data));
            MainCanvas.musicOn = bis.readBoolean();
            MainCanvas.musicVolume = bis.readInt();
            MainCanvas.vibrationOn = bis.readBoolean();

            store.closeRecordStore();
        } catch (Exception e) {
            // missing or unreadable settings
            corruptData = true;
        }

        // corrupt data?
        if (corruptData) {
            // create new initial settings...
            MainCanvas.vibrationOn = true;

            // Only vibration is reset; musicOn and musicVolume keep whatever values they hold when
            // this runs.
            try {
                RecordStore store = RecordStore.openRecordStore("A", true);
                // Defaults are written only into an empty store; a fresh store numbers its first
                // record 1, which is the ID the save row later passes to setRecord.
                if (store.getNumRecords() == 0) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bos);

                    out.writeBoolean(MainCanvas.musicOn);
                    out.writeInt(MainCanvas.musicVolume);
                    out.writeBoolean(MainCanvas.vibrationOn);

                    final byte[] data = bos.toByteArray();
                    store.addRecord(data, 0, data.length);
                }
                // Any failure here is ignored, and the settings then stay only in memory.
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Check whether saved records exist in the RMS.
     *
     * @return true if the saved game store holds any record
     */
    private static boolean hasSavedRecords() {
        // Opens store "C" without create, so a missing store throws, is ignored, and leaves found
        // false.
        boolean found = false;
        final String storeName = "C";

        RecordStore store = null;
        RecordEnumeration records = null;

        try {
            store = RecordStore.openRecordStore(storeName, false);
            records = store.enumerateRecords(null, null, false);
            found = records.numRecords() > 0;
        } catch (Exception e) {
        }

        // release the store
        if (store != null) {
            try {
                store.closeRecordStore();

            } catch (Exception e) {
            }
        }
        // Asks the VM to collect right away on a memory-limited device.
        System.gc();

        return found;
    }

    /**
     * Sort top scores.
     */
    public final void sortScores() {
        // Exchange sort into descending order: each position i is compared with every later j and
        // the two entries are swapped in both Vectors. The defaults 50, 100, 150, 200, 250 end up
        // as 250, 200, 150, 100, 50.
        Vector names = this.scoreNames;
        Vector ints = this.scoreValues;

        int i, j;

        for (i = 0; i < ints.size() - 1; i++) {
            for (j = i + 1; j < ints.size(); j++) {
                final Integer low = (Integer) ints.elementAt(i);
                final Integer high = (Integer) ints.elementAt(j);

                // Strict comparison, so equal scores are never swapped and the earlier entry stays
                // ahead.
                if (high.intValue() > low.intValue()) {
                    final Object lowName = names.elementAt(i);

                    ints.setElementAt(high, i);
                    names.setElementAt(names.elementAt(j), i);

                    ints.setElementAt(low, j);
                    names.setElementAt(lowName, j);
                }
            }
        }

        // keep just five records...
        if (ints.size() > 5) {
            // Removing index 5 repeatedly drops everything after the top five, which after sorting
            // are the lowest values; seven entries lose their sixth and seventh.
            int index;
            do {
                index = 5;
                ints.removeElementAt(index);
                names.removeElementAt(index);
            } while (ints.size() > 5);
        }
    }

    /**
     * Delete cached top scores.
     */
    private void clearScores() {
        this.scoreNames.removeAllElements();
        this.scoreValues.removeAllElements();
    }

    /**
     * Add top score to cached records.
     */
    public final void addScore(String name, int score) {
        this.scoreNames.addElement(name);
        this.scoreValues.addElement(new Integer(score));
    }

    /**
     * Compare specified score to the lowest local top score.
     */
    public final boolean isTopScore(int score) {
        // Needs at least one cached entry, since elementAt on an empty Vector throws; once sorted
        // the last entry is the lowest, and a tie counts as a top score, so 50 against a lowest of
        // 50 gives true.
        final Integer lowest = (Integer) this.scoreValues.elementAt(this.scoreNames.size() - 1);

        return lowest.intValue() <= score;
    }

    /**
     * Get top name.
     */
    private String getScoreName(int index) {
        return (String) this.scoreNames.elementAt(index);
    }

    /**
     * Get top score value.
     */
    private int getScoreValue(int index) {
        return ((Integer) this.scoreValues.elementAt(index)).intValue();
    }

    /**
     * Save top scores to RMS.
     */
    public final void saveScores() {
        // Rewrites store "B" from scratch: every old record is deleted, then each cached entry is
        // added in list order.
        final String storeName = "B";
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream out = null;

        // store the record...
        try {
            // Created when missing, so the first save works on a fresh install.
            store = RecordStore.openRecordStore(storeName, true);

            // remove old records...
            if (store.getNumRecords() > 0) {
                // A new enumeration is built on each pass and its first ID deleted until the store
                // is empty.
                do {
                    RecordEnumeration records = store.enumerateRecords(null, null, false);
                    int recordID = records.nextRecordId();
                    store.deleteRecord(recordID);
                } while (store.getNumRecords() > 0);
            }

            // store new records...
            final int count = this.scoreNames.size();
            // One record per entry: writeUTF name, then writeInt score, the order the logo step
            // reads back.
            for (int i = 0; i < count; i++) {
                bos = new ByteArrayOutputStream();
                out = new DataOutputStream(bos);

                // name, score
                out.writeUTF(getScoreName(i));
                // Any IOException or RecordStoreException ends the loop silently; records already
                // added stay in the store.
                out.writeInt(getScoreValue(i));

                final byte[] data = bos.toByteArray();
                store.addRecord(data, 0, data.length);
            }
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            // release connections
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    /**
     * Compares two records for sorting...
     */
    public final int compare(byte[] rec0, byte[] rec1) {
        // Reads a leading int from each record and orders larger values first: it returns 1 when
        // the first value is smaller, -1 when it is larger, and 0 when they are equal; a failed
        // read leaves that value at 0.
        int int0 = 0, int1 = 0;
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(new ByteArrayInputStream(rec0));
            int0 = dis.readInt();
            dis.close();

            dis = new DataInputStream(new ByteArrayInputStream(rec1));
            int1 = dis.readInt();
            dis.close();
        } catch (Exception e) {
        }

        return (int0 == int1) ? 0 : ((int0 < int1) ? 1 : -1);
    }

    /**
     * Chain XOR: each output char is the input char XORed with the previous input char, and the
     * first is XORed with the length. For "ab" (length 2): 'a' 0x61 ^ 2 = 0x63, then 'b' 0x62 ^
     * 0x61 = 0x03.
     */
    private static String xorChars(char[] chars) {
        String tmp = "";
        char last = (char) chars.length;
        for (int i = 0; i < chars.length; i++) {
            char cur = chars[i];
            tmp += (char) (chars[i] ^ last);
            last = cur;
        }
        return tmp;
    }

    /**
     * Two uppercase hex digits per char from its low eight bits, after a "0x" prefix; higher bits
     * are dropped. The chars 0x63 and 0x03 give "0x6303".
     */
    private static String toHexString(char[] chars) {
        String tmp = "0x";
        for (int i = 0; i < chars.length; i++) {
            // 48 is '0' and 65 is 'A', so nibbles 0 to 9 map to digits and 10 to 15 to 'A' to 'F'.
            byte b = (byte) ((chars[i] >> 4) & 0xf);

            if (b < 10) {
                tmp += (char) (b + 48);
            } else {
                tmp += (char) (65 + (b - 10));
            }

            b = (byte) ((chars[i]) & 0xf);
            if (b < 10) {
                tmp += (char) (b + 48);
            } else {
                tmp += (char) (65 + (b - 10));
            }
        }
        return tmp;
    }

    /**
     * Sends one score as the query value appended to the fixed URL and returns the response body,
     * or throws IOException to the caller.
     */
    private static String submitScore(String nick, int score) throws IOException {
        char[] server = {'h', 't', 't', 'p', ':', '/', '/', 's', 'c', 'o', 'r', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 's', 'c', 'o', 'r', 'e', '.', 'p', 'h', 'p', '?', 'a', '='};
        // Fields are joined with ';': a fixed tag, the nick, the score, and fixed platform and
        // language fields.
        String data = "eXodus;" + nick + ";" + score + ";" + "motorola" + ";" + "en";
        // The payload is chain-XORed first and then hex encoded, so the query carries only hex
        // digits.
        String encdata = toHexString(xorChars(data.toCharArray()).toCharArray());
        String url = new String(server).concat(encdata);
        String result = null;

        HttpConnection connection = null;
        InputStream is = null;

        try {
            // open server connection and input stream
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            is = connection.openInputStream();

            // getLength returns -1 when the server sends no length, which selects the unbounded
            // branch below.
            int length = (int) connection.getLength();

            if (length > 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] chunk = new byte[256];
                int remaining = length;
                int n;

                // Reads at most 256 bytes per call and stops once the declared length is reached
                // or the stream ends early; for a length of 600 the reads ask for 256, 256, then
                // 88 bytes.
                while (remaining > 0 && (n = is.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
                    bos.write(chunk, 0, n);
                    remaining -= n;
                }

                // Decodes with the platform's default charset.
                result = new String(bos.toByteArray());
            } else {
                // With no known length, bytes are read one at a time until end of stream and each
                // byte becomes one char without charset decoding.
                StringBuffer strbuf = new StringBuffer();
                int chr;

                while ((chr = is.read()) != -1) {
                    strbuf.append((char) chr);
                }

                result = strbuf.toString();
            }
        } finally {
            // release connections
            if (is != null) {
                // Runs even when reading throws, so the stream and connection are closed before
                // the exception reaches run.
                is.close();
            }
            if (connection != null) {
                connection.close();
            }
        }

        // Both branches set result, so the empty-string fallback only matters if that changes.
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Runs on the event thread through callSerially, but for the score send, which runs on a thread
     * of its own so that its requests don't block the phone. Each call does one step for the
     * current state and may queue itself again.
     */
    public final void run() {
        switch (MainCanvas.state) {
            case STATE_LOGO: {
                // load menu resources...
                GameMidlet.resources = new ImageBank("g");

                // create button arrows...
                final Image arrow = GameMidlet.resources.getImage(3);
                // Arrow frames are 8x9; paint uses frame 0 for the left arrow and frame 1 for the
                // right.
                MainCanvas.arrowSprite = new Sprite(arrow, 8, 9);

                // create bonus sprite...
                final Image bonus = GameMidlet.resources.getImage(12);
                // Square frames as tall as the image, so the strip is cut into height-by-height
                // cells; the legend help draws frames 0 to 3.
                MainCanvas.bonusSprite = new Sprite(bonus, bonus.getHeight(), bonus.getHeight());

                // Both images are needed by every menu-side screen and are reloaded whenever a
                // game ends.
                logoImage = GameMidlet.loadImage("/s.png");
                textImage = GameMidlet.loadImage("/x2.png");

                // default top scores
                clearScores();
                // Defaults sort to 250 down to 50 and stay in place when store "B" is missing or
                // empty.
                addScore("player", 50);
                addScore("player", 100);
                addScore("player", 150);
                addScore("player", 200);
                addScore("player", 250);
                sortScores();

                // load high scores...
                RecordStore store = null;
                RecordEnumeration records = null;
                ByteArrayInputStream bis = null;
                DataInputStream dis = null;

                try {
                    // Opened without create; a missing store throws RecordStoreException, which is
                    // caught, so the defaults are kept.
                    store = RecordStore.openRecordStore("B", false);
                    if (store.getNumRecords() > 0) {
                        // The defaults are discarded only when saved records exist.
                        clearScores();

                        try {
                            records = store.enumerateRecords(null, null, false);
                            // The do-while reads at least one record, which the record count check
                            // above guarantees.
                            do {
                                // load record...
                                int recordID = records.nextRecordId();
                                // Each record is a name then a score, in the order saveScores
                                // writes them; after reading, the list is sorted and trimmed to
                                // five.
                                byte[] data = store.getRecord(recordID);

                                bis = new ByteArrayInputStream(data);
                                dis = new DataInputStream(bis);
                                dis.reset();

                                // add record to list...
                                addScore(dis.readUTF(), dis.readInt());
                            } while (records.hasNextElement());

                            // sort scores...
                            sortScores();
                        } catch (RecordStoreNotOpenException e) {
                        }
                    }
                } catch (IOException e) {
                } catch (RecordStoreException e) {
                } finally {
                    // release connections
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                        }
                    }
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (RecordStoreException e) {
                        }
                    }
                }

                // Frees the temporary load objects before the intro starts.
                System.gc();

                // done !
                state = STATE_INTRO;
                // The state is switched before queuing, so the next run handles the intro.
                repaint();
                Display.getDisplay(this.midlet).callSerially(this);
            }
            break;

            case STATE_INTRO: {
                // The intro ends at 25 steps (2 * 12 + 1); paint advances one step every second
                // frame, so it lasts about 50 paints unless a key skips it.
                if (introProgress >= 2 * 12 + 1) {
                    // intro finished, show the menu
                    state = STATE_MENU;
                    repaintNeeded = true;
                }

                repaint();
                // Each step asks for a paint and queues itself again; this loop is what keeps the
                // intro and later the menu animating.
                Display.getDisplay(this.midlet).callSerially(this);
            }
            break;

            case STATE_NEWGAME: {
                // free some memory...
                logoImage = null;
                // Menu images are released before the game canvas is built, to leave room for it.
                textImage = null;
                System.gc();

                // stop the music...
                GameMidlet.soundPlayer.stop();

                // init the game...
                GameMidlet.gameCanvas = new GameCanvas();

                // start the game
                state = STATE_WORLD_INTRO;
                // STATE_WORLD_INTRO does nothing but collect garbage and never queues itself, so
                // the callSerially loop stops while the game screen is current.
                Display.getDisplay(this.midlet).setCurrent(GameMidlet.gameCanvas);
            }
            break;

            case STATE_CONTINUE: {
                // free some memory...
                logoImage = null;
                textImage = null;
                System.gc();

                // stop the music...
                GameMidlet.soundPlayer.stop();

                // init the game...
                GameMidlet.gameCanvas = new GameCanvas();

                // load progress from RMS
                GameMidlet.gameCanvas.loadProgress();

                // start the game
                state = STATE_WORLD_INTRO;
                // Saved progress is loaded into the freshly built game canvas before it is shown.
                Display.getDisplay(this.midlet).setCurrent(GameMidlet.gameCanvas);
            }
            break;

            case STATE_WORLD_CLEANUP: {
                // release the game...
                GameMidlet.gameCanvas.saveProgress(true);
                // Progress is saved before the game is disposed; the outro path below disposes
                // without saving.
                GameMidlet.gameCanvas.dispose();
                GameMidlet.gameCanvas = null;

                // reload menu images...
                logoImage = GameMidlet.loadImage("/s.png");
                textImage = GameMidlet.loadImage("/x2.png");
                System.gc();

                // Returns to the menu without queuing another step; serviceRepaints forces the
                // menu to be drawn at once.
                state = STATE_MENU;
                repaintNeeded = true;
                repaint();
                serviceRepaints();
            }
            break;

            case STATE_MENU: {
                // Runs on every menu step, not just on entering the menu.
                GameMidlet.soundPlayer.playMenuMusic();

                repaint();
                Display.getDisplay(this.midlet).callSerially(this);

                // Drops any game canvas reference still held once back in the menu.
                if (GameMidlet.gameCanvas != null) {
                    GameMidlet.gameCanvas = null;
                    System.gc();
                }
            }
            break;

            case STATE_WORLD_OUTRO: {
                // release the game...
                GameMidlet.gameCanvas.dispose();
                // A finished game is disposed without a progress save.
                GameMidlet.gameCanvas = null;

                // load menu images...
                logoImage = GameMidlet.loadImage("/s.png");
                textImage = GameMidlet.loadImage("/x2.png");
                System.gc();

                // Ends on the top score screen; the queued step then meets a state with no case
                // here, so the loop stops.
                state = STATE_TOP_SCORES;
                repaint();
                Display.getDisplay(this.midlet).callSerially(this);
            }
            break;

            case STATE_SEND_SCORES: {
                try {
                    // Runs on its own thread started from keyPressed; each entry is a separate
                    // request, and the first failure skips the rest and shows the failure alert.
                    final int count = scoreNames.size();
                    for (int i = 0; i < count; i++) {
                        submitScore(getScoreName(i), getScoreValue(i));
                    }

                    Alert msgbox = new Alert("eXodus", "Score sent successfully...", null, AlertType.INFO);
                    msgbox.setTimeout(3000);
                    // setCurrent with this canvas as the next displayable brings the score screen
                    // back once the alert's 3000 ms timeout ends.
                    Display.getDisplay(GameMidlet.instance).setCurrent(msgbox, this);
                } catch (Exception e) {
                    Alert msgbox = new Alert("eXodus", "Score send failed!", null, AlertType.ERROR);
                    msgbox.setTimeout(3000);
                    Display.getDisplay(GameMidlet.instance).setCurrent(msgbox, this);
                }

                // Set after the alert is queued; the next paint of this screen shows the send and
                // back labels again.
                state = STATE_TOP_SCORES;
            }
            break;

            case STATE_WORLD_INTRO: {
                // Idle state: nothing is drawn or queued while the game or shutdown runs.
                System.gc();
            }
            break;
        }
    }

    protected final void showNotify() {
        // Being shown again invalidates whatever was drawn, so the menu must redraw its full
        // background.
        repaintNeeded = true;

        // These states are set while another screen is current (startup, or leaving a game), so
        // showing this canvas is what starts their run step; other states already have steps
        // queued or need none.
        switch (MainCanvas.state) {
            case STATE_LOGO: {
                Display.getDisplay(GameMidlet.instance).callSerially(this);
            }
            break;

            case STATE_WORLD_CLEANUP: {
                Display.getDisplay(GameMidlet.instance).callSerially(this);
            }
            break;

            case STATE_WORLD_OUTRO: {
                Display.getDisplay(GameMidlet.instance).callSerially(this);
            }
            break;
        }
    }

    protected final void hideNotify() {
    }

    public final void paint(Graphics g) {
        // Nothing is drawn while the game screen is taking over.
        if (MainCanvas.state == MainCanvas.STATE_WORLD_INTRO) {
            return;
        }

        switch (MainCanvas.state) {
            case STATE_LOGO: {
                // logo...
                g.setClip(0, 0, 128, 116);
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 116);

                // Splash centred in the screen.
                g.drawImage(GameMidlet.splash, (128 - GameMidlet.splash.getWidth()) / 2, (116 - GameMidlet.splash.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                // splash progress...

                g.setColor(0xFFFFFF);
                // Only the progress bar's outline is drawn.
                g.drawRect(8, 99, 110, 7);
            }
            break;

            case STATE_INTRO: {
                g.setColor(0x333333);
                g.fillRect(0, 0, 128, 116);
                // 0x333333 is both the background and the curtain colour, so the curtains cover
                // the logo.
                g.drawImage(logoImage, 64, 38, Graphics.HCENTER | Graphics.VCENTER);

                // closing corner curtains...
                g.fillRect(0, 0, 5 * (25 - introProgress), 4 * (25 - introProgress));
                // Two corner rectangles of 5*(25-p) by 4*(25-p): at p = 0 each is 125x100, almost
                // the whole screen, and at p = 25 both vanish, revealing the logo.
                g.fillRect(128 - 5 * (25 - introProgress), 116 - 4 * (25 - introProgress), 5 * (25 - introProgress), 4 * (25 - introProgress));

                // advance the intro every second frame
                if (introDelay > 0) {
                    // introDelay alternates between 1 and 0, so progress rises on every second
                    // paint.
                    introDelay--;
                } else {
                    introProgress++;
                    introDelay = 1;
                }
                // Keeps the menu's first frame a full redraw once the intro ends.
                repaintNeeded = true;
            }
            break;

            case STATE_NEWGAME:
            case STATE_CONTINUE:
            case STATE_WORLD_CLEANUP:
            case STATE_WORLD_OUTRO: {
                // please wait...
                g.setClip(0, 0, 128, 116);
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 116);

                // One wait screen serves every loading state until run switches the display or the
                // state.
                GameMidlet.drawTextCentered("wait please...", 102, g, this);
            }
            break;

            case STATE_MENU: {
                // the splash...
                if (GameMidlet.splash != null) {
                    // The splash is needed only before the menu, so its memory is released on the
                    // first menu paint.
                    GameMidlet.splash = null;
                    System.gc();
                }
                // A full redraw happens only when flagged; later frames repaint just the bottom
                // bar.
                if (repaintNeeded) {
                    // logo background...
                    g.setColor(0x333333);
                    // Background, logo centred at (64, 38), then the title. The title's centre y
                    // is 38 + logo height + (101 - (38 + logo height) - title height) / 2; a
                    // 40-pixel logo and an 11-pixel title give 78 + 6 = 84.
                    g.fillRect(0, 0, 128, 116);

                    // logo...
                    g.drawImage(logoImage, 64, 38, Graphics.HCENTER | Graphics.VCENTER);

                    // program title...
                    g.drawImage(textImage, 64, 38 + logoImage.getHeight() + (101 - (38 + logoImage.getHeight()) - textImage.getHeight()) / 2, Graphics.HCENTER | Graphics.VCENTER);

                    repaintNeeded = false;
                }

                // option background...
                g.setClip(0, 101, 128, 15);
                // The clip confines this fill and logo draw to the bar at y 101 to 116, so the
                // upper part drawn earlier is left untouched.
                g.setColor(0x333333);
                g.fillRect(0, 0, 128, 116);
                g.drawImage(logoImage, 64, 58, Graphics.HCENTER | Graphics.VCENTER);

                GameMidlet.fillTiledBackground(g, 0, 101, 128, 15);

                // option text...
                g.setClip(0, 0, 128, 116);
                // The item text comes from menuItems at menuIndex, so the index must stay within 0
                // to 5.
                GameMidlet.drawTextCentered(this.menuItems.elementAt(MainCanvas.menuIndex).toString(), 102, g, this);
                // drawText leaves the clip on its last glyph; the arrows need the option bar.
                g.setClip(0, 101, 128, 15);

                // Left arrow at x = 10 - offset, so its bounce moves left.
                arrowSprite.setFrame(0);
                arrowSprite.setPosition(10 - leftArrowOffset, 108);
                arrowSprite.paint(g);

                // Per-paint bounce: pressing left sets state 1 with offset 0, the offset climbs to
                // 3, state 2 brings it back to 0, then it rests in state 0.
                switch (leftArrowState) {
                    case 1: {
                        if (leftArrowOffset < 3) {
                            leftArrowOffset++;
                        } else {
                            leftArrowState = 2;
                        }
                    }
                    break;

                    case 2: {
                        if (leftArrowOffset > 0) {
                            leftArrowOffset--;
                        } else {
                            leftArrowState = 0;
                        }
                    }
                    break;
                }
                // left arrow
                arrowSprite.paint(g);

                // right arrow
                arrowSprite.setFrame(1);
                // Right arrow at x = 118 + offset, so it bounces to the right with the same state
                // steps.
                arrowSprite.setPosition(118 + rightArrowOffset, 108);

                switch (rightArrowState) {
                    case 1: {
                        if (rightArrowOffset < 3) {
                            rightArrowOffset++;
                        } else {
                            rightArrowState = 2;
                        }
                    }
                    break;

                    case 2: {
                        if (rightArrowOffset > 0) {
                            rightArrowOffset--;
                        } else {
                            rightArrowState = 0;
                        }
                    }
                    break;
                }
                arrowSprite.paint(g);

                // Collection is requested on every menu frame.
                System.gc();
            }
            break;

            case STATE_SETTINGS: {
                // background...
                g.setColor(0x333333);
                g.fillRect(0, 0, 128, 116);
                g.drawImage(logoImage, 64, 58, Graphics.HCENTER | Graphics.VCENTER);

                GameMidlet.fillTiledBackground(g, 0, 0, 128, 116);

                // selection marker...
                g.setColor(0xFF3344);
                // The marker row y is 20 + 15 * settingsIndex, matching the text rows at 20, 35,
                // 50 and 65; it is 12 pixels tall.
                g.fillRect(2, 20 + settingsIndex * 15, this.getWidth() - 2, 12);

                // items
                GameMidlet.drawTextLeft("vibration", 20, g);
                GameMidlet.drawTextRight(vibrationOn ? "on" : "off", 20, g, this);

                GameMidlet.drawTextLeft("music", 35, g);
                GameMidlet.drawTextRight(musicOn ? "on" : "off", 35, g, this);

                GameMidlet.drawTextLeft("music vol.", 50, g);
                // Shown as a percentage that changes in steps of 5.
                GameMidlet.drawTextRight(musicVolume + "%", 50, g, this);

                GameMidlet.drawTextLeft("save", 65, g);
            }
            break;

            case STATE_LEGEND: {
                // background
                g.setColor(0x333333);
                g.fillRect(0, 0, 128, 116);
                // Bottom bar holding the "legend" and "back" labels.
                g.setClip(0, 101, 128, 15);

                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setColor(0x000000);
                g.fillRect(0, 101, 128, 15);

                // options
                GameMidlet.drawTextLeft("legend", 102, g);
                GameMidlet.drawTextRight("back", 102, g, this);

                // text...
                g.setClip(5, 5, 118, 96);
                // Set before wrapping, so the returned end position includes a 12-pixel gap.
                this.lineSpacing = 12;
                final int textEnd = this.wrapText(g, this.legendScroll, "control your ship with cursor keys and conquer enemy teritory. avoid collisions with enemies while creating border. also take care of boss enemies and their deadly shots. you can get some extra lifes, score, time and even shields (which makes you invulnerable for a moment) by taking bonus items. in the top of the screen you can see (from left to right) your actual score, your lifes, actual level (followed by stage) and percentual completition of current stage.");
                if (this.pageCount == 0) {
                    // Pages are pageHeight pixels; an end position of 200 gives 200 / 90 = 2.
                    this.pageCount = textEnd / this.pageHeight;
                }

                if (this.showBonusHelp) {
                    // Row spacing follows the sprite size: 20 for sprites taller than 12,
                    // otherwise 15, and the box is four rows plus 20 tall.
                    final int spacing = (this.bonusSprite.getHeight() > 12) ? 20 : 15;
                    final int width = 90;
                    final int height = spacing * 4 + 20;
                    // Centres the 90-wide box: with spacing 15 the height is 80, so x = (128 - 90)
                    // / 2 = 19 and y = (116 - 80) / 2 = 18.
                    final int x = (128 - width) / 2;
                    final int y = (116 - height) / 2;

                    g.setClip(0, 0, 128, 116);
                    g.setColor(0x000000);
                    g.fillRect(x, y, width, height);
                    g.setColor(0xdddddd);
                    g.drawRect(x, y, width, height);

                    this.bonusSprite.setFrame(0);
                    // Frames 0 to 3 are the bonus icons, drawn in a column at x 34 beside their
                    // labels at x 49.
                    this.bonusSprite.setPosition(34, y + spacing);
                    this.bonusSprite.paint(g);

                    this.bonusSprite.setFrame(1);
                    this.bonusSprite.setPosition(34, 48);
                    this.bonusSprite.paint(g);

                    this.bonusSprite.setFrame(2);
                    this.bonusSprite.setPosition(34, y + spacing * 3);
                    this.bonusSprite.paint(g);

                    this.bonusSprite.setFrame(3);
                    this.bonusSprite.setPosition(34, y + spacing * 4);
                    this.bonusSprite.paint(g);

                    this.midlet.drawText("+500", 49, y + 10, g);
                    this.midlet.drawText("+life", 49, y + 10 + spacing, g);
                    this.midlet.drawText("+shield", 49, 58, g);
                    this.midlet.drawText("+time", 49, y + 10 + spacing * 3, g);
                }
            }
            break;

            case STATE_TOP_SCORES:
            case STATE_SEND_SCORES: {
                // Both states draw the same list; the flag only swaps the bottom bar labels.
                drawScores(g, state == STATE_SEND_SCORES);
            }
            break;
        }
    }

    /**
     * Greedy wrap one character at a time: characters build up in sb while the line width fits the
     * clip width; on overflow or an 'N', the buffer is cut back to the last break character and
     * scanning resumes after it. It returns the y after the last line plus lineSpacing and sets
     * lastPageFull.
     */
    private int wrapText(Graphics g, int startY, String text) {
        StringBuffer sb = new StringBuffer();

        final int count = text.length();

        int width = 0;
        int lineStart = 0, wordOffset = 0;

        final int x = g.getClipX();
        final int lineHeight = this.lineHeight;

        final int clipWidth = g.getClipWidth();
        int clipHeight = this.textAreaHeight;

        int y = startY;
        // Starting at y 5 with 9-pixel lines, lines land at 5, 14 and on up to 86 (86 + 9 = 95
        // fits within 96); the next at 95 would end at 104, so the loop stops.
        for (int i = 0; i < count; i++) {
            // enough lines?
            if (y + lineHeight > clipHeight) {
                // Stops before reading further once no more lines fit, leaving the rest of the
                // text undrawn.
                break;
            }

            // get current character...
            char chr = text.charAt(i);
            final int charWidth = GameMidlet.measureText(String.valueOf(chr));

            // remember word offset ('N' forces a line break)...
            if (chr == ' ' || chr == '.' || chr == ',' || chr == 'N') {
                // Break candidates are space, period, comma and 'N'; the text drawn here is all
                // lowercase, so it has no forced breaks.
                wordOffset = i;
            }

            // line fits...
            if (width + charWidth <= clipWidth && chr != 'N') {
                // Widths come from GameMidlet.measureText per character, matching the font that
                // drawText uses.
                sb.append(chr);
                width += charWidth;
            } else {
                // break at word offset?
                int pos = wordOffset - lineStart;
                // pos is where the break character sits inside the buffer, capped at the buffer
                // length; everything from there on is removed and rescanned on the next line.
                int size = sb.length();
                if (pos > size) {
                    pos = size;
                }
                sb.delete(pos, size);

                // start drawing from word offset...
                i = wordOffset;

                // draw the line...
                if (y + lineHeight <= clipHeight && y > 0) {
                    // Lines at y 0 or above the top are skipped, which is how scrolling hides the
                    // lines above.
                    GameMidlet.drawText(sb.toString().trim(), x, y, g);
                }

                // start new line...
                sb.setLength(0);

                width = 0;
                lineStart = i;
                y += lineHeight;
            }
        }

        // The leftover buffer is drawn only when one more line fits; true here means the end of
        // the text is visible.
        this.lastPageFull = false;
        if (y + lineHeight <= clipHeight) {
            GameMidlet.drawText(sb.toString(), x, y, g);
            this.lastPageFull = true;
        }
        sb.setLength(0);

        // The returned value feeds pageCount in paint.
        y += this.lineSpacing;

        return y;
    }

    private void drawScores(Graphics g, boolean send) {
        g.setColor(0x333333);
        g.fillRect(0, 0, 128, 116);
        g.drawImage(logoImage, 64, 58, Graphics.HCENTER | Graphics.VCENTER);

        GameMidlet.fillTiledBackground(g, 0, 0, 128, 116);

        // draw the records...
        int y;
        final int step = 13;

        final int size = this.scoreNames.size();
        for (int i = 0; i < size; i++) {
            // Rows sit at y = 15 + 13 * i with text 1 pixel lower, so five entries span 16 to 68,
            // clear of the bar at 101.
            y = i * step + 15;
            GameMidlet.drawTextLeft(getScoreName(i), y + 1, g);
            GameMidlet.drawTextRight(String.valueOf(getScoreValue(i)), y + 1, g, this);
        }

        g.setClip(0, 0, 128, 116);
        g.setColor(0x000000);
        // Black bottom bar for the labels, drawn over the tiled background.
        g.fillRect(0, 101, 128, 15);

        if (send) {
            GameMidlet.drawTextCentered("sending...", 102, g, this);
        } else {
            GameMidlet.drawTextLeft("send", 102, g);
            GameMidlet.drawTextRight("back", 102, g, this);
        }
    }

    protected final void keyPressed(int keyCode) {
        // soft keys
        final boolean leftSoftKey = (Math.abs(keyCode) == 21);
        final boolean rightSoftKey = (Math.abs(keyCode) == 22);

        // getGameAction is not called for soft keys; 9999 matches no game action.
        final int action = (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 22) ? getGameAction(keyCode) : 9999;
        // The 2, 4, 5, 6 and 8 number keys act as up, left, fire, right and down.
        final boolean fire = (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE);
        final boolean up = (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP);
        final boolean down = (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN);
        final boolean left = (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT);
        final boolean right = (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT);

        switch (MainCanvas.state) {
            case STATE_INTRO: {
                repaint();

                // skip the intro...
                if (fire || leftSoftKey) {
                    // Jumping straight to the menu state is enough, because the intro's run loop
                    // picks up the new state on its next step.
                    state = STATE_MENU;
                    repaintNeeded = true;
                    Display.getDisplay(this.midlet).callSerially(this);
                }
            }
            break;

            case STATE_MENU: {
                if (left) { // cycling...
                    // The lowest reachable index is 0 only when saved progress exists; with none,
                    // pressing left on "new game" (1) wraps to "exit" (5).
                    if (MainCanvas.menuIndex > (GameMidlet.canContinue ? 0 : 1)) {
                        MainCanvas.menuIndex--;
                    } else {
                        MainCanvas.menuIndex = menuItems.size() - 1;
                    }

                    // left triangle...
                    leftArrowState = 1;
                    // Restarts the left arrow's bounce and stops the right one.
                    leftArrowOffset = 0;

                    // right triangle...
                    rightArrowState = 0;
                    rightArrowOffset = 0;

                    repaint();
                }

                if (right) { // cycling...
                    if (MainCanvas.menuIndex < menuItems.size() - 1) {
                        MainCanvas.menuIndex++;
                    } else {
                        // Wraps to the first reachable item, so "continue" is skipped when there
                        // is nothing to continue.
                        MainCanvas.menuIndex = (GameMidlet.canContinue ? 0 : 1);
                    }

                    // left triangle...
                    leftArrowState = 0;
                    leftArrowOffset = 0;

                    // right triangle...
                    rightArrowState = 1;
                    rightArrowOffset = 0;

                    repaint();
                }

                if (fire) { // select...
                    switch (menuIndex) {
                        case 0: { // continue
                            GameMidlet.counter = 0;
                            state = STATE_CONTINUE;

                            this.repaint();
                            // run does the loading while paint shows the wait screen for this
                            // state.
                            Display.getDisplay(GameMidlet.instance).callSerially(this);
                        }
                        break;

                        case 1: { // new game
                            GameMidlet.counter = 0;
                            state = STATE_NEWGAME;

                            this.repaint();
                            Display.getDisplay(GameMidlet.instance).callSerially(this);
                        }
                        break;

                        case 2: { // settings
                            state = STATE_SETTINGS;

                            this.repaint();
                            Display.getDisplay(GameMidlet.instance).callSerially(this);
                        }
                        break;

                        case 3: { // legend text
                            state = STATE_LEGEND;
                            this.showBonusHelp = false;
                            // Each visit starts at the top with the bonus overlay hidden;
                            // pageCount keeps its first computed value.
                            this.legendScroll = 5;

                            this.repaint();
                            Display.getDisplay(GameMidlet.instance).callSerially(this);
                        }
                        break;

                        case 4: { // top score
                            this.pageHeight = 96;
                            state = STATE_TOP_SCORES;

                            this.repaint();
                            Display.getDisplay(GameMidlet.instance).callSerially(this);
                        }
                        break;

                        case 5: { // quit
                            // Set first so that queued steps and paints do nothing during
                            // shutdown.
                            MainCanvas.state = STATE_WORLD_INTRO;
                            GameMidlet.shutdown();
                        }
                        break;
                    }

                    this.repaint();
                }
            }
            break;

            case STATE_TOP_SCORES: {
                if (leftSoftKey) {
                    // send scores...
                    MainCanvas.state = STATE_SEND_SCORES;
                    // Sending runs on a new thread rather than through callSerially, so the
                    // network requests do not block the event thread; the return skips the
                    // trailing repaint.
                    repaintNeeded = true;

                    repaint();
                    new Thread(this).start();
                    return;
                }

                if (fire || rightSoftKey) { // back...
                    state = STATE_MENU;
                    repaintNeeded = true;

                    this.repaint();
                    Display.getDisplay(GameMidlet.instance).callSerially(this);
                }

                this.repaint();
            }
            break;


            case STATE_LEGEND: {
                if (up) {
                    // Up works only while the scroll is negative, so the first line never goes
                    // below y 5: from 5, down gives -4, and up gives 5 again.
                    if (this.legendScroll < 0) {
                        this.legendScroll += this.lineHeight;
                    }
                }
                if (down) {
                    // Down works only while the last paint found the end of the text outside the
                    // area.
                    if (!this.lastPageFull) {
                        this.legendScroll -= this.lineHeight;
                    }
                }

                if (leftSoftKey) {
                    // The left soft key toggles the bonus overlay on and off.
                    this.showBonusHelp = !this.showBonusHelp;

                    this.repaint();
                    Display.getDisplay(GameMidlet.instance).callSerially(this);
                }

                if (fire || rightSoftKey) { // back...
                    state = STATE_MENU;
                    repaintNeeded = true;

                    this.repaint();
                    Display.getDisplay(GameMidlet.instance).callSerially(this);
                }

                this.repaint();
            }
            break;

            case STATE_SETTINGS: {
                // navigation...
                if (up) {
                    // The rows wrap in both directions: up from 0 goes to 3 and down from 3 goes
                    // to 0.
                    if (settingsIndex > 0) {
                        settingsIndex--;
                    } else {
                        settingsIndex = 3;
                    }
                }
                if (down) {
                    if (settingsIndex < 3) {
                        settingsIndex++;
                    } else {
                        settingsIndex = 0;
                    }
                }

                // side keys...
                if (right) {
                    // Right toggles music on row 1, raises volume on row 2, and toggles vibration
                    // on row 0, buzzing once when it is switched on.
                    if (settingsIndex == 1) {
                        musicOn = !musicOn;
                        if (!musicOn) {
                            GameMidlet.soundPlayer.stop();
                        } else {
                            GameMidlet.soundPlayer.playMenuMusic();
                        }
                    }

                    if (settingsIndex == 2) {
                        // Starting at 50, steps of 5 always land on multiples of 5, so the 100 cap
                        // is reached exactly.
                        if (musicVolume < 100) {
                            musicVolume += 5;
                        }
                        // The volume is re-applied even when it was already at the limit.
                        GameMidlet.soundPlayer.setVolume(musicVolume);
                    }

                    if (settingsIndex == 0) {
                        vibrationOn = !vibrationOn;
                        if (vibrationOn) {
                            GameMidlet.soundPlayer.vibrate();
                        }
                    }
                }
                if (left) {
                    if (settingsIndex == 1) {
                        musicOn = !musicOn;
                        if (!musicOn) {
                            GameMidlet.soundPlayer.stop();
                        } else {
                            GameMidlet.soundPlayer.playMenuMusic();
                        }
                    }

                    if (settingsIndex == 2) {
                        // Left lowers the volume by 5 down to 0; on row 0 it toggles vibration
                        // without the buzz that right and fire give.
                        if (musicVolume > 0) {
                            musicVolume -= 5;
                        }
                        GameMidlet.soundPlayer.setVolume(musicVolume);
                    }

                    if (settingsIndex == 0) {
                        vibrationOn = !vibrationOn;
                    }
                }

                // select...
                if (fire) {
                    // vibration on/off...
                    if (settingsIndex == 0) {
                        // Fire toggles vibration or music like the side keys; on the volume row it
                        // does nothing.
                        vibrationOn = !vibrationOn;
                        if (vibrationOn) {
                            GameMidlet.soundPlayer.vibrate();
                        }
                    }

                    // music on/off...
                    if (settingsIndex == 1) {
                        musicOn = !musicOn;
                        if (!musicOn) {
                            GameMidlet.soundPlayer.stop();
                        } else {
                            GameMidlet.soundPlayer.playMenuMusic();
                        }
                    }

                    // main menu...
                    if (settingsIndex == 3) {
                        // save configuration...
                        try {
                            // saving settings...
                            RecordStore store = RecordStore.openRecordStore("A", false);

                            // Writes the three fields in the order loadSettings reads them.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(bos);

                            out.writeBoolean(MainCanvas.musicOn);
                            out.writeInt(MainCanvas.musicVolume);
                            out.writeBoolean(MainCanvas.vibrationOn);

                            final byte[] data = bos.toByteArray();
                            // Overwrites record ID 1 in store "A", which was opened without
                            // create; a missing store or record throws, is ignored, and the values
                            // stay only in memory.
                            store.setRecord(1, data, 0, data.length);

                            // save...
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }

                        // Returns to the menu whether or not the save worked.
                        state = STATE_MENU;
                        repaintNeeded = true;

                        this.repaint();
                        Display.getDisplay(GameMidlet.instance).callSerially(this);
                    }
                }

                this.repaint();
            }
            break;
        }
    }

    protected final void keyReleased(int keyCode) {
    }

    // menu states...
    public static final int STATE_LOGO = 0;
    /**
     * The values must stay distinct because every switch compares them; their numeric order does
     * not follow the screen flow.
     */
    public static final int STATE_INTRO = 1;
    public static final int STATE_LEGEND = 9;

    static final int STATE_TOP_SCORES = 10;
    public static final int STATE_SEND_SCORES = 12;
    static final int STATE_SETTINGS = 8;

    public static final int STATE_NEWGAME = 2;
    public static final int STATE_CONTINUE = 3;

    public static final int STATE_MENU = 6;

    static final int STATE_WORLD_CLEANUP = 4;
    public static final int STATE_WORLD_OUTRO = 11;
    public static final int STATE_WORLD_INTRO = 13;
}
