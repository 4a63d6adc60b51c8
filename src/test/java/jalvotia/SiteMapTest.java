/*
 * Builds link elements for two URLs and checks that the generated text sitemap equals the bytes
 * writeXmlSiteMap writes. It also checks that the mobile variant declares its namespace and marks
 * each url.
 */
package jalvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class SiteMapTest {

	@Test
	public void textSiteMapsMatchTheWrittenOne() throws Exception {
		SiteMap siteMap = new SiteMap();
		LinkElement[] links = siteMap.getLinkElements(Arrays.asList(
				new UrlElement("http://h/", 200), new UrlElement("http://h/a.html", 200)));
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		SiteMap.writeXmlSiteMap(links, new DataOutputStream(written));
		assertEquals(written.toString("UTF-8"), SiteMap.generateXmlSiteMap(links));
		assertTrue(written.toString("UTF-8").contains("\t\t<loc>http://h/a.html</loc>\r\n"));

		String mobile = SiteMap.generateXmlSiteMapMobile(links);
		assertTrue(mobile.contains("xmlns:mobile=\"http://www.google.it/schemas/sitemap-mobile/1.0\""));
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts the occurrences: 2, one per link.
		assertEquals(2, mobile.split("<url>", -1).length - 1);
		assertEquals(2, mobile.split("\t\t<mobile:mobile/>\r\n\t</url>", -1).length - 1);
	}
}
