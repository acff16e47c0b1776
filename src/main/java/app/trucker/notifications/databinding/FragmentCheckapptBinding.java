/*
 * Wraps the fragment_checkappt layout: a RelativeLayout root with a text view, a submit button and
 * two EditText fields. inflate creates the tree, and bind resolves the four children by id. The
 * object is produced only when every child is there, so fragment code can read the fields without
 * further lookups.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class FragmentCheckapptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView checkapptscactext;

  @NonNull
  public final Button checkapptsubmit;

  @NonNull
  public final EditText edcheckpickupcontainer;

  @NonNull
  public final EditText edcheckpin;

  /**
   * Private; bind supplies four views it has already checked for null.
   */
  private FragmentCheckapptBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView checkapptscactext, @NonNull Button checkapptsubmit,
      @NonNull EditText edcheckpickupcontainer, @NonNull EditText edcheckpin) {
    this.rootView = rootView;
    this.checkapptscactext = checkapptscactext;
    this.checkapptsubmit = checkapptsubmit;
    this.edcheckpickupcontainer = edcheckpickupcontainer;
    this.edcheckpin = edcheckpin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching, so the caller places
   * the root.
   */
  @NonNull
  public static FragmentCheckapptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckapptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the result is the layout root, not the parent. A true
    // attachToParent is then honoured with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_checkappt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckapptBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The id is stored before each search so the failure path below can report which view was
      // missing.
      id = R.id.checkapptscactext;
      TextView checkapptscactext = ViewBindings.findChildViewById(rootView, id);
      if (checkapptscactext == null) {
        break missingId;
      }

      id = R.id.checkapptsubmit;
      Button checkapptsubmit = ViewBindings.findChildViewById(rootView, id);
      if (checkapptsubmit == null) {
        break missingId;
      }

      id = R.id.edcheckpickupcontainer;
      EditText edcheckpickupcontainer = ViewBindings.findChildViewById(rootView, id);
      if (edcheckpickupcontainer == null) {
        break missingId;
      }

      id = R.id.edcheckpin;
      EditText edcheckpin = ViewBindings.findChildViewById(rootView, id);
      if (edcheckpin == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a RelativeLayout, or a ClassCastException is
      // thrown.
      return new FragmentCheckapptBinding((RelativeLayout) rootView, checkapptscactext,
          checkapptsubmit, edcheckpickupcontainer, edcheckpin);
    }
    // If edcheckpin alone is absent, three lookups succeed, id ends as R.id.edcheckpin, and that
    // name is reported in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
