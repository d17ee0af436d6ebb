/*
 * Supplies a RecyclerView with one row per GaleryData entry, each row inflated from the galery
 * layout without attaching it to the parent. The list is kept by reference, so its size at each
 * getItemCount call sets the number of rows.
 */
package org.lanririx.breathe.data;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.lanririx.breathe.R;
import org.lanririx.breathe.layout.BasicListView;

public class GaleryAdapter extends RecyclerView.Adapter<GaleryAdapter.GaleryViewHolder> {


    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    int mode = 0;

    public static class GaleryViewHolder extends RecyclerView.ViewHolder {


        public GaleryViewHolder(View row) {
            super(row);


        }
    }

    private List<GaleryData> images;
    View view;

    public GaleryAdapter(List<GaleryData> images,View view) {
        this.images = images;
        this.view = view;



    }
    /**
     * Takes a BasicListView as the stored view and also sets mode.
     */
    public GaleryAdapter(List<GaleryData> images,BasicListView view, int mode) {
        this.images = images;
        this.view = view;
        this.mode = mode;

    }




    @Override
    public GaleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This local view is the newly inflated row and is separate from the view field.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.galery, viewGroup, false);


        return new GaleryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(GaleryViewHolder ordersViewHolder, int i) {




    }


    @Override
    public int getItemCount() {
        return images.size();
    }
}
