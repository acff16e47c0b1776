/*
 * Binds the addlpdialog layout, whose LinearLayout root holds one EditText, one Button and one
 * Spinner. inflate builds the tree and passes its root to bind. bind looks up the three children
 * in the order edlp, lpaddbtn, statespin and builds the object only when all of them are present.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class AddlpdialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edlp;

  @NonNull
  public final Button lpaddbtn;

  @NonNull
  public final Spinner statespin;

  /**
   * Only bind calls this, and only after each argument has been checked for null.
   */
  private AddlpdialogBinding(@NonNull LinearLayout rootView, @NonNull EditText edlp,
      @NonNull Button lpaddbtn, @NonNull Spinner statespin) {
    this.rootView = rootView;
    this.edlp = edlp;
    this.lpaddbtn = lpaddbtn;
    this.statespin = statespin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the parent null and attaching off, so the caller must place the returned root itself.
   */
  @NonNull
  public static AddlpdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddlpdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is this layout's own root. Attaching is
    // done separately below when requested, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.addlpdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddlpdialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.edlp;
      EditText edlp = ViewBindings.findChildViewById(rootView, id);
      if (edlp == null) {
        break missingId;
      }

      id = R.id.lpaddbtn;
      Button lpaddbtn = ViewBindings.findChildViewById(rootView, id);
      if (lpaddbtn == null) {
        break missingId;
      }

      id = R.id.statespin;
      Spinner statespin = ViewBindings.findChildViewById(rootView, id);
      if (statespin == null) {
        break missingId;
      }

      return new AddlpdialogBinding((LinearLayout) rootView, edlp, lpaddbtn, statespin);
    }
    // If edlp and lpaddbtn exist but statespin does not, id equals R.id.statespin here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
