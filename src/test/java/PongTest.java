/*
 * Tests drive Pong both directly and through its own run loop, reading and setting its private
 * fields through Waits by name. Each test gets a fresh 200 by 130 applet with init() already
 * called. Tests that need motion start a run loop, then wait with Waits.until for a field to reach
 * a value rather than sleeping a fixed time. tearDown ends whatever loop thread the test kept in
 * loop.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PongTest
{
	private Pong p;

	@Before
	public void setUp() throws Exception
	{
		p = (Pong) AppletHost.create("Pong", 200, 130);
		p.init();
	}

	@After
	public void tearDown()
	{
		// Ends the loop the test started or took from the applet, so it stops moving the fields it
		// shares with Pong.
		if (loop != null)
			loop.stop();
	}

	private Thread loop;

	// Starts Pong's own run loop on a thread of the test's, so the test can end it.
	private void startLoop()
	{
		loop = new Thread(p);
		loop.start();
	}

	// Threads now inside Pong's run loop.
	private static long runLoops()
	{
		// Counts every thread whose stack trace contains the Pong.run( frame, not only the thread
		// kept in loop.
		return Thread.getAllStackTraces().values().stream()
				.filter(s -> java.util.Arrays.toString(s).contains("Pong.run(")).count();
	}

	private double num(String name)
	{
		// Reads the field as a Number, so int and double fields compare alike as doubles.
		return ((Number) Waits.field(p, name)).doubleValue();
	}

	@Test
	public void aClickServesTheBallWhichBouncesOffTheWalls() throws Exception
	{
		// The host stops and starts the applet again: one run loop is left.
		p.start();
		p.stop();
		p.start();
		// Keeps the applet's own thread so the test and tearDown can stop it.
		loop = p.t;
		assertTrue(Waits.until(() -> runLoops() == 1, 2000));
		// Before a click, the ball must stay within 2.5 of x 100 for the whole 100 ms.
		assertFalse(Waits.until(() -> Math.abs(num("xBallPosition") - 100) > 2.5, 100));
		p.mouseDown(null, 100, 60);
		assertTrue(Waits.until(() -> Math.abs(num("xBallPosition") - 100) > 10, 2000));
		// Stopping and joining the loop keeps it from changing the ball while the direct calls
		// below run.
		loop.stop();
		loop.join();
		// A ball at y 4 moving up by 1.5 turns to move down by 1.5, and at y 106 it turns back.
		Waits.set(p, "yBallPosition", 4.0);
		Waits.set(p, "yBallMovement", -1.5);
		p.testCeilingFloorCollision();
		assertEquals(1.5, num("yBallMovement"), 0);
		Waits.set(p, "yBallPosition", 106.0);
		p.testCeilingFloorCollision();
		assertEquals(-1.5, num("yBallMovement"), 0);
	}

	@Test
	public void arrowsMoveTheRightPaddleWithMomentumWithinItsLimits() throws Exception
	{
		// One UP press moves the paddle to 43 at once.
		p.keyDown(null, java.awt.Event.UP);
		assertEquals(43, num("yHumanPaddle"), 0);
		p.keyUp(null, java.awt.Event.UP);
		assertEquals(0, num("keyboardLag"), 0);
		startLoop();
		p.mouseDown(null, 100, 60);
		// Zero x speed keeps the served ball from reaching either side while the paddle moves.
		Waits.set(p, "xBallMovement", 0.0);
		p.keyDown(null, java.awt.Event.DOWN);
		assertTrue(Waits.until(() -> num("keyboardLag") == 0, 3000));
		assertEquals(85, num("yHumanPaddle"), 0);
		// The paddle already sits at 85, and a further DOWN press leaves it there.
		p.keyDown(null, java.awt.Event.DOWN);
		assertEquals(85, num("yHumanPaddle"), 0);
	}

	@Test
	public void theLeftPaddleFollowsTheBallAndDriftsBackToTheCentre()
	{
		// The paddle moves to 47 for a ball at y 90, stays at 85 for a ball at 104, and
		// returnAIPaddle moves it by one: 85 to 84, 30 to 31.
		Waits.set(p, "yBallPosition", 90.0);
		p.moveAIPaddle();
		assertEquals(47, num("yAIPaddle"), 0);
		Waits.set(p, "yAIPaddle", 85);
		Waits.set(p, "yBallPosition", 104.0);
		p.moveAIPaddle();
		assertEquals(85, num("yAIPaddle"), 0);
		p.returnAIPaddle();
		assertEquals(84, num("yAIPaddle"), 0);
		Waits.set(p, "yAIPaddle", 30);
		p.returnAIPaddle();
		assertEquals(31, num("yAIPaddle"), 0);
	}

	@Test
	public void aPaddleHitSendsTheBallBackFasterWithSpin()
	{
		// A hit at y 60 reverses x speed 2 to -2.1, moves x to 192.5 and turns y speed 1 into 1.5.
		Waits.set(p, "xBallPosition", 194.0);
		Waits.set(p, "yBallPosition", 60.0);
		Waits.set(p, "xBallMovement", 2.0);
		Waits.set(p, "yBallMovement", 1.0);
		p.testHumanPaddleCollision();
		assertEquals(-2.1, num("xBallMovement"), 1e-9);
		assertEquals(192.5, num("xBallPosition"), 0);
		assertEquals(1.5, num("yBallMovement"), 1e-9);
		Waits.set(p, "xBallPosition", 6.0);
		Waits.set(p, "yBallPosition", 50.0);
		Waits.set(p, "yBallMovement", -1.0);
		p.testAIPaddleCollision();
		assertEquals(2.2, num("xBallMovement"), 1e-9);
		assertEquals(7.5, num("xBallPosition"), 0);
		assertEquals(-1.5, num("yBallMovement"), 1e-9);
		Waits.set(p, "xBallPosition", 194.0);
		// At y 20 the ball misses the paddle, and x stays 194.
		Waits.set(p, "yBallPosition", 20.0);
		p.testHumanPaddleCollision();
		assertEquals(194, num("xBallPosition"), 0);
	}

	@Test
	public void missedBallsScoreAndFiveEndsTheGameUntilAClick() throws Exception
	{
		p.mouseDown(null, 100, 60);
		Waits.set(p, "humanScore", 4);
		Waits.set(p, "aIScore", 1);
		// The ball at x 3 moving left by 3 leaves past the left paddle, which sits at 85, so the
		// loop scores a fifth human point.
		Waits.set(p, "xBallPosition", 3.0);
		Waits.set(p, "xBallMovement", -3.0);
		Waits.set(p, "yAIPaddle", 85);
		startLoop();
		assertTrue(Waits.until(() -> num("humanScore") == 5, 3000));
		assertTrue(Waits.until(() -> !(Boolean) Waits.field(p, "startGame"), 3000));
		assertEquals(1, num("aIScore"), 0);
		p.mouseDown(null, 100, 60);
		assertEquals(0, num("humanScore"), 0);
		// The restarting click resets the score and puts the ball back within 3 of x 100.
		assertEquals(100, num("xBallPosition"), 3);
		assertTrue((Boolean) Waits.field(p, "startGame"));
	}
}
