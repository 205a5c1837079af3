/*
 * Checks VectorClass geometry, the Particle step and how Track joins heights, using small vectors
 * whose results can be worked by hand.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VectorParticleTrackTest
{
	@Test
	public void normalsAreQuarterTurnsFromTheStart()
	{
		// The segment runs 3 across and 4 down, so it is 5 long, and its x direction is 3/5 = 0.6.
		VectorClass v = new VectorClass(10, 10, 13, 14);
		assertEquals(5, v.length(), 1e-9);
		VectorClass left = v.leftNormal(), right = v.rightNormal();
		// The left normal ends at start plus (4, -3), the right at start plus (-4, 3).
		assertEquals(10 + 4, left.eX(), 1e-9);
		assertEquals(10 - 3, left.eY(), 1e-9);
		assertEquals(10 - 4, right.eX(), 1e-9);
		assertEquals(10 + 3, right.eY(), 1e-9);
		assertEquals(0, v.dotProduct(left), 1e-9);
		assertEquals(0.6, v.normalizedX(), 1e-9);
		// A zero-length vector gives 0 for both directions.
		VectorClass zero = new VectorClass(3, 3, 3, 3);
		assertEquals(0, zero.normalizedX(), 0);
		assertEquals(0, zero.normalizedY(), 0);
	}

	@Test
	public void projectionsFallOnTheVectorsLine()
	{
		VectorClass ground = new VectorClass(0, 0, 100, 0);
		// The test expects 30, not 30.7, for the projected x.
		Point p = ground.getProjectionOf(new Point(30.7, -50));
		assertEquals(30, p.x(), 0);
		assertEquals(0, p.y(), 0);
		VectorClass slope = new VectorClass(0, 0, 10, 10);
		// A segment at right angles to the diagonal projects onto the single point (5, 5).
		VectorClass proj = slope.getProjectionOf(new VectorClass(0, 10, 10, 0));
		assertEquals(5, proj.sX(), 1e-9);
		assertEquals(5, proj.sY(), 1e-9);
		assertEquals(5, proj.eX(), 1e-9);
		assertEquals(5, proj.eY(), 1e-9);
	}

	@Test
	public void intersectionOnlyWithinBothSegments()
	{
		VectorClass wall = new VectorClass(0, 0, 100, 0);
		Point hit = wall.findIntersection(new VectorClass(40, -10, 60, 10));
		assertEquals(50, hit.x(), 0);
		assertEquals(0, hit.y(), 0);
		// The second segment stops short of the wall, the third lies beyond its end, and the last
		// runs parallel to it.
		assertNull(wall.findIntersection(new VectorClass(40, -30, 60, -10)));
		assertNull(wall.findIntersection(new VectorClass(140, -10, 160, 10)));
		assertNull(wall.findIntersection(new VectorClass(0, -5, 100, -5)));
	}

	@Test
	public void particleVerletStepAddsGravityAndCapsBigParticles()
	{
		Particle p = new Particle(10, 0, 8, 0, 5);
		// The step is 10 - 8 = 2, damped by 0.995 to 1.99, so x becomes 11.99 and y gains 0.2.
		p.update();
		assertEquals(11.99, p.x(), 1e-9);
		assertEquals(0.2, p.y(), 1e-9);
		assertEquals(10, p.prevX(), 0);
		p.setAccelerationX(1);
		p.update();
		assertEquals(11.99 + 0.995 * 1.99 + 1, p.x(), 1e-9);
		Particle fast = new Particle(100, 0, 0, 0, 5);
		fast.update();
		// A step of 100 damps to 99.5, while with 20 as the fifth argument the move is cut to
		// length 40.
		assertEquals(199.5, fast.x(), 1e-9);
		Particle big = new Particle(100, 0, 0, 0, 20);
		big.update();
		assertEquals(40, Math.hypot(big.x() - 100, big.y()), 1e-9);
	}

	@Test
	public void trackJoinsConsecutiveHeights20Apart()
	{
		// Four heights make three segments, 20 apart in x: the second runs from (20, -10) to (40,
		// -30), and the last ends at x 60.
		UnorderedSet<VectorClass> t = new Track(new double[] {0, -10, -30, 0}, 3).getTrack();
		assertEquals(3, t.listSize());
		VectorClass s = t.retrieveAt(1);
		assertEquals(20, s.sX(), 0);
		assertEquals(-10, s.sY(), 0);
		assertEquals(40, s.eX(), 0);
		assertEquals(-30, s.eY(), 0);
		assertEquals(60, t.retrieveAt(2).eX(), 0);
	}
}
