/*
 * Inflates the activity_document_analysis layout and resolves its children by id into final
 * fields, so screen code reads views as fields instead of calling findViewById. The static inflate
 * method is the entry point. It inflates the layout detached and looks up each required child in a
 * fixed order inside a labelled block. Only when every lookup succeeds does it pass the found
 * views to the constructor. If a lookup fails, it breaks out with the failing id still held in a
 * local and throws a NullPointerException naming that resource. The constructor only stores
 * references, and getRoot returns the ConstraintLayout at the layout's root.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

public final class ActivityDocumentAnalysisBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the view getRoot returns, so it is the view to hand to
   * setContentView or attach to a parent.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView btnInputLink;

  @NonNull
  public final TextView btnSelectFile;

  /**
   * This field and the fifteen card fields after it are LinearLayouts found by their card_* ids,
   * and inflate checks each one for presence before construction.
   */
  @NonNull
  public final LinearLayout cardBiddingDocument;

  @NonNull
  public final LinearLayout cardBusinessPlan;

  @NonNull
  public final LinearLayout cardContractReview;

  @NonNull
  public final LinearLayout cardDataReport;

  @NonNull
  public final LinearLayout cardFinancialAnalysis;

  @NonNull
  public final LinearLayout cardGeneralAnalysis;

  @NonNull
  public final LinearLayout cardLegalDocument;

  @NonNull
  public final LinearLayout cardMarketResearch;

  @NonNull
  public final LinearLayout cardPaper;

  @NonNull
  public final LinearLayout cardPolicyDocument;

  @NonNull
  public final LinearLayout cardProductDocument;

  @NonNull
  public final LinearLayout cardProductManual;

  @NonNull
  public final LinearLayout cardProductPromotion;

  @NonNull
  public final LinearLayout cardProjectDocument;

  @NonNull
  public final LinearLayout cardResearchReport;

  @NonNull
  public final LinearLayout cardTechnicalSolution;

  @NonNull
  public final ImageView ivBack;

  /**
   * A CardView rather than a LinearLayout like the cards. The generic lookup in inflate takes its
   * type from the declared local, so changing the element type in the XML needs a matching change
   * here or the assignment throws ClassCastException.
   */
  @NonNull
  public final CardView quickAnalysisSection;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvDragFileHere;

  @NonNull
  public final TextView tvOrClickUpload;

  @NonNull
  public final TextView tvQuotaDisplay;

  @NonNull
  public final TextView tvSupportedFormats;

  @NonNull
  public final TextView tvWaitingMessage;

  @NonNull
  public final CardView uploadCard;

  public ActivityDocumentAnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnInputLink, @NonNull TextView btnSelectFile,
      @NonNull LinearLayout cardBiddingDocument, @NonNull LinearLayout cardBusinessPlan,
      @NonNull LinearLayout cardContractReview, @NonNull LinearLayout cardDataReport,
      @NonNull LinearLayout cardFinancialAnalysis, @NonNull LinearLayout cardGeneralAnalysis,
      @NonNull LinearLayout cardLegalDocument, @NonNull LinearLayout cardMarketResearch,
      @NonNull LinearLayout cardPaper, @NonNull LinearLayout cardPolicyDocument,
      @NonNull LinearLayout cardProductDocument, @NonNull LinearLayout cardProductManual,
      @NonNull LinearLayout cardProductPromotion, @NonNull LinearLayout cardProjectDocument,
      @NonNull LinearLayout cardResearchReport, @NonNull LinearLayout cardTechnicalSolution,
      @NonNull ImageView ivBack, @NonNull CardView quickAnalysisSection,
      @NonNull ScrollView scrollView, @NonNull TextView tvDragFileHere,
      @NonNull TextView tvOrClickUpload, @NonNull TextView tvQuotaDisplay,
      @NonNull TextView tvSupportedFormats, @NonNull TextView tvWaitingMessage,
      @NonNull CardView uploadCard) {
    // The parameter is named rootView but is kept in rootLayout, the field getRoot reads.
    this.rootLayout = rootView;
    this.btnInputLink = btnInputLink;
    this.btnSelectFile = btnSelectFile;
    this.cardBiddingDocument = cardBiddingDocument;
    this.cardBusinessPlan = cardBusinessPlan;
    this.cardContractReview = cardContractReview;
    this.cardDataReport = cardDataReport;
    this.cardFinancialAnalysis = cardFinancialAnalysis;
    this.cardGeneralAnalysis = cardGeneralAnalysis;
    this.cardLegalDocument = cardLegalDocument;
    this.cardMarketResearch = cardMarketResearch;
    this.cardPaper = cardPaper;
    this.cardPolicyDocument = cardPolicyDocument;
    this.cardProductDocument = cardProductDocument;
    this.cardProductManual = cardProductManual;
    this.cardProductPromotion = cardProductPromotion;
    this.cardProjectDocument = cardProjectDocument;
    this.cardResearchReport = cardResearchReport;
    this.cardTechnicalSolution = cardTechnicalSolution;
    this.ivBack = ivBack;
    this.quickAnalysisSection = quickAnalysisSection;
    this.scrollView = scrollView;
    this.tvDragFileHere = tvDragFileHere;
    this.tvOrClickUpload = tvOrClickUpload;
    this.tvQuotaDisplay = tvQuotaDisplay;
    this.tvSupportedFormats = tvSupportedFormats;
    this.tvWaitingMessage = tvWaitingMessage;
    this.uploadCard = uploadCard;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  /**
   * Builds a detached binding that the caller must attach through getRoot. It throws
   * NullPointerException when a required child id is absent, and ClassCastException when the root
   * or a child is not of the declared type.
   */
  @NonNull
  public static ActivityDocumentAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the layout's own root view, and without a
    // parent the root's layout_* attributes are not turned into LayoutParams.
    View rootView = inflater.inflate(R.layout.activity_document_analysis, null, false);
    // The first required child that is missing leaves the block with its id.
    int id;
    // Lookups run in the order below, so when several ids are missing only the first is reported.
    // For example, with both card_paper and upload_card absent, the message names card_paper.
    missingId: {
      // Assigning id before each lookup is what keeps the message after the block accurate; a
      // lookup added without updating id would report the previous view's id.
      id = R.id.btn_input_link;
      // findChildViewById searches beneath the root and returns null rather than throwing when
      // nothing matches. Its generic result is cast to TextView at this assignment.
      TextView btnInputLink = ViewBindings.findChildViewById(rootView, id);
      if (btnInputLink == null) {
        break missingId;
      }

      id = R.id.btn_select_file;
      TextView btnSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectFile == null) {
        break missingId;
      }

      id = R.id.card_bidding_document;
      LinearLayout cardBiddingDocument = ViewBindings.findChildViewById(rootView, id);
      if (cardBiddingDocument == null) {
        break missingId;
      }

      id = R.id.card_business_plan;
      LinearLayout cardBusinessPlan = ViewBindings.findChildViewById(rootView, id);
      if (cardBusinessPlan == null) {
        break missingId;
      }

      id = R.id.card_contract_review;
      LinearLayout cardContractReview = ViewBindings.findChildViewById(rootView, id);
      if (cardContractReview == null) {
        break missingId;
      }

      id = R.id.card_data_report;
      LinearLayout cardDataReport = ViewBindings.findChildViewById(rootView, id);
      if (cardDataReport == null) {
        break missingId;
      }

      id = R.id.card_financial_analysis;
      LinearLayout cardFinancialAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (cardFinancialAnalysis == null) {
        break missingId;
      }

      id = R.id.card_general_analysis;
      LinearLayout cardGeneralAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (cardGeneralAnalysis == null) {
        break missingId;
      }

      id = R.id.card_legal_document;
      LinearLayout cardLegalDocument = ViewBindings.findChildViewById(rootView, id);
      if (cardLegalDocument == null) {
        break missingId;
      }

      id = R.id.card_market_research;
      LinearLayout cardMarketResearch = ViewBindings.findChildViewById(rootView, id);
      if (cardMarketResearch == null) {
        break missingId;
      }

      id = R.id.card_paper;
      LinearLayout cardPaper = ViewBindings.findChildViewById(rootView, id);
      if (cardPaper == null) {
        break missingId;
      }

      id = R.id.card_policy_document;
      LinearLayout cardPolicyDocument = ViewBindings.findChildViewById(rootView, id);
      if (cardPolicyDocument == null) {
        break missingId;
      }

      id = R.id.card_product_document;
      LinearLayout cardProductDocument = ViewBindings.findChildViewById(rootView, id);
      if (cardProductDocument == null) {
        break missingId;
      }

      id = R.id.card_product_manual;
      LinearLayout cardProductManual = ViewBindings.findChildViewById(rootView, id);
      if (cardProductManual == null) {
        break missingId;
      }

      id = R.id.card_product_promotion;
      LinearLayout cardProductPromotion = ViewBindings.findChildViewById(rootView, id);
      if (cardProductPromotion == null) {
        break missingId;
      }

      id = R.id.card_project_document;
      LinearLayout cardProjectDocument = ViewBindings.findChildViewById(rootView, id);
      if (cardProjectDocument == null) {
        break missingId;
      }

      id = R.id.card_research_report;
      LinearLayout cardResearchReport = ViewBindings.findChildViewById(rootView, id);
      if (cardResearchReport == null) {
        break missingId;
      }

      id = R.id.card_technical_solution;
      LinearLayout cardTechnicalSolution = ViewBindings.findChildViewById(rootView, id);
      if (cardTechnicalSolution == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.quick_analysis_section;
      CardView quickAnalysisSection = ViewBindings.findChildViewById(rootView, id);
      if (quickAnalysisSection == null) {
        break missingId;
      }

      // quota_container is required here although the binding keeps no field for it, so removing
      // it from the layout makes inflate throw.
      id = R.id.quota_container;
      LinearLayout quotaContainer = ViewBindings.findChildViewById(rootView, id);
      if (quotaContainer == null) {
        break missingId;
      }

      // This id is camelCase scrollView, unlike the snake_case ids around it; the constant must
      // match the XML id exactly.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Like quota_container, top_bar must exist for inflate to succeed but is not passed to the
      // constructor.
      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvDragFileHere;
      TextView tvDragFileHere = ViewBindings.findChildViewById(rootView, id);
      if (tvDragFileHere == null) {
        break missingId;
      }

      id = R.id.tvOrClickUpload;
      TextView tvOrClickUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvOrClickUpload == null) {
        break missingId;
      }

      id = R.id.tv_quota_display;
      TextView tvQuotaDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaDisplay == null) {
        break missingId;
      }

      // tv_quota_label is checked for presence only and is not stored in the binding.
      id = R.id.tv_quota_label;
      TextView tvQuotaLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaLabel == null) {
        break missingId;
      }

      id = R.id.tv_supported_formats;
      TextView tvSupportedFormats = ViewBindings.findChildViewById(rootView, id);
      if (tvSupportedFormats == null) {
        break missingId;
      }

      // tv_title is also checked only, with no matching field in this binding.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_waiting_message;
      TextView tvWaitingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitingMessage == null) {
        break missingId;
      }

      // upload_card is the last of the 31 lookups, so reaching the return below means every one of
      // them found a view.
      id = R.id.upload_card;
      CardView uploadCard = ViewBindings.findChildViewById(rootView, id);
      if (uploadCard == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout. The 27 stored
      // children go in the constructor's parameter order, and the four checked-only views are left
      // out.
      return new ActivityDocumentAnalysisBinding((ConstraintLayout) rootView, btnInputLink,
          btnSelectFile, cardBiddingDocument, cardBusinessPlan, cardContractReview, cardDataReport,
          cardFinancialAnalysis, cardGeneralAnalysis, cardLegalDocument, cardMarketResearch,
          cardPaper, cardPolicyDocument, cardProductDocument, cardProductManual,
          cardProductPromotion, cardProjectDocument, cardResearchReport, cardTechnicalSolution,
          ivBack, quickAnalysisSection, scrollView, tvDragFileHere, tvOrClickUpload,
          tvQuotaDisplay, tvSupportedFormats, tvWaitingMessage, uploadCard);
    }
    // getResourceName yields the package:type/entry form, such as …:id/card_paper, which
    // identifies the view in the message. It throws Resources.NotFoundException if the id cannot
    // be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partial binding means a binding returned by inflate has no
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
