/*
 * Wraps the edit-profile layout so callers reach its five text fields, submit button and root
 * through typed fields instead of repeated lookups. The inflate overloads turn the layout resource
 * into a view tree and hand its root to bind. bind resolves each child once, in a fixed order, and
 * either builds the object or throws naming the first absent view. The root, also exposed as
 * layout, must be a LinearLayout.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class ActivityEditprofileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editState;

  @NonNull
  public final EditText editdrilicense;

  @NonNull
  public final EditText editdriname;

  @NonNull
  public final EditText editmail;

  @NonNull
  public final EditText editmobile;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final Button submitbtn;

  private ActivityEditprofileBinding(@NonNull LinearLayout rootView, @NonNull EditText editState,
      @NonNull EditText editdrilicense, @NonNull EditText editdriname, @NonNull EditText editmail,
      @NonNull EditText editmobile, @NonNull LinearLayout layout, @NonNull Button submitbtn) {
    this.rootView = rootView;
    this.editState = editState;
    this.editdrilicense = editdrilicense;
    this.editdriname = editdriname;
    this.editmail = editmail;
    this.editmobile = editmobile;
    this.layout = layout;
    this.submitbtn = submitbtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditprofileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditprofileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root the parent's layout params, while attaching
    // is left to the next step; when attachToParent is true, parent must not be null or addView
    // fails.
    View root = inflater.inflate(R.layout.activity_editprofile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditprofileBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error below; id always holds
    // the id last tried, so the message names the missing view.
    missingId: {
      id = R.id.editState;
      EditText editState = ViewBindings.findChildViewById(rootView, id);
      if (editState == null) {
        break missingId;
      }

      id = R.id.editdrilicense;
      EditText editdrilicense = ViewBindings.findChildViewById(rootView, id);
      if (editdrilicense == null) {
        break missingId;
      }

      id = R.id.editdriname;
      EditText editdriname = ViewBindings.findChildViewById(rootView, id);
      if (editdriname == null) {
        break missingId;
      }

      id = R.id.editmail;
      EditText editmail = ViewBindings.findChildViewById(rootView, id);
      if (editmail == null) {
        break missingId;
      }

      id = R.id.editmobile;
      EditText editmobile = ViewBindings.findChildViewById(rootView, id);
      if (editmobile == null) {
        break missingId;
      }

      // layout is the root itself cast, not a child lookup, so it cannot be missing; a root of
      // another type throws ClassCastException here.
      LinearLayout layout = (LinearLayout) rootView;

      id = R.id.submitbtn;
      Button submitbtn = ViewBindings.findChildViewById(rootView, id);
      if (submitbtn == null) {
        break missingId;
      }

      return new ActivityEditprofileBinding((LinearLayout) rootView, editState, editdrilicense,
          editdriname, editmail, editmobile, layout, submitbtn);
    }
    // Reached only by a break: the failed id becomes its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
