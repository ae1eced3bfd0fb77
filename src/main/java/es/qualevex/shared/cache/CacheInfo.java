/*
 * Holds the creation time, the last access time and the size that DataCache records for each
 * cached entry; the size is a char count for strings and a byte count for arrays.
 */
package es.qualevex.shared.cache;

import java.util.Date;

public class CacheInfo {


	private Date dateCreated;
    private Date lastAccess;
    private Number size;
	

    public Date getDateCreated() {
		return dateCreated;
	}

	public Date getLastAccess() {
		return lastAccess;
	}

	public Number getSize() {
		return size;
	}
		
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setSize(Number size) {
		this.size = size;
	}
	
	public CacheInfo() {
		super();
	}
	
	
	/**
	 * Both dates get the same instant, so a new record starts with lastAccess equal to
	 * dateCreated.
	 */
	public CacheInfo(int sizeDataCacheado) {
		super();

		Date now =new Date();
        dateCreated = lastAccess = now;
        size = sizeDataCacheado;

	}
	
}
