/*
 * Shows image records from the images Firestore collection in a two-column staggered grid,
 * newest-first by default or ordered by another field chosen from a sort dialog. call() empties
 * the grid and fetches a first page of 40, and the scroll listener calls next() near the end to
 * append the following 40 after lastVisible. The two share three fields: loading gates paging,
 * lastVisible marks the page boundary, and query lets results for a replaced sort be ignored.
 * Scrolling also updates a position counter in the title and hides or shows the host's bottom
 * navigation.
 */
package com.solmefen.sneakers.shoes.styles.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solmefen.sneakers.shoes.styles.R;
import com.solmefen.sneakers.shoes.styles.activity.HomeActivity;
import com.solmefen.sneakers.shoes.styles.adapter.ImageListAdapter;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;
import com.solmefen.sneakers.shoes.styles.model.GetImages;

import java.util.ArrayList;
import java.util.List;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class TrendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Written by onScrolled: pastVisibleItems is the first visible position of the first span and
     * totalItemCount is the adapter's item count.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * True only while another page may be requested: cleared before each request so one burst of
     * scroll events triggers a single next(), and set again after a non-empty page.
     */
    private boolean loading;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private ImageListAdapter rcAdapter;
    private List<GetImages> list = new ArrayList<>();
    private MaterialDialog materialDialog;
    private Query query;
    /**
     * Last document of the newest page; it is read only once a non-empty page has set it, because
     * loading stays false until then.
     */
    private DocumentSnapshot lastVisible;
    private InterstitialBuilder interstitialBuilder;
    private View root;
    private FloatingTextButton sort;
    List<String> sortList=new ArrayList<>();
    /**
     * Index into sortList of the active sort, 0 to 3, which call() maps to the field to order by.
     */
    int iFilter=0;

    public TrendFragment() {
        // Required empty public constructor
    }

    public static TrendFragment newInstance(String param1, String param2) {
        TrendFragment fragment = new TrendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_trend, container, false);
        final RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        sort = root.findViewById(R.id.action_button);
        // The done callback preloads again when an interstitial finishes, so the next show in
        // next() has an ad ready.
        interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE).preload(getActivity()).setOnDoneCallback(new Runnable() {
            @Override
            public void run() {
                interstitialBuilder.preload(getContext());

            }
        });
        // onCreateView runs again on the same instance when its view is made again.
        sortList.clear();
        // The order must match the iFilter branches in call(): 0 orders by t, 1 by like, 2 by pin
        // and 3 by count.
        sortList.add("Most Popular");
        sortList.add("Most Liked");
        sortList.add("Most Favourite");
        sortList.add("Most Viewed");
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSort();
            }
        });
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rcAdapter = new ImageListAdapter(getContext(), list);
        recyclerView.setAdapter(rcAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItems = firstVisibleItems[0];
                }
                TextView textView = root.findViewById(R.id.title);
                // Shows the first visible position over the number of loaded items, e.g. "
                // (12/40)".
                textView.setText(" (" + pastVisibleItems + "/" + rcAdapter.images.size() + ")");

                if (loading) {
                    // Pages when within 20 items of the end: with 40 loaded, first visible
                    // position 20 gives 20 + 20 >= 40 and calls next(); clearing loading first
                    // stops later scroll events from repeating the request.
                    if ((pastVisibleItems + 20) >= totalItemCount) {
                        loading = false;
                        Log.d("tag", "LOAD NEXT ITEM");
                        next();
                        TextView textView1 = root.findViewById(R.id.title);
                        textView1.setText("Loading More");

                    }
                }
                // Scrolling down hides the bottom navigation and scrolling up shows it; the cast
                // requires the fragment to be hosted by HomeActivity.
                if (dy > 0 && ((HomeActivity) getActivity()).bottomNavigationView.isShown()) {
                    ((HomeActivity) getActivity()).bottomNavigationView.setVisibility(View.GONE);

                } else if (dy < 0) {
                    ((HomeActivity) getActivity()).bottomNavigationView.setVisibility(View.VISIBLE);

                }

            }
        });

        // Dismissed once the first page arrives or fails.
        materialDialog = new MaterialDialog.Builder(getContext()).content("          Loading...").progress(true, 0).show();
        call();
        return root;
    }

    /**
     * Opens a single-choice list preselected at iFilter; with alwaysCallSingleChoiceCallback each
     * tap fires the callback at once, so picking any option, even the current one, reloads from
     * the first page.
     */
    private void getSort(){
        new MaterialDialog.Builder(getContext())
                .title("Sort By")
                .items(sortList)
                .itemsCallbackSingleChoice(iFilter, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        iFilter=which;
                        sort.setTitle(text.toString());
                        call();
                        Bundle params = new Bundle();
                        params.putString("sort", text.toString());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("sort", params);

                        return true;
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .show();
    }
    int pageCount=0;

    /**
     * Restarts the feed for the current sort: paging is turned off and loaded items are dropped,
     * so the new first page replaces the grid rather than extending it.
     */
    private void call() {
        loading = false;
        list.clear();
        // Both the list and the adapter are emptied so items from the previous sort never mix with
        // the new one.
        rcAdapter.clear();    if(iFilter==0) {
            query = DataReff.images.orderBy("t", Query.Direction.DESCENDING).limit(40);
        } else if (iFilter==1){
            query = DataReff.images.orderBy("like", Query.Direction.DESCENDING).limit(40);
        }else if (iFilter==2){
            query = DataReff.images.orderBy("pin", Query.Direction.DESCENDING).limit(40);
        }else if (iFilter==3){
            query = DataReff.images.orderBy("count", Query.Direction.DESCENDING).limit(40);
        }

        // Captured so the callback can tell whether a later call() has reassigned query before
        // this page arrived.
        final Query requested = query;
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // A page of a sort that another call() has since replaced is dropped.
                if (requested != query) {
                    return;
                }
                list = new ArrayList<>();
                for (DocumentSnapshot d : queryDocumentSnapshots) {

                    GetImages gi = d.toObject(GetImages.class);
                    rcAdapter.add(gi);
                }
                // An empty first page leaves nothing to page after
                if (queryDocumentSnapshots.size() > 0) {
                    lastVisible = queryDocumentSnapshots.getDocuments().
                            get(queryDocumentSnapshots.size() - 1);
                }
                materialDialog.dismiss();
                // Turning paging on only here keeps scroll events during the fetch from calling
                // next() with the previous sort's lastVisible.
                loading = queryDocumentSnapshots.size() > 0;

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // loading stays false after a failure, so no paging follows until call() runs
                // again.
                materialDialog.dismiss();
            }
        });

    }

    /**
     * Appends the page after lastVisible; pageCount is never reset by call(), so it counts pages
     * across all sorts for analytics and ad pacing.
     */
    private void next() {
        pageCount=pageCount+1;
        Bundle params = new Bundle();
        params.putInt("count", pageCount);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("get_more", params);

        // Every third page shows an interstitial when ads are enabled
        if(pageCount%3==0) {
            // Pages 3, 6, 9 and so on reach this check; the interstitial shows only when the "ads"
            // preference is true, which defaults to false.
            if(getActivity().getSharedPreferences(DataReff.PREF,Context.MODE_PRIVATE).getBoolean("ads",false)){
                interstitialBuilder.show(getActivity());
            }
        }

        // Next page starts after the last loaded document
        final Query requested = query;
        query
                .startAfter(lastVisible)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Drops a page whose query was replaced by call() since the request, so it
                        // is not appended under the new sort.
                        if (requested != query) {
                            return;
                        }
                        if (queryDocumentSnapshots.size() > 0) {


                            list = new ArrayList<>();
                            for (DocumentSnapshot d : queryDocumentSnapshots) {

                                GetImages gi = d.toObject(GetImages.class);
                                rcAdapter.add(gi);
                            }
                            lastVisible = queryDocumentSnapshots.getDocuments().
                                    get(queryDocumentSnapshots.size() - 1);
                            materialDialog.dismiss();
                            loading = true;
                        } else {
                            // An empty page marks the end: paging stays off until call() restarts
                            // it, and a failed request, having no failure listener, leaves loading
                            // false as well.
                            loading = false;
                        }
                    }
                });

    }

}
