/*
 * Wraps an AlertDialog that lists the given phenomena in a ListView through FenomenoAdapter. The
 * layout also has a select-all switch, which is handed to the adapter, and an accept button that
 * dismisses the dialog. The dialog is built entirely in the constructor, so showDialog can be
 * called right after construction and again later to reopen the same instance.
 */
package es.qualevex.Notifications.Ajustes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import es.qualevex.R;
import es.qualevex.adapters.FenomenoAdapter;
import es.qualevex.comunes.MySwitchCompat;

import java.util.List;

public class FenomenosDialog
{
    private Context _ctx;
    private List<Fenomeno> _fenomenos;
    private AlertDialog _dialog;
    private ListView _listViewFenomenos;

    public AlertDialog getDialog() { return _dialog; }
    public void showDialog()
    {
        if(_dialog != null)
        {
            _dialog.show();
        }
    }

    // Constructor
    public FenomenosDialog(Context ctx, List<Fenomeno> fenomenos)
    {
        // Inicializar variables
        _ctx = ctx;
        // The caller's list reference is kept here and passed to the adapter as is, not copied.
        _fenomenos = fenomenos;

        // Crear Dialog
        CreateFenomenosDialog();
    }

    private void CreateFenomenosDialog()
    {
        // Inflar el diseño personalizado del Dialog
        View view = LayoutInflater.from(_ctx).inflate(R.layout.fenomenos_dialog, null);

        // Obtener ListView
        _listViewFenomenos = view.findViewById(R.id.list_fenomenos);

        MySwitchCompat selTodos = view.findViewById(R.id.switch_sel_todos);

        // Obtener botón que cierra el Dialog
        Button botonAceptar = view.findViewById(R.id.botonFenomenosDialog);

        FenomenoAdapter fenomenosAdapter = new FenomenoAdapter(_ctx, _fenomenos, selTodos);
        _listViewFenomenos.setAdapter(fenomenosAdapter);
        
        botonAceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // _dialog is assigned only after this listener is attached, hence the null check.
                if (_dialog != null)
                {
                    _dialog.dismiss();
                }
            }
        });

        // Crear el AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
        builder.setView(view);

        builder.create();


        _dialog = builder.create();
        _dialog.setCancelable(true);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
