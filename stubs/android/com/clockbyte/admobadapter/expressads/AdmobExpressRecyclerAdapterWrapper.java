// Stand-in for the AdMob adapter library's express-ads wrapper: fetches no ads, so it shows the
// wrapped adapter's rows unchanged and relays its change notifications.
package com.clockbyte.admobadapter.expressads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.clockbyte.admobadapter.AdmobAdapterCalculator;
import com.google.android.gms.ads.AdSize;

public class AdmobExpressRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AdmobAdapterCalculator mCalculator = new AdmobAdapterCalculator();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * The context, test device ids and ad size are ignored, whereas the library's wrapper uses
     * them to build and request ads.
     */
    public AdmobExpressRecyclerAdapterWrapper(Context context, String[] testDeviceIds, AdSize adSize) {
    }

    /**
     * The wrapped adapter notifies only itself, so its changes are passed on as this adapter's.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    public void setLimitOfAds(int limitOfAds) {
        mCalculator.setLimitOfAds(limitOfAds);
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        mCalculator.setNoOfDataBetweenAds(noOfDataBetweenAds);
    }

    public void setFirstAdIndex(int firstAdIndex) {
        mCalculator.setFirstAdIndex(firstAdIndex);
    }

    /**
     * Always zero, unlike the library's wrapper, which counts the ads it has loaded. With zero,
     * the calculator maps each row to itself, so no ad rows are ever inserted.
     */
    public int getFetchedAdsCount() {
        return 0;
    }

    public AdmobAdapterCalculator getAdapterCalculator() {
        return mCalculator;
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }
}
