/*
 * Tests the result dialog JElementList. Each test opens it, finds its components through Helpers,
 * drives them on the event thread with invokeAndWait, and checks totals, table rows and the files
 * written through a JFileChooser. The @After method disposes every window, so each find sees only
 * the current test's dialog.
 */
package jalvotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JElementListTest {

	/**
	 * A fresh folder per test keeps out.txt and the cancel check's empty folder apart.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SiteMap siteMap = new SiteMap();

	@After
	public void close() throws Exception {
		Helpers.closeAll();
	}

	/**
	 * Apre il dialogo dei risultati su un thread suo, perché il costruttore attende la chiusura.
	 */
	private JElementList open(UrlElement... urls) throws Exception {
		// This date reappears as the lastmod of added rows and in the expected XML.
		siteMap.setDefaultLastmod("2020-01-02");
		new Thread(() -> new JElementList(siteMap, Arrays.asList(urls))).start();
		return Helpers.find(JElementList.class, d -> true);
	}

	private JButton button(JElementList dialog, String text) {
		return Helpers.search(dialog, JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Testo dell'etichetta che segue quella con il titolo dato.
	 */
	private String total(JElementList dialog, String title) {
		JLabel label = Helpers.search(dialog, JLabel.class, l -> title.equals(l.getText()));
		Container parent = label.getParent();
		// Assumes the value label is the sibling right after the title label in the same
		// container.
		return ((JLabel) parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(label) + 1)).getText();
	}

	/**
	 * Salva con il bottone dato nel file scelto nel JFileChooser e ne restituisce il contenuto.
	 */
	private String save(JElementList dialog, String button, String expected) throws Exception {
		File file = new File(folder.getRoot(), "out.txt");
		SwingUtilities.invokeAndWait(button(dialog, button)::doClick);
		JFileChooser chooser = Helpers.find(JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The file is written after the chooser closes, so the test polls its length. Comparing it
		// with expected.length() relies on ASCII text, one byte per char.
		Helpers.waitFor("file non scritto", () -> file.length() == expected.length());
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void mainShowsTheSiteMapPanel() throws Exception {
		JElementList.main(new String[0]);
		JSiteMap panel = Helpers.find(JSiteMap.class, p -> true);
		assertTrue(SwingUtilities.getWindowAncestor(panel) instanceof JFrame);
	}

	@Test
	public void resultDialogCountsAndEditsRows() throws Exception {
		JElementList dialog = open(new UrlElement("http://h/a", 200), new UrlElement("http://h/b", 404),
				new UrlElement("http://h/c", 200), new UrlElement("http://h/d", -1));
		// Worked totals: four rows, one of them answering 404, give 1 with errors and 3 correct,
		// so the -1 row counts as correct, not as an error.
		assertEquals("4", total(dialog, "Totale URL estratti : "));
		assertEquals("1", total(dialog, "Totale URL con errori : "));
		assertEquals("3", total(dialog, "Totale URL corretti : "));

		JTable table = Helpers.search(dialog, JTable.class, t -> true);
		JCheckBox exclude404 = Helpers.search(dialog, JCheckBox.class, c -> "404".equals(c.getName()));
		// The checkbox named 404 unticks only the 404 row, and clicking it again ticks it back.
		SwingUtilities.invokeAndWait(exclude404::doClick);
		assertArrayEquals(new Object[] { true, false, true, true }, column(table));
		SwingUtilities.invokeAndWait(exclude404::doClick);
		assertArrayEquals(new Object[] { true, true, true, true }, column(table));

		JButton remove = button(dialog, "Rimuovi URL");
		SwingUtilities.invokeAndWait(button(dialog, "Aggiungi URL")::doClick);
		assertEquals(5, table.getRowCount());
		// An added row is ticked, with an empty URL, weekly, 0.5 and the default lastmod.
		assertArrayEquals(new Object[] { true, "", "weekly", "0.5", "2020-01-02" },
				new Object[] { table.getValueAt(4, 0), table.getValueAt(4, 1), table.getValueAt(4, 2),
						table.getValueAt(4, 3), table.getValueAt(4, 4) });
		// Right after adding, Remove is enabled; selecting extracted row 0 disables it.
		assertTrue(remove.isEnabled());
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		assertFalse(remove.isEnabled());
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(4, 4));
		SwingUtilities.invokeAndWait(remove::doClick);
		assertEquals(4, table.getRowCount());
		// Only the selected added row goes, and the extracted rows keep their order.
		assertEquals("http://h/d", table.getValueAt(3, 1));
	}

	private static Object[] column(JTable table) {
		Object[] values = new Object[table.getRowCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = table.getValueAt(i, 0);
		return values;
	}

	@Test
	public void generaSitemapWritesTheTickedRows() throws Exception {
		JElementList dialog = open(new UrlElement("http://h/a", 200), new UrlElement("http://h/b", 200));
		JTable table = Helpers.search(dialog, JTable.class, t -> true);
		// Unticks row 1 and edits row 0. The priority is set as a number but is expected in the
		// XML as the text 0.9.
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAt(false, 1, 0);
			table.setValueAt("daily", 0, 2);
			table.setValueAt(0.9, 0, 3);
		});
		LinkElement link = new LinkElement();
		link.setUrl("http://h/a");
		link.setFrequency("daily");
		link.setPriority("0.9");
		link.setLastmod("2020-01-02");
		// Only the ticked row enters the expected sitemap.
		String expected = SiteMap.generateXmlSiteMap(new LinkElement[] { link });
		assertEquals(expected, save(dialog, "Genera Sitemap XML", expected));

		File empty = folder.newFolder();
		JButton gen = button(dialog, "Genera Sitemap XML");
		SwingUtilities.invokeAndWait(gen::doClick);
		JFileChooser chooser = Helpers.find(JFileChooser.class, c -> true);
		// Cancelling in an empty folder must write nothing there and must re-enable both save
		// buttons, which the test waits for.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setCurrentDirectory(empty);
			chooser.cancelSelection();
		});
		Helpers.waitFor("bottoni non ripristinati",
				() -> gen.isEnabled() && button(dialog, "Salva URL List").isEnabled());
		assertEquals(0, empty.list().length);
	}

	@Test
	public void salvaUrlListWritesTheTickedUrls() throws Exception {
		JElementList dialog = open(new UrlElement("http://h/a", 200), new UrlElement("http://h/b", 200),
				new UrlElement("http://h/c", 200));
		JTable table = Helpers.search(dialog, JTable.class, t -> true);
		SwingUtilities.invokeAndWait(() -> table.setValueAt(false, 1, 0));
		// One ticked URL per line with CRLF, the last line included; row b is skipped.
		String expected = "http://h/a\r\nhttp://h/c\r\n";
		assertEquals(expected, save(dialog, "Salva URL List", expected));
	}
}
