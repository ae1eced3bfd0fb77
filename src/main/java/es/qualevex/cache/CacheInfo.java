/*
 * Holds the bookkeeping for one cached entry: creation time, last read time and size.
 */
package es.qualevex.cache;

import java.util.Date;

/**
 * CacheInfo con la información de cada elemento almacenado en caché.
 *
 */
public class CacheInfo {
	
	private Date dateCreated;
	private Date lastAccess;
	private Number size;
	
	
	public Date getLastAccess() {
		return lastAccess;
	}
	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}
	public Number getSize() {
		return size;
	}
	public void setSize(Number size) {
		this.size = size;
	}
	public Date getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	
	public  CacheInfo() {	}
	
	/**
	 * Both dates start at the same instant; DataCache passes the character count for text and the
	 * byte count for binary data.
	 */
	public CacheInfo(int length) {
		
		Date now = new Date();
		setDateCreated(now);
		setLastAccess(now);
		setSize(length);			
	}
}
