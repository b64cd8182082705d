/*
 * Passes only when the wrapped TextView exists and shows non-empty text; text made only of spaces
 * still passes.
 */
package com.welranex.app.condition;

import android.widget.TextView;

public class TextViewCondition implements Condition{
    TextView view;

    public TextViewCondition(TextView view){
        this.view = view;
    }

    @Override
    public boolean check() {
        return view!=null && view.getText()!=null && !"".equals(view.getText().toString());
    }
}
