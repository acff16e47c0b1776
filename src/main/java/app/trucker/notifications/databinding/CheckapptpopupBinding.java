/*
 * Keeps typed references to the nine child views of the checkapptpopup layout, which sit under a
 * LinearLayout root. They are six text views, a close button, a card and an icon. The inflate
 * overloads build that tree and delegate to bind. bind looks up every child and throws on the
 * first one absent; otherwise it passes all nine to the private constructor. Callers then read the
 * fields directly and show the view from getRoot.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class CheckapptpopupBinding implements ViewBinding {
  /**
   * Kept private. Callers reach it through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apptdatetxt;

  @NonNull
  public final TextView appttimetxt;

  @NonNull
  public final Button closepopbtn;

  @NonNull
  public final TextView cntrnbrtxt;

  @NonNull
  public final CardView holdcard;

  @NonNull
  public final TextView holdtext;

  @NonNull
  public final TextView informationtxt;

  @NonNull
  public final ImageView statusicon;

  @NonNull
  public final TextView statustext;

  /**
   * Reachable only from bind, so every argument has already passed its null check.
   */
  private CheckapptpopupBinding(@NonNull LinearLayout rootView, @NonNull TextView apptdatetxt,
      @NonNull TextView appttimetxt, @NonNull Button closepopbtn, @NonNull TextView cntrnbrtxt,
      @NonNull CardView holdcard, @NonNull TextView holdtext, @NonNull TextView informationtxt,
      @NonNull ImageView statusicon, @NonNull TextView statustext) {
    this.rootView = rootView;
    this.apptdatetxt = apptdatetxt;
    this.appttimetxt = appttimetxt;
    this.closepopbtn = closepopbtn;
    this.cntrnbrtxt = cntrnbrtxt;
    this.holdcard = holdcard;
    this.holdtext = holdtext;
    this.informationtxt = informationtxt;
    this.statusicon = statusicon;
    this.statustext = statustext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching.
   */
  @NonNull
  public static CheckapptpopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null. With a parent but attachToParent false, the
   * parent only supplies LayoutParams, and the caller adds the view later.
   */
  @NonNull
  public static CheckapptpopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays off here so that the inflater returns the layout root rather than the
    // parent, which bind needs.
    View root = inflater.inflate(R.layout.checkapptpopup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, since it is cast to one once every child is found. Any other
   * root type throws ClassCastException.
   */
  @NonNull
  public static CheckapptpopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order. A view whose id exists but whose class differs from the
      // declared type fails at the assignment with ClassCastException.
      id = R.id.apptdatetxt;
      TextView apptdatetxt = ViewBindings.findChildViewById(rootView, id);
      if (apptdatetxt == null) {
        break missingId;
      }

      id = R.id.appttimetxt;
      TextView appttimetxt = ViewBindings.findChildViewById(rootView, id);
      if (appttimetxt == null) {
        break missingId;
      }

      id = R.id.closepopbtn;
      Button closepopbtn = ViewBindings.findChildViewById(rootView, id);
      if (closepopbtn == null) {
        break missingId;
      }

      id = R.id.cntrnbrtxt;
      TextView cntrnbrtxt = ViewBindings.findChildViewById(rootView, id);
      if (cntrnbrtxt == null) {
        break missingId;
      }

      id = R.id.holdcard;
      CardView holdcard = ViewBindings.findChildViewById(rootView, id);
      if (holdcard == null) {
        break missingId;
      }

      id = R.id.holdtext;
      TextView holdtext = ViewBindings.findChildViewById(rootView, id);
      if (holdtext == null) {
        break missingId;
      }

      id = R.id.informationtxt;
      TextView informationtxt = ViewBindings.findChildViewById(rootView, id);
      if (informationtxt == null) {
        break missingId;
      }

      id = R.id.statusicon;
      ImageView statusicon = ViewBindings.findChildViewById(rootView, id);
      if (statusicon == null) {
        break missingId;
      }

      id = R.id.statustext;
      TextView statustext = ViewBindings.findChildViewById(rootView, id);
      if (statustext == null) {
        break missingId;
      }

      // Reached only when none of the nine lookups returned null, so no public field is ever null.
      return new CheckapptpopupBinding((LinearLayout) rootView, apptdatetxt, appttimetxt,
          closepopbtn, cntrnbrtxt, holdcard, holdtext, informationtxt, statusicon, statustext);
    }
    // For instance, a layout lacking holdcard stops after four successful lookups with id set to
    // R.id.holdcard. getResourceName turns that id into the full name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
