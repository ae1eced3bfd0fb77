/*
 * Caches strings or byte arrays in app-private files named by the SHA-512 hex digest of each key.
 * It keeps one CacheInfo record per entry in a map that is stored as JSON under cacheName in the
 * PreferencesQUALEVEX shared preferences. getDicCacheInfo loads the map on first use, and the map
 * is saved again after each put or delete. cleanCache drops records older than getMaxCacheDuration
 * seconds, counted from creation rather than from last access; it runs before every read and after
 * every write. Readers get null on a miss, and a record whose file cannot be read is deleted.
 */
package es.qualevex.shared.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import es.qualevex.cache.FileUtils;
import es.qualevex.exceptions.AEMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataCache {

	private static final String TAG = "DataCache";
	
	private static final int CACHE_EXPIRATION_SECONDS = (60 * 10); // 10 minutos

	private Context context;	
	
	//mapa que contiene las claves hasheadas en SHA-512 y su correspondiente cacheInfo
	private Map dicCacheInfo;
	
	//la cache se salva en las preferencias con esta clave
	private String cacheName;
	
	/**
	 * Zero means unset, and getMaxCacheDuration then falls back to 600 seconds.
	 */
	private int maxCacheDuration = 0;
	
	
	/**
	 * Collects expired keys first and removes them in a second pass, so the key set is not changed
	 * while it is being iterated. Example: with the default of 600 seconds, a record created 700
	 * seconds ago gives 600 < 700 and is removed, while one created 600 seconds ago is kept.
	 */
	private void cleanCache() {  
		if (this.getDicCacheInfo()!=null) {
	        List listToRemove = new ArrayList();
	        
	        for (Object key : this.getDicCacheInfo().keySet()) {
   
	        	CacheInfo info = this.getCachedInfoForKey(key);
	        	// Records whose stored dates fail to parse come back null and stay in the map.
	        	if (info!=null) {
		            if (this.getMaxCacheDuration() < timeIntervalSinceNow(info.getDateCreated())) {
		                listToRemove.add(key);
		            } 
	        	}
	        	
	        }
	
	        if (listToRemove.size() > 0) {

	        	for (Object key : listToRemove) {

                    this.getDicCacheInfo().remove(key);
	        	}
	        }
    	}
	}
	
	/**
	 * Takes the already hashed key, which serves as both the map key and the file name.
	 */
	private void deleteCacheForKey (String key){
		
		this.getDicCacheInfo().remove(key);
        removeDataFromDiskForKey(key);
        cleanCache();
        this.saveCacheIntoPreferences();
	}


	/**
	 * Reads the whole file in 1 KB chunks and returns null when the file is missing or a read
	 * fails; the callers treat null as a miss.
	 */
	private byte[] fechtDataByteFromDiskForKey(String key) {
		byte[] data = null;
		
		try (FileInputStream fis = context.openFileInput(key)) {
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 byte[] buffer = new byte[1024];
			 int len;
			 while ((len = fis.read(buffer)) != -1) {
			     bos.write(buffer, 0, len);
			 }
			 data = bos.toByteArray();
			 
		} catch (FileNotFoundException e) {
			Log.e(TAG,"FileNotFoundException--> error leyendo de disco", e);

		} catch (IOException e) {
			Log.e(TAG,"FileNotFoundException--> error leyendo de disco", e);
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private CacheInfo getCachedInfoForKey(Object key) {

		if (this.getDicCacheInfo()!=null) {
			
			if (this.getDicCacheInfo().size()!=0) {

				Object o = this.getDicCacheInfo().get(key);
				if (o!=null) {
				 	
					// Records put during this session are CacheInfo objects. Records loaded from
					// preferences come back from Gson as LinkedTreeMap with the dates as strings,
					// so they must be rebuilt.
					if (o.getClass().getName().equals("es.qualevex.shared.cache.CacheInfo")) {
						return (CacheInfo) o;
					} else {
						
						//leido con gson como mapa: hay que parsear las fechas
						
						CacheInfo c = new CacheInfo();
						
						String dateCreated = (String) ((LinkedTreeMap<String,Object>) o).get("dateCreated"); 
						String lastAccess =(String) ((LinkedTreeMap<String,Object>) o).get("lastAccess");

						// The pattern must match the text Gson wrote for the Date fields; if it
						// does not, the whole record reads as null.
						SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a",Locale.ENGLISH);
						
						try {
							  c.setDateCreated(dateFormat.parse(dateCreated));
							  c.setLastAccess(dateFormat.parse(lastAccess));
						} catch (ParseException e) {
							Log.e(TAG,"ParseException --> Error al parsear la fecha de cache", e);
							return null;
						}
						
						// The size comes back as whatever Number Gson produced when reading the
						// map, not as the original int.
						c.setSize(((LinkedTreeMap<String,Number>) o).get("size")); 
						
						return c;
					}
					
					
				}
			}
		}
		return null;
	}



	private boolean removeDataFromDiskForKey (String key){
		
		 //Remove cache data from disk
        File directory = context.getFilesDir();
        // Resolves the same file that openFileOutput created, since both place the name inside
        // getFilesDir; returns false when nothing was deleted.
        File file = new File (directory, key);
        return file.delete();
	}

    /**
     * Every put is followed by an expiry sweep and a full rewrite of the map to preferences.
     */
    private void saveCacheInfo(CacheInfo info, String key) {
        this.getDicCacheInfo().put(key, info);
        cleanCache();
        this.saveCacheIntoPreferences();
    }

    private void saveCacheIntoPreferences() {
    	

    	SharedPreferences pref = context.getSharedPreferences("PreferencesQUALEVEX", Context.MODE_PRIVATE); 					          
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();     
        // The whole map is serialised on each save, and commit writes it synchronously.
        String json = gson.toJson(this.getDicCacheInfo());
        editor.putString(cacheName, json);
        editor.commit();
    }

    /**
     * Write failures are logged and rethrown as AEMException to the caller of addDataByte.
     */
    private void saveDataToDisk(byte[] data,String key) throws AEMException {
    	
		FileOutputStream fos ;

		try {
			fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			fos.write(data);
			
		} catch (FileNotFoundException e) {
			Log.e(TAG,"FileNotFoundException--> error guardando en disco", e);
			throw new AEMException("FileNotFoundException "+e.getMessage()+". No se ha podido guardar la informacion en disco");

		} catch (IOException e) {
			Log.e(TAG,"IOException--> error guardando en disco", e);
			throw new AEMException("FileNotFoundException "+e.getMessage()+". No se ha podido guardar la informacion en disco");
		}
    }

    /**
     * Produces 128 lowercase hex characters for the 64-byte digest, or null if SHA-512 is
     * unavailable; key.getBytes uses the platform default charset.
     */
    private String stringHashForKey(String key) {

		try {
	    	String result = "";
		    MessageDigest md = MessageDigest.getInstance("SHA-512");
	        md.update(key.getBytes());
	        byte byteData[] = md.digest();
	        //convertimos los bytes a hexadecimal
	        for (byte b : byteData) {
				// toHexString widens a negative byte to an int, so -1 gives "ffffffff". Padding
				// then handles short values and substring keeps the last two digits: 5 becomes
				// "05" and -1 becomes "ff".
				String hex = Integer.toHexString(new Byte(b));
				while(hex.length() < 2){
			        hex = "0" + hex;
			    }
				hex = hex.substring(hex.length() - 2);
				result += hex;
			}
	        
		    return result;
		    
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG,"NoSuchAlgorithmException--> error obteniendo el hash de la url"+Arrays.toString(e.getStackTrace()));
		}
		return null;

    }

	/**
	 * Returns whole seconds from date to now, truncated by integer division; a date in the future
	 * gives a negative value.
	 */
	private long timeIntervalSinceNow(Date date){
	       
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		
		Calendar c2 = Calendar.getInstance();
		c2.setTime(new Date());
		
	    long l1 = c1.getTimeInMillis();
	    long l2 = c2.getTimeInMillis();

	    long difference = l2-l1;
	    
	    return difference/1000;
	
	} 
	
	/**
	 * Reads nothing yet; the map is loaded from preferences on first use.
	 */
	public DataCache(Context aContext,String aCacheName) {
		super();
		
		context = aContext;
		this.cacheName = aCacheName;
		
	}

	/**
	 * Null or empty strings are ignored. If a record already exists, only its last access time
	 * changes and the file is not rewritten. The file is written with println, so it ends with a
	 * line separator.
	 */
	public void addData(String data, String key) {

		if ((data!= null) && (!"".equals(data))) {

			String hash = this.stringHashForKey(key);

			CacheInfo info = this.getCachedInfoForKey(hash);
			if (info!=null) {
				info.setLastAccess(new Date());
				this.saveCacheInfo(info, hash);
			} else {

					info = new CacheInfo(data.length());

					this.saveCacheInfo(info, hash);

					//Cacheamos a disco
					FileOutputStream fostream = null;

					try {
						fostream = context.openFileOutput(hash, Context.MODE_PRIVATE);
						PrintStream pstream = new PrintStream(fostream);
						pstream.println(data);
						pstream.close();
					} catch (FileNotFoundException e) {
						Log.e("FileUtils","FileNotFoundException--> error guardando en disco"+e.getStackTrace());
					}
				} 
		}
		
	}
	
	/**
	 * Works like addData for byte arrays, except that an empty array is still cached and a failed
	 * write surfaces as AEMException.
	 */
	public void addDataByte(byte[] data,String key) throws AEMException {
	 
		if (data!= null) {			 	 	
			 
			 String hash = this.stringHashForKey(key);
			 
			 CacheInfo info = this.getCachedInfoForKey(hash);
			 if (info!=null) {
				 info.setLastAccess(new Date());
				 this.saveCacheInfo(info, hash);
			 } else {

				info = new CacheInfo(data.length);				

				this.saveCacheInfo(info, hash);

				//Cacheamos a disco
				saveDataToDisk(data, hash);
				 
			}
		}
	}
	
	/**
	 * Expired records are swept first, so a key past its duration reads as null. On a hit,
	 * lastAccess is refreshed and the map saved before the file is read.
	 */
	public String getData(String key) {

		cleanCache();
		String data = null;
		String hash = this.stringHashForKey(key);
		
		if (hash!=null) {
			CacheInfo info = this.getCachedInfoForKey(hash);
			if (info!=null) {
				
				info.setLastAccess(new Date());
				this.saveCacheInfo(info, hash);
				data = FileUtils.readFileFromDisk(hash, context);
				if (data==null) {
				
					//si no ha podido leer de disco borrar de la info del cacheo
					this.deleteCacheForKey(hash);
				}
			}
		}
		
		return data;
	}

	/**
	 * Byte counterpart of getData, reading the file through fechtDataByteFromDiskForKey.
	 */
	public byte[] getDataByte(String key) {
		
		cleanCache();
		byte[] data = null;
		String hash = this.stringHashForKey(key);
		
		if (hash!=null) {
			CacheInfo info = this.getCachedInfoForKey(hash);
			if (info!=null) {
				info.setLastAccess(new Date());
				this.saveCacheInfo(info, hash);
				data = fechtDataByteFromDiskForKey(hash);
				if (data==null) {
				
					//si no ha podido leer de disco borrar de la info del cacheo
					this.deleteCacheForKey(hash);
				}
			}
		}
		
		return data;
	}


	
	/**
	 * Loads the map once and keeps it. An absent preference gives an empty string, which Gson
	 * parses to null, so a new HashMap is used instead.
	 */
	public Map getDicCacheInfo() {

		if (dicCacheInfo==null) {
		
			SharedPreferences pref = context.getSharedPreferences("PreferencesQUALEVEX", Context.MODE_PRIVATE); 					          
	        Gson gson = new Gson();     
	        String json = pref.getString(cacheName,"");    
	        dicCacheInfo = gson.fromJson(json, Map.class);
	        
	        if (dicCacheInfo==null) {
	        	dicCacheInfo=new HashMap();
	        }
		}
        
		return dicCacheInfo;
	}


	/**
	 * Example: never set, or set to 0, it returns 600; set to 60, it returns 60.
	 */
	public int getMaxCacheDuration() {
		
		if (maxCacheDuration==0) 
			return CACHE_EXPIRATION_SECONDS;
		else
			return maxCacheDuration;
	}

	public void setMaxCacheDuration(int maxCacheDuration) {
		this.maxCacheDuration = maxCacheDuration;
	}

	
}
