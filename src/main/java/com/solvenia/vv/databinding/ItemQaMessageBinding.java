/*
 * Inflates the QA message row and binds its two cards, assistant and user, each with a message
 * text and a time text, under a LinearLayout root. The two-argument inflate does the work: it
 * inflates without attaching, checks every child, then builds the binding. The three-argument
 * inflate calls it and only afterwards adds the root to parent. There is no bind(View) here, so an
 * already inflated view cannot be wrapped by this class.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

public final class ItemQaMessageBinding implements ViewBinding {
    /**
     * Layout root; getRoot returns it, and it is what the three-argument inflate adds to parent.
     */
    public final LinearLayout rootView;
    public final CardView cardAssistant;
    public final CardView cardUser;
    public final TextView tvAssistantMessage;
    public final TextView tvAssistantTime;
    public final TextView tvUserMessage;
    public final TextView tvUserTime;

    /**
     * Keeps the views as passed; only inflate verifies they exist, so direct callers must supply
     * non-null views themselves.
     */
    public ItemQaMessageBinding(LinearLayout rootView, CardView cardAssistant,
            CardView cardUser, TextView tvAssistantMessage, TextView tvAssistantTime,
            TextView tvUserMessage, TextView tvUserTime) {
        this.rootView = rootView;
        this.cardAssistant = cardAssistant;
        this.cardUser = cardUser;
        this.tvAssistantMessage = tvAssistantMessage;
        this.tvAssistantTime = tvAssistantTime;
        this.tvUserMessage = tvUserMessage;
        this.tvUserTime = tvUserTime;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** The three-argument form adds the root to parent when attachToParent is true. */
    public static ItemQaMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Delegating first means every lookup has passed before the root joins parent, so a
        // missing child throws without leaving a half-bound row inside parent. When attachToParent
        // is true, parent must be non-null or addView throws NullPointerException.
        ItemQaMessageBinding binding = inflate(inflater, parent);
        if (attachToParent) {
            parent.addView(binding.getRoot());
        }
        return binding;
    }

    public static ItemQaMessageBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // parent only supplies layout parameters for the root here; false keeps it detached, and
        // with a null parent those parameters are not resolved against anything.
        View rootView = inflater.inflate(R.layout.item_qa_message, parent, false);
        // Each required child is looked up in turn; a missing one throws with its resource name.
        @SuppressWarnings("ResourceType")
        String missingId;
        int id;
        // Checks run card_assistant, card_user, then the four text views in field order; the first
        // absent id in that order is the one named.
        id = R.id.card_assistant;
        CardView cardAssistant = ViewBindings.findChildViewById(rootView, id);
        if (cardAssistant == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.card_user;
        CardView cardUser = ViewBindings.findChildViewById(rootView, id);
        if (cardUser == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_assistant_message;
        TextView tvAssistantMessage = ViewBindings.findChildViewById(rootView, id);
        if (tvAssistantMessage == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_assistant_time;
        TextView tvAssistantTime = ViewBindings.findChildViewById(rootView, id);
        if (tvAssistantTime == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_user_message;
        TextView tvUserMessage = ViewBindings.findChildViewById(rootView, id);
        if (tvUserMessage == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_user_time;
        TextView tvUserTime = ViewBindings.findChildViewById(rootView, id);
        if (tvUserTime == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the layout's root to be a LinearLayout; otherwise ClassCastException
        // is thrown after all lookups succeed.
        return new ItemQaMessageBinding((LinearLayout) rootView, cardAssistant, cardUser, tvAssistantMessage,
                tvAssistantTime, tvUserMessage, tvUserTime);
    }
}
