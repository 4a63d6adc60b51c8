package jalvotia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * L'estrattore contiene la coda con tutti gi indirizzi delle pagine religstrati.
 *
 */
public class ExtractorLink extends Observable {

	private Semaphore mutex;
	// pagine in coda o in elaborazione da uno spider
	private AtomicInteger pending = new AtomicInteger();
	private Buffer<URL> buffer;
	// indirizzi registrati
	private Hashtable<String, String> registerUrl;
	// costituisce la sitemap
	private Hashtable<String, Integer> urlList;
	public static String USER_AGENT_MOZILLA = "Firefox (WindowsXP) " +
			"- Mozilla/5.0 (Windows; U; Windows NT 5.1; en-GB; rv:1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";
	public static String USER_AGENT_GOOGLE_BOT = "Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)";
	public static String USER_AGENT_YAHOO_BOT = "Mozilla/5.0 (compatible; Yahoo! Slurp/3.0; http://help.yahoo.com/help/us/ysearch/slurp)";
	public static String USER_AGENT_ASK_BOT = "Mozilla/5.0 (compatible; Ask Jeeves/Teoma; +http://about.ask.com/en/docs/about/webmasters.shtml)";
	private String baseUrl;
	private FilterSiteMap filter;
	private String userAgent;
	private int timeSleep = 1000;
	private int maxSpider = 6;

	long totTimeEl;

	public ExtractorLink(String baseUrl) {
		this(baseUrl, new FilterSiteMap());
	}

	public ExtractorLink(String baseUrl, FilterSiteMap filter) {
		// una cartella senza estensione riceve un / alla fine della URL
		this.baseUrl = baseUrl;
		if (FilterSiteMap.getExtension(baseUrl).equals("") && !baseUrl.endsWith("/"))
			this.baseUrl = baseUrl + "/";
		this.filter = filter;
		this.buffer = new Buffer<URL>();
		// A stop that comes before getUrlList leaves a permit here, so the crawl ends at once.
		mutex = new Semaphore(0);
		registerUrl = new Hashtable<String, String>();
		urlList = new Hashtable<String, Integer>();
		userAgent = USER_AGENT_MOZILLA;
	}

	/**
	 * Definisce il numero massimo di spider (thread in parallelo)
	 *
	 * @param maxSpider numero di spider attivi contemporaneamente nel processo.
	 */
	public void setMaxSpider(int maxSpider) {
		this.maxSpider = maxSpider;
	}

	/**
	 * Imposta il tempo di attesa(in millisecondi) fra una pagina e la sucessiva.
	 *
	 * @param timeSleep tempo in millisecondi fra il processare una pagina e la sucessiva.
	 */
	public void setTimeSleep(int timeSleep) {
		this.timeSleep = timeSleep;
	}

	/**
	 * Getter dello User Agent
	 *
	 * @return User Agent in uso per l'indicizzazione del sito
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Definisce lo User Agent
	 *
	 * @param userAgent User Agent per l'indicizzazione del sito
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Definisce il filtro.
	 *
	 * @param filter
	 */
	public void setFilter(FilterSiteMap filter) {
		this.filter = filter;
	}

	/**
	 * Inserisce un URL nella coda se l'indirizzo non è stato ancora registrato
	 *
	 * @param link url da aggiungere nella coda
	 * @throws MalformedURLException
	 */
	protected synchronized void appendQueueUrl(String link)
			throws MalformedURLException {
		// The key is the link without session parameters, lowercased. Links that differ only in
		// case or session id are queued once, and the URL queued is the link as given. The method
		// is synchronized so the check and the register are one step.
		String linkNotSession = FilterSiteMap.clearSessionLink(link);
		// controlla se l'indirizzo alla pagina non è contenuto all'interno
		// del dizionario dei registri delle pagine.
		if (!registerUrl.containsKey(linkNotSession.toLowerCase())) {
			// registra il nuovo indirizzo
			registerUrl.put(linkNotSession.toLowerCase(), linkNotSession);
			URL url = new URL(link);
			pending.incrementAndGet();
			buffer.push(url);
			appendMessageNotify(3, -1, buffer.size());
		}
	}

