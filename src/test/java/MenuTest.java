/*
 * Tests the Menu applet of a track-riding game at 800 by 600: loading with a demo ride, track and
 * lap selection with best times, a race stepped frame by frame, the results screen and the track
 * editor. Tests call the loop methods by name through Waits.call on the test thread, so frames
 * advance one at a time. The applet's own thread is started only where its handling of changeState
 * matters. stderrOf captures System.err, where ArrayListClass reports locations out of range, so
 * an empty capture means no such report happened.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	private Menu menu;

	@Before
	public void setUp() throws Exception
	{
		menu = (Menu) AppletHost.create("Menu", 800, 600);
		menu.init();
	}

	@After
	public void tearDown()
	{
		if (menu.t != null)
			menu.stop();
	}

	private void click(int x, int y)
	{
		menu.mouseMove(null, x, y);
		menu.mouseDown(null, x, y);
	}

	private void frames(String loop, int count)
	{
		for (int i = 0; i < count; i++)
			Waits.call(menu, loop);
	}

	private void key(int key)
	{
		menu.keyDown(null, key);
		menu.keyUp(null, key);
	}

	// Opens the editor as the run loop does for changeState 2.
	private void openEditor()
	{
		// The editor is opened by hand: the click at (300, 380) sets changeState 2, and the rest
		// repeats what the run loop does for that state.
		menu.main = true;
		click(300, 380);
		assertEquals(2, menu.changeState);
		menu.main = false;
		menu.trackCreator = true;
		Waits.call(menu, "startTrackCreator");
		menu.changeState = 0;
	}

	// Draws a flat track of the given number of 20-px columns, scrolling with d as it goes.
	private void drawFlat(int columns)
	{
		// Each pass clicks at the end of the wanted track, clamped to the visible x of 780, then
		// scrolls for 40 frames; at most 200 passes are made. For 120 columns at scroll 0, the
		// click goes to min(780, 2410) = 780.
		for (int i = 0; i < 200 && menu.tempTrack.listSize() < columns; i++)
		{
			int x = Math.min(780, columns * 20 + 10 - menu.index[0]);
			click(x, 250);
			menu.keyDown(null, 'd');
			frames("createLoop", 40);
			menu.keyUp(null, 'd');
		}
	}

	// Paints, as the event thread does, until the loop has done what the condition waits for.
	private void paintUntil(java.util.function.BooleanSupplier done, Graphics g)
	{
		// Painting on the test thread stands in for the event thread while the applet's loop does
		// the work; the condition must hold within 2 s.
		long end = System.currentTimeMillis() + 2000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			menu.paint(g);
		assertTrue(done.getAsBoolean());
	}

	// Runs the steps and returns what they and the loop wrote to System.err meanwhile.
	private String stderrOf(Runnable steps)
	{
		// The stream is restored in finally, so a failing step cannot leave System.err redirected
		// for later tests.
		PrintStream err = System.err;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setErr(new PrintStream(trace, true));
		try
		{
			steps.run();
		}
		finally
		{
			System.setErr(err);
		}
		return trace.toString();
	}

	@Test
	public void loadingBarRunsThenTheMenuShowsOverADemoRide() throws Exception
	{
		menu.start();
		// The demo starts once the eleven images have loaded, and body particle 6 must move more
		// than 100 px during the demo.
		assertTrue(Waits.until(() -> menu.main && menu.demoMode, 20000));
		assertEquals(11, menu.loadedImages);
		assertFalse(menu.mediaTracker.isErrorAny());
		double start = menu.particles.retrieveAt(6).x();
		assertTrue(Waits.until(() -> menu.particles.retrieveAt(6).x() > start + 100, 5000));
	}

	@Test
	public void trackSelectPicksSupercrossAndMotocrossTracksAndLaps()
	{
		menu.main = true;
		// (300, 280) opens track select. Supercross track 2 keeps number 2, and motocross track 5
		// is number 11. Laps are capped at 20 and floored at 1, and with no user track saved,
		// (200, 555) requests nothing.
		click(300, 280);
		assertTrue(menu.trackSelect && !menu.main);
		click(100, 240);
		assertEquals(2, menu.trackNumber);
		assertSame(menu.sxTracks.getTrack(2), menu.loadingTrack);
		assertEquals(1, menu.changeState);
		click(600, 470);
		assertEquals(11, menu.trackNumber);
		assertSame(menu.mxTracks.getTrack(5), menu.loadingTrack);
		for (int i = 0; i < 25; i++)
			click(450, 540);
		assertEquals(20, menu.laps);
		for (int i = 0; i < 25; i++)
			click(450, 575);
		assertEquals(1, menu.laps);
		menu.changeState = 0;
		click(200, 555);
		assertEquals(0, menu.changeState);
		// A stored time of 1205 must be drawn as "12.05". The pixel loop compares the best-time
		// box against that text drawn with the same font.
		menu.fastTimes[6] = 1205;
		menu.mouseMove(null, 600, 100);
		BufferedImage shot = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), text = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		menu.paint(shot.getGraphics());
		Graphics g = text.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 800, 600);
		g.setColor(Color.black);
		g.setFont(menu.fastFont);
		g.drawString("Best Time: 12.05", 263, 313);
		// Inside the best-time box, the black pixels are those of the track's time.
		for (int x = 275; x < 468; x++)
			for (int y = 284; y < 317; y++)
				assertEquals(x + "," + y, text.getRGB(x, y) == Color.black.getRGB(), shot.getRGB(x, y) == Color.black.getRGB());
		click(700, 555);
		assertTrue(menu.main && !menu.trackSelect);
	}

	@Test
	public void aRaceRidesTheTrackWithTimerCrashPauseAndQuit() throws Exception
	{
		menu.loadingTrack = menu.sxTracks.getTrack(0);
		// Sixty frames holding UP move the body more than 200 px, and the timer reads 180, three
		// per frame.
		Waits.call(menu, "startRunGame");
		double start = menu.particles.retrieveAt(6).x();
		menu.keyDown(null, Event.UP);
		frames("runLoop", 60);
		menu.keyUp(null, Event.UP);
		assertTrue(menu.particles.retrieveAt(6).x() > start + 200);
		assertEquals(180, menu.timer);
		assertFalse(menu.crashed);
		// b crashes the bike on the next frame. 201 frames later the bike is back, placed at
		// trackLength - 300 with the lap counter at 1.
		key('b');
		frames("runLoop", 1);
		assertTrue(menu.crashed);
		frames("runLoop", 201);
		assertFalse(menu.crashed);
		assertEquals(menu.trackLength - 300, menu.index[0]);
		assertEquals(1, menu.lapCounter);
		// A front tire pushed up past the bar line is put back on the fork, below the bar.
		Particle bar = menu.particles.retrieveAt(1), tire = menu.particles.retrieveAt(4);
		tire.setX(bar.x() - 10);
		tire.setY(bar.y() - 30);
		Waits.call(menu, "HandleSprings");
		assertTrue(tire.y() > bar.y() && Math.hypot(tire.x() - bar.x(), tire.y() - bar.y()) < 60);
		// While paused, the running loop must not move the body for 100 ms; after p is pressed
		// again it must move within 1 s, and q returns to track select.
		key('p');
		assertTrue(menu.paused);
		menu.start();
		Particle body = menu.particles.retrieveAt(6);
		double x = body.x();
		assertFalse(Waits.until(() -> body.x() != x, 100));
		key('p');
		assertFalse(menu.paused);
		assertTrue(Waits.until(() -> body.x() != x, 1000));
		key('q');
		assertTrue(Waits.until(() -> menu.trackSelect && !menu.runGame, 1000));
	}

	@Test
	public void theLastLapEndsOnTheResultsScreenAndABetterLapIsKept() throws Exception
	{
		openEditor();
		drawFlat(120);
		// The 120-column track is saved and chosen as track 12 for a single lap.
		key(10);
		menu.trackCreator = false;
		menu.trackSelect = true;
		menu.laps = 1;
		click(200, 555);
		assertEquals(12, menu.trackNumber);
		Waits.call(menu, "startRunGame");
		menu.keyDown(null, Event.UP);
		int lapTime = 0;
		for (int i = 0; i < 3000 && !menu.endLevel; i++)
		{
			// The loop records the frame at which lap 2 begins, times three to match the timer's
			// units.
			if (lapTime == 0 && menu.lapCounter == 2)
				lapTime = 3 * i;
			// The rider leans forward while the front wheel lifts more than 10 degrees.
			Particle rear = menu.particles.retrieveAt(0), front = menu.particles.retrieveAt(2);
			if (front.y() - rear.y() < -Math.tan(Math.toRadians(10)) * (front.x() - rear.x()))
				menu.keyDown(null, Event.RIGHT);
			else
				menu.keyUp(null, Event.RIGHT);
			Waits.call(menu, "runLoop");
		}
		assertTrue(menu.endLevel && !menu.runGame);
		int lap = menu.tempFastLap;
		assertEquals(lapTime, lap);
		// Try Again stores the lap as the best time for track 12. The loop is then started, and
		// painting continues until the race has restarted at lap 1.
		click(700, 570);
		assertEquals(lap, menu.fastTimes[12]);
		Graphics g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics();
		menu.start();
		paintUntil(() -> menu.changeState == 0 && menu.runGame && menu.lapCounter == 1, g);
		// Try Again, clicked while the loop runs the results screen, restarts on the loop's thread.
		assertEquals("", stderrOf(() -> {
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && menu.t.isAlive();)
			{
				menu.runGame = false;
				menu.endLevel = true;
				click(700, 570);
				paintUntil(() -> menu.changeState == 0 && menu.runGame, g);
			}
		}));
		menu.runGame = false;
		menu.endLevel = true;
		// A slower lap followed by the menu button must keep the stored best.
		menu.tempFastLap = lap + 1;
		click(100, 570);
		assertTrue(Waits.until(() -> menu.trackSelect && !menu.endLevel, 2000));
		assertEquals(lap, menu.fastTimes[12]);
	}

	@Test
	public void raceStartsAndQuitsThroughTheLoopPaintEveryFrameWithoutATrace() throws Exception
	{
		Graphics g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics();
		// Twenty starts and quits of motocross track 5 at 20 laps each, run through the loop, must
		// write nothing to System.err.
		menu.laps = 20;
		menu.start();
		assertTrue(Waits.until(() -> menu.main && menu.demoMode, 20000));
		click(300, 280);
		assertEquals("", stderrOf(() -> {
			for (int i = 0; i < 20; i++)
			{
				click(600, 470);
				paintUntil(() -> menu.changeState == 0 && menu.runGame, g);
				key('q');
				paintUntil(() -> menu.changeState == 0 && menu.trackSelect, g);
			}
		}));
	}

	@Test
	public void aCreatedTrackAtTheCreatorsLimitHasEveryCopyForTwentyLaps()
	{
		openEditor();
		// f speeds up scrolling, which lets 1598 columns be drawn quickly. The save adds two
		// points, giving 1600.
		key('f');
		drawFlat(1598);
		key(10);
		assertEquals(1600, menu.userTrack.listSize());
		menu.trackCreator = false;
		menu.trackSelect = true;
		menu.laps = 20;
		click(200, 555);
		Waits.call(menu, "startRunGame");
		// A 20-lap race builds 22 copies of the track. The last point's x is 1600 * 22 * 20, at 20
		// px per column.
		assertEquals(1600 * 22, menu.currentTrack.listSize());
		assertEquals(1600 * 22 * 20, menu.currentTrack.retrieveAt(1600 * 22 - 1).eX(), 0);
	}

	@Test
	public void theEditorDrawsSnappedSegmentsScrollsErasesClearsAndQuits() throws Exception
	{
		openEditor();
		menu.mouseMove(null, 110, 260);
		assertTrue(menu.able);
		// The press adds five 20-px segments, snapped up to x 100.
		menu.mouseDown(null, 110, 260);
		assertEquals(5, menu.tempTrack.listSize());
		for (int i = 0; i < 5; i++)
			assertEquals(20 * (i + 1), menu.tempTrack.retrieveAt(i).eX(), 0);
		assertEquals(100, menu.tempX);
		// Holding d scrolls 5 px a frame, giving 10 after two frames; after f it scrolls 15 a
		// frame, giving 40 after two more. One frame of s moves the vertical scroll to -235.
		key('d');
		menu.keyDown(null, 'd');
		frames("createLoop", 2);
		assertEquals(10, menu.index[0]);
		key('f');
		frames("createLoop", 2);
		menu.keyUp(null, 'd');
		assertEquals(40, menu.index[0]);
		menu.keyDown(null, 's');
		frames("createLoop", 1);
		menu.keyUp(null, 's');
		assertEquals(-235, menu.index[1]);
		key(' ');
		assertTrue(menu.eraseMode);
		// With the scroll at 40, the click at screen x 10 is world x 50, which erases nothing.
		// World x 90 removes one segment, and k clears the rest.
		click(50 - 40, 300);
		assertFalse(menu.vectorBool[2]);
		assertEquals(5, menu.tempTrack.listSize());
		click(90 - 40, 300);
		assertEquals(4, menu.tempTrack.listSize());
		key('k');
		assertEquals(0, menu.tempTrack.listSize());
		menu.start();
		key('q');
		assertTrue(Waits.until(() -> menu.main && !menu.trackCreator, 1000));
	}

	@Test
	public void enterRefusesShortUnconnectedOrUnreturnedTracksAndSavesAGoodOne()
	{
		openEditor();
		// A 50-column track is refused only for length. Adding a point at (700, 200) means the
		// track does not return, so nothing is saved, and erasing at (300, 300) breaks the
		// connection.
		drawFlat(50);
		key(10);
		assertFalse(menu.longEnough);
		assertTrue(menu.connected && menu.returned);
		drawFlat(110);
		menu.mouseMove(null, 700, 200);
		menu.mouseDown(null, 700, 200);
		key(10);
		assertTrue(menu.longEnough && menu.connected);
		assertFalse(menu.returned);
		assertEquals(0, menu.userTrack.listSize());
		key(' ');
		click(300, 300);
		key(10);
		assertFalse(menu.connected);
		key('k');
		key(' ');
		menu.index[0] = 0;
		// After clearing and leaving erase mode, a start at the left edge snaps. The 110-column
		// track is saved with 112 points, the last at (2240, 0).
		click(10, 250);
		assertTrue(menu.snapped);
		drawFlat(110);
		key(10);
		assertTrue(menu.longEnough && menu.connected && menu.returned);
		assertEquals(112, menu.userTrack.listSize());
		assertEquals(110, menu.tempTrack.listSize());
		VectorClass end = menu.userTrack.retrieveAt(111);
		assertEquals(2240, end.eX(), 0);
		assertEquals(0, end.eY(), 0);
	}
}
