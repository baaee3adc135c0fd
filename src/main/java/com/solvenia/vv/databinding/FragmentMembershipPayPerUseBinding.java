package com.solvenia.vv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the views of the pay-per-use membership screen. The constructor is the only way to build
 * it, and it stores each kept argument as given.
 */
public final class FragmentMembershipPayPerUseBinding implements ViewBinding {

  public final ConstraintLayout root;
  public final android.widget.TextView headerText;
  public final android.widget.TextView subtitleText;
  public final android.widget.TextView balanceText;
  public final android.widget.TextView priceText;
  public final com.google.android.material.button.MaterialButton purchaseButton;
  public final android.widget.TextView quotaText;
  public final android.widget.TextView durationText;
  public final android.widget.TextView discountText;
  public final android.widget.TextView originalPriceText;
  /**
   * The three cards are kept as separate fields, so selection state between them is managed by the
   * caller.
   */
  public final androidx.cardview.widget.CardView singleCard;
  public final androidx.cardview.widget.CardView bulkCard;
  public final androidx.cardview.widget.CardView monthlyCard;
  public final android.widget.CheckBox autoRenewCheck;
  /**
   * Raw EditText fields; any parsing or validation of quantity, name, phone or email happens
   * outside this class.
   */
  public final android.widget.EditText quantityInput;
  public final android.widget.EditText nameInput;
  public final android.widget.EditText phoneInput;
  public final android.widget.EditText emailInput;
  public final android.widget.ImageView infoIcon;
  public final android.widget.ImageView arrowIcon;
  public final android.widget.LinearLayout priceRow;
  public final android.widget.LinearLayout quantityRow;
  public final android.widget.LinearLayout detailRow;
  public final android.widget.ProgressBar loadingBar;
  public final android.widget.TextView noteText;
  public final android.widget.TextView footerText;
  public final android.widget.TextView hintText;
  public final android.widget.TextView noticeText;
  public final android.widget.TextView warningText;
  public final android.widget.TextView linkText;
  public final android.widget.TextView actionText;
  public final android.widget.TextView statusText;
  public final android.widget.TextView remarkText;
  public final android.widget.TextView captionText;
  public final android.widget.TextView labelText;
  public final android.widget.TextView valueText;
  public final android.widget.TextView extraText;
  public final android.widget.TextView summaryText;

  /**
   * Arguments are positional and many share the TextView type. Swapping two of them still compiles
   * but binds the wrong views, so keep each call in the same order as this parameter list.
   */
  public FragmentMembershipPayPerUseBinding(
      @NonNull ConstraintLayout root,
      @NonNull android.widget.TextView headerText,
      @NonNull android.widget.TextView subtitleText,
      @NonNull android.widget.TextView balanceText,
      @NonNull android.widget.TextView priceText,
      @NonNull com.google.android.material.button.MaterialButton purchaseButton,
      @NonNull android.widget.TextView quotaText,
      @NonNull android.widget.TextView durationText,
      @NonNull android.widget.TextView discountText,
      @NonNull android.widget.TextView originalPriceText,
      @NonNull androidx.cardview.widget.CardView singleCard,
      @NonNull androidx.cardview.widget.CardView bulkCard,
      @NonNull androidx.cardview.widget.CardView monthlyCard,
      @NonNull android.widget.CheckBox autoRenewCheck,
      @NonNull android.widget.EditText quantityInput,
      @NonNull android.widget.EditText nameInput,
      @NonNull android.widget.EditText phoneInput,
      @NonNull android.widget.EditText emailInput,
      @NonNull android.widget.ImageView infoIcon,
      @NonNull android.widget.ImageView arrowIcon,
      @NonNull android.widget.ImageView packageIcon,
      @NonNull android.widget.LinearLayout priceRow,
      @NonNull android.widget.LinearLayout quantityRow,
      @NonNull android.widget.LinearLayout detailRow,
      @NonNull android.widget.ProgressBar loadingBar,
      @NonNull android.widget.TextView noteText,
      @NonNull android.widget.TextView footerText,
      @NonNull android.widget.TextView hintText,
      @NonNull android.widget.TextView noticeText,
      @NonNull android.widget.TextView warningText,
      @NonNull android.widget.TextView linkText,
      @NonNull android.widget.TextView actionText,
      @NonNull android.widget.TextView statusText,
      @NonNull android.widget.TextView remarkText,
      @NonNull android.widget.TextView captionText,
      @NonNull android.widget.TextView labelText,
      @NonNull android.widget.TextView valueText,
      @NonNull android.widget.TextView extraText,
      @NonNull android.widget.TextView summaryText) {
    // Plain assignments with no null checks; @NonNull only states the contract to callers and
    // lint.
    this.root = root;
    this.headerText = headerText;
    this.subtitleText = subtitleText;
    this.balanceText = balanceText;
    this.priceText = priceText;
    this.purchaseButton = purchaseButton;
    this.quotaText = quotaText;
    this.durationText = durationText;
    this.discountText = discountText;
    this.originalPriceText = originalPriceText;
    this.singleCard = singleCard;
    this.bulkCard = bulkCard;
    this.monthlyCard = monthlyCard;
    this.autoRenewCheck = autoRenewCheck;
    this.quantityInput = quantityInput;
    this.nameInput = nameInput;
    this.phoneInput = phoneInput;
    this.emailInput = emailInput;
    this.infoIcon = infoIcon;
    this.arrowIcon = arrowIcon;
    this.priceRow = priceRow;
    this.quantityRow = quantityRow;
    this.detailRow = detailRow;
    this.loadingBar = loadingBar;
    this.noteText = noteText;
    this.footerText = footerText;
    this.hintText = hintText;
    this.noticeText = noticeText;
    this.warningText = warningText;
    this.linkText = linkText;
    this.actionText = actionText;
    this.statusText = statusText;
    this.remarkText = remarkText;
    this.captionText = captionText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.extraText = extraText;
    this.summaryText = summaryText;
  }

  @NonNull
  @Override
  public View getRoot() {
    // Returns the ConstraintLayout passed to the constructor, never a copy.
    return root;
  }
}
