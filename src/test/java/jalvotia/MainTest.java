/*
 * Checks Main.clearSessionLink on relative links, including &amp; separators as written in HTML,
 * and that main with no arguments prints a single path.
 */
package jalvotia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

	@Test
	public void clearSessionLinkRemovesTheSessionParameter() throws Exception {
		assertEquals("a.php?x=1", Main.clearSessionLink("a.php?PHPSESSID=ab12&x=1"));
		assertEquals("a.php?x=1&y=2", Main.clearSessionLink("a.php?x=1&sid=ab&y=2"));
		assertEquals("a.php", Main.clearSessionLink("a.php?sid=ab"));
		assertEquals("a.php?x=1", Main.clearSessionLink("a.php?x=1"));
		assertEquals("a.php?x=1&amp;y=2", Main.clearSessionLink("a.php?x=1&amp;sid=ab&amp;y=2"));

		// System.out is swapped and restored in finally, so a failing main cannot leave later
		// tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("/simplesoft/web/en/index.php", printed.toString().trim());
	}
}
