/*
 * Drives the Cannon applet through JUnit. Each test gets a fresh applet from AppletHost at 400 by
 * 420 with init already called, and tearDown stops it when a game thread has been set. Most tests
 * call the applet's handlers and game methods directly on the test thread and then check its
 * fields. The others start the applet's own loop and poll fields by name through Waits until a
 * state appears within a time limit. Where sound matters, the clip fields are replaced by
 * recording MainTest.Clip objects, so the order of play, loop and stop calls can be compared as
 * plain text.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CannonTest
{
	private Cannon c;
	/**
	 * Synchronized because clips can be played from the applet's own loop thread while the test
	 * thread reads or prints the list.
	 */
	private final List<String> sounds = java.util.Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception
	{
		c = (Cannon) AppletHost.create("Cannon", 400, 420);
		c.init();
	}

	@After
	public void tearDown()
	{
		// Tests that never started the loop skip stop, because stop is only called when a game
		// thread has been set.
		if (c.gameThread != null)
			c.stop();
	}

	private Object get(String name)
	{
		return Waits.field(c, name);
	}

	private boolean is(String name)
	{
		// Unboxes the named value, so a field that is not a Boolean fails with a
		// ClassCastException rather than a false result.
		return (Boolean) get(name);
	}

	private int num(String name)
	{
		// Goes through Number so int fields of any boxed type compare as int; doubles such as
		// windStrength are read with get instead, because this would truncate them.
		return ((Number) get(name)).intValue();
	}

	// Starts the applet's own loop and waits for the pictures to load.
	private void startLoaded() throws Exception
	{
		c.start();
		// The menu flag is what the test waits on as the sign that loading has finished; up to 20
		// s is allowed for it.
		assertTrue(Waits.until(() -> is("menu"), 20000));
	}

	// Sets up a game with the loop held, then lets the applet's own loop run it.
	private void play(boolean survival, Runnable setup) throws Exception
	{
		startLoaded();
		// The loop is held while the game is created and setup runs, so its first frame already
		// sees the new game with the test's changes applied.
		c.stop();
		if (survival)
			c.createSurvivalGame();
		else
			c.createLevelGame();
		setup.run();
		c.start();
	}

	private void click(int x, int y)
	{
		// The move comes first because hover state, such as which button is under the mouse, is
		// set by mouseMove, and the press acts on that state.
		c.mouseMove(null, x, y);
		c.mouseDown(null, x, y);
	}

	private void recordSounds()
	{
		// Each clip is labelled with its sound's name, so the log reads as names with " loop" or "
		// stop" appended.
		c.explodeMissile = new MainTest.Clip(sounds, "explbomb");
		c.fireMissile = new MainTest.Clip(sounds, "artillery");
		c.windSound = new MainTest.Clip(sounds, "wind");
		c.airRaidSound = new MainTest.Clip(sounds, "airRaid");
		c.airExplosion = new MainTest.Clip(sounds, "airplaneExplosion");
		c.click = new MainTest.Clip(sounds, "click");
		c.menuBeep = new MainTest.Clip(sounds, "beep");
		c.cannonDeath = new MainTest.Clip(sounds, "expl05");
	}

	@Test
	public void loadingBarRunsThenTheMainMenuShowsWithTheWindLooping() throws Exception
	{
		recordSounds();
		c.start();
		// The counter must first move off zero, showing the loading bar has started, and then
		// reach the full count expected here with no tracker error.
		assertTrue(Waits.until(() -> num("imageCounter") > 0, 5000));
		assertTrue(Waits.until(() -> num("imageCounter") == 77, 20000));
		assertFalse(c.mediaTracker.isErrorAny());
		assertTrue(Waits.until(() -> is("menu"), 2000));
		// After loading, the log must end with the cannon-death clip stopped and then the wind
		// looping.
		assertTrue(Waits.until(() -> sounds.toString().endsWith("expl05 stop, wind loop]"), 2000));
	}

	@Test
	public void menuButtonsOpenTheirScreensWithABackButtonAndBeepOnHover()
	{
		Waits.set(c, "menu", true);
		recordSounds();
		String[] screens = {"play", "howToPlay", "options", "about"};
		// Menu buttons sit 50 px apart from y 210, so for i = 2 the mouse is at y 310 and the
		// highlight is expected at (214, 293). The second move stays on the same button, and only
		// eight beeps are expected at the end: one per menu button and one per back button, so a
		// beep comes only on entering a button.
		for (int i = 0; i < 4; i++)
		{
			int y = 210 + 50 * i;
			c.mouseMove(null, 300, y);
			c.mouseMove(null, 301, y);
			assertEquals(214, num("menuButtonX"));
			assertEquals(193 + 50 * i, num("menuButtonY"));
			c.mouseDown(null, 300, y);
			assertTrue(screens[i], is(screens[i]) && !is("menu"));
			c.mouseMove(null, 300, 380);
			// The back button at (300, 380) reports button number 6 while hovered.
			assertEquals(6, num("mouseOnButton"));
			c.mouseDown(null, 300, 380);
			assertTrue(is("menu") && !is(screens[i]));
		}
		assertEquals(8, java.util.Collections.frequency(sounds, "beep"));
		assertEquals(8, java.util.Collections.frequency(sounds, "click"));
	}

	@Test
	public void optionsToggleSoundWithTheWindLoopAndAimAssistWithItsLineAndCut()
	{
		Waits.set(c, "options", true);
		recordSounds();
		// The toggle turning sound off logs only "wind stop", so no click is played then; turning
		// it back on loops the wind before the click sounds.
		click(250, 147);
		assertFalse(is("soundOn"));
		assertEquals("[wind stop]", sounds.toString());
		click(250, 147);
		assertTrue(is("soundOn"));
		assertEquals("[wind stop, wind loop, click]", sounds.toString());
		click(250, 205);
		assertTrue(is("aimAssist"));
		// With aim assist on, a gain of 100 is cut by a quarter to 75.
		c.updateScore(100);
		assertEquals(75, num("score"));
		java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(400, 420, java.awt.image.BufferedImage.TYPE_INT_RGB);
		c.createSurvivalGame();
		// Clouds are moved to x -100 so none covers (200, 150), where the red aim line above the
		// barrel at -90 degrees is expected. loaded is set so that paint draws the game screen.
		java.util.Arrays.fill(c.cloudX, -100);
		Waits.set(c, "loaded", true);
		c.paint(shot.getGraphics());
		assertEquals(0xff0000, shot.getRGB(200, 150) & 0xffffff);
	}

	@Test
	public void thePlayScreenStartsASurvivalOrALevelGame()
	{
		Waits.set(c, "play", true);
		// The left half of the play screen starts survival with 1000 health. Resetting runGame and
		// play returns to the play screen without going back through the menu, and the right half
		// then starts a level game with the barrel pointing straight up at -90.
		click(100, 80);
		assertTrue(is("runGame") && is("survivalMode") && !is("play"));
		assertEquals(1000, num("health"));
		Waits.set(c, "runGame", false);
		Waits.set(c, "play", true);
		click(300, 80);
		assertTrue(is("runGame") && !is("survivalMode"));
		assertEquals(-90, num("angle"));
	}

	@Test
	public void arrowsTurnTheBarrelWithinItsLimits() throws Exception
	{
		play(true, () -> {});
		// Holding LEFT turns the barrel until it stops at -170 and stays there for 100 ms. The
		// barrel tip then lies more than 45 px left of the centre x of 200; RIGHT stops at -10
		// with the tip more than 45 px to the right.
		c.keyDown(null, java.awt.Event.LEFT);
		assertTrue(Waits.until(() -> num("angle") == -170, 5000));
		assertFalse(Waits.until(() -> num("angle") != -170, 100));
		assertTrue(c.cannonX[2] < 200 - 45);
		c.keyUp(null, java.awt.Event.LEFT);
		c.keyDown(null, java.awt.Event.RIGHT);
		assertTrue(Waits.until(() -> num("angle") == -10, 5000));
		c.keyUp(null, java.awt.Event.RIGHT);
		assertTrue(c.cannonX[2] > 200 + 45);
	}

	@Test
	public void spaceFiresFromTheBarrelTipForTenPointsAndTheMissileFollowsGravityAndWind() throws Exception
	{
		// No planes are made, so the only score change is the cost of a shot: one press of space
		// gives -10.
		play(true, () -> Waits.set(c, "probabilityToMakePlane", 0.0));
		c.keyDown(null, 32);
		assertTrue(Waits.until(() -> num("score") == -10, 2000));
		c.keyUp(null, 32);
		c.stop();
		assertTrue(num("ableToShoot") > 0);
		// The loop is stopped and the lists cleared, so the missile fired next is the only one,
		// with a fixed wind of 0.5.
		c.eraseAllVectors();
		Waits.set(c, "wind", 0.5);
		c.fireMissle(0, 0);
		// The tip corner 2 degrees off the barrel's -90.
		assertEquals(199, (int) c.missilesX.get(0));
		assertEquals(351, (int) c.missilesY.get(0));
		// Each call passes the same start point (199, 351), so the missile's position depends only
		// on its advancing time. After eleven steps it is expected at x (int)(199 + 0.5) = 199 and
		// y (int)(351 - 83 + 4.9) = 272.
		for (int i = 0; i < 11; i++)
			c.moveMissle(0, c.missilesX.get(0), c.missilesY.get(0), 199, 351, c.velocityX.get(0), c.velocityY.get(0), c.missileTime.get(0));
		assertEquals((int) (199 + 0.5 * 1.0 * 1.0), (int) c.missilesX.get(0));
		assertEquals((int) (351 - 83 + 4.9), (int) c.missilesY.get(0));
		// Firing here cost another 10 points, which brings the score to -20.
		assertEquals(-20, num("score"));
	}

	@Test
	public void planesOfEveryTypeComeFromEitherSideFlyAcrossAndBombTheCannon()
	{
		// 300 planes are enough for all six types to appear. Odd types start at x -50 and even
		// types at 450, with y in [0, 270).
		java.util.Set<Integer> types = new java.util.TreeSet<Integer>();
		for (int i = 0; i < 300; i++)
			c.makePlane();
		types.addAll(c.planeType);
		assertEquals("[1, 2, 3, 4, 5, 6]", types.toString());
		for (int i = 0; i < c.planeX.size(); i++)
		{
			assertEquals(c.planeType.get(i) % 2 == 1 ? -50 : 450, (int) c.planeX.get(i));
			assertTrue(c.planeY.get(i) >= 0 && c.planeY.get(i) < 270);
		}
		c.eraseAllVectors();
		Waits.set(c, "wind", 0.0);
		Waits.set(c, "probabilityToMakeBomb", 1.0);
		c.makePlane();
		int speed = c.planeSpeed.get(0), y = c.planeY.get(0);
		// The plane is placed one speed step short of x = 200 - width/2 - speed * bombTime. With
		// the bomb chance at 1 and no wind, a single move then drops exactly one bomb.
		c.planeX.set(0, 200 - c.planeWidth.get(0) / 2 - (int) (speed * c.planeBombTime.get(0)) - speed);
		int x = c.planeX.get(0);
		c.movePlane(x, y, speed, 0);
		assertEquals(x + speed, (int) c.planeX.get(0));
		assertEquals(1, c.missilesX.size());
		double health = num("health");
		// The plane is moved far off so it takes no part while the bomb is stepped until it is
		// gone; the bomb must have cost health.
		c.planeX.set(0, 1000);
		while (!c.missilesX.isEmpty())
			c.moveMissle(0, c.missilesX.get(0), c.missilesY.get(0), c.missilesOriginalX.get(0), c.missilesOriginalY.get(0), c.velocityX.get(0), c.velocityY.get(0), c.missileTime.get(0));
		assertTrue(num("health") < health);
		// Moving from 449 at speed 3 takes the plane to 452, past the edge at 450, so it is
		// removed.
		c.movePlane(449, y, 3, 0);
		assertTrue(c.planeX.isEmpty());
	}

	@Test
	public void aMissileInAPlanesBoxDestroysItAndScoresByTypeAndGroundHitsNearTheCannonCostHealth()
	{
		// Points per type, indexed by type - 1: types 1 and 2 score 100, types 3 and 4 score 50,
		// types 5 and 6 score 200. Planes are hit from index 59 down, so each removal leaves the
		// lower indices in place.
		int[] points = {100, 100, 50, 50, 200, 200};
		int total = 0;
		while (c.planeX.size() < 60)
			c.makePlane();
		for (int i = 59; i >= 0; i--)
		{
			c.planeX.set(i, 100);
			c.planeY.set(i, 50);
			int type = c.planeType.get(i);
			total += points[type - 1];
			// The far corner of the box, (x + width, y + height), still counts as a hit, so the
			// box edges are inclusive.
			assertTrue(c.testMissileCollision(100 + c.planeWidth.get(i), 50 + c.planeHeight.get(i), 0));
			assertEquals(total, num("score"));
			assertEquals(i, c.planeX.size());
		}
		assertEquals(60, c.planeExplosionX.size());
		assertEquals(60, num("fightersKilled") + num("bombersKilled") + num("strikersKilled"));
		// A missile that lands at x 190, 10 px from the cannon's centre at 200, costs 20 health.
		// It leaves one ground explosion and is removed.
		c.createMissile(190, 390, 0, 10);
		c.moveMissle(0, 190, 390, 190, 390, 0, 10, 1.0);
		assertEquals(1000 - 20, num("health"));
		assertEquals(1, c.missileGroundExplosionX.size());
		assertTrue(c.missilesX.isEmpty());
	}

	@Test
	public void paintingWhilePlanesAreShotDownOrLeaveDrawsEveryFrame() throws Exception
	{
		// Planes appear every frame, they drop no bombs, and space is held. paint is then called
		// from the test thread for 3 s while the loop runs; the loop must survive this and kill at
		// least one plane.
		play(true, () -> {
			Waits.set(c, "probabilityToMakePlane", 1.0);
			Waits.set(c, "probabilityToMakeBomb", 0.0);
		});
		c.keyDown(null, 32);
		java.awt.Graphics g = new java.awt.image.BufferedImage(400, 420, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;)
			c.paint(g);
		assertTrue(c.gameThread.isAlive() && is("runGame"));
		assertTrue(num("fightersKilled") + num("bombersKilled") + num("strikersKilled") > 0);
	}

	@Test
	public void noHealthExplodesTheCannonAndTheGameOverScreenOffersMenuOrPlayAgain() throws Exception
	{
		// In a level game, zero health sets gameOver within 2 s. Painting then moves the cannon
		// explosion on, for at most 80 frames, until endGame is set, and the death sound plays
		// exactly once.
		play(false, () -> {
			recordSounds();
			Waits.set(c, "health", 0);
		});
		assertTrue(Waits.until(() -> is("gameOver"), 2000));
		java.awt.Graphics g = new java.awt.image.BufferedImage(400, 420, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
		for (int i = 0; i < 80 && !is("endGame"); i++)
			c.paint(g);
		assertTrue(is("endGame"));
		assertEquals(1, java.util.Collections.frequency(sounds, "expl05"));
		c.stop();
		Waits.set(c, "runGame", false);
		c.paint(g);
		// On the end screen, (300, 350) starts the level game again with full health, and (50,
		// 350) returns to the menu with both end flags cleared.
		click(300, 350);
		assertTrue(is("runGame") && !is("survivalMode"));
		assertEquals(1000, num("health"));
		Waits.set(c, "runGame", false);
		Waits.set(c, "endGame", true);
		click(50, 350);
		assertTrue(is("menu") && !is("endGame") && !is("gameOver"));
	}

	@Test
	public void aLevelGameStartsAtDayOnesWindAndAClearedDayRestoresHealthWithBonuses() throws Exception
	{
		// In survival with totalTime at 995, the wind passes 1.1 once time goes past 1000. The
		// clicks then pause, quit to the menu, open Play and start a level game, and the level
		// game must begin at a wind of 1.0.
		play(true, () -> Waits.set(c, "totalTime", 995));
		assertTrue(Waits.until(() -> (Double) get("windStrength") > 1.1, 2000));
		c.stop();
		click(100, 100);
		click(50, 350);
		click(300, 210);
		click(300, 80);
		assertTrue(is("runGame") && !is("survivalMode"));
		assertEquals(1.0, (Double) get("windStrength"), 1e-9);
		// The day is set up as cleared: no new planes, both fighters killed, and 700 health. The
		// loop must then show the next-level screen, restore health to 1000 with 300 recorded as
		// restored, and raise the plane cap to 10 and the wind to 1.1.
		Waits.set(c, "probabilityToMakePlane", 0.0);
		Waits.set(c, "health", 700);
		Waits.set(c, "fighters", 2);
		Waits.set(c, "fightersKilled", 2);
		Waits.set(c, "bombers", 1);
		Waits.set(c, "numberOfPlanes", 5);
		c.start();
		assertTrue(Waits.until(() -> is("nextLevel"), 3000));
		assertFalse(is("runGame"));
		assertEquals(1000, num("health"));
		assertEquals(300, num("updatedHealth"));
		assertEquals(400, num("score"));
		assertEquals(10, num("maxNumberOfPlanes"));
		assertEquals(1.1, (Double) get("windStrength"), 1e-9);
		// Enter (key 10) starts day 2 with the fighter count reset to zero.
		c.keyDown(null, 10);
		assertTrue(is("runGame") && !is("nextLevel"));
		assertEquals(2, num("level"));
		assertEquals(0, num("fighters"));
	}

	@Test
	public void survivalOddsAndWindRiseWithTime() throws Exception
	{
		// Plane and bomb odds start at 0. Once time passes 1000 they rise to 0.001 each, and the
		// wind reaches 1.2.
		play(true, () -> {
			Waits.set(c, "probabilityToMakePlane", 0.0);
			Waits.set(c, "probabilityToMakeBomb", 0.0);
			Waits.set(c, "totalTime", 995);
		});
		assertTrue(Waits.until(() -> num("totalTime") > 1000, 2000));
		assertEquals(0.001, (Double) get("probabilityToMakePlane"), 1e-9);
		assertEquals(0.001, (Double) get("probabilityToMakeBomb"), 1e-9);
		assertEquals(1.2, (Double) get("windStrength"), 1e-9);
	}

	@Test
	public void aClickPausesThenResumesOrQuitsToTheMenu() throws Exception
	{
		play(true, () -> {});
		// A click during play pauses the game, and totalTime must not change for 100 ms. (300,
		// 350) resumes, and (50, 350) on the pause screen quits to the menu.
		click(100, 100);
		assertTrue(is("paused") && !is("runGame"));
		int time = num("totalTime");
		assertFalse(Waits.until(() -> num("totalTime") != time, 100));
		click(300, 350);
		assertTrue(is("runGame") && !is("paused"));
		assertTrue(Waits.until(() -> num("totalTime") > time, 2000));
		click(100, 100);
		click(50, 350);
		assertTrue(is("menu") && !is("paused") && !is("runGame"));
	}

	@Test
	public void theEightClipsLoadAndPlayOnTheirEvents() throws Exception
	{
		Waits.underCodeBase(c, "sounds/explbomb.au", "sounds/artillery1.au", "sounds/wind.snd", "sounds/airRaidSound.snd",
				"sounds/airplaneExplosion.snd", "sounds/click.snd", "sounds/BEEP1C.wav", "sounds/expl05.wav");
		recordSounds();
		c.createSurvivalGame();
		c.fireMissle(0, 0);
		c.makePlane();
		c.testMissileCollision(c.planeX.get(0), c.planeY.get(0), 0);
		c.destroyMissile(0, true);
		Waits.set(c, "runGame", false);
		Waits.set(c, "menu", true);
		click(300, 210);
		// Expected order: a new survival game loops the wind; firing stops then plays artillery; a
		// new plane loops the air raid; the hit plays the plane explosion and stops the raid;
		// destroying the missile plays explbomb; hovering a menu button beeps, then clicking it
		// plays click.
		assertEquals("[wind loop, artillery stop, artillery, airRaid loop, airplaneExplosion, airRaid stop, explbomb, beep, click]", sounds.toString());
	}

	@Test
	public void scoringCutsOnlyGainsDuringPlayWithAimAssist()
	{
		// With aim assist on, a gain of 50 becomes 37 (37.5 truncated) and a loss of 10 is applied
		// in full. On the next-level screen gains are not cut, so 100 gives 127.
		Waits.set(c, "aimAssist", true);
		c.updateScore(50);
		assertEquals(37, num("score"));
		c.updateScore(-10);
		assertEquals(27, num("score"));
		Waits.set(c, "nextLevel", true);
		c.updateScore(100);
		assertEquals(127, num("score"));
	}

	@Test
	public void groundHitDamageFallsOffWithDistance()
	{
		// Ground-hit damage depends on distance from x 200: 10 px away costs 20 and 29 px costs 1,
		// while 30 and 60 px cost nothing.
		c.subtractHealth(190);
		assertEquals(980, num("health"));
		c.subtractHealth(229);
		assertEquals(979, num("health"));
		c.subtractHealth(170);
		c.subtractHealth(260);
		assertEquals(979, num("health"));
	}

	@Test
	public void missileCollisionEdges()
	{
		c.makePlane();
		c.planeX.set(0, 100);
		c.planeY.set(0, 50);
		int w = c.planeWidth.get(0), h = c.planeHeight.get(0);
		// Points just outside the box (left by 1, right or below by width or height + 1) and (0,
		// 400) miss and leave the plane in place.
		assertFalse(c.testMissileCollision(99, 50, 0));
		assertFalse(c.testMissileCollision(100 + w + 1, 50, 0));
		assertFalse(c.testMissileCollision(100, 50 + h + 1, 0));
		assertFalse(c.testMissileCollision(0, 400, 0));
		assertEquals(1, c.planeX.size());
		// Points off the screen return true but remove no plane. The box's top-left corner is a
		// hit and removes the plane.
		assertTrue(c.testMissileCollision(401, 10, 0));
		assertTrue(c.testMissileCollision(-1, 10, 0));
		assertTrue(c.testMissileCollision(10, 401, 0));
		assertEquals(1, c.planeX.size());
		assertTrue(c.testMissileCollision(100, 50, 0));
		assertTrue(c.planeX.isEmpty());
	}
}
