package es.qualevex.fragments.radar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.qualevex.R;

/**
 * Container whose only job is to put the map selector into content_frame_selector_radar_reg when
 * its view is created.
 */
public class SelectorFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View selectorView = inflater.inflate(R.layout.fragment_radar_selector, container, false);

        Fragment fragment = new MapaSelectorFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        
        // Runs on every onCreateView; the map is the base of this container, so it goes into no
        // back stack entry and Back leaves the screen instead of emptying the container.
        transaction.replace(R.id.content_frame_selector_radar_reg, fragment);
        transaction.commit();

        return selectorView;
    }

}
