/*
 * Header shown when no dealer is known; it only inflates a static layout, without attaching it to
 * the container itself.
 */
package com.minoza.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PriceNoDealerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_price_no_dealer, container, false);
    }
}
