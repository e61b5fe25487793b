/*
 * Base fragment that logs each lifecycle step with DebugLog2. On start it reports itself to a host
 * activity that implements BackHandledInterface, so the most recently started fragment becomes the
 * selected one for back handling. Subclasses override isBackHandled and initData and may fill
 * savedCurve.
 */
package com.dji.tools.droplet.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.utils.DebugLog2;

/**
 * baseFragment
 *
 */
public class BaseFragment extends Fragment {

    /**
     * Public and unset here; subclasses or callers assign it, and getSavedCurve returns it as is,
     * possibly null.
     */
    public Droplet2 savedCurve;

    public Droplet2 getSavedCurve() {
        return savedCurve;
    }

    /**
     * fragment回退栈中使用
     */
    public boolean isBackHandled() {
        // The default answer is "not handled"; subclasses override it to report that they took the
        // back press.
        return false;
    }

    public void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog2.debug(this + "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugLog2.debug(this + "onAttach: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog2.debug(this + "onViewCreated: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog2.debug(this + "onCreate: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog2.debug(this + "onStart: ");
        //注意返回键要在最后start的page执行回退
        try {
            // getActivity is null when detached, and the instanceof test then simply fails. Any
            // exception from the host's setSelectedFragment is logged and swallowed so onStart
            // still completes.
            if (getActivity() instanceof BackHandledInterface) {
                ((BackHandledInterface) getActivity()).setSelectedFragment(this);
            }
        } catch (Exception e) {
            DebugLog2.error("getActivity() instanceof  BackHandledInterface exception");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog2.debug(this + "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog2.debug(this + "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog2.debug(this + "onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog2.debug(this + "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog2.debug(this + "onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog2.debug(this + "onDetach: ");
    }
}
