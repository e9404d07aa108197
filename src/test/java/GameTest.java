/*
 * Plays single levels of GameCanvas with the phone's keys. newGame opens "new game" on a fresh
 * MIDlet and postpones the bonus timer. Each test then pins enemies with Phone.placeEnemies, moves
 * the player or sets private fields by reflection, and checks the static lives, stepCount and
 * score of GameMidlet along with the level's messages. Because the game moves on by itself, tests
 * wait on conditions; because the statics outlive a test, a test sets them directly before the
 * action it checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A level of GameCanvas as the menu starts it, played with the phone's keys. */
public class GameTest
{
    private GameCanvas game;
    private Actor player;

    private void newGame()
    {
        game = Phone.newGame();
        player = Phone.player(game);
        // A spawnTimer this large keeps the bonus from showing by itself; the bonus test sets it
        // to 0 to make one appear.
        Phone.set(game, "spawnTimer", 1000000);
    }

    private Frame regions()
    {
        return (Frame) Phone.get(game, "regions");
    }

    private int visibleEnemies()
    {
        int n = 0;
        // Only the first four enemies are counted; enemy 4 is checked separately by the tests.
        for (int i = 0; i < 4; i++)
            n += Phone.enemies(game)[i].visible ? 1 : 0;
        return n;
    }

    /** Along the bottom border to x 10, up to y 10, right to the right border: a cut. */
    private void cutLeftAndTopStrips()
    {
        // The player starts at 64, 103 on the bottom border, so LEFT runs along it to x 10 before
        // UP leaves the border.
        Phone.keyDown(Phone.LEFT);
        Phone.waitFor("x 10", () -> player.posX <= 10);
        Phone.keyUp(Phone.LEFT);
        Phone.keyDown(Phone.UP);
        Phone.waitFor("y 10", () -> player.posY <= 10);
        // RIGHT goes down before UP comes up, so a direction key is held throughout the turn at y
        // 10.
        Phone.keyDown(Phone.RIGHT);
        Phone.keyUp(Phone.UP);
        Phone.waitFor("the turn", () -> player.posX > 12);
        Phone.keyUp(Phone.RIGHT);
        // The field starts with four border rects, so a fifth means the cut closed and a side was
        // captured; the sleep leaves a few frames before the asserts.
        Phone.waitFor("the capture", () -> regions().rects.size() > 4);
        Phone.sleep(100);
    }

    /** Shows the bonus of the given kind at x, y, as placeBonus would. */
    private Actor showBonus(int kind, int x, int y)
    {
        Actor bonus = (Actor) Phone.get(game, "bonusItem");
        bonus.kind = kind;
        bonus.setPosition(x, y);
        bonus.visible = true;
        return bonus;
    }

    private void waitForMessage(String text)
    {
        // Phone.message gives null unless a message is showing, so an old text left in the field
        // never matches.
        Phone.waitFor(text, () -> text.equals(Phone.message(game)));
    }

    @Test
    public void newGameStartsTheFirstStep()
    {
        newGame();
        assertEquals(64, player.posX);
        assertEquals(103, player.posY);
        assertEquals(2, visibleEnemies());
        assertFalse(Phone.enemies(game)[4].visible);
        assertEquals(3, GameMidlet.lives);
        assertEquals(1, GameMidlet.stepCount);
        assertEquals(0, GameMidlet.score);
        assertEquals(0, Phone.get(game, "lastBackground"));
        // Some time has already run since the level began, so only a lower bound holds.
        assertTrue((Integer) Phone.get(game, "timeLeft") > 85000);
    }

    @Test
    public void thirdStepOfAZoneAddsTheFrozenEnemyAndTheFourthStartsANewZone()
    {
        newGame();
        GameMidlet.stepCount = 2;
        // With no coordinates, placeEnemies hides all four enemies, and the step then ends with
        // "success!".
        Phone.placeEnemies(game);
        waitForMessage("success!");
        Phone.press(Phone.FIRE);
        Phone.waitFor("step 3", () -> GameMidlet.stepCount == 3 && Phone.message(game) == null);
        assertEquals(4, visibleEnemies());
        assertTrue(Phone.enemies(game)[4].visible);
        assertEquals(0, Phone.get(game, "lastBackground"));

        Phone.placeEnemies(game);
        // Enemy 4 is hidden by hand, as placeEnemies leaves the last array slot alone.
        Phone.enemies(game)[4].visible = false;
        waitForMessage("success!");
        Phone.press(Phone.FIRE);
        Phone.waitFor("step 4", () -> GameMidlet.stepCount == 4 && Phone.message(game) == null);
        // Step 4 moves to background 1 and goes back to two enemies, without enemy 4.
        assertEquals(1, Phone.get(game, "lastBackground"));
        assertEquals(2, visibleEnemies());
        assertFalse(Phone.enemies(game)[4].visible);
    }