	/**
	 * @param link indirizzo di cui si vuole sapere se è già registrato
	 * @return vero se l'indirizzo è stato registrato
	 */
	protected boolean containsUrl(String link) {
		String linkNotSession = FilterSiteMap.clearSessionLink(link);
		return registerUrl.containsKey(linkNotSession.toLowerCase());
	}

	/**
	 * Scarica la pagina e inserisce all'interno della queue tutti i link estratti.
	 * Le risorse con un'estensione che non indica una pagina vengono ignorate
	 * senza connessione; la risposta viene letta solo se il Content-Type è
	 * "text/html" o assente.
	 *
	 * @param url indirizzo della pagina
	 * @return codice di risposta HTTP, -1 se la pagina non è stata richiesta
	 */
	public int extractLinkToUrl(URL url) {

		HttpURLConnection connection = null;
		int code = -1;
		try {
			if (!FilterSiteMap.isPage(url))
				return code;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("user-agent", userAgent);
			// controlla se il tipo dei dati inviati dal server è di tipo testuale
			if (!filter.isValidHeader(connection))
				return -1;
			code = connection.getResponseCode(); // richiede la riposta
			// se l'indirizzo non appartiene al dominio del sito codeReponse
			if (!connection.getURL().toString().startsWith("http://" + baseUrl))
				return code;
			BufferedReader read = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			String line = read.readLine(); // legge il contenuto della pagina
			// finchè il contenuto della pagina non contiene più righe viene interrotta
			while (line != null) {
				matchLink(url, line); // trova tutti gli indirizzi nella linea di testo
				line = read.readLine();
			}
			read.close();
		} catch (IOException e) {
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return code;
	}

	/**
	 * Sfruttando delle espressioni regolari, cerca tutte le linee contenenti
	 * tag con l'attributo href e ne ricava gli indirizzi.
	 *
	 * @param url
	 * @param html
	 * @throws MalformedURLException
	 */
	private void matchLink(URL url, String html) throws MalformedURLException {
		// espressione regolare per trovare tutti i link all'interno del testo in considerazione
		Pattern pattern = Pattern.compile("<a *([^>]*) href([\\s]*)=([\\s]*)\"([^\"]+)\"([\\s]*)([^>]*)>");
		Matcher match = pattern.matcher(html);
		while (match.find()) {
			String link = match.group(4);
			// il link contiene tutto l'indirizzo, tipo ("http://www.sitoweb.example/pagina.html")
			if (link.startsWith("http://")) {
				// il dominio deve essere interno al sitoweb
				if (link.startsWith("http://" + getBaseUrl()) && !containsUrl(link) && filter.filter(link))
					appendQueueUrl(link);
			} else {
				// il link non contiene il dominio,
				// potrebbe indicare una email, "#", oppure un indirizzo relativo
				if (!FilterSiteMap.isEmail(link) && !link.startsWith("#")) {
					link = compositeRealtiveUrl(url, baseUrl, link); // trasforma l'indirizzo relativo
					if (!containsUrl(link) && filter.filter(link) && link.startsWith("http://" + getBaseUrl()))
						appendQueueUrl(link);
				}

			}
		}
	}

	/**
	 * Getter della URL di base del sitoweb
	 *
	 * @return URL di base del sitoweb
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Definisce l'indirizzo base(senza http)
	 *
	 * @param baseUrl
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Metodo di ingresso che attiva tutto il processo.
	 * Estrae dalla pagina iniziale i link rimanenti all'interno del sitoweb.
	 *
	 * @return tutti i link interni del sitoweb
	 * @throws InterruptedException
	 * @throws MalformedURLException
	 */
	public Collection<UrlElement> getUrlList()
			throws InterruptedException, MalformedURLException {
		URL url = new URL("http://" + getBaseUrl());
		// estrae i link della pagina iniziale
		pending.incrementAndGet();
		buffer.push(url);
		long start = System.currentTimeMillis();
		appendMessageNotify(6, 0, start);
		// One permit per spider. A spider holds one from before pop until pop returns, and frees
		// it while it downloads a page.
		Semaphore semaphore = new Semaphore(maxSpider);
		// prima volta che viene utilizzato, blocca il thread principale
		// fino a che la coda del buffer è vuota e i Thread Spider hanno
		// tutti lo stesso numero di permessi.
		mutex.release(maxSpider);
		Thread[] spider = new Thread[maxSpider];
		// fa partire più spider che processano
		// gli indirizzi all'interno della coda
		for (int i = 0; i < maxSpider; i++) {
			Spider sp = new Spider(i, semaphore);
			spider[i] = new Thread(sp);
			spider[i].start();
		}
		// Spiders blocked in pop or sleep end with InterruptedException.
		mutex.acquire();
		for (int i = 0; i < spider.length; i++)
			spider[i].interrupt();
		LinkedList<UrlElement> list = new LinkedList<UrlElement>();
		Enumeration<String> en = urlList.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			int code = urlList.get(key);
			list.add(new UrlElement(key, code));
		}
		appendMessageNotify(7, 0, System.currentTimeMillis());
		// The UrlElement instance serves as the comparator.
		Collections.sort(list, new UrlElement("", 0));
		return list;
	}

