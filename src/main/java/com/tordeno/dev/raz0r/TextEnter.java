/*
 * A full-screen activity that collects one string from the user: onCreate reads optional intent
 * extras, builds the whole layout in code, then configures the shared tordenoEditText field that
 * BuildView created. The entered text reaches RazorNativeActivity.onTordenoEditTextResult from
 * both onPause and onStop, so the receiver may get the same text twice. The Done button only calls
 * finish, which in turn drives those callbacks. The soft keyboard is forced open in onResume and
 * hidden in onPause.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextEnter extends Activity {
    
    /**
     * Extra keys a caller puts on the launching intent; missing booleans read as false, a missing
     * max length as 20, and missing resource ids as 0, which means that image is not shown.
     */
    public static final String EXTRA_IS_PASSWORD = "com.tordeno.dev.fantastic.EXTRA_IS_PASSWORD";
    public static final String EXTRA_IS_EMAIL = "com.tordeno.dev.fantastic.EXTRA_IS_EMAIL";
    public static final String EXTRA_IS_NUMBER = "com.tordeno.dev.fantastic.EXTRA_IS_NUMBER";
    public static final String EXTRA_TITLE = "com.tordeno.dev.fantastic.EXTRA_TITLE";
    public static final String EXTRA_HINT = "com.tordeno.dev.fantastic.EXTRA_HINT";
    public static final String EXTRA_MAX_LENGTH = "com.tordeno.dev.fantastic.EXTRA_MAX_LENGTH";
    
    public static final String EXTRA_RES_GAME_LOGO = "com.tordeno.dev.fantastic.EXTRA_RES_GAME_LOGO";
    public static final String EXTRA_RES_BACKGROUND= "com.tordeno.dev.fantastic.EXTRA_RES_BACKGROUND";
    public static final String EXTRA_RES_TORDENO_LOGO = "com.tordeno.dev.fantastic.EXTRA_RES_TORDENO_LOGO";
    public static final String EXTRA_START_TEXT = "com.tordeno.dev.fantastic.START_TEXT";

    /**
     * Assigned only inside AddImageTextboxView during BuildView, so it stays null until then;
     * SendTextBackToFrontend checks for that.
     */
    private TordenoEditText tordenoEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Defaults that survive if the intent cannot be read; values read before an exception in
        // the try block are kept, the rest keep these.
        boolean is_password = false;
        boolean is_email = false;
        boolean is_number = false;
        String title = "Text input";
        String hint = "";
        int max_length = 20;
        
        int res_game_logo = 0;
        int res_background = 0;
        int res_tordeno_logo = 0;
        String start_text = "";
        
        try {
            Intent intent = getIntent();
            is_password = intent.getBooleanExtra(EXTRA_IS_PASSWORD, false);
            is_email = intent.getBooleanExtra(EXTRA_IS_EMAIL, false);
            is_number = intent.getBooleanExtra(EXTRA_IS_NUMBER, false);
            // getStringExtra returns null for an absent extra, so start_text and hint can end up
            // null here, which the later null checks allow for.
            start_text = intent.getStringExtra(EXTRA_START_TEXT);
            String _title = intent.getStringExtra(EXTRA_TITLE);
            hint = intent.getStringExtra(EXTRA_HINT);
            max_length = intent.getIntExtra(EXTRA_MAX_LENGTH, 20);
            
            res_game_logo = intent.getIntExtra(EXTRA_RES_GAME_LOGO, 0);
            res_background = intent.getIntExtra(EXTRA_RES_BACKGROUND, 0);
            res_tordeno_logo = intent.getIntExtra(EXTRA_RES_TORDENO_LOGO, 0);
            
            // A title replaces the default only if it has at least two characters; a one-letter
            // title such as "A" still shows "Text input".
            if (_title != null && _title.length() > 1) {
                title = _title;
            }
        } catch (Exception e) {}
        
        // Must run before the next line, since it is what creates tordenoEditText.
        BuildView(title, res_game_logo, res_background, res_tordeno_logo);
        
        tordenoEditText.SetupTextInputModeAndFilters(is_password, is_email, is_number, max_length);
        tordenoEditText.requestFocus();
        
        if (start_text != null && start_text.length() > 0) {
            try {
                tordenoEditText.setText(start_text);
                String text = tordenoEditText.getText().toString();
                // Puts the cursor at the end of the text as it reads after setText, capped at
                // max_length: with max_length 20 and 12 characters it lands at 12. Any failure
                // here is swallowed and leaves the text without that selection.
                tordenoEditText.setSelection(Math.min(max_length, text.length()));
            } catch (Exception e) {}
        }
        if (hint != null && hint.length() > 0) tordenoEditText.setHint(hint);
        
    }
    
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up on every resume, not only the first start.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    
    protected void onPause() {
        super.onPause();
        // Sends the text before the keyboard is hidden; onStop sends it again.
        SendTextBackToFrontend();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    protected void onStop()
    {
        super.onStop();
        SendTextBackToFrontend();
    }
    
    /**
     * Exceptions thrown by the receiving callback are swallowed, so the activity keeps closing
     * normally.
     */
    private void SendTextBackToFrontend() {
        try {
            if (tordenoEditText != null) {
                RazorNativeActivity.onTordenoEditTextResult(tordenoEditText.getText().toString());
            }
        } catch (Exception e) {}
    }

    /**
     * Stacks a vertical LinearLayout that fills the screen inside a RelativeLayout, then adds the
     * bottom-anchored Done button and logo on top of it.
     */
    private void BuildView(String title, int res_game_logo, int res_background, int res_tordeno_logo) {
        // Creating main layout of activity
        RelativeLayout root = new RelativeLayout(this);
        
        if (res_background != 0) {
            root.setBackgroundResource(res_background);
        } else {
            // Opaque dark gray used when no background resource was given.
            root.setBackgroundColor(0xff202020);
        }
        
        LinearLayout imageAndLabelLayout = new LinearLayout(this);
        imageAndLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        imageAndLabelLayout.setOrientation(LinearLayout.VERTICAL);
        AddImageTextboxView(imageAndLabelLayout, title, res_game_logo);
        root.addView(imageAndLabelLayout);
        
        // The company logo is considered only when a game logo exists; in that case the button
        // sits bottom-left even if the company logo id is 0, and without a game logo it is
        // centered.
        if (res_game_logo != 0) {
            AddCompanyLogo(root, res_tordeno_logo);
            AddDoneButton(root, false);
        } else {
            AddDoneButton(root, true);
        }
        
        setContentView(root, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
    
    private void AddImageTextboxView(LinearLayout root, String title, int res_game_logo) {
        AddLogoImage(root, res_game_logo);
        
        LinearLayout.LayoutParams linearParamsFill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Paired with weight 60 on the logo section, so with a logo the height splits 60:40
        // between image and text block; without one this block is the only weighted child.
        linearParamsFill.weight = 40;
        
        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setLayoutParams(linearParamsFill);        
        
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        textView.setText(title);
        LinearLayout.LayoutParams linearParamsWrap = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Centers the title text within its full-width row.
        linearParamsWrap.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(linearParamsWrap);
        textLayout.addView(textView);
            
        tordenoEditText = new TordenoEditText(this);
        textLayout.addView(tordenoEditText);
        
        root.addView(textLayout);
    }
    
    private void AddLogoImage(LinearLayout root, int res_game_logo) {
        if (res_game_logo != 0) {
            LinearLayout.LayoutParams linearParamsFill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            ImageView imageview = new ImageView(this);
            imageview.setLayoutParams(linearParamsFill);
            imageview.setImageResource(res_game_logo);
            
            LinearLayout imageLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linearParamsFillW = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            linearParamsFillW.weight = 60;
            imageLayout.setLayoutParams(linearParamsFillW);
            imageLayout.addView(imageview);
            root.addView(imageLayout);
        }
    }
    
    private void AddDoneButton(RelativeLayout root, boolean center_horizontal) {
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing runs onPause and onStop, which is how the typed text gets delivered.
                TextEnter.this.finish();
            }
        });
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        RelativeLayout.LayoutParams relativeParamsWrap = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParamsWrap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (center_horizontal) relativeParamsWrap.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // These margins are raw pixels, unlike the text sizes given in dip.
        relativeParamsWrap.setMargins(5, 5, 5, 5);
        root.addView(doneButton, relativeParamsWrap);
    }
    
    private void AddCompanyLogo(RelativeLayout root, int res_tordeno_logo)
    {
        if (res_tordeno_logo != 0) {
            ImageView imageview = new ImageView(this);
            imageview.setImageResource(res_tordeno_logo);
            
            RelativeLayout.LayoutParams relativeParamsWrap2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relativeParamsWrap2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParamsWrap2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Height is fixed at 30 dip converted to pixels, while the width wraps the image.
            relativeParamsWrap2.height = GetDIP(30);
            root.addView(imageview, relativeParamsWrap2);
        }
    }
    
    private int GetDIP(int size) {
        Resources r = getResources();
        // Converts dip to pixels with the display density and truncates: at density 2.0, 30 dip
        // becomes 60 px; at 1.5, 30 becomes 45.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
    }
}
