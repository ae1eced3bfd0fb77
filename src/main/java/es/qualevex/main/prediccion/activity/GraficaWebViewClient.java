/*
 * Ties the progress bar to the loading of the chart page. The bar is shown when a page starts and
 * hidden when it finishes or fails, and a long toast reports a failed load.
 */
package es.qualevex.main.prediccion.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Muestra la barra de progreso mientras carga la página de la gráfica y avisa si no se puede
 * cargar.
 */
public class GraficaWebViewClient extends WebViewClient {

	private Activity activity;
	private ProgressBar progressBar;

	public GraficaWebViewClient(Activity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The bar is hidden here too, so a failed load does not leave it spinning while the toast
		// shows the error.
		progressBar.setVisibility(View.GONE);
		Toast.makeText(activity, "Se ha producido un error al cargar la gráfica", Toast.LENGTH_LONG).show();
	}
}
