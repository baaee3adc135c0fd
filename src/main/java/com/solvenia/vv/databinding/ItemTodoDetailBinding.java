/*
 * Inflates the to-do detail card and binds its eight required children: three TextView buttons
 * (alarm clock, delete, edit), the alarm label, the content, due-time and status texts, and a
 * plain View for the strikethrough. Seven more fields are aliases that the constructor points at
 * those same objects, so code using either set of names works on the same views. Every inflate
 * overload ends in the two-argument form, which inflates detached, checks each child in turn and
 * builds the binding; attaching, when requested, happens only after that succeeds.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/**
 * Binds one to-do card: three text buttons, four text views and a plain view for the
 * strikethrough line.
 */
public final class ItemTodoDetailBinding implements ViewBinding {
    public final CardView rootView;
    public final TextView btnAlarmClock;
    public final TextView btnDelete;
    public final TextView btnEdit;
    /**
     * Found under R.id.ivAlarm but typed as TextView, so the view with that id must be a TextView
     * or a subclass of it, or the assignment in inflate throws ClassCastException.
     */
    public final TextView alarmLabel;
    public final TextView contentText;
    public final TextView dueTimeText;
    public final TextView statusText;
    /**
     * Typed as plain View, so no TextView methods are available through it.
     */
    public final View strikethroughView;
    // The same views under the names the to-do group list uses.
    public final TextView checkIcon;
    public final TextView checkStatusText;
    public final TextView alarmStatusText;
    public final TextView dueDateText;
    public final TextView alarmIcon;
    public final TextView editIcon;
    public final TextView deleteIcon;

    public ItemTodoDetailBinding(CardView rootView, TextView btnAlarmClock,
            TextView btnDelete, TextView btnEdit, TextView alarmLabel,
            TextView contentText, TextView dueTimeText, TextView statusText,
            View strikethroughView) {
        this.rootView = rootView;
        this.btnAlarmClock = btnAlarmClock;
        this.btnDelete = btnDelete;
        this.btnEdit = btnEdit;
        this.alarmLabel = alarmLabel;
        this.contentText = contentText;
        this.dueTimeText = dueTimeText;
        this.statusText = statusText;
        this.strikethroughView = strikethroughView;
        // Fixed alias pairs: checkIcon is alarmLabel, checkStatusText is contentText,
        // alarmStatusText is statusText, dueDateText is dueTimeText, and the three icons are the
        // three buttons. Setting text through one name therefore shows through its partner as
        // well.
        this.checkIcon = alarmLabel;
        this.checkStatusText = contentText;
        this.alarmStatusText = statusText;
        this.dueDateText = dueTimeText;
        this.alarmIcon = btnAlarmClock;
        this.editIcon = btnEdit;
        this.deleteIcon = btnDelete;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root is inflated with no parent to take layout parameters from
     * and is never attached.
     */
    public static ItemTodoDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    /** The three-argument form adds the root to parent when attachToParent is true. */
    public static ItemTodoDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        ItemTodoDetailBinding binding = inflate(inflater, parent);
        if (attachToParent) {
            parent.addView(binding.getRoot());
        }
        return binding;
    }

    public static ItemTodoDetailBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // false keeps the new root detached; a non-null parent only supplies its layout
        // parameters.
        View rootView = inflater.inflate(R.layout.item_todo_detail, parent, false);
        // Each required child is looked up in turn; a missing one throws with its resource name.
        @SuppressWarnings("ResourceType")
        String missingId;
        int id;
        // Checks run over the three buttons, then ivAlarm, tvContent, tvDueTime, tvStatus and
        // vStrikethrough; the first absent id in that order is the one named.
        id = R.id.btnAlarmClock;
        TextView btnAlarmClock = ViewBindings.findChildViewById(rootView, id);
        if (btnAlarmClock == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.btnDelete;
        TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
        if (btnDelete == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.btnEdit;
        TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
        if (btnEdit == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.ivAlarm;
        TextView alarmLabel = ViewBindings.findChildViewById(rootView, id);
        if (alarmLabel == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tvContent;
        TextView contentText = ViewBindings.findChildViewById(rootView, id);
        if (contentText == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tvDueTime;
        TextView dueTimeText = ViewBindings.findChildViewById(rootView, id);
        if (dueTimeText == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tvStatus;
        TextView statusText = ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.vStrikethrough;
        View strikethroughView = ViewBindings.findChildViewById(rootView, id);
        if (strikethroughView == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Arguments must follow the constructor's order; swapping two TextViews would still
        // compile and bind the wrong views, and their aliases with them.
        return new ItemTodoDetailBinding((CardView) rootView, btnAlarmClock, btnDelete, btnEdit, alarmLabel,
                contentText, dueTimeText, statusText, strikethroughView);
    }
}
