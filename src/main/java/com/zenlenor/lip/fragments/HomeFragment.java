/*
 * Home screen that only routes taps: one container opens AboutActivity, and the other two ask the
 * host MainActivity to change page, passing 2 and 1.
 */
package com.zenlenor.lip.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenor.sadar.AboutActivity;
import com.zenlenor.sadar.MainActivity;
import com.zenlenor.sadar.R;

public class HomeFragment extends Fragment {
    private View rootView;
    private MainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The host must be a MainActivity, or the cast fails. The click listeners below reuse this
        // reference.
        this.mMainActivity = (MainActivity) this.getActivity();

        this.initViews();

        return this.rootView;
    }

    private void initViews() {
        this.rootView.findViewById(R.id.corvenAutopartesContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        this.rootView.findViewById(R.id.containerSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity.changePage interprets the page index; this fragment only picks 2
                // here and 1 in the next listener.
                mMainActivity.changePage(2);
            }
        });

        this.rootView.findViewById(R.id.containerCategorySearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.changePage(1);
            }
        });
    }
}
