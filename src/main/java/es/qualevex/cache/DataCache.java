/*
 * Caches text or binary responses by URL: each URL becomes a SHA-512 hex string that names a
 * private file in the app's files directory, and a map from that name to CacheInfo records
 * creation time, last access and size. The map is loaded lazily from SharedPreferences as JSON
 * under cacheName and written back after each change. Reads and adds first drop map entries older
 * than the maximum duration, ten minutes unless set, counted from creation rather than from last
 * access. After a reload the map holds Gson's generic maps instead of CacheInfo objects, which
 * getCachedInfoForKey turns back into CacheInfo.
 */
package es.qualevex.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import es.qualevex.exceptions.AEMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DataCache información de los ficheros almacenados para funcionamiento en caché.
 *
 */
public class DataCache{
	
	private static final String TAG = "DataCache";
	private static final int CACHE_EXPIRATION_SECONDS = 10*60; // 10 minutos	
	private int maxCacheDuration = 0;
	
	private Context context;		
	/**
	 * Hash to entry; values are CacheInfo when added in this session and LinkedTreeMap when read
	 * back from JSON.
	 */
	private Map dicCacheInfo;
	private String cacheName;
	
	public DataCache(Context context, String cacheName) {
		this.context = context;
		this.cacheName = cacheName;
	}

	public void setMaxCacheDuration(int maxCacheDuration) {
		this.maxCacheDuration = maxCacheDuration;
	}
	
	/**
	 * Returns null for an unknown or expired key, and also when the file cannot be read, in which
	 * case the entry and file are removed.
	 */
	public String getData(String url){
		// Runs first so an expired entry is already gone when the lookup happens.
		cleanCache();
		
		String hash = stringHashForKey(url);
		if (hash == null) { return null; }
		 
		CacheInfo info = getCachedInfoForKey(hash);
		if (info != null) {
			// The new lastAccess is saved at once, but it does not extend the entry's life, which
			// counts from dateCreated.
			info.setLastAccess(new Date());                  
			saveCacheInfo(info, hash);
		 
			String data = FileUtils.readFileFromDisk(hash, context);
			if (data == null) { deleteCacheForKey(hash); }
			return data;
		}
		 
		return null;
	}
	
	public byte[] getDataByte(String url){
		cleanCache();
		
		String hash = stringHashForKey(url);
		if (hash == null) { return null; }
		 
		CacheInfo info = getCachedInfoForKey(hash);
		if (info != null) {
			info.setLastAccess(new Date());                  
			saveCacheInfo(info, hash);
		 
			byte[] data = fechtDataByteFromDiskForKey(hash);
			if (data == null) { deleteCacheForKey(hash); }
			return data;
		}
		 
		return null;
	}
	
	/**
	 * Removes the entry and its file, then saves the map; the cleanCache call lets expired entries
	 * go out in the same save.
	 */
	private void deleteCacheForKey(String key) {
		getDicCacheInfo().remove(key);
		removeDataFromDiskForKey(key);
		cleanCache();
		saveCacheIntoPreferences();
	}
	
	private boolean removeDataFromDiskForKey(String key) {
		File dir = context.getFilesDir();	    	        
		return new File(dir, key).delete();
	}
	
	private byte[] fechtDataByteFromDiskForKey(String key) {
		try (FileInputStream fis = context.openFileInput(key)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException--> error leyendo de disco", e);
			return null;
		} catch (IOException e) {
			Log.e(TAG, "FileNotFoundException--> error leyendo de disco", e);
			return null;
		}
	}
	
	private void saveCacheInfo(CacheInfo info, String key) {
		 // cleanCache runs before each save, so every save also writes out any expiry removals.
		 getDicCacheInfo().put(key, info);
		 cleanCache();
		 saveCacheIntoPreferences();
	}
		
