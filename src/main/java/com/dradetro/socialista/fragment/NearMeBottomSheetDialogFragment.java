/*
 * Shows a horizontal bottom sheet of nearby people and opens a detail dialog for a tapped person.
 * Callers fill it through setNearList after its view exists, and reach it through getInstance,
 * which returns the most recently constructed instance. The tapped position and an open flag are
 * kept in Prefs, so onResume can reopen the same person's details when isLikeStatusUpdated is
 * true. Closing or destroying the sheet resets both values.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dradetro.socialista.NearMeDetailDialog;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.NearMeAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.model.NearMeList;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

public class NearMeBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public RecyclerView mRvPeoples;
    Activity activity;
    public ArrayList<NearMeList> nearMeLists = new ArrayList<>();
    public NearMeAdapter nearMeAdapter;
    public boolean isLikeStatusUpdated = false;
    private ImageView ivClose;
    private ProgressBar prgBar;
    private static NearMeBottomSheetDialogFragment instance;

    /**
     * Creates an instance only when none has been constructed yet; because the constructor also
     * records itself, an instance built by the fragment system replaces the stored one.
     */
    public static synchronized NearMeBottomSheetDialogFragment getInstance(){
        if (instance == null){
            instance = new NearMeBottomSheetDialogFragment();
        }
        return instance;
    }

    public NearMeBottomSheetDialogFragment() {
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_near_me_bottom_sheet_dialog, container, false);
        mRvPeoples = root.findViewById(R.id.rvPeoples);
        ivClose = root.findViewById(R.id.ivClose);
        prgBar = root.findViewById(R.id.prgBar);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NearMeBottomSheetDialogFragment.this.dismiss();
                Prefs.putInt(Constants.popup_position, 0);
                Prefs.putBoolean(Constants.is_bottom_open, false);
            }
        });

        RecyclerView.LayoutManager recyce_layout = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        mRvPeoples.setLayoutManager(recyce_layout);

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    /**
     * Must run after onCreateView, since it touches the progress bar and list views. It copies the
     * items into nearMeLists for onResume, hides the progress bar, and builds a new adapter over
     * the caller's list. A tap stores the position and open flag and opens the detail dialog, and
     * cancelling that dialog refreshes the cards.
     */
    public void setNearList(final ArrayList<NearMeList> nearList){
        // Clearing before adding means each call replaces the previous items rather than
        // appending.
        nearMeLists.clear();
        nearMeLists.addAll(nearList);

        prgBar.setVisibility(View.GONE);
        mRvPeoples.setVisibility(View.VISIBLE);

        nearMeAdapter = new NearMeAdapter(activity,nearList, new OnRecyclerViewItemClick() {
            @Override
            public void onViewClick(int position) {
                Prefs.putBoolean(Constants.is_bottom_open, true);
                Prefs.putInt(Constants.popup_position, position);
                NearMeDetailDialog dialog = new NearMeDetailDialog(activity, nearList.get(position));
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        nearMeAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });
        mRvPeoples.setAdapter(nearMeAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resetting here as well covers ways of ending the sheet other than the close button.
        Prefs.putBoolean(Constants.is_bottom_open, false);
        Prefs.putInt(Constants.popup_position,0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is reset first, so the dialog reopens once per setting rather than on every
        // later resume.
        if (isLikeStatusUpdated){
            isLikeStatusUpdated = false;
            if (nearMeLists.size() > 0){
                // The stored position indexes nearMeLists, the copy from the last setNearList:
                // tapping the third card stores 2 and reopens item 2 here; with nothing stored it
                // falls back to item 0.
                NearMeDetailDialog dialog = new NearMeDetailDialog(activity, nearMeLists.get(Prefs.getInt(Constants.popup_position,0)));
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        nearMeAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                nearMeAdapter.notifyDataSetChanged();
            }
        }
    }
}
