package jalvotia;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterSiteMap {

	private int level = -1;
	private boolean filterRobots = false;
	private boolean filterSessid = true;
	private HashMap<String, String> extension;
	private Robots robots;
	private static HashMap<String, String> pageExtension;
	private static final String[] sessid = {"phpsessid", "sid", "jsessid", "sessionid", "phpsessionid"};

	// estensioni considerate pagine
	static {
		// Only the keys matter. The lookup in pageExtension is case-sensitive, so "HTML" does not count
		// as a page.
		pageExtension = new HashMap<String, String>();
		pageExtension.put("htm", null);
		pageExtension.put("html", null);
		pageExtension.put("php", null);
		pageExtension.put("asp", null);
		pageExtension.put("aspx", null);
		pageExtension.put("jsp", null);
		pageExtension.put("shtm", null);
		pageExtension.put("shtml", null);
		pageExtension.put("py", null);
		pageExtension.put("pl", null);
		pageExtension.put("do", null);
		pageExtension.put("mv", null);
		pageExtension.put("mvc", null);
		pageExtension.put("php5", null);
		pageExtension.put("phtml", null);
		pageExtension.put("cfm", null);
		pageExtension.put("cgi", null);
	}

	public FilterSiteMap() {
		this.extension = new HashMap<String, String>();
		this.robots = new Robots();
	}

	/**
	 * Restituisce vero se il Content-Type è  di tipo testuale,
	 * se non è valorizzato lo considera valido a prescindere.
	 *
	 * @param connection
	 * @return vero se è valorizzato come "text/html" o non ne riceve alcuna
	 */
	public boolean isValidHeader(HttpURLConnection connection) {
		String textContent = connection.getHeaderField("Content-Type");
		// A missing or empty Content-Type passes. The check is a case-sensitive prefix, so
		// "text/html; charset=UTF-8" passes.
		if (textContent != null)
			return textContent.length() == 0 || textContent.startsWith("text/html");
		return true;
	}

	/**
	 * Da definire tipologie di elementi da non analizzare.
	 * Se una pagina contiene dentro una tag con una di queste
	 * come estensione del path/filename le escludiamo.
	 * Esempio:
	 * /immagini/imamgine.gif		// sarebbe l'URL
	 * esclude .gif
	 *
	 * @param ext tipo di estensione
	 */
	public void excludeExtension(String ext) {
		// Stored lowercased so isExtensionValid matches regardless of case.
		this.extension.put(ext.toLowerCase(), ext);
	}

	/**
	 * @param ext estensione della risorsa
	 * @return vero se l'estensione fossa valida
	 */
	public boolean isExtensionValid(String ext) {
		return !extension.containsKey(ext.toLowerCase());
	}

	/**
	 * @return vero se viene filtrato secondo il file robots.txt
	 */
	public boolean isFilterRobots() {
		return filterRobots;
	}

	/**
	 * @return vero se viene filtrato tutti i link delle sessioni
	 */
	public boolean isFilterSessid() {
		return filterSessid;
	}

	/**
	 * @param filterSessid true per filtrare i link delle sessioni
	 */
	public void setFilterSessid(boolean filterSessid) {
		this.filterSessid = filterSessid;
	}

	/**
	 * Definisce il filtro attraverso il file robots.txt
	 *
	 * @param filterRobots
	 * @param url          indirizzo del file robots
	 * @throws IOException
	 */
	public void setFilterRobots(boolean filterRobots, URL url) throws IOException {
		this.filterRobots = filterRobots;
		if (filterRobots)
			robots.parseAndloadMap(url);
	}

	/**
	 * Definisce il livello di profondità valido.
	 *
	 * @param level livello di profondità
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @param url
	 * @return vero se è una pagina, questo permette di non fare una
	 * connessione
	 */
	public static boolean isPage(URL url) {
		String ext = getExtension(url.getFile());
		// A path without an extension, such as "/" or "/dir/", is treated as a page.
		if (ext.length() == 0)
			return true;
		return pageExtension.containsKey(ext);
	}

	/**
	 * @return livello di profondità definito
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Ricava l'estensione al nome del file se esiste.
	 *
	 * @param link percorso della pagina
	 * @return estensione o empty
	 */
	public static String getExtension(String link) {
		// Returns the extension of the first "/name.ext" found; text after it up to the next slash
		// is skipped. "/a/page.html?x=1" gives "html" and "/dir/" gives "".
		Pattern pattern = Pattern.compile("\\/([a-zA-Z0-9_\\-\\$\\%\\s]+)\\.([a-zA-Z0-9\\-\\$]+)([^\\/]*)");
		Matcher match = pattern.matcher(link);
		if (match.find())
			return match.group(2);
		return "";
	}

	/**
	 * Scarta quei link che non sono validi
	 *
	 * @return false se il file contiene ":" o il link ha un riferimento (#),
	 * se l'estensione è esclusa o se il robots.txt non permette l'indirizzo
	 */
	public boolean filter(String link) throws MalformedURLException {
		URL url = new URL(link);
		// Any colon in the path or query, or any fragment, rejects the link. Robots rules are
		// checked only when enabled.
		Pattern pattern = Pattern.compile("(([^\\:]+):)");
		Matcher match = pattern.matcher(url.getFile());
		if (match.find() || url.getRef() != null)
			return false;
		return isExtensionValid(getExtension(url.getFile())) &&
				(!isFilterRobots() || !isDisallow(url));
	}

	/**
	 * @param page pagina
	 * @return vero se l'indirizzo non è permesso dal file robots.txt
	 */
	protected boolean isDisallow(URL page) {
		return robots.isDisallow("*", page);
	}

	/**
	 * Ci sono link che non sono indirizzi web ma indirizzi email.
	 *
	 * @param link link
	 * @return ture se è una mail
	 */
	public static boolean isEmail(String link) {
		Pattern pattern = Pattern.compile("mailto:[a-zA-Z0-9_\\.]+@[a-zA-Z0-9-]+\\.[a-zA-Z]{0,4}");
		Matcher match = pattern.matcher(link);
		return match.find();
	}

	/**
	 * Qualche sito web usa un parametro sessione che conserva dati di un utente.
	 *
	 * @param link indirizzo da pulire di parametri sessione
	 * @return link pulito dai dati di sessione, null se l'indirizzo non è valido
	 */
	public static String clearSessionLink(String link) {
		try {
			URL url = new URL(link);
			HttpQueryGet query = new HttpQueryGet(url.getQuery());
			for (int i = 0; i < sessid.length; i++)
				query.remove(sessid[i]);
			// The result is always http, and port and fragment are dropped, so the same page on
			// another port gives the same key. Malformed input returns null.
			return "http://" + url.getHost() + url.getPath() + query.toString();
		} catch (MalformedURLException ex) {
		}
		return null;
	}
}
