/*
 * Builds the sitemap generator's form: the start URL, default frequency, priority and last-mod
 * date, filter checkboxes, a list of extra excluded extensions, thread count and wait time, plus
 * live counters and a progress bar. Pressing Estrai runs ProcessLink on a new thread, which reads
 * these settings, builds a FilterSiteMap, drives an ExtractorLink, and hands the collected URLs
 * with a SiteMap of defaults to JElementList. The panel registers itself as the extractor's
 * Observer, so progress Messages come back through update, which moves onto the event dispatch
 * thread before touching labels or the bar. setDeafultComponent resets the button states after
 * construction and when each run ends, successfully or with an exception.
 */
package jalvotia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JPanel che permette all'utente di definire i parametri di costruzione della
 * sitemap.
 * 
 */
public class JSiteMap extends JPanel implements Observer {

	JPanel panelUrl, panelFilter, panelButtons;

	/**
	 * Shows the queue size sent in Message types 3 and 4, and is reset to "0" by
	 * setDeafultComponent.
	 */
	JLabel labelQueue;

	/**
	 * Shows the extracted-URL count sent in Message type 0.
	 */
	JLabel labelExtract;

	JSlider sliderSpider, sliderTime;

	/**
	 * spinnerSpider allows 1 to 10 threads (default 6) and spinnerTime 0 to 5000 in steps of 10
	 * (default 500); ProcessLink casts both values to Integer and passes them to setMaxSpider and
	 * setTimeSleep.
	 */
	JSpinner spinnerSpider, spinnerTime;

	JButton buttonStart, buttonStop, buttonReset, buttonVisual;

	/**
	 * Prefilled at construction with the current date as yyyy-MM-dd; its text, edited or not,
	 * becomes the SiteMap default lastmod.
	 */
	JTextField fieldLastMod;

	JLabel labelLastMod;

	JTextField fieldUrl;

	JLabel labelUrl;

	JCheckBox isFilterRobots;

	JCheckBox isFilterImage;

	JCheckBox isFilterMultimedia;

	JLabel labelCustomExt;

	JComboBox comboBoxFrequency;

	JComboBox comboBoxPriority;

	JTextField fieldExt;

	JButton buttonAddExt;

	JButton buttonRemoveExt;

	JList listExt;

	/**
	 * Backs listExt and holds only non-empty, distinct extension strings added by
	 * AddExtButtonListener; createFilterSiteMap excludes every entry.
	 */
	DefaultListModel listModel;

	JProgressBar progressBar;

	/**
	 * populatePanel must run first because installListeners and setDeafultComponent dereference
	 * the components it creates; any other order would throw NullPointerException.
	 */
	public JSiteMap() {
		super(new BorderLayout());
		populatePanel();
		installListeners();
		setDeafultComponent();
	}

	/**
	 * Metodo chiama ad ogni istanziazione del pannello che si occupa di
	 * popolare il JPanel.
	 */
	protected void populatePanel() {
		TitledBorder titled = new TitledBorder(new LineBorder(new Color(0,
				102, 255), 3), " Simple Sitemap Generator Ver 1.0");
		titled.setTitleJustification(TitledBorder.CENTER);
		titled.setTitleFont(new Font("", Font.BOLD, 16));
		super.setBorder(titled);

		// init comboBox string
		comboBoxFrequency = new JComboBox(SiteMap.frequency);
		comboBoxPriority = new JComboBox(SiteMap.priority);
		// Preselects the fourth frequency entry and the sixth priority entry; setSelectedIndex
		// throws IllegalArgumentException if SiteMap.frequency has fewer than 4 or
		// SiteMap.priority fewer than 6 elements.
		comboBoxFrequency.setSelectedIndex(3);
		comboBoxPriority.setSelectedIndex(5);

		// init Panels JPanel
		panelUrl = new JPanel(new BorderLayout());
		panelFilter = new JPanel(new GridLayout(1, 3));
		panelButtons = new JPanel();

		// init component

		/*
		 * I Box che permetto di impostare l'indirizzo del sito partendo situale
		 * sul URL -> labelUrl + fieldUrl
		 */

		labelUrl = new JLabel("Http://");
		labelUrl.setFont(new Font("", Font.PLAIN, 15));
		labelUrl.setHorizontalAlignment(SwingConstants.RIGHT);

		fieldUrl = new JTextField(24);
		fieldUrl.setFont(new Font("", Font.BOLD, 14));
		fieldUrl.setForeground(new Color(66, 33, 00));

		labelLastMod = new JLabel("Last mod : ");
		fieldLastMod = new JTextField(new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()));

