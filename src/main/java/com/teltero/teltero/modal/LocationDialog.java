package com.teltero.teltero.modal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.teltero.teltero.R;

/**
 * Asks for a point as latitude and longitude (no map: the app has no maps key) and hands it to
 * the parent fragment, or else the activity, when it implements OnChooseReasonListener.
 */
public class LocationDialog extends DialogFragment {

    public interface OnChooseReasonListener {
        void onChooseReason(LatLng latLng);
    }

    public static LocationDialog newInstance() {
        return new LocationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_dialog, container, false);
        EditText etLatitude = view.findViewById(R.id.etLatitude);
        EditText etLongitude = view.findViewById(R.id.etLongitude);
        view.findViewById(R.id.btnLocationOk).setOnClickListener(v -> {
            Double latitude = number(etLatitude);
            Double longitude = number(etLongitude);
            if (latitude == null || longitude == null) return;
            Object listener = getParentFragment() != null ? getParentFragment() : getActivity();
            if (listener instanceof OnChooseReasonListener) {
                ((OnChooseReasonListener) listener).onChooseReason(new LatLng(latitude, longitude));
            }
            dismiss();
        });
        return view;
    }

    /** The field's number, or null after setting an error on an empty or non-numeric field. */
    private Double number(EditText field) {
        try {
            return Double.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            field.setError(getString(R.string.valid_number));
            return null;
        }
    }
}
