package jalvotia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

/**
 * Aiuti dei test: un sito servito su 127.0.0.1 e la ricerca dei componenti nelle finestre aperte.
 */
class Helpers {

	/**
	 * Serve le pagine date a coppie (percorso, contenuto) come text/html, gli altri percorsi
	 * rispondono 404.
	 *
	 * @param requested riceve il percorso di ogni richiesta
	 * @return indirizzo del sito senza http://
	 */
	static String site(final List<String> requested, String... pages) throws IOException {
		final Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pages.length; i += 2)
			map.put(pages[i], pages[i + 1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requested.add(path);
			if (map.containsKey(path)) {
				byte[] body = map.get(path).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Attende fino a 10 secondi un componente del tipo dato in una finestra visibile.
	 */
	static <T extends Component> T find(Class<T> type, Predicate<T> test) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? search(window, type, test) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " non trovato");
	}

	/**
	 * Cerca un componente del tipo dato in c e nei suoi figli.
	 */
	static <T extends Component> T search(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = search(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Attende fino a 10 secondi che la condizione sia vera.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			throw new AssertionError(what);
	}

	/**
	 * Chiude tutte le finestre rimaste aperte.
	 */
	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}
}
