/*
 * Binds the fragment_editpro layout, a LinearLayout root holding six EditText fields and a submit
 * button, to final fields. inflate builds the tree and hands its root to bind. bind looks up all
 * seven children by id and calls the private constructor only when none is missing. Otherwise it
 * throws with the name of the first absent id.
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

public final class FragmentEditproBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind finds this field by the explicit R.id.editState. Renaming the field alone would not
   * change the id that is searched for.
   */
  @NonNull
  public final EditText editState;

  @NonNull
  public final EditText editdrilicense;

  @NonNull
  public final EditText editdriname;

  @NonNull
  public final EditText editdriscac;

  @NonNull
  public final EditText editmail;

  @NonNull
  public final EditText editmobile;

  @NonNull
  public final Button submitbtn;

  /**
   * Only bind calls this, with seven views it has already checked for null.
   */
  private FragmentEditproBinding(@NonNull LinearLayout rootView, @NonNull EditText editState,
      @NonNull EditText editdrilicense, @NonNull EditText editdriname, @NonNull EditText editdriscac,
      @NonNull EditText editmail, @NonNull EditText editmobile, @NonNull Button submitbtn) {
    this.rootView = rootView;
    this.editState = editState;
    this.editdrilicense = editdrilicense;
    this.editdriname = editdriname;
    this.editdriscac = editdriscac;
    this.editmail = editmail;
    this.editmobile = editmobile;
    this.submitbtn = submitbtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the caller must place the root.
   */
  @NonNull
  public static FragmentEditproBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditproBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout root and not the parent.
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_editpro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, since it is cast to one at the end; any other root type
   * throws ClassCastException.
   */
  @NonNull
  public static FragmentEditproBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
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

      id = R.id.editdriscac;
      EditText editdriscac = ViewBindings.findChildViewById(rootView, id);
      if (editdriscac == null) {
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

      id = R.id.submitbtn;
      Button submitbtn = ViewBindings.findChildViewById(rootView, id);
      if (submitbtn == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so every public field is non-null.
      return new FragmentEditproBinding((LinearLayout) rootView, editState, editdrilicense,
          editdriname, editdriscac, editmail, editmobile, submitbtn);
    }
    // With editmail absent, the first four lookups succeed and the fifth leaves id at
    // R.id.editmail. editmobile and submitbtn are then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
