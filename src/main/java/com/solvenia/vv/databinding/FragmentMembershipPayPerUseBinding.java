/*
 * Binds the pay-per-use purchase screen by looking up each view by ID under the root, without
 * checking that any lookup succeeded. Four product rows (doc, file, TTS and voice) each have minus
 * and plus buttons, a quantity editor, and unit price, purchase unit and total labels. The
 * remaining fields cover the payment method choice, the agreement, the grand total, the buy button
 * and a progress bar. inflate builds the tree, picks the right root whether or not it was
 * attached, and passes it to the constructor, which fills every field once.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.solvenia.vv.R;

/**
 * Holds the views of the pay-per-use membership screen: a quantity row for each kind of purchase,
 * the payment method, the agreement and the buy button.
 */
public final class FragmentMembershipPayPerUseBinding implements ViewBinding {

  /**
   * Set straight from the constructor argument; every other field is looked up beneath it.
   */
  public final ConstraintLayout root;
  public final MaterialButton btnDocMinus;
  public final MaterialButton btnDocPlus;
  public final MaterialButton btnFileMinus;
  public final MaterialButton btnFilePlus;
  public final MaterialButton btnPayPerUseBuy;
  public final MaterialButton btnTtsMinus;
  public final MaterialButton btnTtsPlus;
  public final MaterialButton btnVoiceMinus;
  public final MaterialButton btnVoicePlus;
  public final CardView cardDocumentPurchase;
  public final CardView cardSinglePayment;
  public final CardView cardTtsPurchase;
  public final CheckBox cbPaymentAgreement;
  public final EditText etDocQuantity;
  public final EditText etFileQuantity;
  public final EditText etTtsQuantity;
  public final EditText etVoiceQuantity;
  public final ImageView ivPaymentAlipayCheck;
  public final ImageView ivPaymentWechatCheck;
  public final LinearLayout layoutPaymentAgreement;
  public final LinearLayout layoutPaymentAlipay;
  public final LinearLayout layoutPaymentWechat;
  public final ProgressBar pbOpenPaymentPayPerUse;
  public final TextView tvDocPurchaseUnit;
  public final TextView tvDocTotal;
  public final TextView tvDocUnitPrice;
  public final TextView tvFilePurchaseUnit;
  public final TextView tvFileTotal;
  public final TextView tvFileUnitPrice;
  public final TextView tvGrandTotal;
  public final TextView tvPaymentAgreementLink;
  public final TextView tvTtsPurchaseUnit;
  public final TextView tvTtsTotal;
  public final TextView tvTtsUnitPrice;
  public final TextView tvVoicePurchaseUnit;
  public final TextView tvVoiceTotal;
  public final TextView tvVoiceUnitPrice;

