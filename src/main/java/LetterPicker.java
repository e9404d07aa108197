/*
 * Screen for entering a four-character code for a new score. LEFT and RIGHT move a wrapping
 * cursor, and UP and DOWN step the selected character through A to Z and 0 to 9. FIRE stores the
 * code with GameMidlet.score, saves the table and switches back to the main canvas. update reads
 * the inherited keyState and sets needsRedraw, and drawFrame repaints only when needsRedraw is
 * set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LetterPicker extends GameLoopCanvas
{
	private Vector letters = new Vector();

	private Image logo;
	private int cursor = 0;
	private int cellSize;

	public LetterPicker(final GameMidlet midlet)
	{
		super(midlet, 50);
		logo = GameMidlet.loadImage("/s.png");
		midlet.screenWidth = getWidth();
		midlet.screenHeight = getHeight();
		letters.addElement(new Character('A'));
		letters.addElement(new Character('A'));
		letters.addElement(new Character('A'));
		letters.addElement(new Character('A'));

		// Cells are 15 pixels on screens narrower than 120, otherwise 25.
		if (midlet.screenWidth < 120)
		{
			cellSize = 15;
		}
		else
		{
			cellSize = 25;
		}
	}

	/**
	 * Concatenates the characters from left to right.
	 */
	public final String getCode()
	{
		String result = "";

		for (int i = 0; i < letters.size(); i++)
		{
			final char c = ((Character) letters.elementAt(i)).charValue();

			result = result + c;
		}

		return result;
	}

	public final void update()
	{
		if ((keyState & GameCanvas.LEFT_PRESSED) != 0)
		{
			if (cursor > 0)
			{
				--cursor;
			}
			else
			{
				cursor = letters.size() - 1;
			}

			needsRedraw = true;
		}

		if ((keyState & GameCanvas.RIGHT_PRESSED) != 0)
		{
			if (cursor < letters.size() - 1)
			{
				++cursor;
			}
			else
			{
				cursor = 0;
			}

			needsRedraw = true;
		}

		// UP steps backwards through the cycle A..Z, 0..9: 'A' becomes '9' and '0' becomes 'Z'.
		// Characters below '0' are left unchanged.
		if ((keyState & GameCanvas.UP_PRESSED) != 0)
		{
			char key = ((Character) letters.elementAt(cursor)).charValue();

			if (key >= 'A')
			{
				if (key > 'A')
				{
					--key;
				}
				else
				{
					key = '9';
				}
			}
			else
			{
				if (key >= '0')
				{
					if (key > '0')
					{
						--key;
					}
					else
					{
						key = 'Z';
					}
				}
			}

			letters.setElementAt(new Character(key), cursor);
			needsRedraw = true;
		}

		// DOWN steps forwards through the same cycle: 'Z' becomes '0' and '9' wraps to 'A'.
		if ((keyState & GameCanvas.DOWN_PRESSED) != 0)
		{
			char key = ((Character) letters.elementAt(cursor)).charValue();

			if (key >= 'A')
			{
				if (key < 'Z')
				{
					++key;
				}
				else
				{
					key = '0';
				}
			}
			else
			{
				if (key >= '0')
				{
					if (key < '9')
					{
						++key;
					}
					else
					{
						key = 'A';
					}
				}
			}

			letters.setElementAt(new Character(key), cursor);
			needsRedraw = true;
		}

		if ((keyState & GameCanvas.FIRE_PRESSED) != 0)
		{
			// The new entry is added before saveScores so it is part of what gets saved.
			GameMidlet.mainCanvas.addScore(getCode(), GameMidlet.score);
			GameMidlet.mainCanvas.sortScores();
			GameMidlet.mainCanvas.saveScores();
			GameMidlet.soundPlayer.stop();
			stop();
			// GameCanvas left the menu in STATE_WORLD_OUTRO, which leads on to the top scores.
			Display.getDisplay(midlet).setCurrent(GameMidlet.mainCanvas);
			needsRedraw = true;
		}

		// This method clears keyState only when keyActive is set.
		if (keyActive)
		{
			keyState = 0;
		} // if...
	}

	private void drawCell(final Graphics g, final int x, final int y, final char letter, final boolean selected)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

		if (selected)
		{
			g.setColor(0xFFE710);
		}
		else
		{
			g.setColor(0xAAAAAA);
		}

		g.fillRoundRect(x, y, cellSize, cellSize, 7, 7);
		g.setColor(0x000000);
		g.drawRoundRect(x, y, cellSize, cellSize, 7, 7);

		final int fw = g.getFont().charWidth(letter);
		final int fh = g.getFont().getHeight();
		// Centers the character in the cell, shifted one pixel right and one pixel down.
		g.drawChar(letter, x + (cellSize - fw) / 2 + 1, y + (cellSize - fh) / 2 + 1, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawFrame(final Graphics g)
	{
		// Without a pending redraw nothing is painted; only a garbage collection is requested.
		if (needsRedraw == false)
		{
			System.gc();
		}
		else // Full Draw...
		{
			g.setColor(0x333333);
			g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
			g.drawImage(logo, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			g.setColor(0xF000);
			// Four cells plus three 4-pixel gaps, so the row is centered. With cellSize 25 on a
			// 176-wide screen, this is 112 and x starts at 32.
			final int totalWidth = 4 * cellSize + 3 * 4;
			int x = (getWidth() - totalWidth) / 2;
			final int y = (getHeight() - cellSize) / 2;
			final int n = letters.size();

			for (int i = 0; i < n; ++i)
			{
				final char letter = ((Character) letters.elementAt(i)).charValue();
				drawCell(g, x, y, letter, cursor == i);
				x += cellSize + 4;
			}

			needsRedraw = false;
		} // else...
	}
}
