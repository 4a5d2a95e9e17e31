package com.torlara.livegirl;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMyAdapterUser extends RecyclerView.Adapter<AdapterMyAdapterUser.MyViewHolder> {
    Context context;
    SharedPreferences prefrance,prefranceid;
    String sharid;

    private ArrayList<GatterGetMyAdapterUser> recyclerModels;

    // RecyclerAdapter's constructor
    public AdapterMyAdapterUser(ArrayList<GatterGetMyAdapterUser> recyclerModels, Context context) {
        this.recyclerModels = recyclerModels;
        this.context = context;
    }

    // This method creates views for the RecyclerView by inflating the layout
    // Into the viewHolders which helps to display the items in the RecyclerView
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false);
        return new MyViewHolder(view);
    }

    // This method is called when binding the data to the views being created in RecyclerView
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final GatterGetMyAdapterUser model = recyclerModels.get(position);

        holder.advertTitle.setText(model.name);
        if(model.gender.equals("male")){
            holder.advertImage.setImageResource(R.drawable.if_male_icon);
        }else {
            holder.advertImage.setImageResource(R.drawable.if_female_icon);
        }

    }

    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        return recyclerModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // The ViewHolder class holds the view
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView advertTitle= itemView.findViewById(R.id.advertTitle);
        public ImageView advertImage= itemView.findViewById(R.id.advertImage);
        public TextView advertUploadTime;
        public TextView advertLocation;
        public TextView advertCategory;

        // Create the viewHolder class with the item View
        MyViewHolder(View view) {
            super(view);
        }

    }
}
