/*
 * Lets the user turn warning notifications on or off and choose risk levels, phenomena, lead time
 * and end-of-warning notices. One AjustesNotificaciones object holds the settings. It is loaded
 * from shared preferences on the first onResume or built with defaults, and pushed into the
 * widgets by ponerConfiguracionUsuario. The checkbox, seekbar and phenomena handlers edit it, and
 * only aplicarAjustes or the enable switch writes it back. The switch goes through a confirmation
 * dialog that starts or stops the notification processes and reverts itself on refusal or failure.
 * Saving or enabling also runs the warnings controller once on a background thread.
 */
package es.qualevex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;
import es.qualevex.Notifications.Ajustes.Fenomeno;
import es.qualevex.Notifications.Ajustes.FenomenosDialog;
import es.qualevex.Notifications.Avisos.ControladorAvisosNotificaciones;
import es.qualevex.Notifications.Avisos.GeneradorAvisoNotification;
import es.qualevex.Notifications.GestionProcesosNotificaciones;
import es.qualevex.R;
import es.qualevex.comunes.MySwitchCompat;
import es.qualevex.comunes.PermissionHelper;

import java.util.List;

public class NotificationsSettingsActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener {

    private FrameLayout _capaSuperior;
    private ScrollView _scrollView;
    private CheckBox _cbTerminarAviso;
    private CheckBox _cbRiesgo;
    private CheckBox _cbImportante;
    private CheckBox _cbExtremo;
    /**
     * Ordered riesgo, importante, extremo, matching checkBoxAviso_3, _2 and _1; used to restore
     * and validate the level checkboxes as a group.
     */
    private CheckBox[] _nivelesAvisos;
    private AppCompatSeekBar _seekBarNotifications;
    private Context _context;
    private FenomenosDialog _fenomenosDialog;
    private Button _buttonFenomenos;
    private AlertDialog _dialogF;
    private AjustesNotificaciones _ajustesUsuario;
    /**
     * True until the first onResume has loaded the settings; later resumes, such as returning from
     * the system notification screen, keep unsaved edits.
     */
    private boolean primeraEjecucion = true;

    private MenuItem _toolbarNotificacionesMenuItem;
    private MySwitchCompat _switchActivarNotificaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(NotificationsSettingsActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        _context = this;

        _capaSuperior = findViewById(R.id.capaSuperiorNotificaciones);
        _scrollView = findViewById(R.id.scrollViewAjustesNotificaciones);

        _cbTerminarAviso = findViewById(R.id.checkBoxTerminarAviso);

        _cbRiesgo = findViewById(R.id.checkBoxAviso_3);
        _cbImportante = findViewById(R.id.checkBoxAviso_2);
        _cbExtremo = findViewById(R.id.checkBoxAviso_1);
        _nivelesAvisos = new CheckBox[3];
        _nivelesAvisos[0] = _cbRiesgo;
        _nivelesAvisos[1] = _cbImportante;
        _nivelesAvisos[2] = _cbExtremo;

        final TextView textViewSeekBar = findViewById(R.id.textviewSeekBar);
        _seekBarNotifications = findViewById(R.id.seekBarNotifications);
        // For a resource maximum of N hours the seekbar has 2N positions: progress 0 to 2N−1 maps
        // to 0.5 to N hours in half-hour steps.
        int valorRealMaximo = Integer.parseInt(_context.getString(R.string.tiempoAntelacionMaximoAjustesNotificaciones));
        _seekBarNotifications.setMax((2 * valorRealMaximo) - 1);
        _seekBarNotifications.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb while dragging; the settings object is updated
                // once, when the drag ends.
                textViewSeekBar.setText(formateaValorSeekBar(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only after a user drag, by which point onResume has set _ajustesUsuario;
                // programmatic setProgress calls never reach here.
                _ajustesUsuario.setTiempoAntelacion(getValorRealSeekBar(seekBar.getProgress()));
            }
        });
        // Moves off the default 0 so onProgressChanged fills the label, here with 01:00h, before
        // onResume applies the saved value.
        _seekBarNotifications.setProgress(1);

        _buttonFenomenos = findViewById(R.id.buttonIrDialogFenomenos);
        _buttonFenomenos.setOnClickListener(view -> {
            // The dialog is built in ponerConfiguracionUsuario, so a tap before settings are
            // loaded does nothing.
            if (_fenomenosDialog != null) {
                _fenomenosDialog.showDialog();
            }
        });

        _switchActivarNotificaciones = findViewById(R.id.switch_activar_notificaciones);
        // Set before the listener is attached, so this initial state does not open the
        // confirmation dialog.
        _switchActivarNotificaciones.setChecked(true, true);
        _switchActivarNotificaciones.setOnCheckedChangeListener(this::changedActivarNotificaciones);

