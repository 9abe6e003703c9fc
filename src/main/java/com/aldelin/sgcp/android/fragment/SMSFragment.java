/*
 * Fragment with no view, state or behaviour of its own.
 */
package com.aldelin.sgcp.android.fragment;

import androidx.fragment.app.Fragment;

public class SMSFragment extends Fragment {
}
