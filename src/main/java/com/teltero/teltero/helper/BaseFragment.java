package com.teltero.teltero.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltero.teltero.customInterface.CommunicatorFragmentInterface;

/**
 * Base of the app's screens: gives them the host activity as the navigation communicator.
 */
public class BaseFragment extends Fragment {
    protected CommunicatorFragmentInterface myCommunicator;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CommunicatorFragmentInterface) {
            myCommunicator = (CommunicatorFragmentInterface) context;
        }
    }
}
