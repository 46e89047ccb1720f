/*
 * Shows, in FeedFragment's grid, the favourites query that DataReff builds from this fragment's
 * context.
 */
package com.solmefen.sneakers.shoes.styles.fragment;

import com.google.firebase.firestore.Query;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;

/**
 * The favourites of this device's user.
 */
public class FavFragment extends FeedFragment {

    @Override
    protected Query query() {
        return DataReff.getuser_fav(getContext());
    }
}
