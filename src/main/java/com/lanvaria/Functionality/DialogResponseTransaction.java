/*
 * Builds and shows the two result dialogs of a transaction through one private builder:
 * buildDialog inflates the layout, styles and fills the title and message, and makes the close
 * text dismiss the dialog. showDialogHurra then shows that dialog as it is, while
 * showDialogBadRequest first sets the icon. Each call creates a new Dialog on the held activity,
 * so calls share nothing but that activity.
 */
package com.lanvaria.Functionality;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
        buildDialog(R.layout.dialog_hurra, R.id.textViewTitleHurra, R.id.textViewInfoDialogRequest,
                R.id.textViewCloseDialogRequest, title, info).show();
    }

    public void showDialogBadRequest(String title, String info, int icon){
        Dialog dialog = buildDialog(R.layout.dialog_bad_request, R.id.textViewTitleBad,
                R.id.textViewInfoDialogRequestBad, R.id.textViewCloseDialogRequestBad, title, info);

        // This lookup finds the view only because buildDialog has already set the content view; a
        // layout without imgIcon would give null here.
        ImageView imgIcon = dialog.findViewById(R.id.imgIcon);
        imgIcon.setImageResource(icon);

        dialog.show();
    }

    /**
     * The frame both dialogs share: a full-screen window over the layout's own drawn shape, a bold
     * title, the regular-font message and a bold close text that dismisses it.
     */
    private Dialog buildDialog(int layout, int titleId, int infoId, int closeId, String title, String info){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);

        // requireNonNull turns a dialog with no window into an immediate NullPointerException, and
        // the second getWindow call relies on that check.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both fonts are read from the assets each time a dialog is built, and createFromAsset
        // throws if a path does not match a file under assets.
        Typeface FontOpenSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface FontOpenSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitle = dialog.findViewById(titleId);
        textViewTitle.setTypeface(FontOpenSansBold);
        textViewTitle.setText(title);

        TextView textViewInfoDialogRequest = dialog.findViewById(infoId);
        textViewInfoDialogRequest.setTypeface(FontOpenSansRegular);
        textViewInfoDialogRequest.setText(info);

        TextView textViewCloseDialogRequest = dialog.findViewById(closeId);
        textViewCloseDialogRequest.setTypeface(FontOpenSansBold);
        textViewCloseDialogRequest.setOnClickListener(view -> dialog.dismiss());

        // The dialog is returned unshown so a caller can add parts, such as the refusal icon,
        // before calling show.
        return dialog;
    }
}