		JPanel panelSetUrl = new JPanel();

		TitledBorder borderPanelSitemap = new TitledBorder(
				"Parametri di default della Sitemap");
		borderPanelSitemap.setTitleJustification(TitledBorder.CENTER);

		JPanel panelSiteMap = new JPanel();
		panelSiteMap.setBorder(borderPanelSitemap);

		panelSetUrl.add(labelUrl);
		panelSetUrl.add(fieldUrl);

		panelSiteMap.add(new JLabel("Frequenza : "));
		panelSiteMap.add(comboBoxFrequency);
		panelSiteMap.add(new JLabel("Priorit\u00e0  : "));
		panelSiteMap.add(comboBoxPriority);
		panelSiteMap.add(labelLastMod);
		panelSiteMap.add(fieldLastMod);

		panelUrl.add(panelSetUrl, BorderLayout.NORTH);
		panelUrl.add(panelSiteMap, BorderLayout.SOUTH);

		// init & add the component button
		buttonStart = new JButton("Estrai");
		buttonStop = new JButton("Stop");
		buttonReset = new JButton("Reset");
		buttonVisual = new JButton("Visualizza");
		buttonVisual.setEnabled(false);

		panelButtons.add(buttonStart);
		panelButtons.add(buttonStop);

		// init Filter JChecBox
		isFilterImage = new JCheckBox("Filtra immagini");
		isFilterRobots = new JCheckBox("Analizza il robots.txt");
		isFilterMultimedia = new JCheckBox("Filtra file multimediali");

		/*
		 * insert custom filter label, field, JList, Button
		 */
		labelCustomExt = new JLabel("Escludi estensioni", JLabel.CENTER);
		JPanel panelCheck = new JPanel(new GridLayout(5, 1));
		panelCheck.setBorder(new TitledBorder("Filtro"));
		panelCheck.add(isFilterRobots);
		panelCheck.add(isFilterImage);
		panelCheck.add(isFilterMultimedia);

		panelFilter.add(panelCheck);

		fieldExt = new JTextField(5);
		buttonAddExt = new JButton("+");
		buttonRemoveExt = new JButton("-");
		JPanel buttonsExt = new JPanel(new GridLayout(1, 2));

		buttonsExt.add(buttonAddExt);
		buttonsExt.add(buttonRemoveExt);
		listModel = new DefaultListModel();
		listExt = new JList(listModel);
		JScrollPane scroll = new JScrollPane(listExt);

		JPanel north = new JPanel(new GridLayout(3, 1));

		scroll.setPreferredSize(new Dimension(15, 40));

		north.add(labelCustomExt);
		north.add(fieldExt);
		north.add(buttonsExt);

		JPanel panelExt = new JPanel(new BorderLayout());
		panelExt.setBorder(new TitledBorder("Altre estensioni"));

		panelExt.add(north, BorderLayout.NORTH);
		panelExt.add(scroll, BorderLayout.CENTER);

		/*
		 * opzioni di esecuzione come numero di spider , time intervallo di
		 * esecuzione, labelExtract
		 */

		JPanel panelOther = new JPanel(new GridLayout(2, 1));

		JPanel panelSpinner = new JPanel(new GridLayout(2, 2));
		JPanel panelMonitor = new JPanel(new GridLayout(2, 1));
		panelSpinner.setBorder(new TitledBorder("Opzioni thread"));

		Font fontSlider = new Font("", Font.PLAIN, 10);

		// imposta spinner
		spinnerSpider = new JSpinner(new SpinnerNumberModel(6, 1, 10, 1));
		// The model bounds limit what the user can pick, so run() sees at least 1 thread and a
		// wait no lower than 0.
		spinnerTime = new JSpinner(new SpinnerNumberModel(500, 0, 5000, 10));

