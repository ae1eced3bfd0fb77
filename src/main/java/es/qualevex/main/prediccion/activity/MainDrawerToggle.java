package es.qualevex.main.prediccion.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import es.qualevex.R;

/**
 * Icono del menú lateral en la barra de acción. Al abrirse o cerrarse el menú, la pantalla vuelve a
 * preparar sus opciones (la ayuda se oculta con el menú abierto).
 */
public class MainDrawerToggle extends ActionBarDrawerToggle {

	private Activity pantalla;

	public MainDrawerToggle(Activity pantalla, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		this.pantalla = pantalla;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		pantalla.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		pantalla.invalidateOptionsMenu();
	}
}
