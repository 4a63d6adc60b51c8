/*
 * Drives the JSiteMap panel against local sites from Helpers.site. It types the address through
 * the field's key listeners, sets the spinners and clicks start, then reads URLs from the
 * JElementList dialog and waits until the panel is idle again. Tests cover default column values,
 * robots.txt, stop, a bad address and how buttons follow their fields.
 */
package jalvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class JSiteMapTest {

	/**
	 * Links to a public page and to one under /private/.
	 */
	private static final String HOME = "<a href=\"pub.html\">p</a> <a href=\"private/p.html\">p</a>";

	@After
	public void close() throws Exception {
		Helpers.closeAll();
	}

	/**
	 * Scrive il testo nel campo URL e avvisa i suoi ascoltatori del rilascio di un tasto.
	 */
	private void type(JSiteMap panel, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.fieldUrl.setText(text);
			KeyEvent release = new KeyEvent(panel.fieldUrl, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
			// setText alone does not notify key listeners, and the start button's enabled state
			// follows them, as controlsFollowTheirFields shows.
			for (KeyListener listener : panel.fieldUrl.getKeyListeners())
				listener.keyReleased(release);
		});
	}

	/**
	 * Avvia Estrai sul sito con 2 thread e l'attesa data.
	 */
	private void start(JSiteMap panel, String site, int sleep) throws Exception {
		type(panel, site);
		// Everything runs in one event-thread task, so both spinners hold their values when the
		// click reads them.
		SwingUtilities.invokeAndWait(() -> {
			panel.spinnerSpider.setValue(2);
			panel.spinnerTime.setValue(sleep);
			panel.buttonStart.doClick();
		});
	}

	/**
	 * Avvia Estrai sul sito e attende il dialogo dei risultati.
	 */
	private JElementList estrai(JSiteMap panel, String site) throws Exception {
		start(panel, site, 10);
		return Helpers.find(JElementList.class, d -> true);
	}

	/**
	 * Chiude il dialogo e attende che il pannello torni allo stato iniziale.
	 */
	private Set<String> urls(JSiteMap panel, JElementList dialog) throws Exception {
		JTable table = Helpers.search(dialog, JTable.class, t -> true);
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < table.getRowCount(); i++)
			urls.add((String) table.getValueAt(i, 1));
		SwingUtilities.invokeAndWait(dialog::dispose);
		// Idle means the URL field and start are enabled, stop is disabled, and both counters are
		// back at 0.
		Helpers.waitFor("pannello non inattivo", () -> panel.fieldUrl.isEnabled()
				&& !panel.buttonStop.isEnabled() && panel.buttonStart.isEnabled()
				&& panel.labelQueue.getText().equals("0") && panel.labelExtract.getText().equals("0"));
		return urls;
	}

	/**
	 * Expected URLs carry no port, though each local site uses a random one.
	 */
	private static Set<String> set(String... urls) {
		Set<String> set = new HashSet<String>();
		for (String url : urls)
			set.add("http://127.0.0.1/" + url);
		return set;
	}

	@Test
	public void estraiShowsTheSiteWithThePanelDefaults() throws Exception {
		String site = Helpers.site(new ArrayList<String>(), "/", "<a href=\"a.html\">a</a>", "/a.html", "a");
		JSiteMap panel = new JSiteMap();
		panel.comboBoxFrequency.setSelectedItem("daily");
		panel.fieldLastMod.setText("2020-01-02");
		JElementList dialog = estrai(panel, site);
		JTable table = Helpers.search(dialog, JTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(Boolean.TRUE, table.getValueAt(i, 0));
			assertEquals("daily", table.getValueAt(i, 2));
			// Both rows get priority 0.6 even though this test never sets it.
			assertEquals("0.6", table.getValueAt(i, 3));
			assertEquals("2020-01-02", table.getValueAt(i, 4));
		}
		assertEquals(set("", "a.html"), urls(panel, dialog));
	}

	@Test
	public void robotsTxtLeavesOutDisallowedFolders() throws Exception {
		// Worked example: the otherbot group disallowing /pub.html must not apply, the group
		// naming * and somebot disallows /private/, and the empty Disallow and the comment line
		// add nothing. Only the root and pub.html remain.
		String robots = "# robots\nUser-agent: otherbot\nDisallow: /pub.html\nUser-agent: *\nUser-agent: somebot\n"
				+ "Disallow: /private/\nDisallow:\n";
		String site = Helpers.site(new ArrayList<String>(), "/", HOME, "/pub.html", "p",
				"/private/p.html", "p", "/robots.txt", robots);
		String noRobots = Helpers.site(new ArrayList<String>(), "/", HOME, "/pub.html", "p", "/private/p.html", "p");
		JSiteMap panel = new JSiteMap();
		panel.isFilterRobots.setSelected(true);
		assertEquals(set("", "pub.html"), urls(panel, estrai(panel, site)));
		// Without robots.txt, all the same links are kept, the private page included.
		assertEquals(set("", "pub.html", "private/p.html"), urls(panel, estrai(panel, noRobots)));
	}

	@Test
	public void stopEndsTheCrawlWithWhatWasFound() throws Exception {
		// Eight links to pages the site does not serve, so with 5000 ms between requests the crawl
		// runs long.
		String home = "";
		for (int i = 0; i < 8; i++)
			home += "<a href=\"p" + i + ".html\">p</a>";
		String site = Helpers.site(new ArrayList<String>(), "/", home);
		JSiteMap panel = new JSiteMap();
		start(panel, site, 5000);
		// Waits for a first URL so that the stop lands mid-crawl.
		Helpers.waitFor("nessun url estratto", () -> !panel.labelExtract.getText().equals("0"));
		long start = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(panel.buttonStop::doClick);
		JElementList dialog = Helpers.find(JElementList.class, d -> true);
		// The dialog must appear within 3 seconds of stop despite the 5000 ms sleep.
		assertTrue(System.currentTimeMillis() - start < 3000);
		int found = urls(panel, dialog).size();
		// The result holds at least the root and at most the root plus the eight links.
		assertTrue(found >= 1 && found < 9);
	}

	@Test
	public void failedEstraiShowsTheErrorAndFreesThePanel() throws Exception {
		JSiteMap panel = new JSiteMap();
		// A non-numeric port makes the crawl fail; the test expects an error dialog and the
		// controls restored.
		start(panel, "127.0.0.1:abc", 10);
		Helpers.find(JOptionPane.class, p -> true);
		assertTrue(panel.fieldUrl.isEnabled() && panel.buttonStart.isEnabled() && !panel.buttonStop.isEnabled());
	}

	@Test
	public void controlsFollowTheirFields() throws Exception {
		JSiteMap panel = new JSiteMap();
		// Start is enabled only while the URL field holds text.
		assertFalse(panel.buttonStart.isEnabled());
		type(panel, "h");
		assertTrue(panel.buttonStart.isEnabled());
		type(panel, "");
		assertFalse(panel.buttonStart.isEnabled());

		SwingUtilities.invokeAndWait(() -> {
			panel.fieldExt.setText("pdf");
			// Adding pdf twice keeps one entry, and empty text adds none.
			panel.buttonAddExt.doClick();
			panel.buttonAddExt.doClick();
			panel.fieldExt.setText("");
			panel.buttonAddExt.doClick();
		});
		assertEquals(1, panel.listModel.size());
		assertEquals("pdf", panel.listModel.get(0));

		// Remove follows the list selection and turns off again once the list is empty.
		assertFalse(panel.buttonRemoveExt.isEnabled());
		SwingUtilities.invokeAndWait(() -> panel.listExt.setSelectedIndex(0));
		assertTrue(panel.buttonRemoveExt.isEnabled());
		SwingUtilities.invokeAndWait(panel.buttonRemoveExt::doClick);
		assertEquals(0, panel.listModel.size());
		assertFalse(panel.buttonRemoveExt.isEnabled());
	}
}