	/**
	 * Nella sitemap inserisce solo l'indirizzo senza i parametri di sessione.
	 *
	 * @see FilterSiteMap#clearSessionLink
	 */
	protected synchronized void addUrl(String link, int codeResponse) {
		// Keyed by the session-free link with case kept; a later call for the same key replaces
		// the code.
		urlList.put(FilterSiteMap.clearSessionLink(link), codeResponse);
		appendMessageNotify(0, codeResponse, urlList.size());
	}

	/**
	 * Genera un notifica monitorizzabile da un ascoltatore.
	 *
	 * @param type    codice del messaggio @see Message
	 * @param code    codice dell'evento
	 * @param content in base alla tipologia in <code>type</code> ha un significato per l'ascoltatore.
	 */
	protected void appendMessageNotify(int type, int code, Object content) {
		Message msg = new Message(type, code, content);
		// One thread per message, so a slow observer does not hold up a spider, but messages may
		// reach observers out of order.
		Thread thread = new Thread(new NotifyObserver(msg));
		thread.start();
	}

	/**
	 * Classe interna che estrae gli indirizzi dalla coda e ne processa le pagine.
	 * L'indice di Spider, identificativo e progressivo lo usiamo solo a titolo informativo.
	 * Il semaforo è condiviso da tutti gli Spider: se la coda è vuota e nessun
	 * permesso è più disponibile, la computazione è terminata.
	 *
	 */
	private class Spider implements Runnable {

		private Semaphore semaphore;
		private int ID;

		/**
		 * This runs in the thread calling getUrlList. The spiders must be created before its
		 * mutex.acquire, or that call would not block.
		 */
		public Spider(int ID, Semaphore semaphore) {
			this.ID = ID;
			this.semaphore = semaphore;
			try {
				mutex.acquire();
			} catch (InterruptedException ex) {
			}
		}

		/**
		 * Fa partire il Thread che attraverso il semaforo e la coda decide
		 * di effettuare operazioni di input/output.
		 */
		public void run() {
			appendMessageNotify(1, -1, ID);
			try {
				URL urlPage;
				while (true) {
					semaphore.acquire();
					// An empty queue with no free permit and no page still pending is taken as
					// every spider waiting for work, none holding or downloading a page that could
					// add links. That ends the crawl and releases the main thread; this spider then
					// blocks in pop until interrupted.
					if (buffer.size() == 0) {
						if (semaphore.availablePermits() == 0 && pending.get() == 0)
							mutex.release();
					}
					urlPage = buffer.pop();
					semaphore.release();
					appendMessageNotify(4, ID, buffer.size());
					int code = extractLinkToUrl(urlPage);
					addUrl(urlPage.toString(), code);
					pending.decrementAndGet();
					Thread.sleep(timeSleep);
				}
			} catch (InterruptedException ex) {
				appendMessageNotify(2, -1, ID);
			}
		}
	}

