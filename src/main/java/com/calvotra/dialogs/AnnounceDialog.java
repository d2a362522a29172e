/*
 * Shows a modal announcement with a description text and a single confirm button. The description
 * is applied in onCreate, so it must be passed to the constructor before show(). A caller-supplied
 * listener handles both the confirm button and the back key. Without a listener, both of them just
 * dismiss the dialog.
 */
package com.calvotra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;

public class AnnounceDialog extends Dialog {

    private Activity activity;
    private Dialog dialog;
    private Button btn_confirm;
    private TextView txt_description;
    private String description;
    private String title;
    private String btn_txt;
    private View.OnClickListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_announce);
        // Taps outside the dialog do not close it, so only the button or the back key can close
        // it.
        setCanceledOnTouchOutside(false);

        txt_description = (TextView) findViewById(R.id.txt_description);
        txt_description.setTypeface(CalvotraUIManager.defaultFont);
        txt_description.setText(description);

        btn_confirm = (Button)findViewById(R.id.confirm_button);
        // When a listener is supplied, the dialog does not dismiss itself, so that listener must
        // call dismiss() or finish its activity.
        btn_confirm.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passes null as the view, so a confirm listener must not rely on its argument.
        if(listener != null)
            listener.onClick(null);
        else
            dismiss();
    }

    public AnnounceDialog(Activity act, String title, String description, View.OnClickListener confirmListener){
        super(act);
        activity = act;
        this.title = title;
        this.description = description;
        listener = confirmListener;
    }
}
