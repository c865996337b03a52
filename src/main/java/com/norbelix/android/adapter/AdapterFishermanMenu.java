/*
 * Builds the rows of the Fisherman's Log side menu from a list of Category items. Each row shows
 * the title in a bold asset font and an icon picked by the Category id. A tap posts the row
 * position to a Handler with a short delay. The Handler maps the id to a screen class and starts
 * it, or returns to MainActivity and closes the host activity.
 */
package com.norbelix.android.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.taltero.wordpress.fetcher.cmn.Category;
import com.norbelix.android.R;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fragment.CattureFragment;
import com.norbelix.android.fragment.EntryListFragment;
import com.norbelix.android.fragment.GiornateFragment;
import com.norbelix.android.fragment.LogoutFragment;
import com.norbelix.android.fragment.LuoghiFragment2;
import com.norbelix.android.fragment.StatisticheFragment;
import com.norbelix.android.materialnews.MainActivity;

import java.util.List;

/**
 * Menu laterale del Fisherman's Log (Utils.getAllSectionFisherman): ogni voce apre la sua
 * schermata in base all'id della Category, come le voci "inapp" di AdapterSlidingMenu.
 */
public class AdapterFishermanMenu extends ArrayAdapter<Category> {

	/**
	 * The host activity is used both to start the target screens and to finish itself when the
	 * user returns to the articles.
	 */
	private FishermanActivity context;

	public AdapterFishermanMenu(FishermanActivity context, List<Category> categories) {
		super(context, 0, categories);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Typeface typeFaceB = Typeface.createFromAsset(getInflater().getContext()
				.getAssets(), "fonts/ComfortaaBold.ttf");

		// A new row is inflated on every call, and convertView is not reused.
		convertView = getInflater().inflate(R.layout.list_item_category, parent, false);
		final TextView categoryText = (TextView) convertView
				.findViewById(R.id.list_item_category_text);
		categoryText.setText(getItem(position).getTitle());
		categoryText.setTypeface(typeFaceB);
		// Ids without a case here, such as 1004 and 1005, get no left icon although they still
		// open a screen on tap.
		switch (getItem(position).getId()) {
			case 1000:
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.giornate, 0, 0, 0);
				break;
			case 1001:
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cattura, 0, 0, 0);
				break;
			case 1002:
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fisher_montature, 0, 0, 0);
				break;
			case 1003:
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fisher_luoghi, 0, 0, 0);
				break;
			case 1008:
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news, 0, 0, 0);
				break;
		}
		// The row is tagged with its Category.
		convertView.setTag(getItem(position));

		MaterialRippleLayout rv = (MaterialRippleLayout) convertView
				.findViewById(R.id.more);
		rv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Message message = new Message();
				// Only the position is sent. The Handler looks the Category up again with getItem
				// when the message arrives, so the adapter's items must not have changed in
				// between.
				message.what = position;
				// breve attesa per lasciar vedere l'effetto ripple
				new RippleHandlerInternal().sendMessageDelayed(message, 5);
			}
		});
		return convertView;
	}

	private LayoutInflater getInflater() {
		return LayoutInflater.from(getContext());
	}

	private class RippleHandlerInternal extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Class<?> target = null;
			// The same ids as in getView decide the target. For example, id 1003 maps to
			// LuoghiFragment2.
			switch (getItem(msg.what).getId()) {
				case 1000:
					target = GiornateFragment.class;
					break;
				case 1001:
					target = CattureFragment.class;
					break;
				case 1002:
					target = EntryListFragment.class;
					break;
				case 1003:
					target = LuoghiFragment2.class;
					break;
				case 1004:
					target = StatisticheFragment.class;
					break;
				case 1005:
					target = LogoutFragment.class;
					break;
				case 1008:
					// Articoli: torna al magazine e chiude il Fisherman's Log
					Intent magazine = new Intent(context, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity in the task,
					// removing the activities above it, instead of stacking a new one.
					magazine.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(magazine);
					// Finishing here closes the Fisherman's Log once the magazine is brought
					// forward.
					context.finish();
					return;
			}
			// An id matched by no case leaves target null, and the tap does nothing.
			if (target != null) {
				context.startActivity(new Intent(context, target));
			}
		}
	}

}
