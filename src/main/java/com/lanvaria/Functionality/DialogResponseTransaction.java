package com.lanvaria.Functionality;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.R;

import java.util.Objects;

/**
 * The result dialogs of a transaction: success ("hurra") and refusal ("bad request").
 */
public class DialogResponseTransaction {

    private Activity activity;

    public DialogResponseTransaction(Activity activity) {
        this.activity = activity;
    }

    public void showDialogHurra(String title, String info){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);

        // Throws if the dialog has no window. The unchecked getWindow call on the next line
        // depends on this check having passed.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With a full-screen window and a transparent background, only the layout's own drawn
        // shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The fonts are loaded from assets on every call, and each dialog sets its own typefaces.
        Typeface FontOpenSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface FontOpenSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitleHurra = dialog.findViewById(R.id.textViewTitleHurra);
        textViewTitleHurra.setTypeface(FontOpenSansBold);
        textViewTitleHurra.setText(title);

        TextView textViewInfoDialogRequest = dialog.findViewById(R.id.textViewInfoDialogRequest);
        textViewInfoDialogRequest.setTypeface(FontOpenSansRegular);
        textViewInfoDialogRequest.setText(info);

        TextView textViewCloseDialogRequest = dialog.findViewById(R.id.textViewCloseDialogRequest);
        textViewCloseDialogRequest.setTypeface(FontOpenSansBold);
        textViewCloseDialogRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same frame as showDialogHurra, plus a caller-chosen icon for the kind of refusal.
     */
    public void showDialogBadRequest(String title, String info, int icon){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);

        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface FontOpenSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface FontOpenSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        ImageView imgIcon = dialog.findViewById(R.id.imgIcon);
        imgIcon.setImageResource(icon);

        TextView textViewTitleBad = dialog.findViewById(R.id.textViewTitleBad);
        textViewTitleBad.setTypeface(FontOpenSansBold);
        textViewTitleBad.setText(title);

        TextView textViewInfoDialogRequest = dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        textViewInfoDialogRequest.setTypeface(FontOpenSansRegular);
        textViewInfoDialogRequest.setText(info);

        TextView textViewCloseDialogRequest = dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        textViewCloseDialogRequest.setTypeface(FontOpenSansBold);
        textViewCloseDialogRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
