/*
 * Builds a two-column vertical staggered grid with an empty ImageListAdapter, runs this tab's
 * query once, and adds each returned document to the adapter as a GetImages. Subclasses override
 * only query(), so every tab shares this view building and loading. Only a successful read adds
 * anything, so a failed read leaves the grid empty.
 */
package com.solmefen.sneakers.shoes.styles.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solmefen.sneakers.shoes.styles.adapter.ImageListAdapter;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;
import com.solmefen.sneakers.shoes.styles.model.GetImages;

import java.util.ArrayList;

/**
 * Two-column staggered grid of the "images" collection. The other tabs show other queries the same
 * way.
 */
public class FeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        final ImageListAdapter rcAdapter = new ImageListAdapter(getContext(), new ArrayList<GetImages>());
        recyclerView.setAdapter(rcAdapter);
        // The read is a one-time get rather than a listener, so later changes to the documents are
        // not shown until the view is made again.
        query().get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (DocumentSnapshot d : queryDocumentSnapshots) {
                    // Each add notifies one insertion at the end, so cells appear in the order the
                    // query returned them.
                    rcAdapter.add(d.toObject(GetImages.class));
                }
            }
        });
        return recyclerView;
    }

    /**
     * The documents this tab shows.
     */
    protected Query query() {
        return DataReff.images;
    }
}
