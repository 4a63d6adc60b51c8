/*
 * Reads a robots.txt over HTTP into a map from lowercased user-agent name to its Disallow path
 * prefixes, then answers whether a URL path falls under one of them. parseAndloadMap must run
 * before isDisallow, since the map starts empty and unknown agents get false; a second parse adds
 * to or replaces entries in the same map.
 */
package jalvotia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class Robots {

	/**
	 * Keys are agent names; each value's keys are disallowed path prefixes and its values are
	 * always null.
	 */
	private HashMap<String, HashMap<String, String>> agent;

	// costruttore classe
	public Robots() {
		agent = new HashMap<String, HashMap<String, String>>();
	}

	public void parseAndloadMap(URL url) throws IOException {
		String userAgent = "user-agent";

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		BufferedReader read = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));

		String line = read.readLine();

		while (line != null) {
			if (line.startsWith("#")) {
				line = read.readLine();
				continue;
			}

			// se la riga letta inizia con user agent allora è un nuovo
			// user-agent
			if (line.toLowerCase().startsWith(userAgent.toLowerCase())) {

				// creo la hashmap per contenere le varie direttive
				HashMap<String, String> disallow = new HashMap<String, String>();
				
				// i user-agent consecutivi condividono le stesse direttive
				while (line != null && line.toLowerCase().startsWith(userAgent)) {
					// setto il nome del sisteme utente
					String agentName = line.toLowerCase().trim()
							.replaceAll(userAgent + ":", "");
					agent.put(agentName.trim(), disallow);
					line = read.readLine();
				}

				while (line != null
						&& !line.toLowerCase().startsWith(
								userAgent.toLowerCase())) {

					if (line.toLowerCase().startsWith("disallow")) {
						// Example: "Disallow: /Private" lowercases and trims to "disallow:
						// /private", the replace leaves " /private", and the stored prefix is
						// "/private".
						String path = line.toLowerCase().trim()
								.replaceAll("disallow:", "");
						
						// un Disallow vuoto non esclude nulla
						if (path.trim().length() != 0)
							disallow.put(path.trim(), null);
					}
					
					line = read.readLine();
				}
			} else
				line = read.readLine();
		}

		read.close();
		connection.disconnect();
	}

	public boolean isDisallow(String userAgent, URL url) {
		// Only the exact lowercased agent name is looked up; the match below is case-insensitive,
		// so path "/Private/a.html" is disallowed by "/private".
		if (agent.containsKey(userAgent.toLowerCase())) {
			HashMap<String, String> map = agent.get(userAgent.toLowerCase());
			Iterator<String> it = map.keySet().iterator();

			String path = url.getPath();
			
			while (it.hasNext()) {
				String line = it.next();
				System.out.println(line);
				if (path.toLowerCase().startsWith(line.toLowerCase()))
					return true;
			}

			return false;
		}

		return false;
	}
}
