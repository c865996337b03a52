package com.norbelix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbelix.android.R;

/**
 * Dialog che mostra il testo di invito dell'app e lo condivide con il tipo MIME
 * indicato (es. "text/plain") tramite il selettore di sistema.
 */
public class ShareDialog extends Dialog {

	public ShareDialog(final Context context, final String type) {
		super(context);
		setContentView(R.layout.share_dialog);
		final String title = context.getResources().getString(R.string.stringa_due);
		final String text = context.getResources().getString(R.string.stringa_uno);
		setTitle(title);
		((TextView) findViewById(R.id.share_text)).setText(text);
		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType(type);
				share.putExtra(Intent.EXTRA_TEXT, text);
				Intent chooser = Intent.createChooser(share, title);
				if (!(context instanceof Activity))
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
				dismiss();
			}
		});
	}
}
