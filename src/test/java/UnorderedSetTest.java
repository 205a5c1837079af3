/*
 * Exercises UnorderedSet's positional inserts, replace, removal and search, and checks that a bad
 * location, a full set or an empty set is reported on System.err while the contents stay as they
 * were.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UnorderedSetTest
{
	private static String errorsOf(Runnable action)
	{
		// The old stream is put back in finally, so an action that throws still leaves System.err
		// restored.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out));
		try
		{
			action.run();
		}
		finally
		{
			System.setErr(err);
		}
		return out.toString();
	}

	private static String contents(UnorderedSet<String> set)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < set.listSize(); i++)
			s.append(set.retrieveAt(i));
		return s.toString();
	}

	@Test
	public void insertsReplacesRemovesAndSearchesInOrder()
	{
		// With capacity 4, insertAt(1) goes between a and c, and insertAt(3), equal to the size,
		// appends d.
		UnorderedSet<String> set = new UnorderedSet<String>(4);
		set.insertEnd("a");
		set.insertEnd("c");
		set.insertAt(1, "b");
		set.insertAt(3, "d");
		assertEquals("abcd", contents(set));
		assertTrue(set.isFull());
		set.replaceAt(2, "x");
		assertEquals(2, set.seqSearch("x"));
		// After c is replaced by x, a search for c finds nothing and gives -1.
		assertEquals(-1, set.seqSearch("c"));
		set.remove("b");
		assertEquals("axd", contents(set));
		set.removeAt(0);
		assertEquals("xd", contents(set));
		set.clearList();
		assertTrue(set.isEmpty());
	}

	@Test
	public void reportsOutOfRangeLocationsAndLeavesTheSet()
	{
		final UnorderedSet<String> set = new UnorderedSet<String>(2);
		set.insertEnd("a");
		// With one item, location 2 is past the end, and location 1 exists only for insertion.
		assertTrue(errorsOf(() -> set.insertAt(2, "z")).contains("out of range"));
		assertTrue(errorsOf(() -> set.replaceAt(1, "z")).contains("out of range"));
		assertTrue(errorsOf(() -> set.removeAt(-1)).contains("out of range"));
		assertTrue(errorsOf(() -> assertNull(set.retrieveAt(1))).contains("out of range"));
		set.insertEnd("b");
		assertTrue(errorsOf(() -> set.insertEnd("c")).contains("full"));
		assertEquals("ab", contents(set));
		set.clearList();
		assertTrue(errorsOf(() -> set.remove("a")).contains("empty"));
	}
}
