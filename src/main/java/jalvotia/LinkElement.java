/*
 * Mutable holder for one sitemap entry's URL, change frequency, priority and last-modified date,
 * all kept as strings; each field stays null until its setter runs.
 */
package jalvotia;

public class LinkElement {
	private String url;
	private String frequency;
	private String priority;
	private String lastmod;
	
	
	public String getFrequency() {
			return frequency;
	}
	public String getLastmod() {
		return lastmod;
	}
	public String getPriority() {
		return priority;
	}
	public String getUrl() {
		return url;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public void setLastmod(String lastmod) {
		this.lastmod = lastmod;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
