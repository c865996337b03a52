package com.norbelix.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter degli spinner dei moduli: una riga di testo per voce, con il layout passato (la
 * radice del layout deve essere un TextView).
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

}
