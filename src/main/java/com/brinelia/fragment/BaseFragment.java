package com.brinelia.fragment;

import android.app.Fragment;

/**
 * Base of the fragments that cBaseActivity shows and keeps on its stack.
 */
public class BaseFragment extends Fragment {
}
