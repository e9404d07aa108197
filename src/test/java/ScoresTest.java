/*
 * Plays a game to its end and checks what follows. A score at or above the lowest of the five top
 * scores opens the four-letter name entry and then the top scores list; a lower score goes to the
 * list at once. The list is kept in record store "B" and reloaded on the next start. Sending the
 * list is tested against a local server, a port with no listener and a socket that never answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Game over, the name entry, the top scores and sending them. */
public class ScoresTest
{
    /**
     * Sets the score just before the last life is lost; FIRE then dismisses the "game over!"
     * message.
     */
    private static void gameOverWithScore(int score)
    {
        GameCanvas game = Phone.newGame();
        GameMidlet.score = score;
        Phone.loseTheLastLife(game);
        Phone.press(Phone.FIRE);
    }

    private static Vector names()
    {
        return (Vector) Phone.get(GameMidlet.mainCanvas, "scoreNames");
    }

    private static void openTopScores()
    {
        // Sets menuIndex to 4 directly instead of stepping with keys; the wait then requires FIRE
        // there to open the top scores.
        MainCanvas.menuIndex = 4;
        Phone.press(Phone.FIRE);
        Phone.waitFor("the top scores", () -> MainCanvas.state == MainCanvas.STATE_TOP_SCORES);
    }

    /** Points the game's requests at a port of this machine, opens the top scores and sends them. */
    private static void sendTheScoresTo(int port)
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Phone.startToMenu();
        openTopScores();
        Phone.press(Phone.SOFT_LEFT);
    }

    private static String alertText()
    {
        Phone.waitFor("the alert", () -> Phone.current() instanceof Alert);
        return ((Alert) Phone.current()).getString();
    }

    @Test
    public void topScoreOpensTheNameEntryAndTheTopScoresShowTheNewEntry() throws Exception
    {
        gameOverWithScore(120);
        Phone.waitFor("the name entry", () -> Phone.current() instanceof LetterPicker);
        // Traced from AAAA: DOWN turns the first letter to B, RIGHT moves to the second, UP turns
        // its A back to 9, and FIRE confirms B9AA.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.FIRE);
        Phone.waitFor("the top scores", () -> Phone.current() instanceof MainCanvas && MainCanvas.state == MainCanvas.STATE_TOP_SCORES);
        // 120 ranks fourth of the five.
        assertEquals("B9AA", names().elementAt(3));
        assertEquals(5, names().size());
        assertFalse(GameMidlet.soundPlayer.isPlaying());

        RecordStore store = RecordStore.openRecordStore("B", false);
        assertEquals(5, store.getNumRecords());
        boolean saved = false;
        for (int id = 1; id < store.getNextRecordID(); id++)
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            // Each record holds a name as UTF followed by the score as an int.
            saved |= in.readUTF().equals("B9AA") && in.readInt() == 120;
        }
        store.closeRecordStore();
        assertTrue(saved);
    }

    @Test
    public void withoutATopScoreTheTopScoresShowAtOnce()
    {
        gameOverWithScore(49);
        Phone.waitFor("the top scores", () -> Phone.current() instanceof MainCanvas && MainCanvas.state == MainCanvas.STATE_TOP_SCORES);
        // 49 is below the lowest entry, so no name is asked for and the fifth name stays "player".
        assertEquals("player", names().elementAt(4));
    }

    @Test
    public void nameEntryCyclesLettersAndDigitsBothWays()
    {
        gameOverWithScore(500);
        Phone.waitFor("the name entry", () -> Phone.current() instanceof LetterPicker);
        LetterPicker picker = (LetterPicker) Phone.current();
        Vector letters = (Vector) Phone.get(picker, "letters");
        // from, key, to
        String[] cases = {"A-9", "Z+0", "0-Z", "9+A", "M-L", "4+5"};
        for (String c : cases)
        {
            letters.setElementAt(Character.valueOf(c.charAt(0)), 0);
            // UP steps back and DOWN steps forward through A to Z and then 0 to 9, each end
            // wrapping to the other.
            Phone.press(c.charAt(1) == '-' ? Phone.UP : Phone.DOWN);
            assertEquals(c.substring(2), letters.elementAt(0).toString());
        }
        Phone.press(Phone.LEFT);
        // The cursor wraps over four places: LEFT from 0 gives 3, and RIGHT from 3 gives 0.
        assertEquals(3, Phone.get(picker, "cursor"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.get(picker, "cursor"));
    }

    @Test
    public void topFiveAreSortedAndTheLowestStillCounts()
    {
        MainCanvas menu = Phone.startToMenu();
        // 50 equals the lowest stored score and already qualifies; 49 does not.
        assertTrue(menu.isTopScore(50));
        assertFalse(menu.isTopScore(49));
        menu.addScore("late", 150);
        menu.addScore("best", 900);
        menu.sortScores();
        assertEquals(5, names().size());
        assertEquals("best", names().elementAt(0));
        // Only five entries remain after sorting, and the new 150 sits beside the old 150.
        assertEquals("[900, 250, 200, 150, 150]", Phone.get(menu, "scoreValues").toString());
        menu.saveScores();

        // nextStart restarts the MIDlet, so matching values here come from the saved store.
        Phone.nextStart();
        assertEquals("[900, 250, 200, 150, 150]", Phone.get(GameMidlet.mainCanvas, "scoreValues").toString());
    }

    @Test
    public void leftSoftKeySendsEveryEntryAndShowsSuccess() throws Exception
    {
        ScoreServer server = new ScoreServer(0);
        try
        {
            sendTheScoresTo(server.port());
            assertEquals("Score sent successfully...", alertText());
            // One request is sent per entry, five in all, each with a query starting "a=0x".
            assertEquals(5, server.received().size());
            for (Object query : server.received())
                assertTrue(((String) query).startsWith("a=0x"));
            Phone.waitFor("the top scores again", () -> Phone.current() instanceof MainCanvas);
            // After the alert the top scores return, and the right soft key leads back to the
            // menu.
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(MainCanvas.STATE_MENU, MainCanvas.state);
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void withNoServerTheSendFails() throws Exception
    {
        // Opening and closing a ServerSocket on port 0 yields a free port with nothing listening,
        // so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        sendTheScoresTo(port);
        assertEquals("Score send failed!", alertText());
    }

    @Test
    public void theSendLeavesThePhoneFreeWhileTheServerIsSilent() throws Exception
    {
        // This socket accepts connections but never answers, so the request hangs until the socket
        // closes.
        ServerSocket silent = new ServerSocket(0);
        try
        {
            // Phone.press returns only once the event thread has handled the key
            sendTheScoresTo(silent.getLocalPort());
            // The state is still the sending one after the key press returned, so the send does
            // not hold up the event thread.
            assertEquals(MainCanvas.STATE_SEND_SCORES, MainCanvas.state);
        }
        finally
        {
            silent.close();
        }
        // Closing the socket ends the waiting request, and the send reports failure.
        assertEquals("Score send failed!", alertText());
    }
}
