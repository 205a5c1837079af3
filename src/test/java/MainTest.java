/*
 * Exercises the Main applet, a particle sandbox on an 800 by 615 area. It covers launching a
 * particle by holding w and dragging, walls, ground and gravity, overlap pushes, two-slot
 * selection, sticks and springs, grabbing, deleting, clearing, ground shaping, the help and
 * options screens, and the five sounds. Particle data lives in parallel lists on the applet, and
 * sticks and springs are kept as index pairs, which the tests read after calling handlers or
 * single physics steps on the test thread. Tests that need motion over time start the applet's
 * loop and wait through settles until a condition holds steadily.
 */
import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainTest
{
	private Main m;

	@Before
	public void setUp() throws Exception
	{
		m = (Main) AppletHost.create("Main", 800, 615);
		m.init();
	}

	@After
	public void stopTheLoop()
	{
		// The loop is stopped only when a thread exists, since most tests never start it.
		if (m.thread != null)
			m.stop();
	}

	// Waits up to 15 s of the running loop for the condition to hold through half a second.
	private boolean settles(BooleanSupplier condition) throws InterruptedException
	{
		// Each attempt needs the condition within 100 ms and then no break in it for 500 ms, so a
		// particle that only passes through the target does not count; the whole search gives up
		// after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
			if (Waits.until(condition, 100) && !Waits.until(() -> !condition.getAsBoolean(), 500))
				return true;
		return false;
	}

	private void launch(int x, int y, int toX, int toY)
	{
		// Holding w turns press, drag and release into a launch from the press point.
		m.keyDown(null, 'w');
		m.mouseDown(null, x, y);
		m.mouseDrag(null, toX, toY);
		m.mouseUp(null, toX, toY);
		m.keyUp(null, 'w');
	}

	private void click(int x, int y)
	{
		m.mouseDown(null, x, y);
		m.mouseUp(null, x, y);
	}

	private double distance(int a, int b)
	{
		return Math.hypot(m.particleX.get(a) - m.particleX.get(b), m.particleY.get(a) - m.particleY.get(b));
	}

	@Test
	public void launchMakesAParticleThatFliesAlongThePull()
	{
		m.keyDown(null, 'w');
		m.mouseDown(null, 200, 150);
		m.mouseDrag(null, 150, 120);
		// During the drag the particle is pending and not yet in the lists; the release adds it at
		// the press point (200, 150).
		assertTrue(m.addParticle);
		assertTrue(m.prevParticleX.isEmpty());
		m.mouseUp(null, 150, 120);
		assertFalse(m.addParticle);
		assertEquals(200, m.particleX.get(0), 0);
		assertEquals(150, m.particleY.get(0), 0);
		// One integrator step moves it from (200, 150) to about (249.5, 179.7), away from the
		// release point (150, 120), as in a slingshot.
		m.VerletIntegrator(0);
		assertEquals(249.5, m.particleX.get(0), 0.01);
		assertEquals(179.7, m.particleY.get(0), 0.01);
	}

	@Test
	public void particlesStopAtTheWallsAndRestOnTheGroundWithGravity() throws Exception
	{
		// Pulled from 700 back to 600, the particle flies right and must come to rest at x 785,
		// which is 795 less its radius of 10.
		launch(700, 100, 600, 100);
		m.start();
		assertTrue(settles(() -> m.particleX.get(0) == 795 - 10 && m.particleY.get(0) == 100));
		m.keyDown(null, 'q');
		assertTrue(m.gravity);
		// With gravity on, it must settle resting on the ground at its column, 10 px above
		// ground[785].
		assertTrue(settles(() -> Math.abs(m.ground[785] - 10 - m.particleY.get(0)) < 1.5));
		m.keyDown(null, 'q');
		assertFalse(m.gravity);
	}

	@Test
	public void overlappingParticlesArePushedApartTheLighterMore()
	{
		// The particles have radii 20 and 5 with centres 10 apart, an overlap of 15. They are
		// pushed apart to 25: the larger moves 15 * 5 / 25 = 3 left, and the smaller moves 15 * 20
		// / 25 = 12 right.
		m.pRadius = 20;
		launch(300, 100, 300, 100);
		m.pRadius = 5;
		launch(310, 100, 310, 100);
		m.HandleCollisions();
		assertEquals(25, distance(0, 1), 0.01);
		assertEquals(300 - 15 * 5 / 25.0, m.particleX.get(0), 0.01);
		assertEquals(310 + 15 * 20 / 25.0, m.particleX.get(1), 0.01);
	}

	@Test
	public void clicksSelectTwoParticlesInTurnAndASecondClickDeselects()
	{
		launch(100, 100, 100, 100);
		launch(200, 100, 200, 100);
		launch(300, 100, 300, 100);
		// Clicks a few pixels off a centre still select. A click on a selected particle frees its
		// slot, the next pick fills the free slot, and a click on empty space changes nothing.
		click(102, 100);
		click(198, 103);
		assertArrayEquals(new int[] {0, 1}, m.selected);
		click(100, 100);
		assertArrayEquals(new int[] {-1, 1}, m.selected);
		click(300, 100);
		assertArrayEquals(new int[] {2, 1}, m.selected);
		click(500, 100);
		assertArrayEquals(new int[] {2, 1}, m.selected);
	}

	private void selectFirstTwo()
	{
		launch(200, 100, 200, 100);
		launch(260, 100, 260, 100);
		click(200, 100);
		click(260, 100);
	}

	@Test
	public void aJoinsTheSelectedPairWithAStickThatHoldsItsLength() throws Exception
	{
		selectFirstTwo();
		m.keyDown(null, 'a');
		m.keyUp(null, 'a');
		// Joining the pair also clears the selection. Particle 1 is then moved with its previous
		// position, so it gets no velocity; particle 0 must fall below 150 while the pair stays at
		// the stick's length of 60, their starting gap.
		assertEquals(1, m.constraintLength.size());
		assertArrayEquals(new int[] {-1, -1}, m.selected);
		m.keyDown(null, 'q');
		m.particleX.set(1, 300.0);
		m.prevParticleX.set(1, 300.0);
		m.start();
		assertTrue(Waits.until(() -> m.particleY.get(0) > 150 && Math.abs(distance(0, 1) - 60) < 0.5, 5000));
	}

	@Test
	public void sJoinsTheSelectedPairWithASpringPullingToItsRestLength() throws Exception
	{
		selectFirstTwo();
		m.keyDown(null, 's');
		m.keyUp(null, 's');
		assertEquals(1, m.springLength.size());
		// The spring is stretched from its rest length of 60 to 160. One spring pass takes back
		// 10% of the 100 excess, leaving 150, and the running loop settles the pair back at 60.
		m.particleX.set(1, 360.0);
		m.prevParticleX.set(1, 360.0);
		m.HandleSprings();
		assertEquals(160 - 100 * 0.10, distance(0, 1), 0.01);
		m.start();
		assertTrue(settles(() -> Math.abs(distance(0, 1) - 60) < 1));
	}

	@Test
	public void eGrabsTheNearestParticleUntilRelease() throws Exception
	{
		launch(100, 100, 100, 100);
		launch(400, 100, 400, 100);
		m.start();
		m.keyDown(null, 'e');
		// With e held, the press at (380, 120) grabs particle 1 at (400, 100), the nearer of the
		// two. After release a drag must not move it for 300 ms.
		m.mouseDown(null, 380, 120);
		assertEquals(1, m.joint);
		m.mouseDrag(null, 500, 50);
		assertTrue(settles(() -> m.particleX.get(1) == 500 && m.particleY.get(1) == 50));
		m.mouseUp(null, 500, 50);
		m.mouseDrag(null, 300, 300);
		assertFalse(Waits.until(() -> m.particleX.get(1) != 500 || m.particleY.get(1) != 50, 300));
	}

	@Test
	public void dDeletesTheSelectedParticleAndItsLinksAndReindexesTheRest()
	{
		launch(100, 100, 100, 100);
		launch(200, 100, 200, 100);
		launch(300, 100, 300, 100);
		// Links: a stick 1-2, a stick 0-1 and a spring 0-2. Deleting particle 0 drops both of its
		// links, and the stick 1-2 is renumbered 0-1.
		m.CreateConstraint(1, 2);
		m.CreateConstraint(0, 1);
		m.CreateSpring(0, 2);
		click(100, 100);
		m.keyDown(null, 'd');
		m.keyUp(null, 'd');
		assertEquals(2, m.particleX.size());
		assertEquals(200, m.particleX.get(0), 0);
		assertEquals(1, m.constraintLength.size());
		assertEquals(0, (int) m.constraintPoint1.get(0));
		assertEquals(1, (int) m.constraintPoint2.get(0));
		assertTrue(m.springLength.isEmpty());
		assertArrayEquals(new int[] {-1, -1}, m.selected);
	}

	@Test
	public void removingBothSelectedParticlesTakesTheHigherIndexFirst()
	{
		for (int x = 100; x <= 400; x += 100)
			launch(x, 100, x, 100);
		m.CreateSpring(1, 3);
		// Particles 2 and 0 are selected. Removing the higher index first keeps index 0 valid, so
		// 200 and 400 survive and the spring 1-3 becomes 0-1.
		click(300, 100);
		click(100, 100);
		m.DeleteParticles();
		assertEquals(200, m.particleX.get(0), 0);
		assertEquals(400, m.particleX.get(1), 0);
		assertEquals(0, (int) m.springPoint1.get(0));
		assertEquals(1, (int) m.springPoint2.get(0));
	}

	@Test
	public void kClearsEverythingAndTheSelection()
	{
		for (int x = 100; x <= 400; x += 100)
			launch(x, 100, x, 100);
		m.CreateConstraint(0, 1);
		m.CreateSpring(2, 3);
		click(400, 100);
		m.keyDown(null, 'k');
		assertTrue(m.particleX.isEmpty() && m.prevParticleX.isEmpty() && m.particleRadius.isEmpty());
		assertTrue(m.constraintLength.isEmpty() && m.springLength.isEmpty());
		assertArrayEquals(new int[] {-1, -1}, m.selected);
		// A launch and a paint after the clear check that drawing works again on the emptied
		// lists.
		launch(200, 100, 150, 100);
		m.paint(new java.awt.image.BufferedImage(800, 615, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	@Test
	public void dragWithSpaceHeldReshapesTheGround()
	{
		// With space held, the drag points set the ground. It is flat at 300 from x 100 to 200,
		// then linear to (300, 200) and (400, 100), so ground[250] = 250 and ground[350] = 150.
		m.keyDown(null, ' ');
		m.mouseDown(null, 100, 300);
		m.mouseDrag(null, 200, 300);
		m.mouseDrag(null, 300, 200);
		m.mouseDrag(null, 400, 100);
		m.keyUp(null, ' ');
		for (int x = 100; x < 200; x++)
			assertEquals(300, m.ground[x], 0.001);
		assertEquals(250, m.ground[250], 0.001);
		assertEquals(150, m.ground[350], 0.001);
		// The drag after space is released is expected to give ground[450] = 400 + sin(450
		// degrees) * 100 = 500.
		m.mouseDrag(null, 500, 100);
		assertEquals(400 + Math.sin(Math.toRadians(450)) * 100, m.ground[450], 0.001);
	}

	@Test
	public void helpOpensOnAClickAndIgnoresKeysUntilAClickOutside()
	{
		// The help button at (20, 605) pauses the sandbox, and keys are ignored while it shows. A
		// click inside the help at (400, 300) leaves it open; only a click outside it, at (100,
		// 100), closes it.
		click(20, 605);
		assertTrue(m.paused);
		m.keyDown(null, 'q');
		assertFalse(m.gravity);
		click(400, 300);
		assertTrue(m.paused);
		click(100, 100);
		assertFalse(m.paused);
	}

	@Test
	public void optionsControlsChangeTheirSettingsWithinBounds()
	{
		// Controls are offset by index and yIndex, with each row 20 px below the one above; plus
		// buttons are at 475 and minus buttons at 424. The radius is capped at 20 and floored at
		// 5, and colour 1 wraps down to 9.
		click(750, 605);
		assertTrue(m.options);
		int x = m.index, y = m.yIndex;
		for (int i = 0; i < 20; i++)
			click(475 + x, 210 + y);
		assertEquals(20, m.pRadius);
		for (int i = 0; i < 20; i++)
			click(424 + x, 210 + y);
		assertEquals(5, m.pRadius);
		click(424 + x, 230 + y);
		assertEquals(98, m.gravityPull);
		click(475 + x, 250 + y);
		assertEquals(12, m.springConstant);
		click(475 + x, 270 + y);
		click(475 + x, 290 + y);
		click(475 + x, 310 + y);
		click(475 + x, 330 + y);
		// Four toggles are turned off: collisions, sticks, springs and sound. A click at 425 on
		// the first row turns collisions back on.
		assertFalse(m.collisions || m.constraints || m.springs || m.sound);
		click(425 + x, 270 + y);
		assertTrue(m.collisions);
		click(475 + x, 350 + y);
		assertEquals(1, m.color);
		click(424 + x, 350 + y);
		assertEquals(9, m.color);
		m.keyDown(null, 'q');
		assertFalse(m.gravity);
		click(100, 100);
		assertFalse(m.options);
		launch(300, 100, 300, 100);
		assertEquals(5, (int) m.particleRadius.get(0));
		m.keyDown(null, 'q');
		m.VerletIntegrator(0);
		// New particles take the current radius of 5. One step with gravity moves y from 100 to
		// 100.98, that is gravityPull 98 divided by 100.
		assertEquals(100 + 0.98, m.particleY.get(0), 0.001);
	}

	/**
	 * Recording AudioClip, also used by CannonTest: each call appends the clip's name, with "
	 * loop" or " stop" for those calls, to a shared log.
	 */
	static class Clip implements AudioClip
	{
		final List<String> log;
		final String name;

		Clip(List<String> log, String name)
		{
			this.log = log;
			this.name = name;
		}

		public void play() { log.add(name); }
		public void loop() { log.add(name + " loop"); }
		public void stop() { log.add(name + " stop"); }
	}

	@Test
	public void theFiveClipsLoadAndPlayOnTheirEvents() throws Exception
	{
		Waits.underCodeBase(m, "psounds/stick.wav", "psounds/boing.wav", "psounds/loop.wav", "psounds/twang.wav", "psounds/pop.wav");
		List<String> log = new ArrayList<String>();
		m.stick = new Clip(log, "stick");
		m.boing = new Clip(log, "boing");
		m.loop = new Clip(log, "loop");
		m.twang = new Clip(log, "twang");
		m.pop = new Clip(log, "pop");
		// Only a launch with a pull plays twang; the second launch has no drag and plays nothing.
		// Then a plays stick, s plays boing and k plays pop, and starting the loop adds "loop
		// loop".
		m.keyDown(null, 'w');
		m.mouseDown(null, 200, 100);
		m.mouseDrag(null, 260, 100);
		m.mouseUp(null, 260, 100);
		m.keyUp(null, 'w');
		launch(300, 100, 300, 100);
		click(200, 100);
		click(300, 100);
		m.keyDown(null, 'a');
		m.keyUp(null, 'a');
		click(200, 100);
		click(300, 100);
		m.keyDown(null, 's');
		m.keyUp(null, 's');
		m.keyDown(null, 'k');
		assertEquals("[twang, stick, boing, pop]", log.toString());
		m.start();
		m.stop();
		assertEquals("loop loop", log.get(4));
	}

	@Test
	public void paintingDeletingAndClearingWhileTheLoopRunsLeaveTheLoopRunning() throws Exception
	{
		// The test puts 25 particles under gravity and paints 1500 times from the test thread
		// while the loop runs. It then keeps launching, deleting and clearing for 3 s; the loop
		// thread must survive both phases.
		for (int x = 50; x < 750; x += 28)
			launch(x, 100, x - 5, 100);
		m.keyDown(null, 'q');
		m.start();
		java.awt.Graphics g = new java.awt.image.BufferedImage(800, 615, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
		for (int i = 0; i < 1500 && m.thread.isAlive(); i++)
			m.paint(g);
		assertTrue(m.thread.isAlive());
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && m.thread.isAlive();)
		{
			for (int x = 50; x < 750; x += 14)
				launch(x, 100, x - 5, 100);
			click(50, 100);
			m.keyDown(null, 'd');
			m.keyUp(null, 'd');
			m.keyDown(null, 'k');
		}
		assertTrue(m.thread.isAlive());
	}
}
