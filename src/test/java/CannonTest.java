import static org.junit.Assert.*;

import org.junit.Test;

public class CannonTest
{
	@Test
	public void loadingBarRunsThenTheMainMenuShows() throws Exception
	{
		final Cannon cannon = (Cannon) AppletHost.create("Cannon", 400, 420);
		cannon.init();
		cannon.start();
		try
		{
			assertTrue(Waits.until(() -> (Integer) Waits.field(cannon, "imageCounter") == 77, 20000));
			assertFalse(cannon.MediaTracker.isErrorAny());
			assertTrue(Waits.until(() -> (Boolean) Waits.field(cannon, "menu"), 2000));
		}
		finally
		{
			cannon.stop();
		}
	}
}