	private void saveCacheIntoPreferences()	{
		SharedPreferences prefs = context.getSharedPreferences("PreferencesQUALEVEX", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    Gson gson = new Gson();            
	    String json = gson.toJson(getDicCacheInfo());
	    editor.putString(cacheName, json);
	    editor.commit();
	}
	
	private String stringHashForKey(String key)	{
		try {
		    MessageDigest digest = MessageDigest.getInstance("SHA-512");
		    digest.update(key.getBytes());
		    
		    StringBuilder sb = new StringBuilder(); 
		    for(byte b : digest.digest()) {
		        // Each byte becomes two hex digits: 0x05 gives "5", padded to "05"; a negative
		        // byte such as 0x80 gives "ffffff80", of which the last two characters "80" are
		        // kept. The 64-byte digest thus yields 128 characters.
		        String hex    = Integer.toHexString(new Byte(b).intValue());
		        String padded = hex.length() < 2 ? "0" + hex : hex;
		        sb.append(padded.substring(padded.length() - 2));       
		    }
		 
		    return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException--> error obteniendo el hash de la url" + Arrays.toString(e.getStackTrace()));
			return null;
		}
	}
		
	public void addData(String data, String url){
		
		if (data == null || "".equals(data)) { return; }
		 
		String hash = stringHashForKey(url);
		// A new CacheInfo replaces any existing one, so adding text for a URL already cached
		// resets its creation time.
		CacheInfo cachedInfo = new CacheInfo(data.length());                
		saveCacheInfo(cachedInfo, hash);
		FileUtils.writeFileToDisk(data, hash, context); 
	}
	
	public void addDataByte(byte[] data, String url) throws AEMException{
		if (data == null) { return; }
		 
		String hash = stringHashForKey(url);
		CacheInfo info = getCachedInfoForKey(hash);
		// An entry already present is only touched: the new bytes are not written and the stored
		// file stays as it was.
		if (info != null) {
			info.setLastAccess(new Date());
			saveCacheInfo(info, hash);
			return;
		}
		 
		CacheInfo cachedInfo = new CacheInfo(data.length);                
		saveCacheInfo(cachedInfo, hash);
		saveDataToDisk(data, hash);
	}
	
	private void saveDataToDisk(byte[] data, String key) throws AEMException {
		try {
			// Sobrescribe el fichero para no concatenar datos de una entrada caducada
			FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			fos.write(data);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException--> error guardando en disco", e);
			throw new AEMException("FileNotFoundException " + e.getMessage() + ". No se ha podido guardar la informacion en disco");
		} catch (IOException e) {
			Log.e(TAG, "IOException--> error guardando en disco", e);
			throw new AEMException("FileNotFoundException " + e.getMessage() + ". No se ha podido guardar la informacion en disco");
		} 
	}
	
	private void cleanCache() {            
        if (getDicCacheInfo() != null){                
        	// Keys are gathered first and removed after the loop, as removing from the map while
        	// iterating its keySet would throw ConcurrentModificationException.
        	ArrayList<String> removeKeys = new ArrayList<String>();
        	for(Object key : getDicCacheInfo().keySet()){
        		CacheInfo info = getCachedInfoForKey(key);
        		if (info != null) {
	        		// Strictly greater: with the default 600 s an entry 600 s old stays and one
	        		// 601 s old goes. A negative maximum expires every entry.
	        		if (getMaxCacheDuration() < timeIntervalSinceNow(info.getDateCreated())) {
	        			removeKeys.add((String) key);
	        		}
        		}
        	}  
        	
			if (removeKeys.size() > 0) {
				for(Object key : removeKeys){
					// Only map entries are removed; the files stay on disk, and the change is
					// stored only when a caller saves afterwards.
					getDicCacheInfo().remove(key);
				}                    
			}
		}
	}
	
	private long timeIntervalSinceNow(Date dateCreated) {
		Calendar calDateCreated = Calendar.getInstance();
		calDateCreated.setTime(dateCreated);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		
		long createdInMillis = calDateCreated.getTimeInMillis();
		long nowInMillis = now.getTimeInMillis();
		// Whole seconds, truncated: 1,500 ms elapsed gives 1.
		return ((nowInMillis-createdInMillis)/1000);
	}
	
	public int getMaxCacheDuration() {
		// 0 means unset, so setMaxCacheDuration(0) brings back the default.
		if (maxCacheDuration == 0) {
			maxCacheDuration = CACHE_EXPIRATION_SECONDS;
		}		
		return maxCacheDuration;
	}
	
	private CacheInfo getCachedInfoForKey(Object key){
		 
		if (getDicCacheInfo() == null || getDicCacheInfo().size() == 0) { return null; }
		 
		Object info = getDicCacheInfo().get(key);
		if (info != null) {
			if (info.getClass().getName().equals("es.qualevex.cache.CacheInfo")) {
				return (CacheInfo)info;
			}else {
				CacheInfo cacheInfo = new CacheInfo();
				@SuppressWarnings("unchecked")
				Map<String, Object> mapInfo = (LinkedTreeMap)info;
				String dCreaString = (String)mapInfo.get("dateCreated");
				String lAccesString = (String)mapInfo.get("lastAccess");
				// Gson writes a Date by default with this same format, hour marker (AM/PM)
				// included. If it fails to parse, the entry is treated as missing.
				DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US);
				try {
					cacheInfo.setDateCreated(sdf.parse(dCreaString));
					cacheInfo.setLastAccess(sdf.parse(lAccesString));
				} catch (ParseException e) {
					Log.e(TAG, "ParseException --> Error al parsear la fecha de cache", e);
					return null;
				}
				// Gson reads JSON numbers in a Map as Double, so the size comes back as a Double.
				cacheInfo.setSize((Number)mapInfo.get("size"));
				return cacheInfo;
			}
		}			
		return null;
	}
	
	public Map getDicCacheInfo() {
		if (dicCacheInfo == null) {
			SharedPreferences prefs = context.getSharedPreferences("PreferencesQUALEVEX", Context.MODE_PRIVATE);
			Gson gson = new Gson();            
			String json = prefs.getString(cacheName, "");
			try {
				// An empty string gives null and malformed JSON throws; either way the map is
				// replaced by an empty HashMap below.
				dicCacheInfo = gson.fromJson(json, Map.class);
			} catch (Exception e) {
				Log.e(TAG, "Error en DataCache - fromJson");
				e.printStackTrace();
			}
			if (dicCacheInfo == null) {				
				dicCacheInfo = new HashMap();
			}			
		}
		return dicCacheInfo;
	}
}
