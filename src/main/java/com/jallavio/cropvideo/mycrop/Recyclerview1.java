/*
 * RecyclerView that swaps its own visibility with a separate empty view, showing the empty view
 * whenever the adapter has no items.
 */
package com.jallavio.cropvideo.mycrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Recyclerview1 extends RecyclerView {
    private View emptyView;
    /**
     * A single observer instance, registered on every adapter passed to setAdapter.
     */
    private RecyclerView.AdapterDataObserver observer=new EmptyViewObserver();
    public Recyclerview1(Context context) {
        this(context,null);
    }

    public Recyclerview1(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Recyclerview1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Refreshes at once so the empty state is right before any change notification.
        // setEmptyView does not refresh by itself, so it should be called before setAdapter.
        super.setAdapter(adapter);
        if(adapter!=null){
            adapter.registerAdapterDataObserver(observer);
        }
        observer.onChanged();
    }
    public void setEmptyView(View emptyView){
        this.emptyView=emptyView;
    }
    class EmptyViewObserver extends AdapterDataObserver{
        @Override
        public void onChanged() {
            RecyclerView.Adapter adapter=getAdapter();
            if(adapter!=null && emptyView !=null){
                if(adapter.getItemCount()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    Recyclerview1.this.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                    Recyclerview1.this.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
