/*
 * Runs one area-claiming game screen: the player walks the playfield edge and draws lines, and
 * closing a line fills the side holding fewer enemies into claimed rectangles. The run loop calls
 * update2 and then render under the canvas lock, then waits out the rest of the frame. update2
 * moves enemies, bullets and the player, updates the territory, checks the bonus and timers, and
 * skips all of these while a message is shown. When a message is up, only updateMessage runs; on a
 * key press it restarts the level, returns to the menu, or resumes play. territory holds the
 * outline and the line being drawn, rectSet holds the claimed area, and both are shared by the
 * update and draw steps.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class XonixCanvas extends GameLoopCanvas {

	private final Drawing territory = new Drawing();
	private final Frame rectSet = new Frame();

	private final Random random = new Random();

	/**
	 * One rectangle shared by updateEnemies and countEnemiesInside; each sets its bounds to an
	 * enemy's box just before using it.
	 */
	private static Rect scratchRect = new Rect(0, 0, 0, 0);

	private static Font font;

	private final StringBuffer textBuffer = new StringBuffer();

	private int screenWidth;
	private int playHeight;

	private int direction = 0;

	/**
	 * Per-axis step sizes in pixels. They are normally 2 and shrink near the bottom or right edge
	 * so the last step lands on the edge.
	 */
	private int speedX = 2;
	private int speedY = 2;
	
	/**
	 * Step sizes saved when a line starts. applyQueuedTurn restores them when the player is put
	 * back to the line's start point.
	 */
	private int savedSpeedX = 2;
	private int savedSpeedY = 2;

	/**
	 * Playfield area in pixels, set by reset. The fill percentage is claimed area divided by
	 * totalArea / 100.
	 */
	private int totalArea;

	/**
	 * Milliseconds until the bonus next appears or disappears. tickSpawnTimer lowers it by
	 * tickDelay on each tick.
	 */
	private int spawnTimer;

	/**
	 * Remaining level time in milliseconds. tickTimeLimit lowers it by 50 on each tick, so 90000
	 * lasts 1800 ticks.
	 */
	private int timeLeft;

	private int tickDelay; // in milli seconds

	private boolean showingMessage = false;

	private boolean levelComplete = false;

	private boolean waitingForInput = false;

	private final StringBuffer messageText = new StringBuffer();

	private int fontHeight = 0;
	private int hudHeight = 0;

	private Image backBuffer;
	private Image tileImage;

	private Image hudImage;

	private GameObject player = null;
	private GameObject powerUp = null;

	/**
	 * Slots 0 to 3 hold regular enemies and slot 4 holds the boss. Only slot 4 gets timerRunning
	 * here, so only it fires bullets.
	 */
	private GameObject[] enemies;
	private GameObject[] bullets;

	private FloatingText[] popups;

	/**
	 * Coarse 50-pixel cell grid. The draw pass marks the cells touched by sprite corners in it.
	 */
	private static int gridRows;
	private static int gridCols;
	private static char[][] grid;
	private boolean redraw;
	private SoundPlayer sound;

	public int theme;
	public int stage;

	static {
		new Rect(0, 0, 0, 0);
	}

	/**
	 * Builds all fixed-size object pools once and reuses them each level. The HUD height is one
	 * small-font line plus 3 pixels, and the playfield gets the rest of the screen height. Each
	 * image-loading stage adds 10 to the loading progress.
	 */
	public XonixCanvas(GameMidlet midlet) {
		super(midlet, 50);

		sound = midlet.soundManager;

		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		if (fontHeight == 0) {
			fontHeight = font.getHeight();
			hudHeight = fontHeight + 3;
			hudImage = Image.createImage(screenWidth, hudHeight);
		}

		midlet.loadingScreen.progress += 10;

		this.screenWidth = screenWidth;
		this.playHeight = screenHeight - hudHeight;

		System.out.println(new StringBuffer(String.valueOf(this.screenWidth))
				.append(",").append(this.playHeight).toString());

		// One column per 50 pixels plus one, so a 176-pixel width gives 4 columns.
		gridCols = this.screenWidth / 50 + 1;
		gridRows = this.playHeight / 50 + 1;

		grid = new char[gridCols][];
		for (int col = 0; col < grid.length; col++) {
			grid[col] = new char[gridRows];
		}

		midlet.loadingScreen.progress += 10;

		bullets = new GameObject[8];
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new GameObject(0, 0);
			bullets[i].yOffset = hudHeight;
			bullets[i].sprite = new Sprite(midlet.shieldImage, 5, 5);
			bullets[i].sprite.defineReferencePixel(3, 3);
			bullets[i].sprite.defineCollisionRectangle(0, 0, 5, 5);
			bullets[i].speed = 2;
		}

		midlet.loadingScreen.progress += 10;

		enemies = new GameObject[5];
		Image enemyImage = midlet.getEnemyImage(1);
		for (int i = 0; i < enemies.length - 1; i++) {
			enemies[i] = new GameObject(0, 0);
			enemies[i].yOffset = hudHeight;
			// Enemy frames are square, with a side equal to the image height, and the reference
			// pixel is the frame centre.
			enemies[i].sprite = new Sprite(enemyImage, enemyImage.getHeight(),
					enemyImage.getHeight());
			enemies[i].sprite.defineReferencePixel(enemyImage.getHeight() / 2,
					enemyImage.getHeight() / 2);
			enemies[i].sprite.defineCollisionRectangle(0, 0, enemyImage
					.getHeight() - 1, enemyImage.getHeight() - 1);
		}

		midlet.loadingScreen.progress += 10;

		Image bossEnemyImg = midlet.getBossEnemyImage(1);

		enemies[4] = new GameObject(0, 0);
		enemies[4].yOffset = hudHeight;
		enemies[4].sprite = new Sprite(bossEnemyImg, bossEnemyImg.getHeight(),
				bossEnemyImg.getHeight());
		enemies[4].sprite.defineReferencePixel(bossEnemyImg.getHeight() / 2,
				bossEnemyImg.getHeight() / 2);
		enemies[4].sprite.defineCollisionRectangle(0, 0, bossEnemyImg
				.getHeight() - 1, bossEnemyImg.getHeight() - 1);
		enemies[4].timerRunning = true;

		midlet.loadingScreen.progress += 10;

		int numPopups = 10;
		popups = new FloatingText[numPopups];

		for (int i = 0; i < popups.length; i++) {
			this.popups[i] = new FloatingText();
		}

		powerUp = new GameObject(0, 0);
		int size = midlet.bonusImage.getHeight();
		powerUp.yOffset = hudHeight;
		powerUp.sprite = new Sprite(midlet.bonusImage, size, size);
		powerUp.sprite.defineReferencePixel(size / 2, size / 2);
		powerUp.sprite.defineCollisionRectangle(0, 0, size - 1, size - 1);

		midlet.loadingScreen.progress += 10;
	}

	/**
	 * Resets the outline to the four playfield borders and the claimed set to a single frame. It
	 * puts the line start point at the bottom centre, where resetPlayer also places the player.
	 */
	public final void reset() {
		territory.clear();
		rectSet.clear();

		int areaHeight = playHeight - 1 - 0;
		int areaWidth = screenWidth - 1 - 0;
		territory.addRectSegments(0, 0, areaWidth, areaHeight);
		rectSet.addFrame(0, 0, screenWidth, playHeight, 0, 0);

		territory.setPoint(1, screenWidth / 2, playHeight - 1);
		territory.offsetY = hudHeight;

		totalArea = (screenWidth - 0) * (playHeight - 0);
	}

	/**
	 * Places a new player at the bottom centre and forces x even so 2-pixel steps stay aligned.
	 * For example, a width of 178 gives x = 89, which becomes 88. speedY becomes y % 2 unless that
	 * is 0, in which case it is 2. With playHeight 200 and y = 199, speedY is 1, so the first
	 * upward step lands on 198.
	 */
	public final void resetPlayer() {
		player = new GameObject(screenWidth / 2, playHeight - 1);
		player.yOffset = hudHeight;
		player.sprite = new Sprite(midlet.powerupImage, midlet.powerupImage
				.getHeight(), midlet.powerupImage.getHeight());
		player.sprite.defineCollisionRectangle(0, 0, midlet.powerupImage
				.getHeight() - 1, midlet.powerupImage.getHeight() - 1);

		direction = 0;
		player.setFrame(direction);

		speedX = player.x % 2;
		if (speedX != 0) {
			player.x--;
		}
		speedX = 2;
		savedSpeedX = speedX;

		speedY = player.y % 2;
		if (speedY == 0) {
			speedY = 2;
		}
		savedSpeedY = speedY;
	}

	/**
	 * Stage 1 gets 2 regular enemies and stages 2 and up get 4. A stage below 1 gets none.
	 */
	public final int enemyCount() {
		if (stage == 1) {
			return 2;
		} else if (stage >= 2) {
			return 4;
		}
		return 0;
	}

	/**
	 * Places enemies at random inside a margin of about one sprite from every border.
	 * Math.abs(nextInt() % n) gives 0 to n-1, and the heading gets 4 added so it falls in 4 to 7.
	 * The boss uses a margin of two sprite sizes and appears only on stage 3.
	 */
	public final void spawnEnemies() {
		deactivateEnemies();

		// spawn simple enemies
		Image enemyImage = midlet.getEnemyImage(theme);
		int count = enemyCount();
		for (int i = 0; i < count; i++) {

			int left = enemyImage.getHeight() + 1;
			int spawnX = Math.abs(random.nextInt()
					% (screenWidth - 2 * left))
					+ enemyImage.getHeight() / 2 + 1;

			int top = enemyImage.getHeight() + 1;
			int spawnY = Math.abs(random.nextInt()
					% (playHeight - 2 * top))
					+ enemyImage.getHeight() / 2 + 1;

			int heading = Math.abs(random.nextInt() % 4) + 4;

			GameObject enemy = enemies[i];
			enemy.sprite.setImage(enemyImage, enemyImage.getHeight(),
					enemyImage.getHeight());
			enemy.x = spawnX;
			enemy.y = spawnY;
			enemy.direction = heading;
			enemy.visible = true;
		}

		// spawn boss enemy
		Image bossImg = midlet.getBossEnemyImage(theme);
		if (stage == 3) {

			int left = bossImg.getHeight() * 2 + 1;
			int spawnX = Math.abs(random.nextInt()
					% (screenWidth - 2 * left))
					+ bossImg.getHeight() + 1;

			int top = bossImg.getHeight() * 2 + 1;
			int spawnY = Math.abs(random.nextInt()
					% (playHeight - 2 * top))
					+ bossImg.getHeight() + 1;

			int heading = Math.abs(random.nextInt() % 4) + 4;

			GameObject enemy = enemies[4];
			enemy.sprite.setImage(bossImg, bossImg.getHeight(), bossImg
					.getHeight());
			enemy.x = spawnX;
			enemy.y = spawnY;
			enemy.direction = heading;
			enemy.visible = true;
		}
	}

	private int countActiveEnemies() {
		int enemyCount = 0;
		for (int i = 0; i < this.enemies.length; i++) {
			if (this.enemies[i].visible) {
				enemyCount++;
			}
		}
		return enemyCount;
	}

	public final void deactivateEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].visible = false;
		}
	}

	/**
	 * Returns the first hidden bullet, or null when all 8 are in flight.
	 */
	private GameObject freeBullet() {
		for (int i = 0; i < bullets.length; i++) {
			if (!bullets[i].visible) {
				return bullets[i];
			}
		}
		return null;
	}

	public final void deactivateBullets() {
		for (int i = 0; i < bullets.length; i++) {
			bullets[i].visible = false;
		}
	}

	public final void deactivatePopups() {
		for (int i = 0; i < popups.length; i++) {
			popups[i].visible = false;
		}
	}

	/**
	 * Creates the off-screen playfield image on first use, then tiles the theme's bar image over
	 * it. updateTerritory later paints claimed rectangles onto the same image.
	 */
	public final void renderBackground() {

		if (backBuffer == null) {
			backBuffer = Image.createImage(screenWidth, playHeight);
		}

		tileImage = midlet.getBarImage(theme);

		Graphics g = backBuffer.getGraphics();
		GameMidlet.tileImage(g, tileImage, 0, 0, screenWidth, playHeight);
	}

	/**
	 * Picks a bonus kind from 0 to 3, matching the cases in updateBonus. It places the bonus at
	 * the first visible enemy; the loop stops once spawnX is nonzero. With no visible enemy the
	 * bonus appears at (0, 0).
	 */
	public final void spawnBonus() {
		int value = Math.abs(random.nextInt() % 4);

		int spawnX = 0;
		int spawnY = 0;

		for (int i = 0; i < enemies.length && spawnX == 0; i++) {
			if (enemies[i].visible) {
				spawnX = enemies[i].x;
				spawnY = enemies[i].y;
			}
		}

		powerUp.bonusValue = value;
		powerUp.sprite.setFrame(value);

		powerUp.setPosition(spawnX, spawnY);
		powerUp.visible = true;
	}

	/**
	 * Gives a delay from 5000 to 14999 ms, because results below 5000 are raised to 5000.
	 */
	public final void resetBonusTimer() {
		spawnTimer = Math.abs(random.nextInt() % 15000);
		if (spawnTimer < 5000) {
			spawnTimer = 5000;
		}
	}

	/**
	 * renderBackground must run before updateTerritory paints on backBuffer, because it creates
	 * that image. The other resets restore the outline, player, enemies, pools, bonus timer and
	 * time limit.
	 */
	public final void startLevel() {
		redraw = true;

		renderBackground();

		reset();
		resetPlayer();
		spawnEnemies();

		deactivateBullets();
		deactivatePopups();

		// hide bonus
		powerUp.visible = false;
		resetBonusTimer();

		// additional time limit
		timeLeft = 90000; // 1,5 minutes
		tickDelay = 45;
	}

	public final void newGame() {
		resetInput();

		waitingForInput = false;
		showingMessage = false;

		sound.stop();
		stage = 1;
		theme = 1;

		
		startLevel();
	}

	public final synchronized void stop() {
		this.gameThread = null;
	}

	public final void showNotify() {
		redraw = true;
	}

	/**
	 * The loop keeps going while gameThread is still this thread, so stop ends it after the
	 * current frame. The target frame time is tickDelay minus filled / totalArea / 1000. While
	 * filled area is below totalArea, that integer quotient is 0, so the target stays at 45 ms.
	 * Frames that took longer only yield.
	 */
	public final void run() {
		long lastMillis = 0L;

		Thread thisThread = Thread.currentThread();
		try {
			while (thisThread == gameThread) {
				lastMillis = System.currentTimeMillis();
				if (isShown()) {
					synchronized (this) {
						update2();
						render();
					}
				}

				long millis = System.currentTimeMillis() - lastMillis;
				int millisScaled = tickDelay
						- rectSet.totalAreaSkipFrame() / totalArea
						/ 1000;

				if (millis < millisScaled) {
					synchronized (this) {
						wait(millisScaled - millis);
					}
				} else {
					Thread.yield();
				}

			}
		}

		catch (InterruptedException exception) {
			return;
		}
	}

	/**
	 * keyState is cleared so updateMessage waits until keyState becomes nonzero again before
	 * dismissing the message.
	 */
	private void showMessage(String message) {
		showingMessage = true;
		messageText.setLength(0);
		messageText.append(message);
		keyState = 0;

		render();
		System.gc();
	}

	private void spawnBullet(GameObject enemy, int direction) {
		GameObject bullet = freeBullet();
		if (bullet == null) {
			return;
		}
		bullet.x = enemy.x;
		bullet.y = enemy.y;
		bullet.direction = direction;

		bullet.visible = true;
	}

	/**
	 * Clears bullets and popups before the message shows. At zero lives the game-over message is
	 * used, and updateMessage then leaves the game.
	 */
	private void loseLife() {
		deactivateBullets();
		deactivatePopups();

		midlet.lives--;
		redraw = true;
		if (midlet.lives > 0) {
			showMessage(midlet.lifeLostMessage);
			sound.buzz();
		} else {
			showMessage(midlet.gameOverMessage);
			sound.playGameOverMusic();
		}
	}

	/**
	 * Clamps the text so it fits inside the playfield, with y kept at least one font height. Each
	 * popup lives 500 ms. When all 10 slots are busy, the popup is dropped.
	 */
	private void addPopup(int x, int y, String text) {
		for (int i = 0; i < popups.length; i++) {
			if (!popups[i].visible) {

				int width = GameMidlet.stringWidth(text, font);
				int height = font.getHeight();

				FloatingText popup = popups[i];

				if (x < 0) {
					x = 0;
				}
				if (y < height) {
					y = height;
				}

				if (x + width > screenWidth) {
					x = screenWidth - width;
				}
				if (y + height > playHeight) {
					y = playHeight - height;
				}

				popup.x = x;
				popup.y = y;
				popup.textWidth = 0;
				popup.text = text;
				popup.life = 500;

				popup.visible = true;
				return;
			}
		}
	}

	private void updatePopups() {
		if (showingMessage) {
			return;
		}
		for (int i = 0; i < popups.length; i++) {
			if (popups[i].visible) {
				FloatingText popup = popups[i];
				popup.tick(frameTime);

				int line = popup.y;

				if (line < 0 || popup.life <= 0) {
					popup.visible = false;
					render();
				}
			}
		}
	}

	/**
	 * A bullet is hidden once it leaves the playfield. A hit on an unshielded player costs a life
	 * and ends this tick's bullet pass.
	 */
	private void updateBullets() {
		if (showingMessage) {
			return;
		}
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i].visible) {
				GameObject bullet = bullets[i];
				bullet.move();

				int bulletX = bullet.x;
				int bulletY = bullet.y;

				if (bulletX < 0 || bulletX > screenWidth || bulletY < 0
						|| bulletY > playHeight) {
					bullet.visible = false;

					render();
				}
				else if (!player.shielded
						&& player.sprite.collidesWith(bullet.sprite, true)) {
					loseLife();
					return;
				}
			}
		}
	}

	/**
	 * The boss timer alternates between two states. When it reaches zero in mode 0, the boss fires
	 * 8 bullets, one per direction, and stays 1000 ms in mode 1. Mode 1 then waits 5000 ms in mode
	 * 0. An enemy box touching the line being drawn costs a life unless the player is shielded. An
	 * enemy whose centre lies in claimed area scores 500 and is removed. Otherwise it bounces:
	 * more than one outline hit reverses it, and a single hit turns it according to hitsRect. When
	 * no enemy is left, the level is complete.
	 */
	private void updateEnemies() {
		if (showingMessage) {
			return;
		}
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].visible) {
				GameObject enemy = enemies[i];
				enemy.updateTimers(frameTime);

				if (enemy.timerRunning && enemy.timeBonus <= 0) {
					if (enemy.mode == 0) {
						enemy.timeBonus = 1000;
						enemy.mode = 1;

						// spawn 1 bullet per direction
						spawnBullet(enemy, 0);
						spawnBullet(enemy, 1);
						spawnBullet(enemy, 2);
						spawnBullet(enemy, 3);
						spawnBullet(enemy, 4);
						spawnBullet(enemy, 5);
						spawnBullet(enemy, 6);
						spawnBullet(enemy, 7);
					} else {
						enemy.timeBonus = 5000;
						enemy.mode = 0;
					}
				}

				int x = enemy.x;
				int y = enemy.y;

				int left = enemy.x - enemy.sprite.getWidth() / 2;
				int top = enemy.y - enemy.sprite.getHeight() / 2;

				scratchRect.setBounds(left, top, left
						+ enemy.sprite.getWidth(), top
						+ enemy.sprite.getHeight());

				if (!player.shielded && territory.hitsDrawn(scratchRect)) {
					loseLife();
					return;
				}

				if (rectSet.containsPoint(x, y)) {
					midlet.score += 500;

					addPopup(x, y, midlet.bonus500Text);
					redraw = true;

					enemy.visible = false;

					render();
				} else {
					int collisions = territory.countHits(scratchRect);

					if (collisions > 0) {
						if (collisions > 1) {
							enemy.flipDirection();
						} else {
							enemy.turnDirection(territory.hitsRect(scratchRect));
						}
					}
					enemy.nextFrame();
					enemy.move();
				}
			}
		}
		if (countActiveEnemies() == 0) {
			showMessage(midlet.levelCompletedMessage);
			levelComplete = true;
			return;
		}
	}

	/**
	 * The bonus is collected by touching it or by enclosing its position in claimed area. Time
	 * bonuses add 15000 ms only while the total stays under 90000.
	 */
	private void updateBonus() {
		if (showingMessage) {
			return;
		}
		if (!powerUp.visible) {
			return;
		}
		if (player.sprite.collidesWith(powerUp.sprite, true) || rectSet.containsPoint(powerUp.x, powerUp.y)) {
			switch (powerUp.bonusValue) {
			case 0:
				midlet.score += 5000;
				redraw = true;
				addPopup(powerUp.x, powerUp.y, midlet.bonus5000Text);
				break;
			case 1:
				midlet.lives++;
				midlet.score += 500;
				redraw = true;
				addPopup(powerUp.x, powerUp.y, midlet.lifeBonusText);
				break;
			case 2:
				player.activateShield();
				midlet.score += 500;
				redraw = true;
				addPopup(powerUp.x, powerUp.y, midlet.bonus500Text);
				addPopup(powerUp.x, powerUp.y + 10, midlet.shieldBonusText);
				break;
			case 3:

				if (timeLeft + 15000 < 90000) {
					timeLeft += 15000;
				}
				midlet.score += 100;
				redraw = true;
				addPopup(powerUp.x, powerUp.y, midlet.timeBonusText);
				break;
			}

			powerUp.visible = false;
		}
	}

	/**
	 * Opposite keys held together cancel each other, and up, left, down, right is the order of
	 * priority. Each change of direction calls extendTo at the old position, so the corner becomes
	 * a vertex of the line. Moving down or right, a step past the last pixel shrinks the speed.
	 * For example, with playHeight 200 and y = 198, speedY becomes 1 and y reaches 199. With no
	 * key held while a line is in progress, the player keeps going in the last direction.
	 */
	public final void movePlayer() {
		if (showingMessage) {
			return;
		}

		int oldDirection = direction;

		int x = player.x;
		int y = player.y;

		player.updateTimers(frameTime);

		// key bits: 2 = up, 4 = left, 0x40 = down, 0x20 = right
		if ((keyState & 2) != 0
				&& (keyState & 0x40) == 0) {
			direction = 0;
			if (oldDirection != direction) {
				territory.extendTo(x, y);
			}
			player.setFrame(direction);

			if (y > 0) {
				player.translate(0, -speedY);

				speedY = 2;
			}
		} else if ((keyState & 4) != 0
				&& (keyState & 0x20) == 0) {
			direction = 1;
			if (oldDirection != direction) {
				territory.extendTo(x, y);
			}
			player.setFrame(direction);

			if (x > 0) {
				player.translate(-speedX, 0);

				speedX = 2;
			}
		} else if ((keyState & 0x40) != 0
				&& (keyState & 2) == 0) {
			direction = 2;
			if (oldDirection != direction) {
				territory.extendTo(x, y);
			}
			player.setFrame(direction);

			if (y < playHeight - 1) {
				if (playHeight - 1 - (y + 2) < 0
						&& playHeight - 1 - (y + 2) < 2) {
					speedY = (playHeight - 1 - (y + 2))
							* -1;
				}

				player.translate(0, speedY);
			}
		} else if ((keyState & 0x20) != 0
				&& (keyState & 4) == 0) {
			direction = 3;
			if (oldDirection != direction) {
				territory.extendTo(x, y);
			}
			player.setFrame(direction);

			if (x < screenWidth - 1) {
				if (screenWidth - 1 - (x + 2) < 0
						&& screenWidth - 1 - (x + 2) < 2) {
					speedX = (screenWidth - 1 - (x + 2))
							* -1;
				}

				player.translate(speedX, 0);
			}
		} else {

			GridCell startPoint = territory.getStartPoint();

			// keep moving while a line is being drawn
			if (startPoint != null) {
				switch (direction) {
				case 0:
					player.translate(0, -speedY);

					speedY = 2;

					break;
				case 1:
					player.translate(-speedX, 0);

					speedX = 2;

					break;
				case 2:
					if (playHeight - 1 - (y + 2) < 0
							&& playHeight - 1 - (y + 2) < 2) {
						speedY = (playHeight - 1 - (y + 2))
								* -1;
					}

					player.translate(0, speedY);

					break;
				case 3:
					if (screenWidth - 1 - (x + 2) < 0
							&& screenWidth - 1 - (x + 2) < 2) {
						speedX = (screenWidth - 1 - (x + 2))
								* -1;
					}

					player.translate(speedX, 0);

					break;
				}
			}

		}
	}

	/**
	 * Advances the stage from 1 to 3, then wraps to stage 1 of the next theme. Theme 1 stage 3
	 * becomes theme 2 stage 1, and theme 3 stage 3 wraps to theme 1 stage 1.
	 */
	public final void cycleStage() {
		if (stage < 3) {
			stage++;
		} else {
			stage = 1;
			if (theme < 3) {
				theme++;
			} else {
				theme = 1;
			}
		}
	}

	/**
	 * Any key dismisses the message. At zero lives, the game goes to the top-score screen if the
	 * score qualifies and otherwise back to the menu. A completed level moves to the next stage.
	 * applyQueuedTurn then returns the player to the start of an unfinished line.
	 */
	public final void updateMessage() {
		if (!showingMessage) {
			return;
		}

		if (keyState != 0) {
			keyState = 0;

			if (waitingForInput) {
				waitingForInput = false;
				showingMessage = false;

				render();

				return;
			}

			if (midlet.lives == 0) {
				midlet.musicOn = false;
				if (midlet.qualifiesForTopScore(midlet.score)) {
					midlet.showInstructions();
				} else {
					sound.stop();
					midlet.resetToMenu();
				}
			}
			if (levelComplete) {
				levelComplete = false;
				cycleStage();
				startLevel();
			}

			applyQueuedTurn();

			showingMessage = false;

			render();
		}
	}

	/**
	 * If a line is in progress, removes it and puts the player back at its start point. It also
	 * resets the shield and restores the step sizes saved when that line began.
	 */
	public final void applyQueuedTurn() {
		GridCell startPoint = territory.getStartPoint();
		if(startPoint != null) {
			territory.clearDrawn();
			territory.highlighted = true;

			player.setPosition(startPoint.x, startPoint.y);
			player.resetShield();

			speedX = savedSpeedX;
			speedY = savedSpeedY;
		}
	}

	/**
	 * rectSet.moveTo reports the player's position. Status 0 marks the player as drawing. Status
	 * -1 without highlight closes the line: the two candidate areas are built, and the one with
	 * fewer enemies, or the smaller one on a tie, is added to the claimed rectangles. Status 1, or
	 * -1 with highlight, starts a new line at the current point and saves the step sizes.
	 */
	public final void updateTerritory() {
		if (showingMessage) {
			return;
		}

		int x = player.x;
		int y = player.y;

		int status = rectSet.moveTo(x, y);

		boolean nearby = territory.touchesPoint(x, y);

		if (nearby) {
			territory.highlighted = true;
		}

		if (status == 0) {
			territory.drawing = true;
		} else {
			territory.drawing = false;
		}

		if (status == -1) {
			if (!territory.highlighted) {
				territory.setPoint(2, x, y);

				Vector pathA = new Vector();
				Vector pathB = new Vector();
				territory.computePaths(pathA, pathB);

				territory.clear();

				int rectCount = rectSet.rects.size();
				int newSpace = 0;

				Vector outlineA = Frame.computeOutline(pathA);
				Vector outlineB = Frame.computeOutline(pathB);

				Vector useSegments;
				Vector keepSegments;

				int enemiesA = countEnemiesInside(outlineA);
				int enemiesB = countEnemiesInside(outlineB);

				// fill the side with fewer enemies, or the smaller one on a tie
				if (enemiesA == enemiesB) {
					int areaA = Frame.totalArea(outlineA);
					int areaB = Frame.totalArea(outlineB);
					if (areaA < areaB) {
						useSegments = outlineA;
						keepSegments = pathB;
					} else {
						useSegments = outlineB;
						keepSegments = pathA;
					}
				} else if (enemiesA < enemiesB) {
					useSegments = outlineA;
					keepSegments = pathB;
				} else {
					useSegments = outlineB;
					keepSegments = pathA;
				}

				rectSet.addRects(useSegments);
				territory.reorderSegments(keepSegments);

				// Only rectangles added by this claim are painted onto backBuffer and counted
				// toward newSpace.
				for (int i = rectCount; i < rectSet.rects.size(); i++) {
					Rect rect = (Rect) rectSet.rects.elementAt(i);
					GameMidlet.tileImage(backBuffer.getGraphics(),
							midlet.backgroundImage, rect.left, rect.top,
							rect.right - rect.left, rect.bottom - rect.top,
							-1438366652);
					newSpace += rect.getArea();
				}

				redraw = true;

				outlineA.removeAllElements();
				outlineB.removeAllElements();
				pathA.removeAllElements();
				pathB.removeAllElements();

				// Scoring gives 10 points per percent claimed, plus 5 doubled for each further
				// full 5 percent. For 12 percent, 120 plus 10 gives 130. For 4 percent, only 40 is
				// scored.
				int newPercent = newSpace / (totalArea / 100);
				int currPercent = rectSet.totalAreaSkipFrame() / (totalArea / 100);

				int score = newPercent * 10;

				if (newPercent / 5 >= 1) {
					// bonus doubles for every further 5 percent

					int bonus = 5;

					for (int i = 1; i < newPercent / 5; i++) {
						bonus *= 2;
					}

					score += bonus;
				}

				midlet.score += score;

				int percentFilled = 90;

				if (stage == 3) {
					percentFilled = 80;
				}

				// The level ends at 90 percent filled, or 80 percent on stage 3.
				if (currPercent >= percentFilled) {
					updateBonus();

					showMessage(midlet.levelCompletedMessage);
					levelComplete = true;
					return;
				}
			} else {
				territory.clearDrawn();
				if (territory.highlighted) {
					territory.highlighted = false;
				}
				territory.setPoint(1, x, y);
				
				savedSpeedX = speedX;
				savedSpeedY = speedY;
			}
		} else if (status == 1) {
			if (territory.highlighted) {
				territory.highlighted = false;
			}

			territory.setPoint(1, x, y);

			savedSpeedX = speedX;
			savedSpeedY = speedY;
		}

		territory.lineTo(x, y);
	}

	/**
	 * When the timer runs out, a visible bonus is hidden and a hidden one is spawned, so the bonus
	 * toggles. The timer then restarts with a new random delay.
	 */
	public final void tickSpawnTimer() {
		spawnTimer -= tickDelay;
		if (spawnTimer <= 0) {
			if (powerUp.visible) {
				powerUp.visible = false;
			} else {
				spawnBonus();
			}
			resetBonusTimer();
		}
	}

	/**
	 * Running out of time sets lives to 0, so dismissing the timeout message leaves the game.
	 */
	public final void tickTimeLimit() {
		if (timeLeft > 0) {
			timeLeft -= 50;
		} else {
			midlet.lives = 0;
			showMessage(midlet.timeOutMessage);
			sound.playGameOverMusic();
		}
	}

	/**
	 * A negative lastKey while a key is active stops the loop and returns to the menu. Each step
	 * returns early when an earlier step has opened a message, so the rest of the tick does
	 * nothing.
	 */
	public final void update2() {


		if (keyActive && lastKey < 0) {
			stop();
			keyActive = false;
			lastKey = 0;

			midlet.musicOn = true;
			midlet.resetToMenu();
			return;
		}

		if (!showingMessage) {
			updateEnemies();

			updateBullets();

			movePlayer();
			updateTerritory();

			updateBonus();

			tickSpawnTimer();

			tickTimeLimit();

			updatePopups();
		} else {
			updateMessage();
		}
	}

	private int getPercentFilled() {
		int currPercent;
		return currPercent = rectSet.totalAreaSkipFrame() / (totalArea / 100);
	}

	/**
	 * The HUD image is repainted with score, lives, theme-stage and fill percent only when redraw
	 * is set. Otherwise the cached image is copied and its top 4 rows cleared. Those rows then get
	 * a time bar scaled to timeLeft out of 90000 and, while shielded, a shield bar scaled to
	 * shieldTime out of 10000.
	 */
	private void drawHud(Graphics g) {
		if (redraw) {
			Graphics hudGraphics = hudImage.getGraphics();
			hudGraphics.setFont(font);

			int spriteWidth = GameMidlet.textWidth("A");

			hudGraphics.setColor(0);
			hudGraphics.fillRect(0, 0, screenWidth, hudHeight);

			hudGraphics.setColor(16776960);
			textBuffer.append(String.valueOf(midlet.score));
			midlet.drawSpriteText(textBuffer.toString(), 1, 4, hudGraphics);
			textBuffer.setLength(0);

			textBuffer.append("l : ");
			textBuffer.append(String.valueOf(midlet.lives));
			midlet.drawSpriteText(textBuffer.toString(),
					screenWidth - spriteWidth
							* 14, 4, hudGraphics);
			textBuffer.setLength(0);

			textBuffer.append(String.valueOf(theme));
			textBuffer.append("-");
			textBuffer.append(String.valueOf(stage));
			midlet.drawSpriteText(textBuffer.toString(),
					screenWidth - spriteWidth * 8,
					4, hudGraphics);
			textBuffer.setLength(0);

			textBuffer.append(String.valueOf(getPercentFilled()));
			textBuffer.append("%");
			midlet.drawSpriteText(textBuffer.toString(),
					screenWidth - spriteWidth * 4,
					4, hudGraphics);
			textBuffer.setLength(0);

			redraw = false;
			System.gc();
		} else {
			g.drawImage(hudImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, 4);
		}

		int rectWidth = screenWidth * (timeLeft % 89999) / 90000;

		g.setColor(16724736);
		g.fillRect(0, 0, rectWidth, 2);

		if (player.shielded) {
			rectWidth = screenWidth * (player.shieldTime % 9999) / 10000;
			g.setColor(10091514);
			g.fillRect(0, 2, rectWidth, 2);
		}
	}

	/**
	 * Clamps the cell index to 0 through gridCols or gridRows. The top value is one past the array
	 * end, so the exception handler swallows that write.
	 */
	private void markCell(int cellX, int cellY) {
		if (cellX < 0) {
			cellX = 0;
		}

		if (cellX > gridCols) {
			cellX = gridCols;
		}

		if (cellY < 0) {
			cellY = 0;
		}
		if (cellY > gridRows) {
			cellY = gridRows;
		}

		try {
			grid[cellX][cellY] = 1;
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Marks the cells under the four corners of the given box, using 50-pixel cells.
	 */
	private void markArea(int x, int y, int w, int h) {
		markCell(x / 50, y / 50);
		markCell((x + w) / 50, y / 50);
		markCell((x + w) / 50, (y + h) / 50);
		markCell(x / 50, (y + h) / 50);
	}

	/**
	 * Builds each visible enemy's box centred on its position. The enemy counts as inside when
	 * that box intersects any rectangle of the outline.
	 */
	private int countEnemiesInside(Vector boundary) {
		int enemiesInside = 0;

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].visible) {

				GameObject enemy = enemies[i];

				int left = enemy.x - enemy.sprite.getWidth() / 2;
				int top = enemy.y - enemy.sprite.getHeight() / 2;

				scratchRect.setBounds(left, top, left
						+ enemy.sprite.getWidth(), top
						+ enemy.sprite.getHeight());

				if (Frame.intersectsAny(boundary, scratchRect))
					enemiesInside++;
			}
		}
		return enemiesInside;
	}

	/**
	 * Draws the playfield image below the HUD, then the outline in the theme colour and the drawn
	 * line. The line is dotted while the player is shielded. Then come the bonus, enemies, bullets
	 * and player, with their grid cells marked, then the popups clipped to the playfield. The
	 * message box and HUD come last, so they draw on top.
	 */
	public final void drawFrame(Graphics g) {
		g
				.drawImage(backBuffer, 0, hudHeight, Graphics.LEFT
						| Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());

		int mode = 0;
		if (theme == 1) {
			mode = 14451998;
		}
		if (theme == 3) {
			mode = 6049843;
		}

		// draw borders
		g.setColor(mode);
		territory.drawSegments(g);

		// draw drawings
		g.setColor(16777215);
		if (player.shielded) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(49344);
		}
		territory.drawDrawn(g);
		if (player.shielded) {
			g.setStrokeStyle(Graphics.SOLID);
		}

		g.setColor(mode);
		g.drawRect(0, hudHeight, screenWidth - 1, playHeight - 1);

		if (powerUp.visible) {
			powerUp.paint(g);
			markArea(powerUp.left, powerUp.top, powerUp.width, powerUp.height);
		}

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].visible) {
				GameObject enemy = enemies[i];
				enemy.paint(g);
				markArea(enemy.left, enemy.top, enemy.width, enemy.height);
			}
		}

		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i].visible) {
				GameObject bullet = bullets[i];
				bullet.paint(g);
				markArea(bullet.left, bullet.top, bullet.width, bullet.height);
			}
		}

		player.paint(g);

		markArea(player.left, player.top, player.width, player.height);

		g.setClip(0, 0, screenWidth, playHeight);

		for (int i = 0; i < popups.length; i++) {
			if (popups[i].visible) {
				FloatingText popup = popups[i];
				popup.draw(midlet, g);
				// Each popup marks two half-width boxes, so the cells under its middle are marked
				// as well as its ends.
				markArea(popup.lastX, popup.lastY, popup.lastWidth / 2,
						popup.lastLineHeight);
				markArea(popup.lastX + popup.lastWidth / 2, popup.lastY,
						popup.lastWidth / 2, popup.lastLineHeight);
			}
		}

		if (showingMessage) {
			GameMidlet.drawLabelBox(g, messageText.toString(),
					screenWidth, playHeight, 0, 0);
			System.gc();
		}

		drawHud(g);
	}
}
