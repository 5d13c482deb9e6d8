package com.branoro.ac.meisdk.common;

/**
 * A fragment that FragmentTabManager hands itself to: the app's BaseFragment, which keeps its manager.
 */
public class BaseFragment extends com.branoro.air.ui.version4.fragment.BaseFragment {
}
