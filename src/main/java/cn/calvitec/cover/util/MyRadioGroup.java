/*
 * Makes a RelativeLayout act like a radio group: of the RadioButtons added directly to it, only
 * one stays checked, and mCheckedId records its id, with -1 meaning none. HierarchyChangeWrapper
 * gives each direct RadioButton child an id, a width and the shared CheckedChangeHandler, and then
 * forwards the event to any listener the user set. CheckedChangeHandler unchecks the previously
 * checked button and records the new one. mProtectFromCheckedChange stops the handler from
 * reacting to changes the group makes itself. Each change of the recorded id is reported through
 * OnCheckedChangeListener.
 */
package cn.calvitec.cover.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import app.media.util.AppUtils;

public class MyRadioGroup extends RelativeLayout {
    /**
     * -1 means no button is checked; onFinishInflate and the handler both test for it.
     */
    public int mCheckedId = -1;
    public OnCheckedChangeListener mCheckedChangeListener;
    public MyRadioGroup.HierarchyChangeWrapper mHierarchyChangeWrapper;
    /**
     * Set to true while the group checks or unchecks a child itself, so CheckedChangeHandler skips
     * those events.
     */
    public boolean mProtectFromCheckedChange = false;
    public DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();;

    public CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;

    public MyRadioGroup(Context context) {
        super(context);
        mChildOnCheckedChangeListener = new CheckedChangeHandler();
        mHierarchyChangeWrapper = new HierarchyChangeWrapper();
        // Calls the super version because this class's own setOnHierarchyChangeListener only
        // stores the user's listener inside the wrapper.
        super.setOnHierarchyChangeListener(mHierarchyChangeWrapper);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildOnCheckedChangeListener = new CheckedChangeHandler();
        mHierarchyChangeWrapper = new HierarchyChangeWrapper();
        super.setOnHierarchyChangeListener(mHierarchyChangeWrapper);
    }

    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The user's listener is kept inside the wrapper, so the wrapper's setup of child buttons
     * still runs first and is not replaced.
     */
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.mHierarchyChangeWrapper.mUserHierarchyListener = listener;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                // A missing size falls back to WRAP_CONTENT instead of throwing like the default.
                this.width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }

        }
    }

    public class HierarchyChangeWrapper implements ViewGroup.OnHierarchyChangeListener {
        public ViewGroup.OnHierarchyChangeListener mUserHierarchyListener;

        private HierarchyChangeWrapper() {
        }

        public void onChildViewAdded(View parent, View child) {
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                // A button with no id gets a generated one, so it can be recorded in mCheckedId
                // and found again by findViewById.
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                // On screens wider than 300 pixels, each button takes a third of the width left
                // after 20dp. For example, with a width of 1080 pixels and dp2px(20) returning 60,
                // each button gets (1080 - 60) / 3 = 340 pixels.
                int widthPixels = mDisplayMetrics.widthPixels;
                if (widthPixels > 300) {
                    ((RadioButton) child).setWidth((widthPixels - AppUtils.dp2px(20.0F)) / 3);
                }
                ((RadioButton) child).setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            }
            if (this.mUserHierarchyListener != null) {
                this.mUserHierarchyListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * Detaching the handler means a removed button no longer changes the group's checked id.
         */
        public void onChildViewRemoved(View parent, View child) {
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }
            if (this.mUserHierarchyListener != null) {
                this.mUserHierarchyListener.onChildViewRemoved(parent, child);
            }
        }
    }

    public class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        private CheckedChangeHandler() {
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the group unchecks the previous button, this handler fires again for that
            // button. The flag makes that nested call return without doing anything.
            if (!MyRadioGroup.this.mProtectFromCheckedChange) {
                MyRadioGroup.this.mProtectFromCheckedChange = true;
                if (MyRadioGroup.this.mCheckedId != -1) {
                    MyRadioGroup.this.setChildChecked(MyRadioGroup.this.mCheckedId, false);
                }
                MyRadioGroup.this.mProtectFromCheckedChange = false;
                int id = buttonView.getId();
                // Records the id of the button that caused the event and notifies the group's
                // listener.
                MyRadioGroup.setCheckedIdOf(MyRadioGroup.this, id);
            }
        }
    }

    /**
     * findViewById searches this view and its descendants. If nothing with the id is found, or the
     * view is not a RadioButton, nothing happens.
     */
    public final void setChildChecked(int checkedId, boolean checked) {
        View checkedView = this.findViewById(checkedId);
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton)checkedView).setChecked(checked);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        // A button that is already checked when it is added, for example one checked in XML,
        // becomes the group's checked button, and the previous one is unchecked under the guard
        // flag.
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                this.mProtectFromCheckedChange = true;
                if (this.mCheckedId != -1) {
                    this.setChildChecked(this.mCheckedId, false);
                }
                this.mProtectFromCheckedChange = false;
                this.setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    /**
     * Notifies the listener on every call, even when the id has not changed.
     */
    private void setCheckedId(@IdRes int id) {
        this.mCheckedId = id;
        if (this.mCheckedChangeListener != null) {
            this.mCheckedChangeListener.onCheckedChanged(this, this.mCheckedId);
        }
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return this.mCheckedId;
    }

    /**
     * After XML inflation, checks the recorded child again under the guard and reports its id to
     * the listener.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (this.mCheckedId != -1) {
            this.mProtectFromCheckedChange = true;
            this.setChildChecked(this.mCheckedId, true);
            this.mProtectFromCheckedChange = false;
            this.setCheckedId(this.mCheckedId);
        }
    }

    /**
     * Returns this class's LayoutParams, so a child with no layout_width or layout_height falls
     * back to WRAP_CONTENT instead of failing.
     */
    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MyRadioGroup.LayoutParams(this.getContext(), attrs);
    }

    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MyRadioGroup.LayoutParams;
    }

    public void setOnCheckedChangeListener(@androidx.annotation.Nullable MyRadioGroup.OnCheckedChangeListener listener) {
        this.mCheckedChangeListener = listener;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MyRadioGroup.class.getName();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, @IdRes int checkedId);
    }

    /**
     * Static helper that lets CheckedChangeHandler set the group's private checked id and notify
     * its listener.
     */
    public static void setCheckedIdOf(MyRadioGroup group, int id) {
        group.setCheckedId(id);
    }
}
