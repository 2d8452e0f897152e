/*
 * A fragment that only inflates the uc_login_with_phone layout with attachToRoot false and returns
 * it. It binds no views, sets no listeners and keeps no state.
 */
package com.evrovex.library.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrovex.library.usercenter.R;

public class PhoneLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_login_with_phone, container, false);
        return view;
    }

}
