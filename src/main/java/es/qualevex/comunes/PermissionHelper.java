/*
 * Checks and requests Android runtime permissions for location, background location, storage and
 * notifications. Each public request method can first show a non-cancelable explanatory
 * AlertDialog. Its positive button, or a false rationale flag, hands a permission list to a
 * private helper that runs a Dexter multi-permission request and reports to the caller's
 * MultiplePermissionsListener. The request methods are gated on SDK level: storage does nothing
 * from API 29, notifications do nothing below API 33, and background location falls back to
 * foreground location below API 29. The check methods call ContextCompat.checkSelfPermission. Two
 * of them also write a preference flag as false when the permission is missing.
 */
package es.qualevex.comunes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.qualevex.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static void LocationStoragePermissionsDexter(final Activity activity, MultiplePermissionsListener multiplePermissionsListener) {
        // The double-brace form builds an anonymous ArrayList subclass; it stays mutable, so the
        // background permission can be appended below.
        List<String> permisos = new ArrayList<String>() {{
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
            add(Manifest.permission.READ_EXTERNAL_STORAGE);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }};

        // Background location exists from API 29 on, but only API 29 lets it be requested with
        // the other permissions; from API 30 on it must be asked for on its own (see
        // LocationBackgroundDexter). Below 29, fine and coarse location cover background use.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
            permisos.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        // onSameThread makes Dexter deliver the listener callbacks on the thread that called
        // check(). Errors from Dexter itself go only to the log; the caller's listener is not told
        // about them.
        Dexter.withActivity(activity)
                .withPermissions(permisos)
                .withListener(multiplePermissionsListener)
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                })
                .onSameThread()
                .check();
    }


    /**
     * Unlike requestLocationpermissions, the negative button here only closes the dialog, so the
     * listener gets no callback when the user declines.
     */
    public static void requestLocationStoragepermissions(final Activity activity, final MultiplePermissionsListener multiplePermissionsListener, boolean rationale) {
        if (rationale) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);

            builder.setCancelable(false);
            builder.setTitle(activity.getString(R.string.alertDialog_location_storage_titulo));
            builder.setMessage(activity.getString(R.string.alertDialog_location_storage_mensaje));

            builder.setPositiveButton(activity.getString(R.string.alertDialog_location_continuar),

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before Dexter starts the system permission
                            // request.
                            dialog.cancel();

                            LocationStoragePermissionsDexter(activity, multiplePermissionsListener);
                        }
                    });
            builder.setNegativeButton(activity.getString(R.string.alertDialog_location_ahoraNo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } else {
            LocationStoragePermissionsDexter(activity, multiplePermissionsListener);
        }
    }

    /**
     * Fine and coarse location must both be granted. If either is missing, "Geolocalizacion" is
     * stored as false with commit(), which writes synchronously. This method never sets that flag
     * back to true.
     */
    public static boolean isLocalizationPermissionGranted(Context context) {

        int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!(fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editar = sharedPref.edit();
            editar.putBoolean("Geolocalizacion", false);
            editar.commit();
            return false;
        }
        return true;
    }


    public static boolean isLocalizationBackgroundPermissionGrantedB(Context context) {
        // Below API 29 there is no separate background permission, so the foreground check
        // answers, including its write to "Geolocalizacion".
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return isLocalizationPermissionGranted(context);
        }
        int background = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // From API 29 only the background permission is checked; a missing grant stores
        // "GeolocalizacionBack" as false.
        if (!(background == PackageManager.PERMISSION_GRANTED)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editar = sharedPref.edit();
            editar.putBoolean("GeolocalizacionBack", false);
            editar.commit();
            return false;
        }
        return true;
    }

    /**
     * Unlike the B variant, this writes no preference on API 29 and later. Below 29 it delegates
     * to isLocalizationPermissionGranted, which can clear "Geolocalizacion".
     */
    public static boolean isLocalizationBackgroundPermissionGranted(Context context, boolean comprobarGPS) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            int background = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (!(background == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        } else if (!isLocalizationPermissionGranted(context)) {
            return false;
        }
        // With comprobarGPS the GPS or network provider must also be enabled, and a null
        // LocationManager counts as unavailable. Example: on API 30 with background granted but
        // location turned off in settings, the result is true without comprobarGPS and false with
        // it.
        if (comprobarGPS) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                return true;
            }else {
                return false;
            }
        }else{
            return true;
        }
    }

    private static void LocationBackgroundDexter(final Activity activity, MultiplePermissionsListener multiplePermissionsListener) {
        List<String> permisos = new ArrayList<String>() {{
            add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }};

        // Only on API 29 are fine and coarse requested together with background, following the
        // rule noted in LocationStoragePermissionsDexter. From API 30 on the list holds the
        // background permission alone.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
            permisos.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permisos.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        Dexter.withActivity(activity)
                .withPermissions(permisos)
                .withListener(multiplePermissionsListener)
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Requests only fine and coarse location, with no SDK condition.
     */
    private static void LocationPermissionsDexter(final Activity activity, MultiplePermissionsListener multiplePermissionsListener) {
        List<String> permisos = new ArrayList<String>() {{
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.ACCESS_COARSE_LOCATION);

        }};

        Dexter.withActivity(activity)
                .withPermissions(permisos)
                .withListener(multiplePermissionsListener)
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * The dialog message is parsed as HTML. The negative button calls onPermissionsChecked(null),
     * so the listener must be non-null and must accept a null report.
     */
    public static void requestLocationpermissions(final Activity activity, final MultiplePermissionsListener multiplePermissionsListener, boolean rationale) {
        if (rationale) {

            AlertDialog alerta = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(activity.getString(R.string.alertDialog_location_titulo))
                    .setMessage(Html.fromHtml(activity.getString(R.string.alertDialog_location_mensaje_new)))
                    .setPositiveButton(activity.getString(R.string.alertDialog_location_continuar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button starts the Dexter request without cancelling the
                            // dialog first, unlike requestLocationStoragepermissions.
                            LocationPermissionsDexter(activity, multiplePermissionsListener);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.alertDialog_location_ahoraNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            multiplePermissionsListener.onPermissionsChecked(null);
                        }
                    }).show();

            // Make the textview clickable. Must be called after show()
            ((TextView) alerta.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        } else {

            LocationPermissionsDexter(activity, multiplePermissionsListener);
        }
    }

    public static void requestBackgroundLocationpermissions(final Activity activity, final MultiplePermissionsListener multiplePermissionsListener, boolean rationale) {
        // Below API 29 this becomes a foreground request, including the foreground dialog title
        // and text when rationale is true.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            requestLocationpermissions(activity, multiplePermissionsListener, rationale);
        } else {

            if (rationale) {

                AlertDialog alerta = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(activity.getString(R.string.alertDialog_location_titulo_background))
                        .setMessage(Html.fromHtml(activity.getString(R.string.alertDialog_location_background_mensaje_new)))
                        .setPositiveButton(activity.getString(R.string.alertDialog_location_continuar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LocationBackgroundDexter(activity, multiplePermissionsListener);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.alertDialog_location_ahoraNo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A declined background request is also reported as
                                // onPermissionsChecked(null).
                                multiplePermissionsListener.onPermissionsChecked(null);
                            }
                        }).show();

                // Make the textview clickable. Must be called after show()
                ((TextView) alerta.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

            } else {

                LocationBackgroundDexter(activity, multiplePermissionsListener);
            }
        }
    }


    /**
     * Read and write must both be granted. No preference is written here.
     */
    public static boolean isStoragePermissionGranted(Context context) {

        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!(write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        return true;
    }

    private static void StoragePermissionsDexter(final Activity activity, MultiplePermissionsListener multiplePermissionsListener) {
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(multiplePermissionsListener == null ? new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) { }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissionRequests, PermissionToken permissionToken) { }
                } : multiplePermissionsListener)
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * request permissions para lectura escritura a móviles android menor que 10
     *
     * @param activity                 actividad sobre el que se solicita
     * @param multiplePermissionsListener Handler del resultado de la solicitud
     * @param rationale                si es true, se muestra un diálogo previo
     */
    public static void requestStoragespermissions(final Activity activity, final MultiplePermissionsListener multiplePermissionsListener, boolean rationale) {
        // From API 29 the method returns without showing anything or calling the listener, so
        // callers waiting for a callback get none.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return;
        }
        if (rationale) {

            AlertDialog alerta = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(activity.getString(R.string.alertDialog_storage_titulo))
                    .setMessage(Html.fromHtml(activity.getString(R.string.alertDialog_storage_mensaje_new)))
                    .setPositiveButton(activity.getString(R.string.alertDialog_location_continuar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StoragePermissionsDexter(activity, multiplePermissionsListener);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.alertDialog_storage_ahoraNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The null check matches StoragePermissionsDexter, which also accepts
                            // a null listener.
                            if (multiplePermissionsListener != null)
                                multiplePermissionsListener.onPermissionsChecked(null);
                        }
                    }).show();

            // Make the textview clickable. Must be called after show()
            ((TextView) alerta.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        } else {

            StoragePermissionsDexter(activity, multiplePermissionsListener);
        }
    }


    /**
     * comprobamos si los permisos para acceder a la localización están ON.
     */
    public Boolean geolocalizacionDisponible(Context acontext) {
        // Instance method, unlike the rest of the class. It requires only fine location, ignores
        // coarse, and also needs the GPS or network provider enabled.
        Boolean disponible = false;
        if (ContextCompat.checkSelfPermission(acontext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) acontext.getSystemService(Context.LOCATION_SERVICE);
            if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                disponible = true;
            }
        }
        return disponible;
    }

    private static void notificationsPermissionDexter(final Activity activity, MultiplePermissionsListener multiplePermissionsListener) {
        // Requests POST_NOTIFICATIONS alone; the request methods only reach this on API 33 or
        // later.
        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.POST_NOTIFICATIONS)
                .withListener(multiplePermissionsListener)
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Request de permiso para mostrar notificaciones en móviles android 13 y superior
     *
     * @param activity                 La activity desde donde se solicita el permiso
     * @param multiplePermissionsListener Handler para el resultado de la solicitud
     * @param rationale                Si es true se muestra antes diálogo. Si es false se solicita directamente
     */
    public static void requestNotificationspermission(final Activity activity, final MultiplePermissionsListener multiplePermissionsListener, boolean rationale) {
        // Below API 33 the method returns without calling the listener, because notifications
        // there need no runtime permission.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (rationale) {

            // There is no negative button and the dialog cannot be cancelled, so the user can only
            // continue to the system request.
            AlertDialog alerta = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(activity.getString(R.string.alertDialog_notifications_titulo))
                    .setMessage(Html.fromHtml(activity.getString(R.string.alertDialog_notifications_mensaje_new)))
                    .setPositiveButton(activity.getString(R.string.alertDialog_location_continuar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            notificationsPermissionDexter(activity, multiplePermissionsListener);
                        }
                    })
                    .show();

            // Make the textview clickable. Must be called after show()
            ((TextView) alerta.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        } else {

            notificationsPermissionDexter(activity, multiplePermissionsListener);
        }
    }

    /**
     * Comprueba si el permiso de notificaciones está activo o no
     *
     * @param context Contexto
     * @return Verdadero o falso según el estado del permiso de notificaciones
     */
    public static boolean isNotificationsPermissionGranted(Context context) {
        // Below API 33 notifications need no runtime grant, so true is reported without checking.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        int notificationsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        return notificationsPermission == PackageManager.PERMISSION_GRANTED;
    }


}