        boolean notificationsPermission = PermissionHelper.isNotificationsPermissionGranted(this);

        // Without the notification permission, a non-cancelable dialog forces a choice. The user
        // either opens the system notification settings, or turns notifications off, which stops
        // the processes and persists that choice once settings exist.
        if (!notificationsPermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false).setTitle(getString(R.string.permisoNotificacionTitle))
                    .setMessage(getString(R.string.permisoNotificacion))
                    .setPositiveButton(getString(R.string.notif), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GeneradorAvisoNotification.abrirAjustesNotificaciones(_context, false);
                        }
                    }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            _switchActivarNotificaciones.setChecked(false, true);
                            // Stays disabled until a later onResume finds the permission granted.
                            _switchActivarNotificaciones.setEnabled(false);
                            GestionProcesosNotificaciones.desactivarProcesosNotificaciones(_context);
                            if (_ajustesUsuario != null) {
                                _ajustesUsuario.setNotificacionesActivadas(false);
                                _ajustesUsuario.guardarAjustesSharedPrefs(_context);
                                // The status text, the overlay and the toolbar shortcut follow.
                                ponerConfiguracionUsuario();
                            }
                        }
                    }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads saved settings, attaches the full phenomenon list and marks as checked each
        // phenomenon whose id was saved as active; ids with no matching phenomenon are skipped.
        // With nothing saved, defaults from the constructor are used.
        if (primeraEjecucion) {
            _ajustesUsuario = AjustesNotificaciones.ObtenerAjustesSharedPrefs(_context, false);
            if (_ajustesUsuario != null) {
                List<Fenomeno> listaFenomenos = Fenomeno.obtenerListaFenomenos(_context, false);
                _ajustesUsuario.setFenomenos(listaFenomenos);
                List<String> idsFenomenos = _ajustesUsuario.getFenomenosActivosIds();
                Fenomeno f;
                for (String idFenomeno : idsFenomenos) {
                    f = _ajustesUsuario.obtenerFenomenoById(idFenomeno);
                    if (f != null) {
                        f.setChecked(true);
                    }
                }
            }
            else {
                _ajustesUsuario = new AjustesNotificaciones(_context);
            }
            ponerConfiguracionUsuario();
            primeraEjecucion = false;
        }

        boolean permisoNotificaciones = PermissionHelper.isNotificationsPermissionGranted(this);
        // Re-evaluated on every resume, so granting permission in system settings and returning
        // re-enables the switch.
        _switchActivarNotificaciones.setEnabled(permisoNotificaciones);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The toolbar shortcut to system notification settings exists only from API 26 and is
        // shown only when notifications are enabled; cambiarVistaNotificaciones keeps it in step
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getMenuInflater().inflate(R.menu.ajustes_notificaciones, menu);
            _toolbarNotificacionesMenuItem = menu.findItem(R.id.icon_toolbar_notificaciones);
            if (_toolbarNotificacionesMenuItem != null) {
                if (_ajustesUsuario != null) {
                    _toolbarNotificacionesMenuItem.setVisible(_ajustesUsuario.getNotificacionesActivadas());
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.icon_toolbar_notificaciones) {
            GeneradorAvisoNotification.abrirAjustesNotificaciones(this, true);
        }
        // Returns true for every item, so all selections are treated as handled here.
        return true;
    }

    /**
     * When notifications are disabled, the overlay _capaSuperior covers the settings and scrolling
     * is blocked; when enabled both are removed and the toolbar shortcut shows.
     */
    private void cambiarVistaNotificaciones(boolean activadas) {
        if (activadas) {
            _capaSuperior.setVisibility(View.GONE);
        }
        else {
            _capaSuperior.setVisibility(View.VISIBLE);
        }
        controlScroll(activadas);
        if (_toolbarNotificacionesMenuItem != null) {
            _toolbarNotificacionesMenuItem.setVisible(activadas);
        }
    }

    /**
     * Asks for confirmation before any change. On Yes the processes are started or stopped. Only
     * on success is the view switched, the state saved and the widgets refreshed; otherwise the
     * switch is set back. The dialog cannot be cancelled, so one of the two buttons always decides
     * the outcome.
     */
    private void changedActivarNotificaciones(View v, boolean isChecked) {
        final MySwitchCompat switchNotificaciones = (MySwitchCompat) v;
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        int mensaje = isChecked ? R.string.mensajeDialogActivarNotificaciones : R.string.mensajeDialogDesactivarNotificaciones;
        builder.setMessage(mensaje).setPositiveButton(R.string.dialogSi, (dialog, id) -> {
            boolean success;
            if (isChecked) {
                success = GestionProcesosNotificaciones.activarProcesosNotificaciones(_context);
                if (success) {
                    Toast.makeText(_context, R.string.notActivadasOk, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(_context, R.string.notActivadasKo, Toast.LENGTH_LONG).show();
                }
            }
            else {
                success = GestionProcesosNotificaciones.desactivarProcesosNotificaciones(_context);
                if (success) {
                    Toast.makeText(_context, R.string.notDesActivadasOk, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(_context, R.string.notDesActivadasKo, Toast.LENGTH_LONG).show();
                }
            }

            if (success) {
                cambiarVistaNotificaciones(isChecked);
                if (isChecked) {
                    // Enabling starts from fresh defaults, so selections made before a previous
                    // disable are not carried over.
                    _ajustesUsuario = new AjustesNotificaciones(_context);
                }
                _ajustesUsuario.setNotificacionesActivadas(isChecked);
                _ajustesUsuario.guardarAjustesSharedPrefs(_context);
                ponerConfiguracionUsuario();
                if (isChecked) {
                    // Runs the warnings controller once straight away on a background thread, on
                    // the settings just saved.
                    arranqueManualProcesoNotifcaciones();
                }

            }
            else {
                // Reverts the switch when the process change failed, so it matches the actual
                // state.
                switchNotificaciones.setChecked(!isChecked, true);
            }

        })
        .setNegativeButton(R.string.dialogNo, (dialog, id) -> {
            switchNotificaciones.setChecked(!isChecked, true);
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Copies _ajustesUsuario into every widget and rebuilds the phenomena dialog; it needs
     * _ajustesUsuario to be non-null, which onResume, the switch handler, the permission dialog's
     * cancel and restablecerAjustes ensure before calling it.
     */
    private void ponerConfiguracionUsuario() {

        TextView tvNotifiacionesActivadas = findViewById(R.id.textNotificacionesActivadas);

        boolean notifiacionesActivadas = _ajustesUsuario.getNotificacionesActivadas();
        _switchActivarNotificaciones.setChecked(notifiacionesActivadas, true);

        if (notifiacionesActivadas) {
            tvNotifiacionesActivadas.setText(R.string.notificacionesActivadas);
        }
        else {
            tvNotifiacionesActivadas.setText(R.string.notificacionesDesactivadas);
        }

        cambiarVistaNotificaciones(notifiacionesActivadas);

        // The last character of each checkbox resource name is its risk level id
        String nivelAviso;
        for (CheckBox cb : _nivelesAvisos) {
            String resourcename = getResources().getResourceName(cb.getId());
            // For a resource name ending in checkBoxAviso_3 this yields 3. For a saved choice to
            // tick its box again, the id_nivel_* strings that checkboxClickedN stores must be
            // these same digits: 1 extremo, 2 importante, 3 riesgo.
            nivelAviso = resourcename.substring(resourcename.length()-1);
            cb.setChecked(_ajustesUsuario.getNivelesRiesgo().contains(nivelAviso));
        }

        // A new dialog over the current phenomenon list, so after a reset or re-enable the button
        // edits the new settings object.
        _fenomenosDialog = new FenomenosDialog(this, _ajustesUsuario.getFenomenos());
        _dialogF = _fenomenosDialog.getDialog();

        // Inverse of getValorRealSeekBar; the change also refreshes the label through
        // onProgressChanged.
        _seekBarNotifications.setProgress(convertProgressSeekBar(_ajustesUsuario.getTiempoAntelacion()));

        _cbTerminarAviso.setChecked(_ajustesUsuario.getNotificarTerminarAviso());
    }

    /**
     * Shared click handler for the four checkboxes, chosen by view id. Level changes edit the list
     * returned by getNivelesRiesgo; nothing is persisted until aplicarAjustes.
     */
    public void checkboxClickedN(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        List<String> nivelesRiesgo;

        switch (view.getId()) {
            case R.id.checkBoxAviso_1:

                nivelesRiesgo = _ajustesUsuario.getNivelesRiesgo();
                if (checked) {
                    nivelesRiesgo.add(getString(R.string.id_nivel_extremo));
                }
                else {
                    nivelesRiesgo.remove(getString(R.string.id_nivel_extremo));
                }
                break;

            case R.id.checkBoxAviso_2:

                nivelesRiesgo = _ajustesUsuario.getNivelesRiesgo();
                if (checked) {
                    nivelesRiesgo.add(getString(R.string.id_nivel_importante));
                }
                else {
                    nivelesRiesgo.remove(getString(R.string.id_nivel_importante));
                }
                break;

            case R.id.checkBoxAviso_3:

                nivelesRiesgo = _ajustesUsuario.getNivelesRiesgo();
                if (checked) {
                    nivelesRiesgo.add(getString(R.string.id_nivel_riesgo));
                }
                else {
                    nivelesRiesgo.remove(getString(R.string.id_nivel_riesgo));
                }
                break;

            case R.id.checkBoxTerminarAviso:

                _ajustesUsuario.setNotificarTerminarAviso(checked);
                break;
        }
    }

    /**
     * Reads the checkbox states rather than the stored level list and warns with a toast when none
     * is ticked.
     */
    private boolean comprobarAvisosSeleccionados() {
        for (CheckBox cb : _nivelesAvisos) {
            if (cb.isChecked())
                return true;
        }
        Toast.makeText(_context, R.string.riesgoRequerido, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * At least one phenomenon must be checked in the current settings; otherwise a toast explains
     * and false stops the save.
     */
    private boolean comprobarFenomenosSeleccionados() {
        List<Fenomeno> fenomenos = _ajustesUsuario.getFenomenos();
        for (Fenomeno f : fenomenos) {
            if (f.getChecked())
                return true;
        }
        Toast.makeText(this, R.string.fenomenoRequerido, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Validates levels first and phenomena second, stopping at the first failure so only one toast
     * appears. The active phenomenon ids are gathered before saving so the stored settings include
     * them. A successful save also triggers an immediate warnings run.
     */
    public void aplicarAjustes(View view) {

        if (!comprobarAvisosSeleccionados())
            return;

        if (!comprobarFenomenosSeleccionados())
            return;

        _ajustesUsuario.guardarIdsFenomenosActivos();

        if (_ajustesUsuario.guardarAjustesSharedPrefs(_context)) {
            Snackbar.make(view, getString(R.string.guardadoAjustesOk), Snackbar.LENGTH_LONG).show();
            arranqueManualProcesoNotifcaciones();
        }
        else {
            Snackbar.make(view, getString(R.string.guardadoAjustesKo), Snackbar.LENGTH_LONG).show();
        }

    }

    public void arranqueManualProcesoNotifcaciones() {
        new NotificacionesAvisosTask().execute();
    }

    /**
     * Runs the controller off the main thread, using the application context rather than the
     * activity.
     */
    private class NotificacionesAvisosTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            new ControladorAvisosNotificaciones(getApplicationContext()).arrancarProcesoAvisosNotificaciones();
            return 1;
        }
    }

    public void restablecerAjustes(View view) {
        // Resets only the in-memory settings and the widgets; nothing is saved until
        // aplicarAjustes or the switch handler stores it.
        _ajustesUsuario = new AjustesNotificaciones(_context);
        ponerConfiguracionUsuario();
        Toast.makeText(_context, R.string.ajustesRestablecidos, Toast.LENGTH_SHORT).show();
    }

    // Each seekbar step is half an hour, starting at 0.5
    private double getValorRealSeekBar(int value) {
        // Worked values: progress 0 gives 0.5, 1 gives 1.0, 3 gives 2.0.
        return ((double)(value + 1)) / 2;
    }

    private String formateaValorSeekBar(int value) {
        // String.valueOf gives forms such as 0.5, 1.0 or 10.5; the text is split at the separator
        // into hours and the fractional digit.
        String valorOriginal = String.valueOf(getValorRealSeekBar(value));
        int posicionSeparador = -1;
        if (valorOriginal.contains(".")) {
            posicionSeparador = valorOriginal.indexOf(".");
        }
        else if (valorOriginal.contains(",")) {
            posicionSeparador = valorOriginal.indexOf(",");
        }

        if (posicionSeparador >= 0) {
            String hora = valorOriginal.substring(0, posicionSeparador);
            String minutos = valorOriginal.substring(posicionSeparador + 1);
            if (hora.length() == 1) {
                hora = "0" + hora;
            }
            // A fraction of 5 means half past; anything else is on the hour. So 0.5 becomes 30min,
            // 1.0 becomes 01:00h and 10.5 becomes 10:30h.
            minutos = minutos.equals("5") ? "30" : "00";
            if (hora.equals("00")) {
                valorOriginal = minutos.concat("min");
            }
            else {
                valorOriginal = hora + ":" + minutos + "h";
            }
        }

        return valorOriginal;
    }

    private void controlScroll(boolean activado) {
        if (activado) {
            // Removing the listener restores normal scrolling.
            _scrollView.setOnTouchListener(null);
        }
        else {
            // Swallow touches so the settings cannot be scrolled while disabled
            _scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    return true;
                }
            });
        }
    }

    private int convertProgressSeekBar(double hours) {
        // Inverse mapping: 0.5 hours gives 0, 1.0 gives 1, 1.5 gives 2; the cast truncates toward
        // zero, so 0 hours also gives 0.
        return (int) ((2 * hours) - 0.5);
    }
}
