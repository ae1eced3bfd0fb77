package es.qualevex.fragments;

import androidx.fragment.app.Fragment;

/**
 * Empty placeholder tab content shown by the tab hosts while their data downloads.
 */
public class DummyFragment extends Fragment {

    public DummyFragment() {
    }
}
