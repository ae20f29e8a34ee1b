/*
 * Contract a host implements so fragments can ask it to replace, add or clear content fragments.
 */
package com.teltero.teltero.customInterface;

import androidx.fragment.app.Fragment;

public interface CommunicatorFragmentInterface {
    void setContentFragment(Fragment fragment, boolean addTobackStack);
    void addContentFragment(Fragment fragment, boolean addTobackStack);
    void removeAllFragment();
}
