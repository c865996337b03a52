/*
 * Shows a rating prompt. Five star images animate in one after another, an ad loads when the
 * layout has an ad view, and the button opens the app's store listing.
 */
package com.norbelix.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelix.android.R;

public class VotaFragment extends Fragment {

    public static VotaFragment newInstance(int index) {
        return new VotaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.vota, container, false);
        // Step in milliseconds between the start of one star's animation and the next.
        final int animDuration = 350;

        final ImageView img1 = (ImageView) v.findViewById(R.id.star1);
        final ImageView img2 = (ImageView) v.findViewById(R.id.star2);
        final ImageView img3 = (ImageView) v.findViewById(R.id.star3);
        final ImageView img4 = (ImageView) v.findViewById(R.id.star4);
        final ImageView img5 = (ImageView) v.findViewById(R.id.star5);

        AdView adView = (AdView) v.findViewById(R.id.home_admob);
        // The ad is requested only when the layout contains the ad view.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        Button btn = (Button) v.findViewById(R.id.vota_btn);
        final Animation animation1 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_star);
        // Each star gets its own Animation instance so each can have its own start offset: 0, 350,
        // 700, 1050 and 1400 ms for stars one to five.
        final Animation animation2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_star);
        animation2.setStartOffset(animDuration);
        final Animation animation3 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_star);
        animation3.setStartOffset(animDuration * 2);
        final Animation animation4 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_star);
        animation4.setStartOffset(animDuration * 3);
        final Animation animation5 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_star);
        animation5.setStartOffset(animDuration * 4);

        img1.startAnimation(animation1);
        img2.startAnimation(animation2);
        img3.startAnimation(animation3);
        img4.startAnimation(animation4);
        img5.startAnimation(animation5);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store app's scheme is tried first; when no activity can handle it,
                // ActivityNotFoundException leads to the same listing opened as a web page
                // instead.
                try {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.norbelix.android")));
                } catch (ActivityNotFoundException anfe) {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.norbelix.android")));
                }
            }
        });


        return v;
    }

}
