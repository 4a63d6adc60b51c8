package jalvotia;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Parametri della query di un indirizzo HTTP GET, nell'ordine in cui sono scritti.
 */
public class HttpQueryGet {

	private LinkedList<String> params;

	/**
	 * @param query query dell'indirizzo come la restituisce URL.getQuery(), null se manca
	 */
	public HttpQueryGet(String query) {
		params = new LinkedList<String>();
		if (query != null)
			for (String param : query.split("&"))
				if (param.length() != 0)
					params.add(param);
	}

	/**
	 * Rimuove tutti i parametri con questo nome, senza distinguere maiuscole e minuscole.
	 *
	 * @param name nome del parametro
	 */
	public void remove(String name) {
		Iterator<String> it = params.iterator();
		while (it.hasNext())
			if (it.next().split("=", 2)[0].equalsIgnoreCase(name))
				it.remove();
	}

	/**
	 * @return "?" seguito dai parametri separati da "&", stringa vuota se non ce ne sono
	 */
	public String toString() {
		String query = "";
		for (String param : params)
			query += (query.length() == 0 ? "?" : "&") + param;
		return query;
	}
}
