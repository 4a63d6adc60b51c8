package jalvotia;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Classe usata per dichiarare l'elenco delle pagine del proprio sito.
 * I motori di ricerca possono quindi massimizzare l'indicizzazione delle pagine all'interno del sito.
 * http://www.sitemaps.org/protocol.html
 *
 */
public class SiteMap {

	
	/**
	 * Stringhe contenenti i valori ammessi
	 */
	
	public static String[] frequency = { "always", "hourly", "daily", "weekly", "monthly", "yearly", "never" };
	/**
	 * Allowed priorities run from 0.1 to 1.0 in steps of 0.1.
	 */
	public static Double[] priority = { 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0 };
	
	/**
	 * Valori di default
	 */
	private String defaultFrequency = "weekly";
        
	/**
	 * Kept as text and written into the priority tag unchanged, like the other defaults.
	 */
	private String defaultPriority = "0.5";
	private String defaultLastmod;
	
	public SiteMap() {
	    Date now = new Date();
	    // The default lastmod is the day this object was built, in the default time zone, as
	    // four-digit year, month and day; it is not refreshed later.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    this.defaultLastmod = sdf.format(now);
	}	

	
	/**
	 * Restituisce l'array di oggetti Link contenente tutti gli indirizzi del sito.
	 * @param coll elenco di indirizzi relativi al sito
	 * @return l'array di oggetti Link contenente tutti gli indirizzi del sito.
	 */
	public LinkElement[] getLinkElements( Collection<UrlElement> coll ) {
		
		// Output order follows the iteration order of coll, and an empty collection gives an empty
		// array.
		LinkElement[] linkElement = new LinkElement[coll.size()];
		Iterator<UrlElement> it = coll.iterator();
                int index = 0;
		
		while( it.hasNext() ) {
			
			String urlPage = it.next().getUrl();
			LinkElement element = new LinkElement();
			
			// Each element takes the defaults current at this call, so changing them afterwards
			// leaves elements already built unchanged.
			element.setFrequency(getDefaultFrequency());
                        element.setLastmod(getDefaultLastmod());
                        
			element.setPriority(getDefaultPriority());
                        
			element.setUrl( urlPage );
			
			linkElement[index] = element;
			index++;
			
		}
		
		return linkElement;
		
	}

    /**
     * Scrive sul file la lista degli indirizzi del sito in formato XML
     * @param element array di oggetti LinkElements
     * @param stream lo stream su cui scrivere l'elenco
     * @throws java.io.IOException
     */
    public static void writeXmlSiteMap(LinkElement[] element, DataOutputStream stream) throws IOException {

		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		header += "<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\" ";
		header += "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		header += "xsi:schemaLocation=\"http://www.google.com/schemas/sitemap/0.84 http://www.sitemaps.org/schemas/sitemap/0.9/sitemap.xsd\">\r\n";
		
		// writeBytes emits one byte per char, its low eight bits, so only ASCII text matches the
		// UTF-8 declaration.
		stream.writeBytes( header );
		
		for(int i = 0; i < element.length; i++) {
			
			// Values go into the tags exactly as returned. Keep this layout in step with
			// generateXmlSiteMap so both give the same text.
			String temp = "\t<url>\n" +
			"\t\t<loc>" + element[i].getUrl() + "</loc>\r\n" +
			"\t\t<lastmod>" + element[i].getLastmod() + "</lastmod>\r\n" +
			"\t\t<changefreq>" + element[i].getFrequency() + "</changefreq>\r\n" +
			"\t\t<priority>" + element[i].getPriority() + "</priority>\r\n" +
			"\t</url>\r\n";		
			
			stream.writeBytes( temp );
			
		}
		
		// The closing tag ends the output with no trailing newline.
		stream.writeBytes( "</urlset>" );

	}

    /**
     * Costruisce una stringa contenente la lista degli indirizzi del sito in formato XML
     * @param element lista degli indirizzi del sito in formato XML
     * @return l'elenco degli indirizzi del sito in formato XML
     */
   public static String generateXmlSiteMap(LinkElement[] element) {

		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		header += "<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\" ";
		header += "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		header += "xsi:schemaLocation=\"http://www.google.com/schemas/sitemap/0.84 http://www.sitemaps.org/schemas/sitemap/0.9/sitemap.xsd\">\r\n";
		
                String xml;
		
		xml = header;
                
		for(int i = 0; i < element.length; i++) {
			
			String temp = "\t<url>\n" +
			"\t\t<loc>" + element[i].getUrl() + "</loc>\r\n" +
			"\t\t<lastmod>" + element[i].getLastmod() + "</lastmod>\r\n" +
			"\t\t<changefreq>" + element[i].getFrequency() + "</changefreq>\r\n" +
			"\t\t<priority>" + element[i].getPriority() + "</priority>\r\n" +
			"\t</url>\r\n";		
			
			xml = xml.concat(temp);
			
		}
		
		xml = xml.concat("</urlset>");
                
		return xml;

	}


   /**
     * Costruisce una stringa contenente la lista degli indirizzi del sito in formato XML per mobile
     * @param element lista degli indirizzi del sito in formato XML
     * @return l'elenco degli indirizzi del sito in formato XML
     */
   public static String generateXmlSiteMapMobile(LinkElement[] element) {

		// The mobile variant has no xsi schemaLocation, adds the mobile namespace, and puts a
		// mobile:mobile marker in every url entry.
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		header += "<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\" ";
                header += "xmlns:mobile=\"http://www.google.it/schemas/sitemap-mobile/1.0\">\r\n";
		
                String xml = header;
                
		for(int i = 0; i < element.length; i++) {
			
			String temp =
                        "\t<url>\n" +
			"\t\t<loc>" + element[i].getUrl() + "</loc>\r\n" +
                        "\t\t<lastmod>" + element[i].getLastmod() + "</lastmod>\r\n" +
			"\t\t<changefreq>" + element[i].getFrequency() + "</changefreq>\r\n" +
			"\t\t<priority>" + element[i].getPriority() + "</priority>\r\n" +
			"\t\t<mobile:mobile/>\r\n" +
                        "\t</url>\r\n";		
			
			xml = xml + temp;
			
		}
		
		xml = xml + "</urlset>";
                
		return xml;

	}


	public String getDefaultFrequency() {
		return defaultFrequency;
	}

	public String getDefaultLastmod() {
		return defaultLastmod;
	}

	public String getDefaultPriority() {
		return defaultPriority;
	}

	/**
	 * Not checked against the frequency list, so whatever is set here is written out as is.
	 */
	public void setDefaultFrequency(String defaultFrequency) {
		this.defaultFrequency = defaultFrequency;
	}

	public void setDefaultLastmod(String defaultLastmod) {
		this.defaultLastmod = defaultLastmod;
	}

	public void setDefaultPriority(String defaultPriority) {
		this.defaultPriority = defaultPriority;
	}


}
