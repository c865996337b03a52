package com.norbelix.android.classes;

import android.content.Context;
import android.widget.ImageView;

import com.norbelix.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Carica le immagini (foto profilo, luoghi) in modo asincrono, con la cache di Picasso; mentre
 * scarica mostra R.drawable.stub.
 */
public class ImageLoader {

    private Context mContext;

    public ImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * url may be an http(s) address or a local file path; anything else leaves the view as it
     * is.
     */
    public void DisplayImage(String url, ImageView imageView, Context ctx) {
        if (url == null || imageView == null) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.stub).error(R.drawable.stub)
                    .into(imageView);
        } else if (url.length() > 0 && new File(url).isFile()) {
            Picasso.with(mContext).load(new File(url)).placeholder(R.drawable.stub)
                    .into(imageView);
        } else {
            Utils.Logv("ImageLoader", "Immagine non valida: " + url);
        }
    }
}
