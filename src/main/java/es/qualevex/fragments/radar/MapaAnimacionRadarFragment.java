/*
 * Shows an animated sequence of radar images, either for one regional radar named in the arguments
 * or for a composite view that the user switches between its 12 and 24 options with two toggles.
 * DownloadLastImageTask fetches a JSON description (cache first, network on a miss), parses it
 * with Gson into radarApp and decodes only the last image. Spinner and seek bar selections then
 * load other frames on demand from imagenesBmp, the byte cache or DownloadImageRadarTask. The play
 * button runs AnimacionTask, which cycles through the frames once per second. These parts share
 * radarApp, imagenesBmp, posImagen and animacion across the UI thread and the tasks. The options
 * menu opens a more-info URL, shares a text link, saves and shares the shown image, or reloads.
 */
package es.qualevex.fragments.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.qualevex.R;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanRadar;
import es.qualevex.beans.BeanRadarApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.PermissionHelper;
import es.qualevex.comunes.TouchImageView;
import es.qualevex.comunes.XORCipher;
import es.qualevex.comunes.gestion_imagenes.ImageStorageHandler;
import es.qualevex.exceptions.AEMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class MapaAnimacionRadarFragment extends Fragment implements View.OnClickListener {
	/**
	 * Argument key for the radar id; when it is null or empty, the fragment shows the composite
	 * view with the 12/24 toggles.
	 */
	public static final String ARG_RADAR = "id radar";
	private static Locale locale = null;

	Button botonPlayPause;
	Spinner spinner;

	/*
	 * Gestión imagenes
	 */
	LinearLayout layout_no_conexion;
	ImageView no_conexion;
	ProgressBar barraProgresoImg;
	/**
	 * Index of the frame the animation publishes next, also set by manual selection so that play
	 * resumes from there; read and written by AnimacionTask on its background thread.
	 */
	int posImagen = 0;
	/**
	 * 0 means stopped with the play icon shown; 1 means the animation is running.
	 */
	int playPause = 0;
	TouchImageView contenedorImgRadar;
	TextView textoTitulo;
	/**
	 * One slot per entry of radarApp.getImagenes(), null until that frame is decoded; sized anew
	 * by every successful DownloadLastImageTask.
	 */
	Bitmap[] imagenesBmp;

	SeekBar barraDesplazaImg;

	/*
	 * Componentes opciones 12, 24......
	 */
	RadioGroup radioGroup;
	ToggleButton buttDoce;
	ToggleButton buttVeinticuatro;

	/*
	 * Tasks
	 */
	DownloadLastImageTask tareaDescargaUltimaImagen;
	AnimacionTask animaRadar;

	/*
	 * Beans
	 */
	BeanRadarApp radarApp;
	private DataCache cacheRadarImagenes;
	private DataCache cacheRadar;
	/**
	 * 0 selects the 12 option and 1 the 24 option; it picks both the cache/tab id and the URL
	 * suffix.
	 */
	int opcionRadar = 0;
	String radar;

	// Compartir
	ShareActionProvider actionProviderUrl;
	ShareActionProvider actionProviderImg;

	/**
	 * Loop condition of AnimacionTask and guard that makes the spinner and seek bar listeners
	 * ignore events while frames play.
	 */
	boolean animacion = false;

	int check = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets playback so a recreated view starts stopped on the 12 option, with the first
		// frame as the animation start.
		posImagen = 0;
		playPause = 0;
		opcionRadar = 0;
		animacion = false;
		View rootView = inflater.inflate(R.layout.fragment_radar_animacion, container, false);
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		locale = getActivity().getResources().getConfiguration().locale;

		radar = getArguments().getString(ARG_RADAR);
		contenedorImgRadar = rootView.findViewById(R.id.imageView1);
		no_conexion = rootView.findViewById(R.id.no_conexion);
		layout_no_conexion = rootView.findViewById(R.id.layout_no_conexion);
		barraProgresoImg = rootView.findViewById(R.id.progressBar1);
		barraDesplazaImg = rootView.findViewById(R.id.seekBar1);
		// Controls stay disabled until DownloadLastImageTask.onPostExecute or errorRadar enables
		// them, so nothing reads radarApp before it exists.
		barraDesplazaImg.setEnabled(false);
		textoTitulo = rootView.findViewById(R.id.textView2);
		botonPlayPause = rootView.findViewById(R.id.boton_play);
		spinner = rootView.findViewById(R.id.spinner1);
		spinner.setEnabled(false);

		botonPlayPause.setOnClickListener(this);
		botonPlayPause.setEnabled(false);

		radioGroup = rootView.findViewById(R.id.radioGroup1);
		buttDoce = rootView.findViewById(R.id.botonDoce);
		buttVeinticuatro = rootView.findViewById(R.id.botonVeinticuatro);
		buttDoce.setOnClickListener(this);
		buttVeinticuatro.setOnClickListener(this);
		buttDoce.setEnabled(false);
		buttVeinticuatro.setEnabled(false);
		AEMApp aplication = (AEMApp) getActivity().getApplication();
		cacheRadar = aplication.getCacheRadar();
		cacheRadarImagenes = aplication.getCacheRadarImagenes();

		// A regional radar shows its name as the title and hides the toggles, because the 12/24
		// option only applies to the composite view.
		if (radar != null && !"".equals(radar)) {
			BeanRadar bRadar = BeanRadar.getRadarById(getActivity(), radar);
			textoTitulo.setText(bRadar.getNombre());
			textoTitulo.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
		}

		// The first download starts as soon as the view exists; its onPostExecute fills the
		// spinner, seek bar and image.
		tareaDescargaUltimaImagen = new DownloadLastImageTask();
		tareaDescargaUltimaImagen.execute();

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items left by the host or by earlier calls, so the radar menu is
		// not duplicated.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.radar, menu);
		MenuItem menuItemUrl = menu.findItem(R.id.menu_item_share);
		actionProviderUrl = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItemUrl);
		actionProviderUrl.setShareHistoryFileName("share_history.xml");

		MenuItem menuItemImg = menu.findItem(R.id.menu_item_share_img);
		actionProviderImg = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItemImg);
		actionProviderImg.setShareHistoryFileName("share_history.xml");
	}

	/**
	 * Saves the displayed frame and, only when a Uri comes back, sets it as the image share target
	 * and tells the user the public album folder name.
	 */
	private void shareDownloadImage() {
		Uri uri = guardarImagen();
		if (uri != null) {
			Intent shareIntent = createShareImgIntent(uri);
			actionProviderImg.setShareIntent(shareIntent);
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.imagen_guardada_radar) +
					" /" + ImageStorageHandler.ALBUM_STORAGE_IMAGE_DIR_NAME_PUBLIC, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_mas_info:
				String url;
				if (radar != null && !"".equals(radar)) {
					url = getString(R.string.url_radar_reg) + radar;
				} else {
					// For example, opcionRadar 1 produces url_radar_pen followed by "24".
					String opcRadar = opcionRadar == 0 ? "12" : "24";
					url = getString(R.string.url_radar_pen) + opcRadar;
				}

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			case R.id.menu_item_share:
				Intent shareIntent = createShareIntent();
				actionProviderUrl.setShareIntent(shareIntent);
				return true;

			case R.id.menu_item_share_img:
				// From Android 10 onward the image is saved without asking for storage permission;
				// on older versions it is requested first, and the save runs from the callback
				// only if every requested permission was granted.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					shareDownloadImage();
				} else if (!PermissionHelper.isStoragePermissionGranted(this.getActivity().getApplicationContext())) {
					MultiplePermissionsListener dialogMultiplePermissionsListener = new MultiplePermissionsListener() {
						@Override
						public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
							if (multiplePermissionsReport.areAllPermissionsGranted()) {
								shareDownloadImage();
							} else {
								LlamarWebservice.snackbarMessage(getActivity().getApplicationContext(),
										contenedorImgRadar, getResources().getString(R.string.error_guardar_img_radar_permiso), false);
							}
						}

						@Override
						public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list,
																	   PermissionToken permissionToken) {
							// Continues straight to the system dialog without showing any
							// rationale.
							permissionToken.continuePermissionRequest();
						}
					};
					PermissionHelper.requestStoragespermissions(getActivity(), dialogMultiplePermissionsListener, false);
				} else {
					shareDownloadImage();
				}
				return true;
			case R.id.menu_refresh:
				actualizar();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * mkdirs also returns false when the directory already exists, so the log line alone does not
	 * mean failure; the File is returned either way.
	 */
	public File getAlbumStorageDir(String directoryName) {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryName);

		if (!file.mkdirs()) {
			Log.e("MapaAnimRadarFragment", "Directory not created");
		}
		return file;
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when storage is not mounted or when anything in the save fails, in which case a
	 * snackbar reports it. The file name is the selected spinner label with spaces, colons and
	 * slashes turned into underscores, e.g. "a b:c/d" becomes "a_b_c_d". The cast requires the
	 * view to hold a BitmapDrawable.
	 */
	public Uri guardarImagen() {
		Uri uri = null;
		if (isExternalStorageWritable()) {
			try {
				String nombreArchivo = spinner.getSelectedItem().toString().
						replace(" ", "_").replace(":", "_").replace("/", "_");

				Bitmap bitmap = ((BitmapDrawable)contenedorImgRadar.getDrawable()).getBitmap();
				ImageStorageHandler imgHandl = new ImageStorageHandler(getActivity());
				uri = imgHandl.saveImageInAlbumPublicStorage(bitmap, nombreArchivo);

			} catch (Exception e) {
				e.printStackTrace();
				LlamarWebservice.snackbarMessage(getActivity().getApplicationContext(),
						contenedorImgRadar, getResources().getString(R.string.error_guardar_img_radar), false);
			}
		}
		return uri;
	}

	private Intent createShareImgIntent(Uri uri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}

	/**
	 * Builds "radar text - tab name - link"; tab name index 1 is used for a regional radar, which
	 * also includes the title, and index 0 for the composite view.
	 */
	private Intent createShareIntent() {
		String url;
		String[] pestañasRadar = getActivity().getResources().getStringArray(R.array.pest_radar);
		String estaciones = getString(R.string.radar);
		if (radar != null && !"".equals(radar)) {
			url =  estaciones + " - " + pestañasRadar[1] + " - " +
					textoTitulo.getText() + " - " + getString(R.string.url_radar_reg) + radar;
		} else {
			String opcRadar = opcionRadar == 0 ? "12" : "24";
			url = estaciones + " - " + pestañasRadar[0] + " - " + getString(R.string.url_radar_pen) + opcRadar;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		return shareIntent;
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancel(true) interrupts the task thread, so AnimacionTask's sleep throws and its loop
		// ends; the controls are then left in the stopped state.
		if (tareaDescargaUltimaImagen != null
				&& tareaDescargaUltimaImagen.getStatus() == AsyncTask.Status.RUNNING) {
			tareaDescargaUltimaImagen.cancel(true);
		}
		if (animaRadar != null && animaRadar.getStatus() == AsyncTask.Status.RUNNING) {
			animaRadar.cancel(true);
		}
		animacion = false;
		botonPlayPause.setBackgroundResource(R.drawable.play);
		playPause = 0;
		barraDesplazaImg.setEnabled(true);
		spinner.setEnabled(true);
	}

	/**
	 * Starting creates a new AnimacionTask because an AsyncTask instance can run only once. Manual
	 * controls are disabled because their listeners ignore input while animacion is true.
	 */
	public void playPause_onClick() {
		if (playPause == 0) {
			animacion = true;
			botonPlayPause.setBackgroundResource(R.drawable.ic_pause);
			playPause = 1;
			barraDesplazaImg.setEnabled(false);
			spinner.setEnabled(false);
			animaRadar = new AnimacionTask();
			animaRadar.execute();

		} else {
			// Stopping only clears the flag; the running task finishes its current sleep and exits
			// at the loop condition, so the pause takes effect up to a second later.
			animacion = false;
			botonPlayPause.setBackgroundResource(R.drawable.ic_play);
			playPause = 0;
			barraDesplazaImg.setEnabled(true);
			spinner.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.botonDoce:
			case R.id.botonVeinticuatro:
				// Either toggle cancels both tasks, clears radarApp, its listeners, the image and the
				// position, and locks the controls until the new download finishes.
				check++;
				if (animaRadar != null) {
					animaRadar.cancel(true);
				}
				if (tareaDescargaUltimaImagen != null) {
					tareaDescargaUltimaImagen.cancel(true);
				}
				barraDesplazaImg.setProgress(0);
				posImagen = 0;
				playPause = 0;
				animacion = false;
				radarApp = null;
				// The listeners of the last load read radarApp; the next successful load sets new ones.
				spinner.setOnItemSelectedListener(null);
				barraDesplazaImg.setOnSeekBarChangeListener(null);
				contenedorImgRadar.setImageBitmap(null);
				layout_no_conexion.setVisibility(View.GONE);

				barraDesplazaImg.setEnabled(false);
				spinner.setEnabled(false);
				botonPlayPause.setBackgroundResource(R.drawable.ic_play);
				botonPlayPause.setEnabled(false);

				// Unchecking the other toggle makes the pair behave as a single choice between
				// opcionRadar 0 and 1.
				if (v.getId() == R.id.botonDoce) {
					opcionRadar = 0;
					buttVeinticuatro.setChecked(false);
				} else {
					opcionRadar = 1;
					buttDoce.setChecked(false);
				}
				tareaDescargaUltimaImagen = new DownloadLastImageTask();
				tareaDescargaUltimaImagen.execute();
				break;
			case R.id.boton_play:
				playPause_onClick();
				break;
		}
	}

	/**
	 * Re-runs the download for the current radar and option without resetting position or playback
	 * state.
	 */
	public void actualizar() {
		layout_no_conexion.setVisibility(View.GONE);
		tareaDescargaUltimaImagen = new DownloadLastImageTask();
		tareaDescargaUltimaImagen.execute();
	}

	/**
	 * Puts the view in a retryable state: clears the image, shows the no-connection layout, stops
	 * the animation flag and re-enables every control.
	 */
	public void errorRadar() {
		contenedorImgRadar.setImageDrawable(null);
		layout_no_conexion.setVisibility(View.VISIBLE);
		barraDesplazaImg.setEnabled(true);
		animacion = false;
		botonPlayPause.setBackgroundResource(R.drawable.ic_play);
		playPause = 0;
		spinner.setEnabled(true);
		botonPlayPause.setEnabled(true);
		buttDoce.setEnabled(true);
		buttVeinticuatro.setEnabled(true);
		barraProgresoImg.setVisibility(View.GONE);

		LlamarWebservice.snackbarMessage(getActivity().getApplicationContext(), contenedorImgRadar,
				getResources().getString(R.string.error_descargando_datos), true);
	}

	/**
	 * Returns 1 once the JSON is parsed and the last frame is decoded, or 0 on any failure;
	 * onPostExecute turns 1 into a populated view and 0 into errorRadar.
	 */
	private class DownloadLastImageTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			layout_no_conexion.setVisibility(View.GONE);
			barraProgresoImg.setVisibility(View.VISIBLE);
		}

		/**
		 * Builds "radarId;token", encodes it with XORCipher and appends it to url_json_radar; the
		 * reply is read as ISO-8859-1. Returns null on IOException.
		 */
		protected String recuperarJSONRadar(String radarId) {
			try {
				Context contexto = getActivity().getApplicationContext();
				String cadena = radarId+";"+contexto.getResources().getString(R.string.token);
				String cadenaCodificada = XORCipher.encode(cadena);

				String url_ = contexto.getResources().getString(R.string.url_json_radar) +
						cadenaCodificada;
				InputStream in = LlamarWebservice.downloadUrl(url_, contexto);
				String responseString = LlamarWebservice.convert(in, "ISO-8859-1");
				if (responseString == null) {
					errorRadar();
				}
				return responseString;
			} catch (IOException e) {
				Log.e("Error descarga radar", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String pestañaId = "";
				// The tab id is "r8" plus the radar id for a regional radar, or "r8pb"/"r8pb24h"
				// for the composite option; it is also the cache key for the JSON.
				if (radar != null && !"".equals(radar)) {
					pestañaId = "r8"+radar;
				} else {
					if (opcionRadar == 0) {
						pestañaId = "r8pb";
					} else {
						pestañaId = "r8pb24h";
					}
				}
				// The network is used only when the JSON cache has no entry for this tab id.
				String jsonRadar = cacheRadar.getData(pestañaId);
				if (jsonRadar == null) {
					jsonRadar = recuperarJSONRadar(pestañaId);
				}

				if (jsonRadar == null || jsonRadar == "") {
					return 0;
				}

				InputStream in = LlamarWebservice.convertStringToInputStream(jsonRadar);
				InputStreamReader isr = new InputStreamReader(in);

				Gson gson = new Gson();
				radarApp = gson.fromJson(isr, BeanRadarApp.class);
				// The JSON is stored only after it parses into a non-null bean, so the cache holds
				// parseable text.
				if (radarApp != null) {
					cacheRadar.addData(jsonRadar, pestañaId);
				}
				if (radarApp.getImagenes() != null && radarApp.getImagenes().size() > 0) {
					// Only the last slot is filled here; the other frames stay null until a
					// listener or AnimacionTask loads them.
					imagenesBmp = new Bitmap[radarApp.getImagenes().size()];

					Bitmap elem = null;
					String url = radarApp.getImagenes().get(radarApp.getImagenes().size() - 1);
					// Images are cached as bytes keyed by their relative URL; on a miss the image
					// is fetched from url_web plus that URL and re-encoded as PNG, where the
					// quality argument has no effect because PNG is lossless.
					byte[] byteCache = cacheRadarImagenes.getDataByte(url);
					if (byteCache != null) {
						elem = BitmapFactory.decodeByteArray(byteCache, 0,
								byteCache.length);
					} else {
						InputStream inputgetImage = LlamarWebservice.downloadUrl(getActivity()
								.getResources().getString(R.string.url_web)
								+ url,
								getActivity());

						elem = BitmapFactory.decodeStream(inputgetImage);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						elem.compress(Bitmap.CompressFormat.PNG, 0, stream);
						byte byteArray[] = stream.toByteArray();
						cacheRadarImagenes.addDataByte(byteArray, url);
					}
					imagenesBmp[radarApp.getImagenes().size()-1] = elem;
				}
			} catch (Exception e) {
				Log.e("Error descarga de radar", e.getMessage());
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// A cancelled task leaves the views untouched, so a download superseded by a
				// toggle click cannot overwrite the new state.
				if (!isCancelled()) {
					if (result == 1) {
						spinner.setVisibility(View.VISIBLE);
						barraProgresoImg.setVisibility(View.GONE);
						// Spinner labels come from getFechas at the same index as each image, so
						// fechas needs at least as many entries as imagenes.
						String[] elementos = new String[radarApp.getImagenes().size()];
						for (int i=0; i<radarApp.getImagenes().size(); i++) {
							elementos[i] = radarApp.getFechas().get(i);
						}
						ArrayAdapter<String> adaptador = new ArrayAdapter<>(
								getActivity(), android.R.layout.simple_spinner_item, elementos);
						adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adaptador);

						Bitmap elem = imagenesBmp[radarApp.getImagenes().size() - 1];
						Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
						contenedorImgRadar.setImageBitmap(elem);
						contenedorImgRadar.startAnimation(fadeInAnimation);

						// With 8 images the seek bar range is 0..7 and both controls start on 7,
						// matching the frame just displayed.
						barraDesplazaImg.setMax(radarApp.getImagenes().size() - 1);
						barraDesplazaImg.setProgress(radarApp.getImagenes().size() - 1);
						spinner.setSelection(radarApp.getImagenes().size() - 1);
						barraDesplazaImg.setEnabled(true);
						spinner.setEnabled(true);
						botonPlayPause.setEnabled(true);
						buttDoce.setEnabled(true);
						buttVeinticuatro.setEnabled(true);
						// New listeners are registered after every successful download and read
						// radarApp and imagenesBmp at event time.
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
								// AnimacionTask moves the spinner every frame; this guard stops
								// those programmatic selections from starting loads.
								if (!animacion) {
									String url = radarApp.getImagenes().get(pos);
									Bitmap elem = imagenesBmp[pos];

									// Lookup order is the in-memory array, then the byte cache,
									// then DownloadImageRadarTask, which shows and stores the
									// frame when it finishes.
									if (elem == null) {
										byte[] byteCache = cacheRadarImagenes.getDataByte(url);
										if (byteCache != null) {
											elem = BitmapFactory.decodeByteArray(byteCache, 0,
													byteCache.length);
											imagenesBmp[pos] = elem;
											contenedorImgRadar.setImageBitmap(elem);
										} else {
											DownloadImageRadarTask t = new DownloadImageRadarTask ();
											Integer posImg = Integer.valueOf(pos);
											t.execute(posImg);
										}
									} else {
										contenedorImgRadar.setImageBitmap(elem);
									}
									// Recording the position lets play resume from the chosen
									// frame; setProgress only updates progressChanged in the seek
									// bar listener and does not trigger a load.
									posImagen = pos;
									barraDesplazaImg.setProgress(pos);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						barraDesplazaImg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							// Starts on the last index to match the initial position and follows
							// every progress change, including programmatic ones.
							int progressChanged = radarApp.getImagenes().size() - 1;
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// A frame is loaded only when the finger lifts, not on every step
								// of a drag.
								if (!animacion) {
									String url = radarApp.getImagenes().get(progressChanged);
									Bitmap elem = imagenesBmp[progressChanged];

									if (elem == null) {
										byte[] byteCache = cacheRadarImagenes.getDataByte(url);
										if (byteCache != null) {
											elem = BitmapFactory.decodeByteArray(byteCache, 0,
													byteCache.length);
											imagenesBmp[progressChanged] = elem;
											contenedorImgRadar.setImageBitmap(elem);
										} else {
											DownloadImageRadarTask t = new DownloadImageRadarTask ();
											Integer posImg = Integer.valueOf(progressChanged);
											t.execute(posImg);
										}
									} else {
										contenedorImgRadar.setImageBitmap(elem);
									}
									posImagen = progressChanged;
									// Keeps the spinner on the same frame; its own selection
									// listener also runs for this index.
									spinner.setSelection(progressChanged, true);
								}
							}
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								progressChanged = progress;
							}
						});
					} else {
						errorRadar();
					}
				}
			} catch (Exception e) {
				errorRadar();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads a single frame by index while every control is disabled; on success it stores the
	 * frame in the array and the byte cache and shows it, and on failure it calls errorRadar.
	 */
	private class DownloadImageRadarTask extends AsyncTask<Integer, Void, Integer> {
		Bitmap imagenDescargada = null;
		String urlImagen = "";
		int posicion = 0;

		@Override
		protected void onPreExecute() {
			barraDesplazaImg.setEnabled(false);
			spinner.setEnabled(false);
			botonPlayPause.setEnabled(false);
			buttDoce.setEnabled(false);
			buttVeinticuatro.setEnabled(false);
			layout_no_conexion.setVisibility(View.GONE);
			barraProgresoImg.setVisibility(View.VISIBLE);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// params[0] is an index into radarApp.getImagenes(), supplied by the spinner or
				// seek bar listener.
				posicion = params[0].intValue();
				urlImagen = radarApp.getImagenes().get(posicion);
				InputStream inputgetImage = LlamarWebservice.downloadUrl(getActivity()
						.getResources().getString(R.string.url_web)
						+ urlImagen,
						getActivity());

				imagenDescargada = BitmapFactory.decodeStream(inputgetImage);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				imagenDescargada.compress(Bitmap.CompressFormat.PNG, 0, stream);
				byte byteArray[] = stream.toByteArray();
				cacheRadarImagenes.addDataByte(byteArray, urlImagen);
			} catch (AEMException e) {
				Log.e("Error descarga de radar", e.getMessage());
				e.printStackTrace();
				return 0;
			} catch (Exception e) {
				Log.e("Error descarga de radar", e.getMessage());
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (!isCancelled()) {
				if (result == 1) {
					barraDesplazaImg.setEnabled(true);
					spinner.setEnabled(true);
					botonPlayPause.setEnabled(true);
					buttDoce.setEnabled(true);
					buttVeinticuatro.setEnabled(true);
					barraProgresoImg.setVisibility(View.GONE);
					imagenesBmp[posicion] = imagenDescargada;
					contenedorImgRadar.setImageBitmap(imagenDescargada);
					// Syncing the spinner fires its listener, which now finds the slot filled.
					spinner.setSelection(posicion, true);
				} else {
					errorRadar();
				}
			}
		}
	}

	/**
	 * Loops on its background thread: loads the current frame if missing, publishes its index,
	 * advances with wraparound and sleeps one second, until animacion is false or the task is
	 * cancelled.
	 */
	private class AnimacionTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_no_conexion.setVisibility(View.GONE);
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				do {
					if (isCancelled()) {
						break;
					}
					if (imagenesBmp[posImagen] == null) {
						// 999 is a signal for onProgressUpdate to show the progress bar while a
						// missing frame is loaded.
						publishProgress(999);

						Bitmap elem = null;
						byte[] byteCache = cacheRadarImagenes.getDataByte(radarApp.getImagenes().get(posImagen));
						if (byteCache != null) {
							elem = BitmapFactory.decodeByteArray(byteCache, 0,
									byteCache.length);
						} else {
							try {
								InputStream inputgetImage = LlamarWebservice.downloadUrl(getActivity()
										.getResources().getString(R.string.url_web)
										+ radarApp.getImagenes().get(posImagen),
										getActivity());

								elem = BitmapFactory.decodeStream(inputgetImage);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								elem.compress(Bitmap.CompressFormat.PNG, 0, stream);
								byte byteArray[] = stream.toByteArray();
								cacheRadarImagenes.addDataByte(byteArray, radarApp.getImagenes().get(posImagen));
							} catch (Exception e) {
								Log.e("Error descarga de radar", e.getMessage());
								e.printStackTrace();
								// A failed frame ends the whole animation with 0, which
								// onPostExecute reports through errorRadar.
								return 0;
							}
						}
						imagenesBmp[posImagen] = elem;
					}
					publishProgress(posImagen);
					// Wraps around: with 8 images, index 7 goes to 0 and any other index goes up
					// by one.
					if (posImagen == radarApp.getImagenes().size() - 1) {
						posImagen = 0;
					} else {
						posImagen++;
					}
					// cancel(true) interrupts this sleep; the outer catch then ends the task.
					Thread.sleep(1000);
				} while (animacion == true);
			} catch (Exception e) {
				Log.e("Error animar radar", e.getMessage());
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Any value other than 999 is a frame index; it moves the seek bar and spinner, whose
			// listeners ignore it while animacion is true, and shows the frame.
			if (values[0] == 999) {
				barraProgresoImg.setVisibility(View.VISIBLE);
			} else {
				Bitmap elem = imagenesBmp[values[0]];
				barraDesplazaImg.setProgress(values[0]);
				spinner.setSelection(values[0], true);
				contenedorImgRadar.setImageBitmap(elem);
				barraProgresoImg.setVisibility(View.GONE);
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Only a failed run is reported; a normal stop needs no UI change because
			// playPause_onClick has already reset the controls.
			if (result == 0) {
				errorRadar();
			}
		}
	}
}
