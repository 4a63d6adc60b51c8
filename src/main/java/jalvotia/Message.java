package jalvotia;

/**
 * Messaggio che ExtractorLink invia ai suoi ascoltatori.
 * Tipi del messaggio e relativo contenuto:
 * 0 URL aggiunto alla sitemap (numero di URL fino ad ora),
 * 1 spider avviato e 2 spider terminato (identificativo dello spider),
 * 3 link in coda e 4 link preso da uno spider (dimensione della coda),
 * 6 inizio e 7 fine dell'estrazione (tempo in millisecondi).
 */
public class Message {

	private int type;
	private int code;
	private Object content;

	/**
	 * @param type    tipo del messaggio
	 * @param code    codice dell'evento
	 * @param content contenuto del messaggio, il suo significato dipende dal tipo
	 */
	public Message(int type, int code, Object content) {
		this.type = type;
		this.code = code;
		this.content = content;
	}

	/**
	 * @return tipo del messaggio
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return contenuto del messaggio
	 */
	public Object getMessage() {
		return content;
	}
}
