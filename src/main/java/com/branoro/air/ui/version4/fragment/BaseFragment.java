/*
 * Base fragment that gives screens a shared set of helpers: three argument slots read from the
 * bundle in onCreate, and a progress dialog built at create time. It also provides toasts that can
 * be posted from any thread, logging, navigation to activities, and a recursive updateView over
 * child fragments. newInstance and onCreate must agree on the keys ARG_PARAM1 to ARG_PARAM3. Most
 * IBaseAction methods here are empty, so subclasses override only what they need, such as
 * onCreateView and refresh.
 */
package com.branoro.air.ui.version4.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.branoro.ac.meisdk.common.FragmentTabManager;
import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.action.IBaseAction;

/**
 * 基本功能的fragment，实现了部分基本的方法
 */
public class BaseFragment extends Fragment implements IBaseAction {
    /**
     * These bundle keys are shared by newInstance, onCreate and subclasses such as
     * AirMenuFragment, which store other value types under the third key.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";

    private FragmentTabManager mManager;
    public String mParam1;
    public String mParam2;
    /**
     * Typed as Object so the third slot can hold any bundle value, such as a parcelable list, and
     * not only a string.
     */
    public Object mParam3;
    private ProgressDialog mInitDialog;
    public BaseFragment() {
        // Required empty public constructor
    }

    /**
     * All three values are stored as strings; a subclass that needs a list under ARG_PARAM3 must
     * build its own bundle.
     */
    public static BaseFragment newInstance(String param1, String param2, String param3) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If reading one argument throws, the exception is printed and the fields after it
            // stay unset; the dialog is still created below.
            try {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
                // Read with the untyped get, so whatever value was stored under this key comes
                // back as it was put.
                mParam3 = getArguments().get(ARG_PARAM3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Needs a context, so it relies on onCreate running after the fragment is attached.
        initDialog();
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadData() {

    }


    @Override
    public void initBar() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void showToast(String toast) {
        // Must run on the main thread with the fragment attached; postShowToast covers calls from
        // other threads.
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void postShowToast(String toast) {
        // Safe from a background thread; does nothing once the fragment is detached and
        // getActivity is null.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showToast(toast));
        }
    }

    @Override
    public void postShowToast(int stringId) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showToast(stringId));
        }
    }

    @Override
    public void printLog(String log) {
        printLog("MIDEA", log);
    }

    @Override
    public void printLog(String tag, String log) {
        Log.i("tag", log);
    }
    /**
     * The dialog is only configured here, not shown; callers reach it through getInitDialog.
     */
    protected void initDialog() {
        mInitDialog = new ProgressDialog(getContext());
        //设置消息
        mInitDialog.setMessage("正在初始化…");
        //点击空白不消失
        mInitDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void refresh() {

    }
    /**
     * Walks the child fragment tree depth first, so every nested BaseFragment gets updateView;
     * this base version does nothing else at each level.
     */
    public void updateView() {
        getChildFragmentManager();

        getChildFragmentManager().getFragments();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment)
                ((BaseFragment) fragment).updateView();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }




    /**
     * Builds an explicit intent from the host activity and starts it through navigate(Intent).
     */
    public void navigate(Class clazz) {
        navigate(new Intent(getActivity(), clazz)
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    public FragmentTabManager getManager() {
        return mManager;
    }


    public void setManager(FragmentTabManager manager) {
        mManager = manager;
    }


    public String getParam1() {
        return mParam1;
    }

    public void setParam1(String param1) {
        mParam1 = param1;
    }

    public String getParam2() {
        return mParam2;
    }

    public void setParam2(String param2) {
        mParam2 = param2;
    }

    public Object getParam3() {
        return mParam3;
    }

    public void setParam3(Object param3) {
        mParam3 = param3;
    }

    public ProgressDialog getInitDialog() {
        return mInitDialog;
    }

    public void setInitDialog(ProgressDialog initDialog) {
        mInitDialog = initDialog;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    public String getToken() {

       return "";

    }
}
