/*
 * Shows a drawable on a preference row that uses a right-aligned layout, taking it from the
 * checkDrawable styled attribute or from the setter. The setter calls notifyChanged so the row
 * rebinds, and onBindView then copies the current drawable into the view with id checkmark.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CheckPreference extends Preference {
    private Drawable checkDrawable;

    public CheckPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_right);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckPreference, defStyle, 0);
        // It stays null when the attribute is unset.
        checkDrawable = attributes.getDrawable(R.styleable.CheckPreference_checkDrawable);
        attributes.recycle();
    }

    public void setCheckDrawable(Drawable drawable) {
        // Only a real change triggers a rebind, either null replacing a drawable or a non-null
        // drawable not equal to the current one; passing the same drawable, or null again, does
        // nothing.
        if (drawable == null && this.checkDrawable != null || drawable != null && !drawable.equals(this.checkDrawable)) {
            this.checkDrawable = drawable;
            notifyChanged();
        }
    }

    @Override
    public void onBindView(View v) {
        super.onBindView(v);
        ImageView imageView = (ImageView) v.findViewById(R.id.checkmark);
        // A layout without a checkmark view just shows no drawable.
        if (imageView != null) {
            imageView.setImageDrawable(checkDrawable);
        }
    }
}
