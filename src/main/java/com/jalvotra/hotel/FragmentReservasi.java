/*
 * Inflates the reservation tab; the date field defers to the host activity's dialog, and the
 * button opens ReservationActivity.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reservation tab of IHExpMenuActivity: a check-in date field that opens the activity's date
 * dialog 1, and a button that opens ReservationActivity.
 */
public class FragmentReservasi extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservasi, container, false);
        view.findViewById(R.id.fragtglcheckin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog asks the host activity's onCreateDialog for id 1, so the host must
                // build that dialog and handle the chosen date there, not here.
                getActivity().showDialog(1);
            }
        });
        view.findViewById(R.id.btnreservasi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReservationActivity.class));
            }
        });
        return view;
    }
}
