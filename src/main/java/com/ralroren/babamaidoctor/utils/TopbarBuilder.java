/*
 * Configures a shared top bar layout through a fluent builder. Each Builder constructor looks up
 * the container, back image, share image, title and hint views by fixed ids in an Activity or a
 * View. Every setter changes one of those views and returns the same Builder, so calls can be
 * chained. Images and the title are hidden with INVISIBLE, which keeps their space in the row.
 */
package com.ralroren.babamaidoctor.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;

public class TopbarBuilder {
    /**
     * Not instantiable; only the nested Builder is used.
     */
    private TopbarBuilder() {

    }

    public static class Builder {
        /**
         * Set only by the Activity constructors; it stays null for View-based builders, which
         * makes addBackFunction do nothing for them.
         */
        private Activity activity;

        /**
         * findViewById on an Activity searches its current content view, so this must run after
         * the layout holding the top bar ids has been set, since every setter dereferences the
         * found views.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            container = (LinearLayout) activity.findViewById(R.id.topbar_container);
            back = (ImageView) activity.findViewById(R.id.topbar_back);
            share = (ImageView) activity.findViewById(R.id.topbar_share);
            title = (TextView) activity.findViewById(R.id.topbar_title);
            hint = (TextView) activity.findViewById(R.id.topbar_hint);
        }

        /**
         * Does the same lookups, plus an initial title shown only when c is non-empty; otherwise
         * the title keeps its layout visibility.
         */
        public Builder(Activity activity, CharSequence c) {
            this.activity = activity;
            container = (LinearLayout) activity.findViewById(R.id.topbar_container);
            back = (ImageView) activity.findViewById(R.id.topbar_back);
            share = (ImageView) activity.findViewById(R.id.topbar_share);
            title = (TextView) activity.findViewById(R.id.topbar_title);
            hint = (TextView) activity.findViewById(R.id.topbar_hint);
            if (!TextUtils.isEmpty(c)) {
                title.setVisibility(View.VISIBLE);
                title.setText(c);
            }
        }

        /**
         * The lookup searches the given view's subtree, and no Activity is kept.
         */
        public Builder(View view) {
            container = (LinearLayout) view.findViewById(R.id.topbar_container);
            back = (ImageView) view.findViewById(R.id.topbar_back);
            share = (ImageView) view.findViewById(R.id.topbar_share);
            title = (TextView) view.findViewById(R.id.topbar_title);
            hint = (TextView) view.findViewById(R.id.topbar_hint);
        }

        public Builder(View view, CharSequence c) {
            container = (LinearLayout) view.findViewById(R.id.topbar_container);
            back = (ImageView) view.findViewById(R.id.topbar_back);
            share = (ImageView) view.findViewById(R.id.topbar_share);
            title = (TextView) view.findViewById(R.id.topbar_title);
            hint = (TextView) view.findViewById(R.id.topbar_hint);
            if (!TextUtils.isEmpty(c)) {
                title.setVisibility(View.VISIBLE);
                title.setText(c);
            }
        }

        private LinearLayout container;
        private ImageView back;
        private ImageView share;
        private TextView title;
        private TextView hint;
        private boolean isNewStyle = true;

        public Builder setBackgroundResource(int resid) {
            container.setBackgroundResource(resid);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            container.setBackgroundColor(color);
            return this;
        }

        /**
         * Empty or null text hides the title but leaves its previous text in place.
         */
        public Builder setTitle(CharSequence c) {
            if (TextUtils.isEmpty(c)) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(c);
            }
            return this;
        }

        /**
         * Makes the title visible before requesting focus, since an invisible view cannot take
         * focus.
         */
        public Builder setTitleRequestFocus() {
            title.setVisibility(View.VISIBLE);
            title.requestFocus();
            return this;
        }

        public Builder setTitleGrivity(int gravity) {
            title.setGravity(gravity);
            return this;
        }

        public Builder setTitleSize(float size) {
            title.setTextSize(size);
            return this;
        }

        /**
         * Zero or a negative value hides the title; any other value is loaded as a string
         * resource.
         */
        public Builder setTitle(int resid) {
            if (resid <= 0) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(resid);
            }

            return this;
        }

        /**
         * The back image follows the same rule: a value of zero or less hides it, and otherwise
         * the drawable is shown.
         */
        public Builder setLeftImageSrc(int resid) {
            if (resid <= 0) {
                back.setVisibility(View.INVISIBLE);
            } else {
                back.setVisibility(View.VISIBLE);
                back.setImageResource(resid);
            }
            return this;
        }


        public Builder setRightImageSrc(int resid) {
            if (resid <= 0) {
                share.setVisibility(View.INVISIBLE);
            } else {
                share.setVisibility(View.VISIBLE);
                share.setImageResource(resid);
            }
            return this;
        }

        /**
         * Attaching a listener also makes the image visible, even if an earlier call hid it.
         */
        public Builder setLeftImageOnClickListener(View.OnClickListener listener) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
            return this;
        }

        public Builder setRightImageOnClickListener(View.OnClickListener listener) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(listener);
            return this;
        }

        /**
         * Shows the back image and makes it finish the Activity; because of the null check,
         * View-constructed builders are left unchanged.
         */
        public Builder addBackFunction() {
            if (activity != null) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

            return this;
        }

        public Builder setRightImageVisibility(int visibility) {
            share.setVisibility(visibility);
            return this;
        }

        /**
         * The hint is always made visible and given the listener, and empty text keeps whatever
         * text it already had.
         */
        public Builder setRightTxetView(CharSequence c, View.OnClickListener onClickListener) {
            hint.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(c)) {
                hint.setText(c);
            }
            hint.setOnClickListener(onClickListener);
            return this;
        }

        public Builder setRightTextVisibility(int visibility) {
            hint.setVisibility(visibility);
            return this;
        }

        public Builder setRightTextColor(int color) {
            hint.setTextColor(color);
            return this;
        }
    }
}
