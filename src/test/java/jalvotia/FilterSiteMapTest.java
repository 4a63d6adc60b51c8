/*
 * Checks that clearSessionLink removes PHPSESSID and sid parameters wherever they sit, keeps the
 * others in order, drops the ? when none are left and strips the port.
 */
package jalvotia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterSiteMapTest {

	@Test
	public void clearSessionLinkDropsSessionParameters() {
		assertEquals("http://h/a.php?x=1", FilterSiteMap.clearSessionLink("http://h/a.php?PHPSESSID=ab12&x=1"));
		assertEquals("http://h/a.php?x=1&y=2", FilterSiteMap.clearSessionLink("http://h/a.php?x=1&sid=ab&y=2"));
		assertEquals("http://h/a.php", FilterSiteMap.clearSessionLink("http://h/a.php?sid=ab"));
		assertEquals("http://h/dir/a.html", FilterSiteMap.clearSessionLink("http://h:8080/dir/a.html"));
	}
}
