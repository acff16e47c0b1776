/*
 * Gives typed access to the fragment_dropoffappt layout. Its RelativeLayout root holds a text
 * view, a submit button, two EditText fields, a RadioGroup, two RadioButton views, and a further
 * RelativeLayout and LinearLayout. The inflate overloads produce the tree and pass its root to
 * bind. bind finds all nine children by id and constructs the object only if each exists. The
 * group and both buttons are kept as separate fields, so callers can query any of them directly.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class FragmentDropoffapptBinding implements ViewBinding {
  /**
   * Returned by getRoot with its RelativeLayout type; it is the same view that bind was given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dropapptscactext;

  @NonNull
  public final Button dropoffsubmit;

  @NonNull
  public final EditText eddropcontainer;

  @NonNull
  public final EditText eddropsealnbr;

  @NonNull
  public final RadioButton radioemptyin;

  @NonNull
  public final RadioButton radioloadin;

  @NonNull
  public final RelativeLayout sealeditlayout;

  @NonNull
  public final LinearLayout seallayout;

  @NonNull
  public final RadioGroup typeradiogroup;

  /**
   * Private, so instances come only from bind with nine views already checked for null.
   */
  private FragmentDropoffapptBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dropapptscactext, @NonNull Button dropoffsubmit,
      @NonNull EditText eddropcontainer, @NonNull EditText eddropsealnbr,
      @NonNull RadioButton radioemptyin, @NonNull RadioButton radioloadin,
      @NonNull RelativeLayout sealeditlayout, @NonNull LinearLayout seallayout,
      @NonNull RadioGroup typeradiogroup) {
    this.rootView = rootView;
    this.dropapptscactext = dropapptscactext;
    this.dropoffsubmit = dropoffsubmit;
    this.eddropcontainer = eddropcontainer;
    this.eddropsealnbr = eddropsealnbr;
    this.radioemptyin = radioemptyin;
    this.radioloadin = radioloadin;
    this.sealeditlayout = sealeditlayout;
    this.seallayout = seallayout;
    this.typeradiogroup = typeradiogroup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the caller must add the returned root to a container itself.
   */
  @NonNull
  public static FragmentDropoffapptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDropoffapptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays off so the returned view is the layout root; addView below handles
    // attachToParent and requires a non-null parent when it is true.
    View root = inflater.inflate(R.layout.fragment_dropoffappt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout, because it is cast to one after all lookups succeed;
   * otherwise ClassCastException.
   */
  @NonNull
  public static FragmentDropoffapptBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dropapptscactext;
      TextView dropapptscactext = ViewBindings.findChildViewById(rootView, id);
      if (dropapptscactext == null) {
        break missingId;
      }

      id = R.id.dropoffsubmit;
      Button dropoffsubmit = ViewBindings.findChildViewById(rootView, id);
      if (dropoffsubmit == null) {
        break missingId;
      }

      id = R.id.eddropcontainer;
      EditText eddropcontainer = ViewBindings.findChildViewById(rootView, id);
      if (eddropcontainer == null) {
        break missingId;
      }

      id = R.id.eddropsealnbr;
      EditText eddropsealnbr = ViewBindings.findChildViewById(rootView, id);
      if (eddropsealnbr == null) {
        break missingId;
      }

      // radioemptyin and radioloadin each have their own null check, separate from typeradiogroup.
      // Finding the group later in the order does not make up for a missing button.
      id = R.id.radioemptyin;
      RadioButton radioemptyin = ViewBindings.findChildViewById(rootView, id);
      if (radioemptyin == null) {
        break missingId;
      }

      id = R.id.radioloadin;
      RadioButton radioloadin = ViewBindings.findChildViewById(rootView, id);
      if (radioloadin == null) {
        break missingId;
      }

      id = R.id.sealeditlayout;
      RelativeLayout sealeditlayout = ViewBindings.findChildViewById(rootView, id);
      if (sealeditlayout == null) {
        break missingId;
      }

      id = R.id.seallayout;
      LinearLayout seallayout = ViewBindings.findChildViewById(rootView, id);
      if (seallayout == null) {
        break missingId;
      }

      id = R.id.typeradiogroup;
      RadioGroup typeradiogroup = ViewBindings.findChildViewById(rootView, id);
      if (typeradiogroup == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned a view.
      return new FragmentDropoffapptBinding((RelativeLayout) rootView, dropapptscactext,
          dropoffsubmit, eddropcontainer, eddropsealnbr, radioemptyin, radioloadin, sealeditlayout,
          seallayout, typeradiogroup);
    }
    // A layout missing both sealeditlayout and seallayout stops at sealeditlayout, the first of
    // them in this order. Only its name appears in the message, and seallayout is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
