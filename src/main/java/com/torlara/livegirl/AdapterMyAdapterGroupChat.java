/*
 * Binds group chat messages into rows that each hold two layouts: one for messages sent by the
 * username stored in preferences, and one for messages from others. Only one layout is made
 * visible per row. Row backgrounds cycle through four drawables, using an instance counter that
 * advances on every bind. Tapping a sender's name stores that sender in UserDetails and opens
 * Chat. Two static helpers build a random hex colour string and an outlined rounded background.
 */
package com.torlara.livegirl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class AdapterMyAdapterGroupChat extends RecyclerView.Adapter<AdapterMyAdapterGroupChat.MyViewHolder> {
    Context context;
    /**
     * Index into the four background drawables. It advances on each bind, not per position, so a
     * row's background depends on the order in which rows are bound.
     */
    int count = 0;
    /**
     * Re-read on every bind. It supplies the stored username that decides which of the two layouts
     * a row shows.
     */
    SharedPreferences prefrance;
    String sharid;

    private ArrayList<GatterGetMyAdapterGroupChat> recyclerModels;

    // RecyclerAdapter's constructor
    public AdapterMyAdapterGroupChat(ArrayList<GatterGetMyAdapterGroupChat> recyclerModels, Context context) {
        this.recyclerModels = recyclerModels;
        this.context = context;
    }

    // This method creates views for the RecyclerView by inflating the layout
    // Into the viewHolders which helps to display the items in the RecyclerView
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.groupchat_item, parent, false);
        return new MyViewHolder(view);
    }

    // This method is called when binding the data to the views being created in RecyclerView
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final GatterGetMyAdapterGroupChat model = recyclerModels.get(position);
        // The four backgrounds cycled by count. The wrap at the end of this method keeps count
        // between 0 and 3.
        int[] drawables = {R.drawable.iconone1, R.drawable.icontwo2, R.drawable.iconthree3,R.drawable.iconfour4};

        prefrance = context.getSharedPreferences(ApiUrl.shareUserDetail, Context.MODE_PRIVATE);
        // A message is the user's own when its sender name equals the stored username. If no
        // username is stored, the default "" matches only blank sender names.
        if (model.getSendername().equals(prefrance.getString("username", ""))) {
            holder.layMe.setVisibility(View.VISIBLE);
            holder.layAllUser.setVisibility(View.GONE);
            // Own rows show a fixed label instead of the sender's name.
            holder.usernameme.setText("You : -");
            holder.datetimeme.setText(model.getDatetime());
            holder.messageme.setText(model.getMessage());
            holder.userbackme.setBackgroundResource(drawables[count]);
            if (model.gender.equals("male")) {
                holder.advertImageme.setImageResource(R.drawable.if_male_icon);
            } else {
                holder.advertImageme.setImageResource(R.drawable.if_female_icon);
            }
        } else {
            holder.layAllUser.setVisibility(View.VISIBLE);
            holder.layMe.setVisibility(View.GONE);
            holder.advertImage.setImageResource(R.drawable.if_male_icon);
            holder.userback.setBackgroundResource(drawables[count]);
            holder.username.setText(model.getSendername());
            holder.datetime.setText(model.getDatetime());
            holder.message.setText(model.getMessage());
            if (model.gender.equals("male")) {
                holder.advertImage.setImageResource(R.drawable.if_male_icon);
            } else {
                holder.advertImage.setImageResource(R.drawable.if_female_icon);
            }
        }
        // Attached to the other-user name view on every bind, including own rows where that layout
        // is hidden. It writes the sender into UserDetails before starting Chat, which reads those
        // fields to choose the conversation it polls and how to label the partner's bubbles.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetails.chatWith = model.getSendername();
                UserDetails.chatWithGender = model.gender;
                context.startActivity(new Intent(context, Chat.class));
            }
        });
        count++;
        // Wraps after the fourth drawable: binds 1 to 4 use indices 0 to 3, and the fifth bind
        // goes back to 0.
        if (count == drawables.length) {
            count = 0;
        }

    }

    // Builds a random "#RRGGBB" color string, zero-padded to six hex digits
    public static String rndColor() {
        Random r = new Random();
        // get a random int in the specified range
        int bg = r.nextInt(0xFFFFFF);
        String colorhex = "";
        // Takes hex digits lowest first and prepends each one. Digits 10 to 15 become 'A' to 'F'
        // by adding 0x37, since 10 + 55 = 65 is 'A'.
        while (bg != 0) {
            int b = (bg % 16);
            if (b < 10) {
                colorhex = Integer.toString(b) + colorhex;
            } else {
                b += 0x37;
                colorhex = (char) b + colorhex;
            }

            bg /= 16;
        }
        // Left-pads to six digits. For example, 0xABC builds "ABC", then "%03d" of 0 adds "000",
        // giving "#000ABC". A value of 0 skips the loop and gives "#000000".
        return ("#")
                + ((colorhex.length() < 6) ? String.format("%0" + (6 - colorhex.length()) + "d", 0) : ("")) + (colorhex);
    }

    /**
     * Replaces the view's background with a rectangle that has 10 px corner radius and a 2 px
     * stroke in the given colour.
     */
    public static void setRoundedDrawable(Context target, View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(10.0f);
        drawable.setStroke(2, color);
        view.setBackgroundDrawable(drawable);
    }

    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        return recyclerModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position as the view type, so every row has its own type and a holder is
        // only reused for the same position.
        return position;
    }

    // The ViewHolder class holds the view
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView username = itemView.findViewById(R.id.username);
        public TextView datetime = itemView.findViewById(R.id.datetime);
        public TextView message = itemView.findViewById(R.id.message);

        public TextView usernameme = itemView.findViewById(R.id.usernameme);
        public TextView datetimeme = itemView.findViewById(R.id.datetimeme);
        public TextView messageme = itemView.findViewById(R.id.messageme);
        public TextView txtArrow,txtArrowme;
        public LinearLayout userback = itemView.findViewById(R.id.userback);
        public LinearLayout userbackme = itemView.findViewById(R.id.userbackme);
        public LinearLayout layitem = itemView.findViewById(R.id.layitem);
        public LinearLayout layAllUser = itemView.findViewById(R.id.layAllUser);
        public LinearLayout layMe = itemView.findViewById(R.id.layMe);
        public ImageView advertImage = itemView.findViewById(R.id.advertImage);
        public ImageView advertImageme = itemView.findViewById(R.id.advertImageme);

        // Create the viewHolder class with the item View
        MyViewHolder(View view) {
            super(view);
        }

    }
}
