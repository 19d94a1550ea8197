/*
 * Inflates the menu tab and wires three buttons through opens, so each one starts its own
 * activity.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * In Hotel Experience tab of IHExpMenuActivity: opens the hotel review, the member registration
 * and the member profile.
 */
public class FragmentIheMenu extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ihe_menu, container, false);
        opens(view, R.id.btnreview, ReviewActivity.class);
        opens(view, R.id.btnregister, RegisterActivity.class);
        opens(view, R.id.btnprofilmember, ProfilMemberActivity.class);
        return view;
    }

    /**
     * screen is final so the listener can capture it; getActivity is read at click time, not when
     * the listener is made.
     */
    private void opens(View view, int buttonId, final Class<?> screen) {
        view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }
}
