/*
 * Header for a known dealer. It is built through newInstance with a dealer id in its arguments,
 * loads that dealer from the local database in onCreate, and shows its name and address with a
 * check-in button. Tapping check-in logs a dealer event and opens barcode or manual VIN entry.
 */
package com.minoza.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDealer;

public class PriceWithDealerFragment extends Fragment {

    /**
     * onCreateView fills the view only when this is non-null.
     */
    ModelDealer mDealer;
    MainDbInterface mDb;
    private Button mCheckIn;

    private TextView textDealerName;
    private TextView textDealerInfo;
    private String mDealerId;

    /**
     * The id travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static PriceWithDealerFragment newInstance(String dealerId) {
        PriceWithDealerFragment fragment = new PriceWithDealerFragment();
        Bundle args = new Bundle();
        args.putString("dealerId", dealerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A missing dealerId key becomes the empty string before the id is passed on.
     */
    public static PriceWithDealerFragment newInstance(Bundle bundle) {
        String dealerId = bundle.getString("dealerId", "");
        return newInstance(dealerId);
    }

    /**
     * getArguments is null unless the fragment was created through newInstance, so this step
     * depends on that factory.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDb = new MainDbInterface(getActivity());
        mDealerId = getArguments().getString("dealerId", "");
        mDealer = mDb.mTblDealer.get(mDealerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_price_with_dealer, container, false);
        // Name, address and the click handler are set only for a dealer that was found; otherwise
        // the layout's defaults stay.
        if (mDealer != null) {
            textDealerName = (TextView) view.findViewById(R.id.textDealerName);
            textDealerInfo = (TextView) view.findViewById(R.id.textDealerInfo);
            textDealerName.setText(mDealer.getName());
            textDealerInfo.setText(mDealer.getDisplayAddress());
            mCheckIn = (Button) view.findViewById(R.id.buttonCheckin);
            mCheckIn.setEnabled(true);
            mCheckIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDealer(mDealer);
                }
            });
        }

        return view;
    }

    /**
     * Follows PriceActivity.openDealer, except that the barcode branch starts from the fragment,
     * so its request 500 result is routed to this fragment.
     */
    void openDealer(ModelDealer dealer) {
        try {
            MinoZa.getNetService().postEvent(20, dealer.getDealerId());
        } catch (Exception e) {
        }

        if (dealer.isBarcode()) {
            Intent i = new Intent(getActivity(), VinEntrySelectionActivity.class);
            i.putExtra("dealerId", dealer.getDealerId());
            startActivityForResult(i, 500);
        } else {
            Intent i = new Intent(getActivity(), VinEntryManualActivity.class);
            // Started from the activity, so the typed VIN reaches PriceActivity's 501 handler.
            getActivity().startActivityForResult(i, 501);
        }
    }
}
