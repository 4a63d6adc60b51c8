package jalvotia;

import java.util.Comparator;

/**
 * Classe che rappresenta un nodo della struttura dati in memoria che gestisce la 
 * lista degli indirizzi da inserire nel solfware generatore
 */
public class UrlElement implements Comparator<UrlElement> {
	
	private String url;
	private int code;
	
	/**
	 * 
	 * @param url l'indirizzo aggiunto alla lista per quella sessione di ricerca
	 * @param code il codice di priorita' utilizzato dal comparator per inserire l'url nella lista
	 */
	public UrlElement( String url, int code ) { 
		this.url = url;
		this.code = code;
	}
	
	/**
	 * 
	 * @return il codice di priorita' utilizzato dal comparator per inserire l'url nella lista
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * 
	 * @return l'indirizzo aggiunto alla lista per quella sessione di ricerca
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Crea un ordinamento crescente tra i nodi della lista 
	 */
	@Override
	public int compare(UrlElement o1, UrlElement o2) {
		
		// Equal codes fall back to the lowercased url, so urls that differ only in case compare as
		// 0 and a sorted set keeps just one.
		if ( o1.getCode() == o2.getCode() ) {
			return o1.getUrl().toLowerCase().compareTo( o2.getUrl().toLowerCase() );
		}
		else {
			// The lower code sorts first. Only the arguments are read, never this instance.
			return o1.getCode() >=o2.getCode() ? 1 : -1;
		}
		
	}

}
