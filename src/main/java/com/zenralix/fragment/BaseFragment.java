/*
 * Gives fragments short and long toast helpers that show text using their host activity.
 */
package com.zenralix.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    public void showToastLong(String content) {
	Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
    }

    public void showToastShort(String content) {
	Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }
}