    @Test
    public void cutCapturesTheSideWithoutEnemiesAndScoresIt()
    {
        newGame();
        // 3, 50 lies in the left strip and 50, 3 in the top strip, both outside the box the cut
        // encloses, so the box, which holds no enemy, is taken.
        Phone.placeEnemies(game, 3, 50, 50, 3);
        cutLeftAndTopStrips();
        assertEquals(5, regions().rects.size());
        // 133 is about one percent of the field, 128 * 104 / 100 = 133.12; the box of about 117 *
        // 93 = 10881 gives 81.
        int percent = regions().totalAreaSkipFrame() / 133;
        assertEquals(81, percent);
        // 5 points a percent, and a bonus of 2 doubled for each further full 5 percent
        assertEquals(81 * 5 + (2 << 15), GameMidlet.score);
        assertEquals(2, visibleEnemies());
        assertEquals(3, GameMidlet.lives);
        // below the 90 percent of a first step
        assertNull(Phone.message(game));
    }

    @Test
    public void onATieTheSmallerSideIsCapturedWithItsEnemy()
    {
        newGame();
        // One enemy stands in the strip at 3, 50 and one in the box at 100, 50, so both sides hold
        // an enemy.
        Phone.placeEnemies(game, 3, 50, 100, 50);
        cutLeftAndTopStrips();
        Rect strip = (Rect) regions().rects.elementAt(4);
        // The captured side is below half of 13312 and its rect starts at x 0, so it is the strip,
        // not the box.
        assertTrue(regions().totalAreaSkipFrame() < 13312 / 2);
        assertEquals(0, strip.left);
        assertFalse(Phone.enemies(game)[0].visible);
        assertTrue(Phone.enemies(game)[1].visible);
        int percent = regions().totalAreaSkipFrame() / 133;
        // The score is the area formula plus 500, with enemy 0 gone; for instance, 16 percent
        // would give 80 + (2 << 2) + 500 = 588.
        assertEquals(percent * 5 + (2 << (percent / 5 - 1)) + 500, GameMidlet.score);
    }

    @Test
    public void thirdStepOfAZoneSucceedsAtEightyPercent()
    {
        newGame();
        // The same 81 percent cut that stays silent on step 1 brings "success!" on step 3.
        GameMidlet.stepCount = 3;
        Phone.placeEnemies(game, 3, 50, 50, 3);
        cutLeftAndTopStrips();
        waitForMessage("success!");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the next step", () -> GameMidlet.stepCount == 4);
    }

    @Test
    public void enemyOnTheTrailCostsALife()
    {
        newGame();
        // The only enemy stands straight above the player's start, so going UP from 64, 103 draws
        // the trail into it.
        Phone.placeEnemies(game, 64, 60);
        Phone.press(Phone.UP);
        waitForMessage("life lost!");
        assertEquals(2, GameMidlet.lives);
        Phone.press(Phone.FIRE);
        // FIRE restarts the same step with the player back on the bottom border.
        Phone.waitFor("the level again", () -> Phone.message(game) == null && Phone.player(game).posY == 103);
        assertEquals(1, GameMidlet.stepCount);
    }

    @Test
    public void sparkOfTheFrozenEnemyCostsALife()
    {
        newGame();
        Actor frozen = Phone.enemies(game)[4];
        // Speed 0 holds enemy 4 at 64, 70, above the player. With the regular enemies all hidden,
        // only it can cost the life, and the assertion on sparks ties the loss to them.
        frozen.speed = 0;
        frozen.setPosition(64, 70);
        frozen.timeLeft = 0;
        frozen.visible = true;
        Phone.placeEnemies(game);
        waitForMessage("life lost!");
        assertTrue(((Actor[]) Phone.get(game, "sparks"))[2].visible);
        assertEquals(2, GameMidlet.lives);
    }

    @Test
    public void timeRunningOutCostsALifeAndTheLastLifeEndsTheGame()
    {
        newGame();
        Phone.placeEnemies(game, 100, 20);
        Phone.set(game, "timeLeft", 1);
        waitForMessage("time out!");
        assertEquals(2, GameMidlet.lives);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the level again", () -> Phone.message(game) == null);
        // loseTheLastLife sets lives to 1 and the time to 1 again, so game over comes with lives
        // at 0.
        Phone.loseTheLastLife(game);
        assertEquals(0, GameMidlet.lives);
    }