	/**
	 * Fa terminare il processo chiudendo la coda ed interrompendo il Thread condizionato.
	 */
	public void stop() {
		// With the queue empty the spiders wait in pop. Releasing the mutex lets getUrlList
		// continue and interrupt them.
		buffer.clear();
		if (mutex.availablePermits() == 0)
			mutex.release();
	}

	/**
	 * Interpreta l'indirizzo relativo. Se sintatticamente l'indirizzo è valido all'interno
	 * del dominio, allora ritorna un indirizzo completo della HTTP URI (es:http://www.sito.example/index.php).
	 *
	 * @param url  indirizzo della pagina in cui è stato trovato il link
	 * @param root indirizzo base del sitoweb (senza http)
	 * @param link indirizzo relativo da valutare
	 * @return indirizzo completo dell'indirizzo relativo
	 * @throws MalformedURLException
	 */
	public static String compositeRealtiveUrl(URL url, String root, String link)
			throws MalformedURLException {
		String subPath = getSubPath(url, root);
		if (link.equals("/"))
			return "http://" + root;
		else if (link.startsWith("//")) {
			// slash (/) doppio, omette il protocollo
			// ma è comunque un indirizzo assoluto
			link = link.substring(2, link.length());
			if (!link.toLowerCase().startsWith("http://"))
				link = "http://" + link;
			return link;
		} else if (link.startsWith("/")) {
			link = link.substring(1, link.length());
			link = "http://" + root + link;
			return link;
		} else if (link.startsWith("../")) {
			String path = "";
			LinkedList<String> listSubPath = getListSubPath(url, root);
			while (link.startsWith("../")) {
				link = link.substring(3, link.length());
				// More "../" than directory levels stay at the site root, as in a browser.
				if (!listSubPath.isEmpty())
					listSubPath.removeLast();
			}
			if (!listSubPath.isEmpty())
				for (int i = 0; i < listSubPath.size(); i++)
					path = path + listSubPath.get(i) + "/";
			link = "http://" + root + path + link;
			return link;
		} else if (link.startsWith("./")) {
			link = link.substring(2, link.length());
			return "http://" + root + subPath + link;
		}
		return "http://" + root + subPath + link;
	}

	public static LinkedList<String> getListSubPath(URL url, String root) {
		LinkedList<String> subPath = new LinkedList<String>();
		Pattern p = Pattern.compile(root + "(.+)\\/(.*)");
		Matcher match = p.matcher(url.toString());
		if (match.find()) {
			StringTokenizer token = new StringTokenizer(match.group(1), "/");
			while (token.hasMoreTokens())
				subPath.addLast(token.nextToken());
		}
		return subPath;
	}

	/**
	 * Estrae il path della pagina successivo all'indirizzo base.
	 *
	 * @param url  indirizzo della pagina
	 * @param root indirizzo base del sitoweb (senza http)
	 * @return path terminato da "/", oppure stringa vuota
	 */
	public static String getSubPath(URL url, String root) {
		// "(.+)" is greedy, so group 1 is the whole directory path: ".../a/b/p.html" gives "a/b/".
		Pattern p = Pattern.compile(root + "(.+)\\/(.*)");
		Matcher match = p.matcher(url.toString());
		if (match.find())
			return match.group(1) + "/";
		return "";
	}

	/**
	 * Permette di attivare l'invocazione dei metodi degli ascoltatori da parte del emittente.
	 * Usando un thread,noi possiamo gestire gli
	 * eventuali blocchi da parte di un utente che non ha implementato al meglio l'ascoltatore.
	 *
	 */
	private class NotifyObserver implements Runnable {

		private Message msg;

		public NotifyObserver(Message msg) {
			this.msg = msg;
		}

		public void run() {
			notifyMessage(msg);
		}
	}

	/**
	 * Notifica a tutti gli ascoltatori un messaggio.
	 */
	protected synchronized void notifyMessage(Message msg) {
		// This shares the monitor with addUrl and appendQueueUrl. Observers are called one at a
		// time, and a slow one delays those methods.
		setChanged();
		notifyObservers(msg);
	}
}
