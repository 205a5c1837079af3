import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Helpers shared by the applet tests: a bounded wait on a condition, a lookup under the code
// base, and access to private fields and steps.
class Waits
{
	/**
	 * Polls every 10 ms. Returns true once the condition holds, or false if it has not held within
	 * millis.
	 */
	static boolean until(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	// Opens each path under the applet's code base, as getImage and getAudioClip look it up; a
	// missing file throws.
	static void underCodeBase(java.applet.Applet applet, String... paths) throws java.io.IOException
	{
		for (String path : paths)
			new java.net.URL(applet.getCodeBase(), path).openStream().close();
	}

	static Object field(Object owner, String name)
	{
		try
		{
			return access(owner, name).get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			// Reflection failures become AssertionError, so tests fail without declaring checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			access(owner, name).set(owner, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field access(Object owner, String name) throws NoSuchFieldException
	{
		// Only fields declared by the owner's own class are found, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object call(Object owner, String name)
	{
		try
		{
			// Only methods with no parameters can be called.
			java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