    @Test
    public void bonusShowsAtAnEnemyOnItsTimerAndGivesPointsWhenTouched()
    {
        newGame();
        Phone.placeEnemies(game, 30, 40);
        Actor bonus = (Actor) Phone.get(game, "bonusItem");
        Phone.set(game, "spawnTimer", 0);
        Phone.waitFor("the bonus", () -> bonus.visible);
        // The bonus appears on the centre of the only visible enemy.
        assertEquals(30, bonus.posX);
        assertEquals(40, bonus.posY);
        Phone.set(game, "spawnTimer", 0);
        Phone.waitFor("the bonus to go", () -> !bonus.visible);

        Phone.set(game, "spawnTimer", 1000000);
        // Placed on the player, the bonus is taken on the next frames; kind 0 is worth 500.
        showBonus(0, player.posX, player.posY);
        Phone.waitFor("the bonus taken", () -> !bonus.visible);
        assertEquals(500, GameMidlet.score);
    }

    @Test
    public void eachKindOfBonusDoesWhatItSays()
    {
        newGame();
        Phone.placeEnemies(game, 100, 20);
        int[] points = {500, 50, 50, 10};
        for (int kind = 0; kind < 4; kind++)
        {
            int score = GameMidlet.score;
            // timeLeft is reset each round, so kind 3 shows its gain from 60000.
            Phone.set(game, "timeLeft", 60000);
            Actor bonus = showBonus(kind, player.posX, player.posY);
            Phone.waitFor("bonus " + kind + " taken", () -> !bonus.visible);
            assertEquals(points[kind], GameMidlet.score - score);
            if (kind == 1)
                assertEquals(4, GameMidlet.lives);
            if (kind == 2)
                assertTrue(player.shielded && player.invulnTimer > 9000);
            if (kind == 3)
                assertTrue((Integer) Phone.get(game, "timeLeft") > 70000);
        }
    }

    @Test
    public void bonusInsideTheCapturedSideIsCollected()
    {
        newGame();
        Phone.placeEnemies(game, 3, 50, 50, 3);
        // 100, 60 lies in the box the cut captures, so the bonus is collected with it and its 500
        // adds to the score of the cut.
        Actor bonus = showBonus(0, 100, 60);
        cutLeftAndTopStrips();
        assertFalse(bonus.visible);
        assertEquals(81 * 5 + (2 << 15) + 500, GameMidlet.score);
    }

    @Test
    public void rightSoftKeyPausesAndLeftSoftKeyLeavesSavingTheProgress() throws Exception
    {
        newGame();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause", () -> (Boolean) Phone.get(game, "paused"));
        int y = player.posY;
        Phone.sleep(200);
        assertEquals(y, player.posY);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game again", () -> !(Boolean) Phone.get(game, "paused"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause", () -> (Boolean) Phone.get(game, "paused"));
        // While paused, a second right soft key also resumes, as FIRE does.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(200);
        assertFalse("the pause key resumes", (Boolean) Phone.get(game, "paused"));

        GameMidlet.lives = 2;
        GameMidlet.stepCount = 5;
        // Progress is saved from savedScore, not from score, so 700 is what the record must show.
        Phone.set(game, "savedScore", 700);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MainCanvas && MainCanvas.state == MainCanvas.STATE_MENU);
        assertNull(GameMidlet.gameCanvas);
        RecordStore store = RecordStore.openRecordStore("C", false);
        // getNextRecordID() - 1 is the id of the record added last, which holds lives, stepCount
        // and savedScore as three ints in that order.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
        assertEquals(2, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(700, in.readInt());
        store.closeRecordStore();
    }

    @Test
    public void continueRestoresTheLatestSavedProgress() throws Exception
    {
        newGame();
        int[][] saves = {{2, 5, 700}, {1, 7, 900}, {3, 2, 100}};
        for (int[] save : saves)
        {
            GameMidlet.lives = save[0];
            GameMidlet.stepCount = save[1];
            Phone.set(game, "savedScore", save[2]);
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitFor("the menu", () -> Phone.current() instanceof MainCanvas && MainCanvas.state == MainCanvas.STATE_MENU);
            // After a game is left, index 0 is "continue", so FIRE resumes at once.
            assertEquals(0, MainCanvas.menuIndex);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the game", () -> Phone.current() instanceof GameCanvas && GameMidlet.gameCanvas != null);
            game = (GameCanvas) Phone.current();
            assertEquals(save[0], GameMidlet.lives);
            assertEquals(save[1], GameMidlet.stepCount);
            assertEquals(save[2], GameMidlet.score);
        }
        RecordStore store = RecordStore.openRecordStore("C", false);
        // Three saves in a row leave one record, so each save replaces the previous one.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
