import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class MenuTracksTest
{
	/**
	 * getDeclaredMethod also finds non-public steps, and setAccessible lets invoke call them.
	 */
	static Method step(String name) throws Exception
	{
		Method m = Menu.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m;
	}

	// Rides one lap with the demo rider's inputs through Menu's own loop. The demo starts a new
	// track (new particles) once the lap is done; a crash also ends the try.
	static boolean demoFinishes(Menu menu, UnorderedSet<VectorClass> track) throws Exception
	{
		menu.loadingTrack = track;
		step("startRunGame").invoke(menu);
		menu.demoMode = true;
		Particle body = menu.particles.retrieveAt(6);
		Method runLoop = step("runLoop");
		for (int frame = 0; frame < 3000 && !menu.crashed; frame++)
		{
			runLoop.invoke(menu);
			// Another object at index 6 means the particle list was rebuilt for a new track.
			if (menu.particles.retrieveAt(6) != body)
				return !menu.crashed;
		}
		// Running out of 3000 frames counts as not finishing.
		return false;
	}

	@Test
	public void theDemoRiderFinishesEveryTrack() throws Exception
	{
		Menu menu = (Menu) AppletHost.create("Menu", 800, 600);
		for (int n = 0; n < 12; n++)
		{
			// Tracks 0 to 5 are sxTracks 0 to 5, and tracks 6 to 11 are mxTracks 0 to 5.
			UnorderedSet<VectorClass> track = n < 6 ? menu.sxTracks.getTrack(n) : menu.mxTracks.getTrack(n - 6);
			assertTrue(track.listSize() >= 100 && track.listSize() <= 1454);
			VectorClass last = track.retrieveAt(track.listSize() - 1);
			assertEquals(0, track.retrieveAt(0).sY(), 0);
			assertEquals(0, last.sY() + last.eY() + track.retrieveAt(track.listSize() - 2).sY(), 0);
			// The rider's inputs are partly random, so a rare crash gets two more tries.
			boolean finished = false;
			for (int attempt = 0; attempt < 3 && !finished; attempt++)
				finished = demoFinishes(menu, track);
			assertTrue("track " + n, finished);
		}
	}
}
