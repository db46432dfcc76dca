/*
 * Lists saved history entries in a RecyclerView in the reverse of the order getAll returns them,
 * or shows an empty view when there are none. The list is rebuilt with a new adapter on every
 * onResume, after onViewCreated has found the views and the HistoryHelper. getInstance hands out
 * one shared fragment, and a tap on tvLetTrans moves MainActivity's pager to page 0.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.adapter.RVHistoryAdapter;
import com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper;
import com.evretix.CameraTranslator.PhotoScan.model.History;
import com.evretix.CameraTranslator.PhotoScan.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryPhotoScanFragment extends Fragment implements View.OnClickListener {
    /**
     * Created lazily by getInstance and reused on later calls.
     */
    private static HistoryPhotoScanFragment instance;
    private View v_empty;
    private TextView tvLetTrans;
    private RecyclerView rvHistory;
    private HistoryHelper historyHelper;
    private ArrayList<History> history;

    public static HistoryPhotoScanFragment getInstance() {
        if (instance == null) {
            instance = new HistoryPhotoScanFragment();
            Bundle bundle = new Bundle();
            instance.setArguments(bundle);
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Set in onViewCreated, which runs before onResume, so loadHistory always finds it.
        historyHelper = HistoryHelper.getInstance(getActivity());
    }

    private void initViews(View view) {
        v_empty = view.findViewById(R.id.v_empty);
        tvLetTrans = view.findViewById(R.id.tvLetTrans);
        tvLetTrans.setOnClickListener(this);

        rvHistory = view.findViewById(R.id.rv_history);
        rvHistory.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setLayoutManager(mLayoutManager);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    private void loadHistory() {
        // A size of zero shows v_empty; otherwise the list is reversed in place, so the entry
        // getAll returns last appears at the top.
        history = historyHelper.getAll();
        if (history.size() <= 0) {
            v_empty.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.GONE);
        } else {
            Collections.reverse(history);
            v_empty.setVisibility(View.GONE);
            rvHistory.setVisibility(View.VISIBLE);
            RVHistoryAdapter rvHistoryAdapter = new RVHistoryAdapter(getActivity(), this, history);
            rvHistory.setAdapter(rvHistoryAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLetTrans:
                openTranslateTab();
                break;
        }
    }

    private void openTranslateTab() {
        ((MainActivity) getActivity()).viewPager.setCurrentItem(0);
    }
}
