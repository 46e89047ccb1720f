package com.solmefen.sneakers.shoes.styles.fragment;

import com.google.firebase.firestore.Query;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;

/**
 * The "images" collection, newest first.
 */
public class NewFragment extends FeedFragment {

    @Override
    protected Query query() {
        // Shows the images collection in FeedFragment's grid, ordered by the t field from highest
        // to lowest.
        return DataReff.images.orderBy("t", Query.Direction.DESCENDING);
    }
}
