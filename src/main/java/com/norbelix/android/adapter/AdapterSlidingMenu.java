/*
 * Builds the rows of a sliding navigation menu from a list of Category items, choosing a layout
 * for each row from the item's type string and wiring its clicks to delayed Handler messages. A
 * click posts a Message whose what is either the row position or the fixed value 987456.
 * RippleHandler turns a position back into its Category and passes it to the owning MainActivity's
 * openMenuItem. RippleHandlerInternal instead starts a separate activity or a share chooser,
 * picked by the category's numeric id. Both handlers use the MainActivity given at construction to
 * start activities.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.taltero.wordpress.fetcher.cmn.Category;
import com.norbelix.android.R;
import com.norbelix.android.activity.AboutActivity;
import com.norbelix.android.activity.BugReportActivity;
import com.norbelix.android.activity.FavoriteActivity;
import com.norbelix.android.activity.VotaActivity;
import com.norbelix.android.activity.WeatherActivity;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.materialnews.MainActivity;

import java.util.List;

public class AdapterSlidingMenu extends ArrayAdapter<Category> {

	/**
	 * Kept as MainActivity rather than a plain Context so that RippleHandler can call openMenuItem
	 * on it.
	 */
	private MainActivity context;

	public AdapterSlidingMenu(MainActivity context, List<Category> cagerories) {
		// The resource id is 0 because getView inflates its own layouts and never calls the
		// superclass version.
		super(context, 0, cagerories);
		this.context = context;
	}

	/**
	 * Inflates a fresh view on every call and ignores any recycled convertView. It then fills the
	 * view according to the item's type. If the type matches none of the five strings, the
	 * incoming convertView is returned unchanged.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Loaded from assets on each getView call and applied to every text view set in the
		// branches below.
		Typeface typeFaceB = Typeface.createFromAsset(getInflater().getContext()
				.getAssets(), "fonts/ComfortaaBold.ttf");

		// The type is compared with equals on the item's value, so each Category must carry a
		// non-null type.
		if (getItem(position).getType().equals("main")) {
			convertView = getInflater().inflate(R.layout.list_item_main, parent, false);
			// The divider is visible only on the row at position 0 and hidden on all others.
			if (position == 0)
				convertView.findViewById(R.id.list_item_category_divider)
						.setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.list_item_category_divider)
						.setVisibility(View.GONE);
			final TextView categoryText = (TextView) convertView
					.findViewById(R.id.list_item_category_text);
			categoryText.setText(getItem(position).getTitle());
			categoryText.setTypeface(typeFaceB);
			// The tag carries the Category so that code holding only the view can recover its
			// item.
			convertView.setTag(getItem(position));
		} else if (getItem(position).getType().equals("contacts")) {
			convertView = getInflater().inflate(R.layout.list_item_contact, parent,
					false);
			LinearLayout mSlidingAboutContainer = (LinearLayout) convertView
					.findViewById(R.id.sliding_menu_about_container);
			TextView titolo = (TextView) convertView
					.findViewById(R.id.sliding_menu_blog_title);
			titolo.setTypeface(typeFaceB);
			TextView link = (TextView) convertView
					.findViewById(R.id.sliding_menu_blog_url);
			link.setTypeface(typeFaceB);
			TextView email = (TextView) convertView
					.findViewById(R.id.sliding_menu_blog_mail);
			email.setTypeface(typeFaceB);
			// The whole about container is the click target. Its message carries 987456 instead of
			// a position, and RippleHandlerInternal checks for that value before any position
			// lookup.
			mSlidingAboutContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Message message = new Message();
					message.what = 987456;
					new RippleHandlerInternal().sendMessageDelayed(message, 800);
				}
			});
		} else if (getItem(position).getType().equals("section")) {
			convertView = getInflater().inflate(R.layout.list_item_category, parent,
					false);
			if (position == 0)
				convertView.findViewById(R.id.list_item_category_divider)
						.setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.list_item_category_divider)
						.setVisibility(View.GONE);
			final TextView categoryText = (TextView) convertView
					.findViewById(R.id.list_item_category_text);
			categoryText.setTypeface(typeFaceB);
			categoryText.setText(getItem(position).getTitle());
			// The icon is chosen by the title after lowercasing, so a match must equal one of
			// these strings exactly apart from case. A title that matches none of them gets no
			// icon.
			if (getItem(position).getTitle().toLowerCase().equals("home")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_home_white_48dp, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("nodi")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.knots, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("video")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.video_ic, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("licenze")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.lic, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("carpfishing")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.carp, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("pesca a spinning")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sp, 0,
						0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("pesca in mare")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mar, 0,
						0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("pesca a mosca")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mos, 0,
						0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("pesca sportiva")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trt, 0,
						0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("pesca sub")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sub, 0,
						0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("notizie")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news, 0,
						0, 0);
			} else
				convertView.setTag(getItem(position));
			// The click target is the MaterialRippleLayout with id more, not the whole row.
			MaterialRippleLayout rv = (MaterialRippleLayout) convertView
					.findViewById(R.id.more);
			// The message carries the row position. RippleHandler resolves it through getItem
			// after the 800 ms delay.
			rv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Message message = new Message();
					message.what = position;
					new RippleHandler().sendMessageDelayed(message, 800);
				}
			});

		} else if (getItem(position).getType().equals("subsection")) {
			convertView = getInflater().inflate(R.layout.list_item_subsection, parent,
					false);
			if (position == 0)
				convertView.findViewById(R.id.list_item_category_divider)
						.setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.list_item_category_divider)
						.setVisibility(View.GONE);
			final TextView categoryText = (TextView) convertView
					.findViewById(R.id.list_item_category_text);
			categoryText.setText(getItem(position).getTitle());
			categoryText.setTypeface(typeFaceB);
			convertView.setTag(getItem(position));
			MaterialRippleLayout rv = (MaterialRippleLayout) convertView
					.findViewById(R.id.more);
			// Same dispatch as section rows, but delivered after 200 ms instead of 800.
			rv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Message message = new Message();
					message.what = position;
					new RippleHandler().sendMessageDelayed(message, 200);
				}
			});
		} else if (getItem(position).getType().equals("inapp")) {
			convertView = getInflater().inflate(R.layout.list_item_category, parent,
					false);
			final TextView categoryText = (TextView) convertView
					.findViewById(R.id.list_item_category_text);
			categoryText.setText(getItem(position).getTitle());
			categoryText.setTypeface(typeFaceB);
			// Unlike the other titles, "Meteo" is compared without lowercasing, so its case must
			// match exactly.
			if (getItem(position).getTitle().equals("Meteo")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.clouds, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("seguici")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.social_icon, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("segnala un problema")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.warn, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("preferiti")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_favorite, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase().equals("vota")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rat,
						0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("invita un amico")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_action_share, 0, 0, 0);
			} else if (getItem(position).getTitle().toLowerCase()
					.equals("fisherman's log")) {
				categoryText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.fishermanslog, 0, 0, 0);
			}
			// Every inapp row gets its Category as tag, whether or not an icon matched.
			convertView.setTag(getItem(position));

			MaterialRippleLayout rv = (MaterialRippleLayout) convertView
					.findViewById(R.id.more);
			// Inapp rows go to RippleHandlerInternal after 5 ms, so they are dispatched by
			// category id rather than opened as a category.
			rv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Message message = new Message();
					message.what = position;
					new RippleHandlerInternal().sendMessageDelayed(message, 5);
				}

			});
		}
		return convertView;
	}

	/**
	 * Builds a LayoutInflater from the adapter's context on each call instead of caching one.
	 */
	private LayoutInflater getInflater() {
		return LayoutInflater.from(getContext());
	}

	/**
	 * A new instance is created for each click. Because it uses the no-argument Handler
	 * constructor, it runs on the looper of the thread that creates it.
	 */
	private class RippleHandlerInternal extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The item is looked up when the message is delivered, not when the click happened. If
			// the list changes during the delay, the lookup uses whatever item is at that position
			// then.
			final int position = msg.what;

			// Contatti
			if (msg.what == 987456) {
				Intent intent = new Intent(getContext(), AboutActivity.class);
				context.startActivity(intent);
			} else {
				// Each id is tested in its own if, not an else chain, so a category starts the
				// activity for whichever id it holds. An id matching none of these does nothing.
				// Ids 335 and the 987456 message both open AboutActivity.
				if (getItem(msg.what).getId() == 337) {
					Intent intent = new Intent(getContext(), VotaActivity.class);
					context.startActivity(intent);
				}
				if (getItem(position).getId() == 336) {
					Intent intent = new Intent(getContext(), BugReportActivity.class);
					context.startActivity(intent);
				}
				if (getItem(position).getId() == 335) {
					Intent intent = new Intent(getContext(), AboutActivity.class);
					context.startActivity(intent);
				}
				if (getItem(position).getId() == 333) {
					Intent intent = new Intent(getContext(), WeatherActivity.class);
					context.startActivity(intent);
				}
				if (getItem(position).getId() == 500) {
					Intent intent = new Intent(getContext(), FavoriteActivity.class);
					context.startActivity(intent);
				}
				if (getItem(position).getId() == 999) {
					Intent intent = new Intent(getContext(), FishermanActivity.class);
					context.startActivity(intent);
				}

				// Builds a plain-text ACTION_SEND intent whose text comes from one string
				// resource, wrapped in a chooser titled by the other.
				if (getItem(position).getId() == 338) {
					String msg3 = context.getResources().getString(R.string.stringa_uno);
					String msg2 = context.getResources().getString(R.string.stringa_due);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, msg3);
					context.startActivity(Intent.createChooser(share, msg2));
				}
			}

		}
	}

	/**
	 * Hands the Category at msg.what back to MainActivity.openMenuItem. It is used by section and
	 * subsection rows, whose messages always carry a row position.
	 */
	private class RippleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			context.openMenuItem(getItem(msg.what));
		}

	}

}
