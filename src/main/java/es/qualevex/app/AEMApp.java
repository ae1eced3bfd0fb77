/*
 * Sets up process-wide services when the app starts: multidex support, a default font applied
 * through ViewPump and Calligraphy, and six named DataCache instances with their expiry times.
 * Other code reaches the caches through the getters on this Application, and the setters let it
 * replace them. The class also keeps one lazily created AvisosNotificationPeriodicWorkRequest. It
 * exposes PendingIntent flag sets adjusted to the platform version.
 */
package es.qualevex.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import es.qualevex.Notifications.Avisos.AvisosNotificationPeriodicWorkRequest;
import es.qualevex.R;
import es.qualevex.cache.DataCache;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class AEMApp extends Application {

	private static final String TAG = "AEMApp";

	private DataCache cachePredicciones;
	private DataCache cacheAvisos;
	private DataCache cacheRadar;
	private DataCache cacheRadarImagenes;
	private DataCache cacheAvisosImagenes;
	private DataCache cachePrediccionPlayas;
	private Context context;

	/**
	 * These are shared PendingIntent flag combinations for the rest of the app. The values here
	 * apply below API 31 and are rewritten by the static block.
	 */
	public static int flagsPendingIntentUPDATE=PendingIntent.FLAG_UPDATE_CURRENT;
	public static int flagsPendingIntentNOCREATE=PendingIntent.FLAG_NO_CREATE;
	public static int flagsPendingIntentZERO=0;
	public static int flagsPendingIntentCANCEL=PendingIntent.FLAG_CANCEL_CURRENT;

	static {
		// From API 31 every PendingIntent must declare its mutability, so each set gains
		// FLAG_MUTABLE, and the ZERO set becomes FLAG_MUTABLE alone instead of 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flagsPendingIntentUPDATE=PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
			flagsPendingIntentNOCREATE=PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
			flagsPendingIntentZERO=PendingIntent.FLAG_MUTABLE;
			flagsPendingIntentCANCEL=PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
		}
	}


	private AvisosNotificationPeriodicWorkRequest avisosNotificationPeriodicWorkRequest=null;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
		// loaded on platforms without native multidex.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Registers Calligraphy with ViewPump so views without a fontPath attribute get IBM Plex
		// Sans Light from assets; only inflation that passes through ViewPump picks this up.
		ViewPump.init(ViewPump.builder()
				.addInterceptor(new CalligraphyInterceptor(
						new CalligraphyConfig.Builder()
								.setDefaultFontPath("fonts/IBMPlexSans-Light.ttf")
								.setFontAttrId(R.attr.fontPath)
								.build()))
				.build());

		// The application context backs every cache. All six caches exist only once onCreate has
		// run, and the getters return null before that.
		context = getApplicationContext();
		cachePredicciones = new DataCache(context,"AEMCachePredicciones");
		cachePredicciones.setMaxCacheDuration(600); // 10 minutos en caché
		cacheAvisos = new DataCache(context,"AEMCacheAvisos");
		cacheAvisos.setMaxCacheDuration(600); // 10 minutos en caché
		cacheAvisosImagenes = new DataCache(context,"AEMCacheAvisosImagenes");
		cacheAvisosImagenes.setMaxCacheDuration(600); // 10 minutos en caché
		cacheRadar = new DataCache(context,"AEMCacheRadar");
		cacheRadar.setMaxCacheDuration(600); // 10 minutos en caché
		cacheRadarImagenes = new DataCache(context,"AEMCacheRadarImagenes");
		cacheRadarImagenes.setMaxCacheDuration(1800); // 30 minutos en caché
		cachePrediccionPlayas = new DataCache(context,"AEMCachePrediccionPlayas");
		cachePrediccionPlayas.setMaxCacheDuration(600); // 10 minutos en caché
	}

	public DataCache getCachePredicciones() {
		return cachePredicciones;
	}

	public void setCachePredicciones(DataCache cachePredicciones) {
		this.cachePredicciones = cachePredicciones;
	}

	public DataCache getCacheAvisos() {
		return cacheAvisos;
	}

	public void setCacheAvisos(DataCache cacheAvisos) {
		this.cacheAvisos = cacheAvisos;
	}

	public DataCache getCacheRadar() {
		return cacheRadar;
	}

	public void setCacheRadar(DataCache cacheRadar) {
		this.cacheRadar = cacheRadar;
	}

	public DataCache getCacheRadarImagenes() {
		return cacheRadarImagenes;
	}

	public void setCacheRadarImagenes(DataCache cacheRadarImagenes) {
		this.cacheRadarImagenes = cacheRadarImagenes;
	}

	public DataCache getCacheAvisosImagenes() {
		return cacheAvisosImagenes;
	}

	public void setCacheAvisosImagenes(DataCache cacheAvisosImagenes) {
		this.cacheAvisosImagenes = cacheAvisosImagenes;
	}

	public DataCache getCachePrediccionPlayas() {
		return cachePrediccionPlayas;
	}

	public void setCachePrediccionPlayas(DataCache cachePrediccionPlayas) {
		this.cachePrediccionPlayas = cachePrediccionPlayas;
	}

	public AvisosNotificationPeriodicWorkRequest getAvisosNotificationPeriodicWorkRequest() {
		// The request is built on the first call with this Application and false, and the same
		// instance is returned on every later call.
		if (avisosNotificationPeriodicWorkRequest==null){
			avisosNotificationPeriodicWorkRequest=new AvisosNotificationPeriodicWorkRequest(this,false);
		}
		return avisosNotificationPeriodicWorkRequest;
	}
}
