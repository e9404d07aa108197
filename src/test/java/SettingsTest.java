/*
 * Drives the settings screen with simulated key presses, reading MainCanvas's static fields, then
 * restarts with Phone.nextStart to see what store "A" brought back. Rows run 0 to 3 (vibration,
 * music, volume, then a row whose FIRE returns to the menu).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings, saved in store "A" and read back at the next start. */
public class SettingsTest
{
    /**
     * Selects menu entry 2 and waits for the state switch, so later presses reach the settings
     * rows.
     */
    private static void openSettings()
    {
        MainCanvas.menuIndex = 2;
        Phone.press(Phone.FIRE);
        Phone.waitFor("the settings", () -> MainCanvas.state == MainCanvas.STATE_SETTINGS);
    }

    @Test
    public void changedSettingsAreSavedAndComeBackAtTheNextStart()
    {
        Phone.startToMenu();
        openSettings();
        // FIRE on row 0 flips vibration, which starts on.
        Phone.press(Phone.FIRE);
        assertFalse(MainCanvas.vibrationOn);
        // On the volume row each step is 5: 50 goes to 55, back to 50, then 45.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.LEFT, Phone.LEFT);
        assertEquals(45, MainCanvas.musicVolume);
        // Turning music off on row 1 also stops the playing tune.
        Phone.press(Phone.UP, Phone.FIRE);
        assertFalse(MainCanvas.musicOn);
        assertFalse(GameMidlet.soundPlayer.isPlaying());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(MainCanvas.STATE_MENU, MainCanvas.state);

        Phone.nextStart();
        assertFalse(MainCanvas.vibrationOn);
        assertFalse(MainCanvas.musicOn);
        assertEquals(45, MainCanvas.musicVolume);
    }

    @Test
    public void keysWrapTheRowsAndKeepTheVolumeWithinZeroToHundred()
    {
        Phone.startToMenu();
        openSettings();
        Phone.press(Phone.UP);
        // UP from row 0 wraps to row 3, and DOWN from 3 wraps back to 0.
        assertEquals(3, Phone.get(MainCanvas.class, "settingsIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get(MainCanvas.class, "settingsIndex"));
        // On the vibration row both RIGHT and LEFT toggle.
        Phone.press(Phone.RIGHT);
        assertFalse(MainCanvas.vibrationOn);
        Phone.press(Phone.LEFT);
        assertTrue(MainCanvas.vibrationOn);
        Phone.press(Phone.DOWN, Phone.DOWN);
        // 95 plus two steps stops at 100; 5 minus two steps stops at 0.
        MainCanvas.musicVolume = 95;
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(100, MainCanvas.musicVolume);
        MainCanvas.musicVolume = 5;
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(0, MainCanvas.musicVolume);
    }

    @Test
    public void missingOrUnreadableSettingsGiveTheDefaults() throws Exception
    {
        Phone.startToMenu();
        RecordStore.deleteRecordStore("A");
        // Non-default values make sure the defaults after the restart come from loading, not
        // leftover state.
        MainCanvas.musicVolume = 10;
        MainCanvas.vibrationOn = false;
        Phone.nextStart();
        assertTrue(MainCanvas.musicOn && MainCanvas.vibrationOn);
        assertEquals(50, MainCanvas.musicVolume);
        RecordStore store = RecordStore.openRecordStore("A", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        RecordStore.deleteRecordStore("A");
        store = RecordStore.openRecordStore("A", true);
        // A two-byte record is unreadable, so the restart gives defaults; saving 55 must then
        // replace it.
        store.addRecord(new byte[] {0, 1}, 0, 2);
        store.closeRecordStore();
        Phone.nextStart();
        assertTrue(MainCanvas.vibrationOn);
        assertEquals(50, MainCanvas.musicVolume);
        openSettings();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.nextStart();
        assertEquals(55, MainCanvas.musicVolume);
    }
}
