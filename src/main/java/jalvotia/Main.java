package jalvotia;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalvotia.robots.NoRobotException;

/**
 * Classe di test di cui è possibile eseguire la main per effettuare un test del
 * programma.
 * 
 */
public class Main {

	/**
	 * Metodo main
	 * 
	 * Stampa a schermo il path di un URL di prova.
	 */
	public static void main(String[] argv) throws MalformedURLException, NoRobotException, IOException {
		// Prints only the path part, here "/simplesoft/web/en/index.php".
		URL url = new URL("http://localhost/simplesoft/web/en/index.php");
		
		System.out.println(url.getPath());
	}
	


	/**
	 * Removes one session parameter from a link and returns the link unchanged when there is none.
	 * "a.php?PHPSESSID=ab12&x=1" gives "a.php?x=1", "a.php?x=1&sid=ab&y=2" gives "a.php?x=1&y=2",
	 * and "a.php?sid=ab" gives "a.php". Names match case-sensitively and the value must be
	 * alphanumeric. Because the leading .* is greedy, the last session parameter is the one
	 * removed.
	 */
	public static String clearSessionLink(String link) {
		
		String regex = "((.*)((\\?|(&|&amp;))(PHPSESSID|JSESSID|phpsessid|jsessid|SID|sid)=([a-zA-Z0-9]+))((&amp;|&)?)(.*))";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(link);

		if (match.find()) {

			for(int i = 0; i < 11; i++) {
				System.out.println("Match " + i + " : " + match.group(i));
			}

			/*
			 * match.group(2)  -> tutta la stringa prima del session id
			 * match.group(4)  -> separatore prima del session id ( ? & &amp; )
			 * match.group(6)  -> parametro del session id
			 * match.group(7)  -> valore del session id
			 * match.group(8)  -> separatore dopo il session id (&amp;|&)?
			 * match.group(10) -> parametri dopo il session id
			 */

			String url = match.group(2);

			// controllo se la query del tipo url?query e
			// mi sono trovato il parametro prima del sessid o è l'unico
			// se si, controllo se dopo il parametro c'è un&
			// e restituisco questo per il ripristino nel link

			if (match.group(4).equals("?") && match.group(8).length() != 0) {
				if (match.group(10).length() != 0) {
					url += "?" + match.group(10);
				}
			}

			// controllo se la query del tipo url?query= e
			// se il session id e dopo il parametro, controllo
			// se ci sono altri parametri dopo e li recupero

			else if (match.group(8).length() != 0) {
				if (match.group(10).length() != 0)
					url += match.group(4) + match.group(10);
			}

			return url;
		}

		return link;
	}


}
