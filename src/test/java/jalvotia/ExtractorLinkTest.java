/*
 * Crawls small local sites from Helpers.site and checks what ExtractorLink reports: which links it
 * keeps, each response code, which paths it never requests, and when the crawl ends. Each test
 * only configures the extractor and then reads getUrlList.
 */
package jalvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ExtractorLinkTest {

	@Test
	public void crawlFollowsTheSiteRules() throws Exception {
		List<String> requested = Collections.synchronizedList(new ArrayList<String>());
		String site = Helpers.site(requested,
				"/", "<a href=\"a.html\">a</a> <a href=\"sub/b.html\">b</a> <a href=\"mailto:x@y.it\">m</a>"
						+ " <a href=\"#top\">t</a> <a href=\"style.css\">c</a> <a href=\"pic.jpg\">p</a>"
						+ " <a href=\"doc.pdf\">d</a> <a href=\"missing.html\">x</a> <a href=\"q.html?u=a:b\">q</a>"
						+ " <a href=\"page.php?PHPSESSID=ab12\">s</a> <a href=\"page.php?PHPSESSID=cd34\">s</a>"
						+ " <a href=\"../up.html\">u</a>",
				"/a.html", "<a href=\"http://localhost/x.html\">x</a>",
				"/sub/b.html", "<a href=\"../top.html\">t</a> <a href=\"./c.html\">c</a> <a href=\"/d.html\">d</a>",
				"/sub/c.html", "c", "/top.html", "t", "/d.html", "d", "/page.php", "p", "/up.html", "u",
				"/doc.pdf", "d", "/style.css", "c", "/pic.jpg", "p", "/q.html", "q");
		JSiteMap panel = new JSiteMap();
		panel.isFilterImage.setSelected(true);
		// createFilterSiteMap is private, so reflection builds the filter from the panel's
		// checkboxes, here with the image filter ticked.
		Method create = JSiteMap.class.getDeclaredMethod("createFilterSiteMap");
		create.setAccessible(true);
		ExtractorLink extractor = new ExtractorLink(site, (FilterSiteMap) create.invoke(panel));
		extractor.setMaxSpider(2);
		extractor.setTimeSleep(10);

		List<UrlElement> list = new ArrayList<UrlElement>(extractor.getUrlList());
		Map<String, Integer> found = new HashMap<String, Integer>();
		for (UrlElement url : list)
			found.put(url.getUrl(), url.getCode());
		Map<String, Integer> expected = new HashMap<String, Integer>();
		// Expected URLs carry no port although the server listens on a random one. Both PHPSESSID
		// links collapse into one page.php, and ../up.html from the root resolves to /up.html.
		for (String page : new String[] { "", "a.html", "sub/b.html", "sub/c.html", "top.html", "d.html", "page.php", "up.html" })
			expected.put("http://127.0.0.1/" + page, 200);
		// doc.pdf is listed with code -1 yet is never requested, while missing.html is fetched and
		// answers 404.
		expected.put("http://127.0.0.1/doc.pdf", -1);
		expected.put("http://127.0.0.1/missing.html", 404);
		assertEquals(expected, found);
		// Order is checked too: the unfetched entry comes first and the 404 page last.
		assertEquals(-1, list.get(0).getCode());
		assertEquals(404, list.get(list.size() - 1).getCode());
		for (String path : new String[] { "/doc.pdf", "/style.css", "/pic.jpg", "/q.html" })
			assertFalse(path, requested.contains(path));
	}

	@Test
	public void crawlEndsWhenNoPageIsPendingOrOnStop() throws Exception {
		String site = Helpers.site(new ArrayList<String>(), "/", "<a href=\"a.html\">a</a>",
				"/a.html", "<a href=\"b.html\">b</a>", "/b.html", "b");
		ExtractorLink extractor = new ExtractorLink(site);
		extractor.setMaxSpider(2);
		extractor.setTimeSleep(0);
		// uno spider che ha preso l'ultimo link dalla coda lo tiene 50 ms prima di scaricarlo
		Field buffer = ExtractorLink.class.getDeclaredField("buffer");
		buffer.setAccessible(true);
		// With two spiders and no sleep, the other spider finds the queue empty while this one
		// still holds the last link. All three pages are expected, so an empty queue alone must
		// not end the crawl.
		buffer.set(extractor, new Buffer<URL>() {
			public URL pop() throws InterruptedException {
				URL url = super.pop();
				Thread.sleep(50);
				return url;
			}
		});
		assertEquals(3, extractor.getUrlList().size());

		ExtractorLink stopped = new ExtractorLink(site);
		// Stopped before the list is read, at most the start page may be listed.
		stopped.stop();
		assertTrue(stopped.getUrlList().size() < 2);
	}
}