  public FragmentMembershipPayPerUseBinding(@NonNull ConstraintLayout root) {
    this.root = root;
    // findChildViewById searches the root's descendants and returns null when no view has the ID;
    // nothing here checks for that, so any field below is null if the layout lacks its view. A
    // view of the wrong type under an ID fails with ClassCastException at its assignment, because
    // the generic result is cast to the field's type.
    btnDocMinus = ViewBindings.findChildViewById(root, R.id.btn_doc_minus);
    btnDocPlus = ViewBindings.findChildViewById(root, R.id.btn_doc_plus);
    btnFileMinus = ViewBindings.findChildViewById(root, R.id.btn_file_minus);
    btnFilePlus = ViewBindings.findChildViewById(root, R.id.btn_file_plus);
    btnPayPerUseBuy = ViewBindings.findChildViewById(root, R.id.btn_pay_per_use_buy);
    btnTtsMinus = ViewBindings.findChildViewById(root, R.id.btn_tts_minus);
    btnTtsPlus = ViewBindings.findChildViewById(root, R.id.btn_tts_plus);
    btnVoiceMinus = ViewBindings.findChildViewById(root, R.id.btn_voice_minus);
    btnVoicePlus = ViewBindings.findChildViewById(root, R.id.btn_voice_plus);
    cardDocumentPurchase = ViewBindings.findChildViewById(root, R.id.card_document_purchase);
    cardSinglePayment = ViewBindings.findChildViewById(root, R.id.card_single_payment);
    cardTtsPurchase = ViewBindings.findChildViewById(root, R.id.card_tts_purchase);
    cbPaymentAgreement = ViewBindings.findChildViewById(root, R.id.cb_payment_agreement);
    etDocQuantity = ViewBindings.findChildViewById(root, R.id.et_doc_quantity);
    etFileQuantity = ViewBindings.findChildViewById(root, R.id.et_file_quantity);
    etTtsQuantity = ViewBindings.findChildViewById(root, R.id.et_tts_quantity);
    etVoiceQuantity = ViewBindings.findChildViewById(root, R.id.et_voice_quantity);
    ivPaymentAlipayCheck = ViewBindings.findChildViewById(root, R.id.iv_payment_alipay_check);
    ivPaymentWechatCheck = ViewBindings.findChildViewById(root, R.id.iv_payment_wechat_check);
    layoutPaymentAgreement = ViewBindings.findChildViewById(root, R.id.layout_payment_agreement);
    layoutPaymentAlipay = ViewBindings.findChildViewById(root, R.id.layout_payment_alipay);
    layoutPaymentWechat = ViewBindings.findChildViewById(root, R.id.layout_payment_wechat);
    pbOpenPaymentPayPerUse = ViewBindings.findChildViewById(root, R.id.pb_open_payment_pay_per_use);
    tvDocPurchaseUnit = ViewBindings.findChildViewById(root, R.id.tv_doc_purchase_unit);
    tvDocTotal = ViewBindings.findChildViewById(root, R.id.tv_doc_total);
    tvDocUnitPrice = ViewBindings.findChildViewById(root, R.id.tv_doc_unit_price);
    tvFilePurchaseUnit = ViewBindings.findChildViewById(root, R.id.tv_file_purchase_unit);
    tvFileTotal = ViewBindings.findChildViewById(root, R.id.tv_file_total);
    tvFileUnitPrice = ViewBindings.findChildViewById(root, R.id.tv_file_unit_price);
    tvGrandTotal = ViewBindings.findChildViewById(root, R.id.tv_grand_total);
    tvPaymentAgreementLink = ViewBindings.findChildViewById(root, R.id.tv_payment_agreement_link);
    tvTtsPurchaseUnit = ViewBindings.findChildViewById(root, R.id.tv_tts_purchase_unit);
    tvTtsTotal = ViewBindings.findChildViewById(root, R.id.tv_tts_total);
    tvTtsUnitPrice = ViewBindings.findChildViewById(root, R.id.tv_tts_unit_price);
    tvVoicePurchaseUnit = ViewBindings.findChildViewById(root, R.id.tv_voice_purchase_unit);
    tvVoiceTotal = ViewBindings.findChildViewById(root, R.id.tv_voice_total);
    tvVoiceUnitPrice = ViewBindings.findChildViewById(root, R.id.tv_voice_unit_price);
  }

  @NonNull
  public static FragmentMembershipPayPerUseBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, LayoutInflater.inflate adds the new tree to parent and returns
    // parent itself, so root is then the container and not the new tree; when false, a non-null
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_membership_pay_per_use, parent, attachToParent);
    // In the attached case the new tree is parent's last child: with two children already present,
    // getChildCount() is 3 and index 2 is picked. Otherwise the returned view is the tree itself,
    // and in both cases the cast needs a ConstraintLayout or throws ClassCastException.
    return new FragmentMembershipPayPerUseBinding((ConstraintLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
  }

  @NonNull
  @Override
  public View getRoot() {
    // Returns the tree's own root, never parent, even when the tree was attached.
    return root;
  }
}
