import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void loadingBarRunsThenTheMenuShowsOverADemoRide() throws Exception
	{
		final Menu menu = (Menu) AppletHost.create("Menu", 800, 600);
		menu.init();
		menu.start();
		try
		{
			assertTrue(Waits.until(() -> menu.main && menu.demoMode, 20000));
			assertEquals(11, menu.loadedImages);
			assertFalse(menu.MediaTracker.isErrorAny());
			double start = menu.particles.retrieveAt(6).x();
			assertTrue(Waits.until(() -> menu.particles.retrieveAt(6).x() > start + 100, 5000));
		}
		finally
		{
			menu.stop();
		}
	}
}
