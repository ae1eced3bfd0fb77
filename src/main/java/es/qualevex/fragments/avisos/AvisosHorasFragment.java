package es.qualevex.fragments.avisos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import es.qualevex.R;
import es.qualevex.adapters.MyAvisosHorasListViewAdapter;
import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.comunes.ParcelableArrayList;

import java.util.List;

/**
 * Hourly warnings of one zone, the last tab of AvisosDetalleActivity. The rows come from the
 * "avisos" argument: list 0 of getArrAvisosHorarioszonaAvisos() holds the hours (day, hour,
 * level) and every later list one phenomenon, drawn as icons by MyAvisosHorasListViewAdapter.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class AvisosHorasFragment extends Fragment {

    private static final String ARG_AVISOS = "avisos";

    private OnListFragmentInteractionListener mListener;

    /**
     * Null when the host passed no bean; the list then stays empty.
     */
    private BeanAvisosApp avisosApp;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AvisosHorasFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            avisosApp = getArguments().getParcelable(ARG_AVISOS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avisos_horas, container, false);
        ListView listView = view.findViewById(R.id.list);

        final List<List<ParcelableArrayList>> avisosHoras =
                avisosApp != null ? avisosApp.getArrAvisosHorarioszonaAvisos() : null;
        if (avisosHoras != null && avisosHoras.size() > 0 && avisosHoras.get(0).size() > 0) {
            final List<ParcelableArrayList> horas = avisosHoras.get(0);
            listView.setAdapter(new MyAvisosHorasListViewAdapter(horas, avisosHoras, getContext()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Reports the tapped row's day and hour.
                    if (mListener != null) {
                        mListener.onListFragmentInteraction(horas.get(position).get(0), horas.get(position).get(1));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CharSequence dia, CharSequence periodo);
    }
}
