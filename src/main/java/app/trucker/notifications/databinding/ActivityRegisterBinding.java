/*
 * Wraps the registration layout, exposing five text fields, two switches, a spinner, two image
 * views, three nested LinearLayouts and the root through typed fields. The inflate overloads
 * create the view tree from the layout resource and delegate to bind, which resolves the thirteen
 * children one by one by id. Any absent child stops the sequence and becomes a
 * NullPointerException naming it, so every field of a returned object is set. The root must be a
 * LinearLayout and is exposed twice, as getRoot and as layout.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout ccpalayout;

  @NonNull
  public final EditText drilicense;

  @NonNull
  public final EditText driname;

  @NonNull
  public final EditText driscac;

  @NonNull
  public final EditText edmail;

  @NonNull
  public final EditText edmobile;

  @NonNull
  public final ImageView icterms;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ImageView safetyic;

  @NonNull
  public final LinearLayout safetylayout;

  @NonNull
  public final Switch safetyswitch;

  @NonNull
  public final Spinner statespinner;

  @NonNull
  public final LinearLayout termslayout;

  @NonNull
  public final Switch termsswitch;

  /**
   * The constructor only stores references; all checking happens in bind, its only caller.
   */
  private ActivityRegisterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout ccpalayout, @NonNull EditText drilicense, @NonNull EditText driname,
      @NonNull EditText driscac, @NonNull EditText edmail, @NonNull EditText edmobile,
      @NonNull ImageView icterms, @NonNull LinearLayout layout, @NonNull ImageView safetyic,
      @NonNull LinearLayout safetylayout, @NonNull Switch safetyswitch,
      @NonNull Spinner statespinner, @NonNull LinearLayout termslayout,
      @NonNull Switch termsswitch) {
    this.rootView = rootView;
    this.ccpalayout = ccpalayout;
    this.drilicense = drilicense;
    this.driname = driname;
    this.driscac = driscac;
    this.edmail = edmail;
    this.edmobile = edmobile;
    this.icterms = icterms;
    this.layout = layout;
    this.safetyic = safetyic;
    this.safetylayout = safetylayout;
    this.safetyswitch = safetyswitch;
    this.statespinner = statespinner;
    this.termslayout = termslayout;
    this.termsswitch = termsswitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params only; attaching is done below, and with
    // attachToParent true a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      // addView runs before bind, so if bind then throws, the root has already been added to
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before searching, so on a break id identifies the first missing
    // view; the views after it are never searched.
    missingId: {
      id = R.id.ccpalayout;
      LinearLayout ccpalayout = ViewBindings.findChildViewById(rootView, id);
      if (ccpalayout == null) {
        break missingId;
      }

      id = R.id.drilicense;
      EditText drilicense = ViewBindings.findChildViewById(rootView, id);
      if (drilicense == null) {
        break missingId;
      }

      id = R.id.driname;
      EditText driname = ViewBindings.findChildViewById(rootView, id);
      if (driname == null) {
        break missingId;
      }

      id = R.id.driscac;
      EditText driscac = ViewBindings.findChildViewById(rootView, id);
      if (driscac == null) {
        break missingId;
      }

      id = R.id.edmail;
      EditText edmail = ViewBindings.findChildViewById(rootView, id);
      if (edmail == null) {
        break missingId;
      }

      id = R.id.edmobile;
      EditText edmobile = ViewBindings.findChildViewById(rootView, id);
      if (edmobile == null) {
        break missingId;
      }

      id = R.id.icterms;
      ImageView icterms = ViewBindings.findChildViewById(rootView, id);
      if (icterms == null) {
        break missingId;
      }

      // layout is the root itself cast, so it needs no lookup and cannot trigger the missing-view
      // path; a non-LinearLayout root throws ClassCastException here.
      LinearLayout layout = (LinearLayout) rootView;

      id = R.id.safetyic;
      ImageView safetyic = ViewBindings.findChildViewById(rootView, id);
      if (safetyic == null) {
        break missingId;
      }

      id = R.id.safetylayout;
      LinearLayout safetylayout = ViewBindings.findChildViewById(rootView, id);
      if (safetylayout == null) {
        break missingId;
      }

      id = R.id.safetyswitch;
      Switch safetyswitch = ViewBindings.findChildViewById(rootView, id);
      if (safetyswitch == null) {
        break missingId;
      }

      id = R.id.statespinner;
      Spinner statespinner = ViewBindings.findChildViewById(rootView, id);
      if (statespinner == null) {
        break missingId;
      }

      id = R.id.termslayout;
      LinearLayout termslayout = ViewBindings.findChildViewById(rootView, id);
      if (termslayout == null) {
        break missingId;
      }

      id = R.id.termsswitch;
      Switch termsswitch = ViewBindings.findChildViewById(rootView, id);
      if (termsswitch == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order, since many arguments share a
      // type and a swap would still compile.
      return new ActivityRegisterBinding((LinearLayout) rootView, ccpalayout, drilicense, driname,
          driscac, edmail, edmobile, icterms, layout, safetyic, safetylayout, safetyswitch,
          statespinner, termslayout, termsswitch);
    }
    // Reached only through a break; getResourceName turns the failed id into the name shown in the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
