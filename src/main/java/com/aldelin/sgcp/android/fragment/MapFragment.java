/*
 * Declares a fragment that adds no view, state or behaviour.
 */
package com.aldelin.sgcp.android.fragment;

import androidx.fragment.app.Fragment;

public class MapFragment extends Fragment {
}
