/*
 * Shows the documents of DataReff.collection in FeedFragment's grid, adding no ordering of its
 * own.
 */
package com.solmefen.sneakers.shoes.styles.fragment;

import com.google.firebase.firestore.Query;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;

/**
 * The "collection" collection.
 */
public class BoardFragment extends FeedFragment {

    @Override
    protected Query query() {
        return DataReff.collection;
    }
}
