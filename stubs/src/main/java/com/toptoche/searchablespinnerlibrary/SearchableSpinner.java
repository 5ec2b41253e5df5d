// Stand-in for the SearchableSpinner library (com.toptoche.searchablespinner, not served here):
// a Spinner that opens its choices in a dialog headed by the title set with setTitle (the library's
// search box in that dialog is left out).
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
