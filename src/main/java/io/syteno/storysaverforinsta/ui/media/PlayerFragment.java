/*
 * Hosts a horizontal RecyclerViewPager of story previews backed by a PreviewAdapter. onViewCreated
 * builds the adapter and looks up the pager, then prepare() wires them together. Every scroll
 * state change is forwarded to the adapter so a playing video can stop once it leaves the screen.
 * The host calls showMedia and scrollToPosition, and releasing the back key rewinds the pager to
 * the first page.
 */
package io.syteno.storysaverforinsta.ui.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.util.Log;

import java.util.List;

public class PlayerFragment extends Fragment {

    private LinearLayoutManager mLayoutManager;
    private PreviewAdapter mPreviewAdapter;
    private RecyclerViewPager mRecyclerViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mPreviewAdapter = new PreviewAdapter(this.getActivity());
        this.mRecyclerViewPager = view.findViewById(R.id.pager_preview);
        // prepare() uses both the adapter and the pager, so it must run after they are assigned.
        prepare();
    }

    public void prepare() {
        Log.d("");
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewPager.setLayoutManager(mLayoutManager);
        mRecyclerViewPager.setAdapter(mPreviewAdapter);
        mRecyclerViewPager.setHasFixedSize(true);
        mRecyclerViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // These are the three RecyclerView scroll states, so every state change reaches
                // the adapter.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
                        || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mPreviewAdapter.onScrolled(recyclerView);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on each resume, and the view takes focus because key events go to
        // the focused view. setFocusableInTouchMode lets the view hold focus on a touch screen.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d("on back in player");
                        if (mRecyclerViewPager != null)
                            mRecyclerViewPager.getLayoutManager().scrollToPosition(0);
                    }
                    // Returning false lets the back press go on to normal handling after the
                    // rewind.
                    return false;
                }
            });
        }
    }

    /**
     * The pager only exists after onViewCreated.
     */
    public void scrollToPosition(int position){
        mRecyclerViewPager.scrollToPosition(position);
    }

    /**
     * The adapter is created in onViewCreated, so this must not be called earlier; the list is
     * passed on as is.
     */
    public void showMedia(List<ReelMediaResponse.Item> items) {
        this.mPreviewAdapter.setItems(items);
    }
}
