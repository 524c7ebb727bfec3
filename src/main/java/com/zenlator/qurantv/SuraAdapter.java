/*
 * RecyclerView adapter that shows each ListItem in a fixed-size card, either as a plain title or
 * as a name plus subtitle, and highlights one selected card. Card size and text size live in
 * static fields that are read only when a holder is constructed. So setItemSize and setTextSize
 * must run before holders are created, and they apply to every adapter instance. Tapping a card
 * forwards its position to the static listener, records it as selected and redraws all rows.
 */
package com.zenlator.qurantv;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlator.qurantv.Utility.QTextView;

import model.ListItem;

import java.util.List;

public class SuraAdapter extends RecyclerView.Adapter<SuraAdapter.SuraViewHolder> {

	private List<ListItem> items;

	/**
	 * Pixel sizes shared by all instances; 280 by 280 until setItemSize changes them.
	 */
	private static int itemWidth = 280, itemHeight = 280;

	public boolean titleOnly = false;
	
	// Used to handle device scaling
	private float density;

	/**
	 * Also read only in the holder constructor, so setTextSize has to come before holder
	 * creation.
	 */
	public static int textSize;

	public static OnItemClickListener clickListener; // click listener

	int previousPosition = -1;
	int selectedPosition;

	Context context;

	public SuraAdapter(List<ListItem> items, Context context) {
		this.items = items;
		this.context = context;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		// Extra-large screens get 1.5 times the density, truncated to a whole number: 2.0 becomes
		// 3, and 1.5 becomes 2 (2.25 truncated).
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    // on an extra large screen device ...
			density = (int)(density * 1.5);
		}
	}

	@Override
	public SuraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.recycler_view_item, parent, false);
		return new SuraViewHolder(itemView);
	}
	
	/**
	 * A positive width takes both sizes as given. Otherwise both derive from density and the
	 * adapter switches to title-only binding, which is never switched off. For example, density 3
	 * gives 280 × 1.5 = 420 by 225 × 1.5 = 337 px.
	 */
	public void setItemSize(int width, int height){
		if(width > 0){
			itemWidth = width;
			itemHeight = height;
		} else {
			itemWidth = (int)((280 * (this.density / 2 )));
			itemHeight = (int)((225 * (this.density / 2 )));
			titleOnly = true;
		}
	}
	
	/**
	 * Does not refresh rows; the new highlight appears on the next bind.
	 */
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}

	public static class SuraViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public TextView titleText;
		public TextView suraNameText;
		public ImageView backgroundImage;
		private QTextView nameText;

		RelativeLayout backLayout;
		CardView cardView;

		public SuraViewHolder(View itemView) {
			super(itemView);

			nameText = (QTextView) itemView.findViewById(R.id.name);
			// Pixel units, because setTextSize has already multiplied by density; the subtitle
			// below uses a fixed 14 sp.
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			titleText = (TextView) itemView.findViewById(R.id.title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			suraNameText = (TextView) itemView.findViewById(R.id.sura_name);
			suraNameText.setTextSize(14);

			backgroundImage = (ImageView) itemView
					.findViewById(R.id.background_image);

			cardView = (CardView) itemView.findViewById(R.id.card_view);

			backLayout = (RelativeLayout) itemView.findViewById(R.id.back_layout);
			
			// Replaces the card's layout params with the static sizes at construction; later
			// setItemSize calls do not resize holders that already exist.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					itemWidth, itemHeight);			
			cardView.setLayoutParams(params);	
		}

		@Override
		public void onClick(View v) {
		}
	}

	@Override
	public void onBindViewHolder(final SuraViewHolder holder, final int position) {
		ListItem item = items.get(position);

		if (titleOnly){
			// Exact match only; the shortened title is written back into the list item, so it
			// stays shortened after this bind.
			if(item.title.equals("Mishari-Rashid-HQ")){
				item.title = item.title.replace("-HQ", "");
			}
			holder.titleText.setText(item.title);
			holder.titleText.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setText(item.title);
			holder.suraNameText.setText(item.subtitle);
			holder.suraNameText.setVisibility(View.VISIBLE);
		}
		// Holders are recycled, so this white reset must come before the highlight check, or an
		// old highlight would remain.
		holder.backLayout.setBackgroundColor(Color.WHITE);
		holder.backgroundImage
				.setBackgroundDrawable(item.image);

		if(selectedPosition == position){
			holder.backLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.background_highlight));
		}

		// setOnItemClickListener must have been called before a tap. notifyDataSetChanged rebinds
		// every row, so the previous selection returns to white.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onItemClick(position, v);
				SuraAdapter.this.selectedPosition = position;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Static, so the last listener set on any adapter receives clicks from all of them.
	 */
	public void setOnItemClickListener(final OnItemClickListener clickListener) {
		SuraAdapter.clickListener = clickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position, View v);
	}

	public void setTextSize(int size){

		// Truncated to whole pixels: size 20 at density 2.0 gives 40.
		textSize = (int) (size * density);
	}

}
