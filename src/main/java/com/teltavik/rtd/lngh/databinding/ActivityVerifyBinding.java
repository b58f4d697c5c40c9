/*
 * Binds the verify-screen layout by finding each view that has an id, plus the root, in one pass
 * and exposing them as typed final fields. The static table gives each view id a slot in the array
 * that mapBindings fills, and the constructor casts each slot to its field's type. No binding
 * expressions are evaluated: the dirty-flag methods only set, report and clear a pending flag, so
 * a rebind changes no view. Instances come from bind, which first checks the root's layout tag, or
 * from the constructor directly.
 */
package com.teltavik.rtd.lngh.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;

/**
 * Extends ViewDataBinding so the data-binding runtime can drive invalidateAll, hasPendingBindings
 * and executeBindings. The views are looked up only once, in the constructor.
 */
public class ActivityVerifyBinding extends ViewDataBinding {

    /**
     * Null because this layout has no included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    /**
     * Maps each view resource id to its slot in the array that mapBindings returns. Slot 0 is kept
     * for the root, so these slots run from 1 to 43 and the array needs 44 entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // Each slot number here must match the index the constructor reads. For example,
        // R.id.appbar goes to slot 1 and the constructor casts bindings[1] to AppBarLayout, so
        // renumbering only one side puts the wrong view in a field or throws ClassCastException.
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.rlLoading, 4);
        sViewsWithIds.put(R.id.srf_view, 5);
        sViewsWithIds.put(R.id.slv_view, 6);
        sViewsWithIds.put(R.id.submitView, 7);
        sViewsWithIds.put(R.id.tv_verify_phone, 8);
        sViewsWithIds.put(R.id.et_verify_name, 9);
        sViewsWithIds.put(R.id.et_verify_ids, 10);
        sViewsWithIds.put(R.id.tv_verify_work, 11);
        sViewsWithIds.put(R.id.auto_complete_view, 12);
        sViewsWithIds.put(R.id.tv_verify_company_address, 13);
        sViewsWithIds.put(R.id.et_verify_company_address_detail, 14);
        sViewsWithIds.put(R.id.btn_submit_verify, 15);
        sViewsWithIds.put(R.id.verifyingView, 16);
        sViewsWithIds.put(R.id.tv_verifying_text, 17);
        sViewsWithIds.put(R.id.tv_verifying_phone, 18);
        sViewsWithIds.put(R.id.tv_verifying_name, 19);
        sViewsWithIds.put(R.id.iv_verifying_name, 20);
        sViewsWithIds.put(R.id.tv_verifying_ids, 21);
        sViewsWithIds.put(R.id.iv_verifying_ids, 22);
        sViewsWithIds.put(R.id.tv_verifying_company, 23);
        sViewsWithIds.put(R.id.iv_verifying_company, 24);
        sViewsWithIds.put(R.id.tv_verifying_company_address, 25);
        sViewsWithIds.put(R.id.iv_verifying_company_address, 26);
        sViewsWithIds.put(R.id.tv_verifying_submit_time, 27);
        sViewsWithIds.put(R.id.tv_protocol1, 28);
        sViewsWithIds.put(R.id.tv_protocol2, 29);
        sViewsWithIds.put(R.id.tv_protocol3, 30);
        sViewsWithIds.put(R.id.tv_protocol4, 31);
        sViewsWithIds.put(R.id.tv_protocol5, 32);
        sViewsWithIds.put(R.id.tv_protocol_line, 33);
        sViewsWithIds.put(R.id.tv_protocol6, 34);
        sViewsWithIds.put(R.id.tv_protocol7, 35);
        sViewsWithIds.put(R.id.tv_protocol8, 36);
        sViewsWithIds.put(R.id.tv_protocol9, 37);
        sViewsWithIds.put(R.id.btn_verifying, 38);
        sViewsWithIds.put(R.id.verifyAssistView, 39);
        sViewsWithIds.put(R.id.assist_auto_complete_view, 40);
        sViewsWithIds.put(R.id.et_verify_assist_name, 41);
        sViewsWithIds.put(R.id.et_verify_assist_phone, 42);
        sViewsWithIds.put(R.id.btn_verifyAssist, 43);
    }

    // views
    @NonNull
    public final AppBarLayout appBar;
    /**
     * Each view field is final and is set once in the constructor from the mapped array. The
     * declared type is the cast target, so changing a view's class in the layout means changing
     * its type here too.
     */
    @NonNull
    public final AppCompatAutoCompleteTextView assistAutoCompleteView;
    @NonNull
    public final AppCompatAutoCompleteTextView autoCompleteView;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final Button verifyAssistButton;
    @NonNull
    public final Button verifyingButton;
    @NonNull
    public final EditText assistNameEdit;
    @NonNull
    public final EditText assistPhoneEdit;
    @NonNull
    public final EditText companyAddressDetailEdit;
    @NonNull
    public final EditText idsEdit;
    @NonNull
    public final EditText nameEdit;
    @NonNull
    public final ImageView companyIcon;
    @NonNull
    public final ImageView companyAddressIcon;
    @NonNull
    public final ImageView idsIcon;
    @NonNull
    public final ImageView nameIcon;
    @NonNull
    public final RelativeLayout loadingLayout;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final LinearLayout submitView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarTitle;
    @NonNull
    public final TextView protocol1View;
    @NonNull
    public final TextView protocol2View;
    @NonNull
    public final TextView protocol3View;
    @NonNull
    public final TextView protocol4View;
    @NonNull
    public final TextView protocol5View;
    @NonNull
    public final TextView protocol6View;
    @NonNull
    public final TextView protocol7View;
    @NonNull
    public final TextView protocol8View;
    @NonNull
    public final TextView protocol9View;
    /**
     * Declared as a plain View, so the view with this id may be of any class without failing the
     * cast.
     */
    @NonNull
    public final View protocolLineView;
    @NonNull
    public final TextView companyAddressLabel;
    @NonNull
    public final TextView phoneLabel;
    @NonNull
    public final TextView workLabel;
    @NonNull
    public final TextView verifyingCompanyText;
    @NonNull
    public final TextView verifyingCompanyAddressText;
    @NonNull
    public final TextView verifyingIdsText;
    @NonNull
    public final TextView verifyingNameText;
    @NonNull
    public final TextView verifyingPhoneText;
    @NonNull
    public final TextView verifyingSubmitTimeText;
    @NonNull
    public final TextView verifyingTitleText;
    @NonNull
    public final LinearLayout verifyAssistView;
    @NonNull
    public final LinearLayout verifyingView;
    /**
     * Starts at -1L, with all bits set, so hasPendingBindings reports true from creation until the
     * first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mRootView;

    /**
     * Passes 0 to the base constructor as the number of observed local fields, since this binding
     * watches no observable variables.
     */
    public ActivityVerifyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 44 is the slot count: the root at 0 plus the 43 ids from sViewsWithIds. mapBindings
        // walks the tree under root and puts each view with an id into its slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.assistAutoCompleteView = (AppCompatAutoCompleteTextView) bindings[40];
        this.autoCompleteView = (AppCompatAutoCompleteTextView) bindings[12];
        this.submitButton = (Button) bindings[15];
        this.verifyAssistButton = (Button) bindings[43];
        this.verifyingButton = (Button) bindings[38];
        this.assistNameEdit = (EditText) bindings[41];
        this.assistPhoneEdit = (EditText) bindings[42];
        this.companyAddressDetailEdit = (EditText) bindings[14];
        this.idsEdit = (EditText) bindings[10];
        this.nameEdit = (EditText) bindings[9];
        this.companyIcon = (ImageView) bindings[24];
        this.companyAddressIcon = (ImageView) bindings[26];
        this.idsIcon = (ImageView) bindings[22];
        this.nameIcon = (ImageView) bindings[20];
        // Slot 0 is the root itself, so the layout's root must be a RelativeLayout or this cast
        // throws.
        this.mRootView = (RelativeLayout) bindings[0];
        // Clears the plain tag that bind checks, so a second call to bind on the same root throws
        // the tag RuntimeException.
        this.mRootView.setTag(null);
        this.loadingLayout = (RelativeLayout) bindings[4];
        this.scrollView = (ScrollView) bindings[6];
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[5];
        this.submitView = (LinearLayout) bindings[7];
        this.toolbar = (Toolbar) bindings[2];
        this.toolbarTitle = (TextView) bindings[3];
        this.protocol1View = (TextView) bindings[28];
        this.protocol2View = (TextView) bindings[29];
        this.protocol3View = (TextView) bindings[30];
        this.protocol4View = (TextView) bindings[31];
        this.protocol5View = (TextView) bindings[32];
        this.protocol6View = (TextView) bindings[34];
        this.protocol7View = (TextView) bindings[35];
        this.protocol8View = (TextView) bindings[36];
        this.protocol9View = (TextView) bindings[37];
        this.protocolLineView = (View) bindings[33];
        this.companyAddressLabel = (TextView) bindings[13];
        this.phoneLabel = (TextView) bindings[8];
        this.workLabel = (TextView) bindings[11];
        this.verifyingCompanyText = (TextView) bindings[23];
        this.verifyingCompanyAddressText = (TextView) bindings[25];
        this.verifyingIdsText = (TextView) bindings[21];
        this.verifyingNameText = (TextView) bindings[19];
        this.verifyingPhoneText = (TextView) bindings[18];
        this.verifyingSubmitTimeText = (TextView) bindings[27];
        this.verifyingTitleText = (TextView) bindings[17];
        this.verifyAssistView = (LinearLayout) bindings[39];
        this.verifyingView = (LinearLayout) bindings[16];
        // Runs after every field is assigned and before invalidateAll, so the first rebind that is
        // requested sees a fully built binding.
        setRootView(root);
        invalidateAll();
    }

    @NonNull
    public static ActivityVerifyBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view inflated from another layout. A null tag also fails, because the
        // constant's equals(null) is false.
        if (!"layout/activity_verify_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityVerifyBinding(bindingComponent, view);
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, which covers both the initial -1 and the 0x1
            // set by invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Read and reset happen in one synchronized block. An invalidateAll that races with
            // this pass either lands before the reset and is consumed, or lands after it and
            // requests another pass. With no expressions to evaluate, the reset is all the pass
            // does.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

}