		spinnerSpider.getEditor().setEnabled(false);
		spinnerTime.getEditor().setEnabled(false);

		// imposta slider
		sliderSpider = new JSlider(SwingConstants.HORIZONTAL, 1, 10, 6);
		sliderSpider.setMajorTickSpacing(1);
		sliderSpider.setMinorTickSpacing(1);
		sliderSpider.setPaintTicks(true);
		sliderSpider.setPaintLabels(true);
		sliderSpider.setFont(fontSlider);

		sliderTime = new JSlider(SwingConstants.HORIZONTAL, 1, 10, 6);
		sliderTime.setMajorTickSpacing(1);
		sliderTime.setMinorTickSpacing(1);
		sliderTime.setPaintTicks(true);
		sliderTime.setPaintLabels(true);
		sliderTime.setFont(fontSlider);

		// pannello di monotor
		JPanel panelQueue = new JPanel(new GridLayout(1, 2));
		JPanel panelExtract = new JPanel(new GridLayout(1, 2));

		labelQueue = new JLabel("0");
		labelExtract = new JLabel("0");

		panelQueue.add(new JLabel("Links in coda : ", SwingConstants.RIGHT));
		panelQueue.add(labelQueue);
		panelExtract
				.add(new JLabel("Url estratti : ", SwingConstants.RIGHT));
		panelExtract.add(labelExtract);

		panelSpinner.add(new JLabel("N. Thread : ", SwingConstants.RIGHT));
		panelSpinner.add(spinnerSpider);
		panelSpinner.add(new JLabel("Attesa (mms) : ", SwingConstants.RIGHT));
		panelSpinner.add(spinnerTime);

		panelMonitor.setBorder(new TitledBorder("Monitor"));
		panelMonitor.add(panelQueue);
		panelMonitor.add(panelExtract);

		/*
		 * add all panel
		 */

		panelOther.add(panelSpinner);
		panelOther.add(panelMonitor);

		panelFilter.add(panelExt);
		panelFilter.add(panelOther);

		JPanel south = new JPanel(new BorderLayout());
		JPanel panelProgressBar = new JPanel();
		progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(250, 22));
		panelProgressBar.add(progressBar);

		south.add(panelProgressBar, BorderLayout.NORTH);

		south.add(panelButtons, BorderLayout.SOUTH);

		super.add(panelUrl, BorderLayout.NORTH);
		super.add(panelFilter, BorderLayout.CENTER);
		super.add(south, BorderLayout.SOUTH);

	}

	/**
	 * Metodo chiamato ad ogni istanziazione del pannello che si occupa di
	 * installare i Listener per ogni componente.
	 */
	protected void installListeners() {
		// One RemoveExtButtonListener serves both the minus button and the list selection, so both
		// paths apply the same rule for when removal is enabled.
		RemoveExtButtonListener listener = new RemoveExtButtonListener();

		buttonStart.addActionListener(new StartButtonListener());
		buttonStop.addActionListener(new StopButtonListener());
		buttonReset.addActionListener(new ResetButtonListener());
		buttonVisual.addActionListener(new VisualButtonListener());
		fieldUrl.addKeyListener(new UrlTextListener());
		buttonAddExt.addActionListener(new AddExtButtonListener());

		// remove Listener Button and JList
		buttonRemoveExt.addActionListener(listener);
		listExt.addListSelectionListener(listener);

	}

	/**
	 * Metodo chiamato prima che il pannello diventi visualizzabile, si occupa
	 * di impostare i componenti del JPanel con lo stato di default.
	 */
	protected void setDeafultComponent() {
		fieldUrl.setEnabled(true);
		buttonAddExt.setEnabled(true);
		// Removal starts disabled because no list row is selected yet.
		buttonRemoveExt.setEnabled(false);

		// Same rule as UrlTextListener.keyReleased, so Estrai is clickable only while the URL
		// field has text.
		if (fieldUrl.getText().length() == 0)
			buttonStart.setEnabled(false);
		else
			buttonStart.setEnabled(true);

		buttonStop.setEnabled(false);
		buttonVisual.setEnabled(false);
		labelQueue.setText("0");
		labelExtract.setText("0");
	}

	// listener start button to estract link
	private class StartButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Estrai is disabled before the worker starts so a second click cannot launch a
			// parallel extraction; setDeafultComponent re-enables it when run() finishes.
			buttonStart.setEnabled(false);

			ProcessLink process = new ProcessLink();
			Thread th = new Thread(process);
			th.start();
			buttonStop.setEnabled(true);
		}
	}

	// listener stop button
	private class StopButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

		}
	}

	// listener reset button
	private class ResetButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

		}
	}

	// listener visualizza buttons
	private class VisualButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

		}
	}

	// listener campo url: abilita Estrai solo se l'url non è vuoto
	private class UrlTextListener implements KeyListener {
		public void keyTyped(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}

		/**
		 * Checked on release, when the field's text already includes the keystroke; for example,
		 * deleting the only character leaves length 0 and disables Estrai.
		 */
		public void keyReleased(KeyEvent e) {
			if (fieldUrl.getText().length() != 0)
				buttonStart.setEnabled(true);
			else
				buttonStart.setEnabled(false);
		}
	}

	/*
	 * Listener button aggiunta di un estenzione
	 */
	private class AddExtButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The text is neither trimmed nor lowercased, so "jpg", "JPG" and " jpg" become three
			// distinct entries, and the field keeps its text after adding.
			String ext = fieldExt.getText();

			// se l'estenzione inserita è valida è se l'estensione non è gia
			// presente metti la nuova estensione
			if (ext.length() != 0 && !listModel.contains(ext)) {
				listModel.addElement(ext);
			}

		}
	}

	/*
	 * Listener button rimozione di un estenzione
	 */
	private class RemoveExtButtonListener implements ActionListener,
			ListSelectionListener {
		public void actionPerformed(ActionEvent e) {
			// With nothing selected the index is -1 and remove would throw, so removal is skipped.
			if (listExt.getSelectedIndex() != -1) {
				listModel.remove(listExt.getSelectedIndex());
			}

			// Checked after the removal, so the minus button goes back to disabled once the list
			// has no selected row.
			if (listExt.getSelectedIndex() == -1)
				buttonRemoveExt.setEnabled(false);
		}

		public void valueChanged(ListSelectionEvent e) {
			if (listExt.getSelectedIndex() != -1) {
				buttonRemoveExt.setEnabled(true);
			} else {
				buttonRemoveExt.setEnabled(false);
			}
		}
	}

	// interface observer
	public void update(final Observable o, final Object arg) {
		// le notifiche arrivano dai thread dell'estrattore, i componenti si
		// aggiornano nell'event dispatch thread
		if (!SwingUtilities.isEventDispatchThread()) {
			// Re-posts the same call onto the event dispatch thread and returns, so the switch
			// below runs only there.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update(o, arg);
				}
			});
			return;
		}
		// arg must be a Message, otherwise this throws ClassCastException. Types without a case
		// are ignored, and types 3 and 4 both update the queue counter.
		Message msg = (Message) arg;

		switch (msg.getType()) {

		// ricever dall'observer il numero di link estratti
		case 0:
			labelExtract.setText("" + msg.getMessage());
			super.repaint();
			break;
		case 3:
			labelQueue.setText("" + msg.getMessage());
			super.repaint();
			break;
		case 4:
			labelQueue.setText("" + msg.getMessage());
			super.repaint();
			break;

		// progress bar on
		case 6:
			// Type 6 turns on the border, a waiting text and an indeterminate animation.
			progressBar.setBorderPainted(true);
			progressBar.setString("Attendere!! Estrazione Url in corso..");
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);
			break;
		// progress bar off
		case 7:
			// Type 7 turns off only the text and the animation; the border set by type 6 stays
			// painted.
			progressBar.setStringPainted(false);
			progressBar.setIndeterminate(false);
			break;

		}
	}

	/*
	 * create filter sitemap
	 */

	private FilterSiteMap createFilterSiteMap() {
		// Always excludes css, then six image extensions when Filtra immagini is checked and five
		// multimedia ones when Filtra file multimediali is checked, then every listModel entry;
		// for example, images checked plus a list holding pdf gives 8 excludeExtension calls.
		FilterSiteMap filter = new FilterSiteMap();

		// exclude css file
		filter.excludeExtension("css");

		if (isFilterImage.isSelected()) {
			filter.excludeExtension("jpg");
			filter.excludeExtension("gif");
			filter.excludeExtension("png");
			filter.excludeExtension("jpeg");
			filter.excludeExtension("bmp");
			filter.excludeExtension("tif");
		}

		if (isFilterMultimedia.isSelected()) {
			filter.excludeExtension("avi");
			filter.excludeExtension("mov");
			filter.excludeExtension("flv");
			filter.excludeExtension("mpeg");
			filter.excludeExtension("mp3");
		}

		// The String cast holds because AddExtButtonListener only adds the String returned by
		// getText.
		Enumeration en = listModel.elements();
		while (en.hasMoreElements()) {
			filter.excludeExtension((String) en.nextElement());
		}

		return filter;
	}

	// esegue l'estrazione dei link in un thread separato
	private class ProcessLink implements Runnable, ActionListener {
		/**
		 * Set by run() on the worker thread and read by actionPerformed on the event dispatch
		 * thread when Stop is pressed.
		 */
		private ExtractorLink extractor;

		/**
		 * Works in this order: read the settings, lock the URL field, hook Stop, build the filter
		 * and extractor, optionally load robots rules, configure threads and wait, subscribe the
		 * panel before getUrlList, then build the SiteMap defaults and pass them with the URLs to
		 * JElementList.
		 */
		public void run() {
			try {
				// The SpinnerNumberModels hold Integer values, so these casts and unboxing
				// succeed.
				int nSpider = (Integer) spinnerSpider.getValue();
				int sleep = (Integer) spinnerTime.getValue();
				fieldUrl.setEnabled(false);
				String url = fieldUrl.getText();
				// Hooks this worker onto Stop for the length of the run; both the success path and
				// the catch block remove it, so later clicks do not reach a finished run.
				buttonStop.addActionListener(this);

				FilterSiteMap filter = createFilterSiteMap();

				extractor = new ExtractorLink(url, filter);
								
				if(isFilterRobots.isSelected()) {
					try {
						filter.setFilterRobots(true, new URL("http://" + extractor.getBaseUrl() + "robots.txt"));						
					} catch (FileNotFoundException exc) {
					}
				}
				
				extractor.setMaxSpider(nSpider);
				extractor.setTimeSleep(sleep);

				// Subscribed before getUrlList so the counters and the progress bar follow the
				// crawl.
				extractor.addObserver(JSiteMap.this);

				Collection<UrlElement> list = extractor.getUrlList();

				SiteMap siteMap = new SiteMap();
				siteMap.setDefaultFrequency((String) comboBoxFrequency
						.getSelectedItem());
				// Concatenating with an empty string turns the selected priority item into its
				// string form.
				siteMap.setDefaultPriority(""
						+ comboBoxPriority.getSelectedItem());
				siteMap.setDefaultLastmod(fieldLastMod.getText());

				JElementList listEl = new JElementList(siteMap, list);
				listEl.dispose();

				buttonStop.removeActionListener(this);
				
				// Returns the form to its default states; Estrai comes back enabled because the
				// URL field, locked during the run, still holds text.
				requestFocus();
				setDeafultComponent();
				
			} catch (Exception ex) {
				// l'estrazione fallita riporta il pannello allo stato iniziale e mostra l'errore
				buttonStop.removeActionListener(this);
				setDeafultComponent();
				JOptionPane.showMessageDialog(JSiteMap.this, "Estrazione non riuscita: " + ex.getMessage(),
						"Errore", JOptionPane.ERROR_MESSAGE);
			}
		}

		public void actionPerformed(ActionEvent e) {
			// Stop premuto prima che l'estrattore sia creato non ha nulla da fermare
			if (e.getSource() == buttonStop && extractor != null)
				extractor.stop();
		}
	}
}
