/*
 * Holds direct references to the views of the activity_transactionactivity layout, so callers can
 * reach them without further lookups. Either inflate overload builds the layout and hands its root
 * to bind. bind finds all twenty-two required child views by id and only then calls the private
 * constructor, so a missing view ends in an exception rather than a partly filled object. getRoot
 * returns the RelativeLayout root that all these views sit under, and that root is what a caller
 * places on screen.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class ActivityTransactionactivityBinding implements ViewBinding {
  /**
   * The same view the inflate overloads created and bind received. Showing it shows every bound
   * view, since each one was found beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public fields are final and set once. Only bind reaches the constructor, and bind rejects
   * any null lookup, so each field holds a view found under the root.
   */
  @NonNull
  public final ImageView backbtn;

  @NonNull
  public final CardView dualtranscard;

  @NonNull
  public final Button exitbtn;

  @NonNull
  public final ImageView greenic;

  @NonNull
  public final TextView headertxt;

  @NonNull
  public final ImageView helic;

  @NonNull
  public final TextView heltxt;

  @NonNull
  public final ImageView icicon;

  @NonNull
  public final ImageView imgtranb;

  @NonNull
  public final TextView singletraninst;

  @NonNull
  public final TextView singletransaddtional;

  @NonNull
  public final CardView singletranscard;

  @NonNull
  public final TextView singletransticket;

  @NonNull
  public final TextView singletranstype;

  @NonNull
  public final LinearLayout ticketlayout;

  @NonNull
  public final TextView tranaticketnumber;

  @NonNull
  public final TextView tranatypetxt;

  @NonNull
  public final TextView trancardinsttxt;

  @NonNull
  public final TextView transainstxt;

  @NonNull
  public final LinearLayout trantypelayout;

  @NonNull
  public final LinearLayout yardlayout;

  @NonNull
  public final TextView yardpostion;

  /**
   * Private so that bind is the only way to build an instance. The arguments arrive in the order
   * bind found them and are stored unchanged.
   */
  private ActivityTransactionactivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backbtn, @NonNull CardView dualtranscard, @NonNull Button exitbtn,
      @NonNull ImageView greenic, @NonNull TextView headertxt, @NonNull ImageView helic,
      @NonNull TextView heltxt, @NonNull ImageView icicon, @NonNull ImageView imgtranb,
      @NonNull TextView singletraninst, @NonNull TextView singletransaddtional,
      @NonNull CardView singletranscard, @NonNull TextView singletransticket,
      @NonNull TextView singletranstype, @NonNull LinearLayout ticketlayout,
      @NonNull TextView tranaticketnumber, @NonNull TextView tranatypetxt,
      @NonNull TextView trancardinsttxt, @NonNull TextView transainstxt,
      @NonNull LinearLayout trantypelayout, @NonNull LinearLayout yardlayout,
      @NonNull TextView yardpostion) {
    this.rootView = rootView;
    this.backbtn = backbtn;
    this.dualtranscard = dualtranscard;
    this.exitbtn = exitbtn;
    this.greenic = greenic;
    this.headertxt = headertxt;
    this.helic = helic;
    this.heltxt = heltxt;
    this.icicon = icicon;
    this.imgtranb = imgtranb;
    this.singletraninst = singletraninst;
    this.singletransaddtional = singletransaddtional;
    this.singletranscard = singletranscard;
    this.singletransticket = singletransticket;
    this.singletranstype = singletranstype;
    this.ticketlayout = ticketlayout;
    this.tranaticketnumber = tranaticketnumber;
    this.tranatypetxt = tranatypetxt;
    this.trancardinsttxt = trancardinsttxt;
    this.transainstxt = transainstxt;
    this.trantypelayout = trantypelayout;
    this.yardlayout = yardlayout;
    this.yardpostion = yardpostion;
  }

  /**
   * Returns the root narrowed to RelativeLayout, matching the cast in bind, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no parent to build LayoutParams
   * from. The caller must put the returned view somewhere itself.
   */
  @NonNull
  public static ActivityTransactionactivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because parent.addView is called on it.
   */
  @NonNull
  public static ActivityTransactionactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. With attaching on, it would return the parent
    // instead of the layout root, and bind needs the root. Passing parent still lets its
    // LayoutParams be applied to the root.
    View root = inflater.inflate(R.layout.activity_transactionactivity, parent, false);
    if (attachToParent) {
      // Adding here, after inflation, makes the same root view both the parent's new child and the
      // view bound below.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the required ids. The root itself must be a RelativeLayout,
   * or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityTransactionactivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step writes its id to id before searching, so when a lookup returns null the id left
      // behind names exactly that view. Views are checked in this fixed order, and the first
      // absent one stops the search.
      id = R.id.backbtn;
      // The result is assigned to its declared widget type, so a view with the right id but a
      // different class fails here with ClassCastException instead of being skipped.
      ImageView backbtn = ViewBindings.findChildViewById(rootView, id);
      if (backbtn == null) {
        break missingId;
      }

      id = R.id.dualtranscard;
      CardView dualtranscard = ViewBindings.findChildViewById(rootView, id);
      if (dualtranscard == null) {
        break missingId;
      }

      id = R.id.exitbtn;
      Button exitbtn = ViewBindings.findChildViewById(rootView, id);
      if (exitbtn == null) {
        break missingId;
      }

      id = R.id.greenic;
      ImageView greenic = ViewBindings.findChildViewById(rootView, id);
      if (greenic == null) {
        break missingId;
      }

      id = R.id.headertxt;
      TextView headertxt = ViewBindings.findChildViewById(rootView, id);
      if (headertxt == null) {
        break missingId;
      }

      id = R.id.helic;
      ImageView helic = ViewBindings.findChildViewById(rootView, id);
      if (helic == null) {
        break missingId;
      }

      id = R.id.heltxt;
      TextView heltxt = ViewBindings.findChildViewById(rootView, id);
      if (heltxt == null) {
        break missingId;
      }

      id = R.id.icicon;
      ImageView icicon = ViewBindings.findChildViewById(rootView, id);
      if (icicon == null) {
        break missingId;
      }

      id = R.id.imgtranb;
      ImageView imgtranb = ViewBindings.findChildViewById(rootView, id);
      if (imgtranb == null) {
        break missingId;
      }

      id = R.id.singletraninst;
      TextView singletraninst = ViewBindings.findChildViewById(rootView, id);
      if (singletraninst == null) {
        break missingId;
      }

      id = R.id.singletransaddtional;
      TextView singletransaddtional = ViewBindings.findChildViewById(rootView, id);
      if (singletransaddtional == null) {
        break missingId;
      }

      id = R.id.singletranscard;
      CardView singletranscard = ViewBindings.findChildViewById(rootView, id);
      if (singletranscard == null) {
        break missingId;
      }

      id = R.id.singletransticket;
      TextView singletransticket = ViewBindings.findChildViewById(rootView, id);
      if (singletransticket == null) {
        break missingId;
      }

      id = R.id.singletranstype;
      TextView singletranstype = ViewBindings.findChildViewById(rootView, id);
      if (singletranstype == null) {
        break missingId;
      }

      id = R.id.ticketlayout;
      LinearLayout ticketlayout = ViewBindings.findChildViewById(rootView, id);
      if (ticketlayout == null) {
        break missingId;
      }

      id = R.id.tranaticketnumber;
      TextView tranaticketnumber = ViewBindings.findChildViewById(rootView, id);
      if (tranaticketnumber == null) {
        break missingId;
      }

      id = R.id.tranatypetxt;
      TextView tranatypetxt = ViewBindings.findChildViewById(rootView, id);
      if (tranatypetxt == null) {
        break missingId;
      }

      id = R.id.trancardinsttxt;
      TextView trancardinsttxt = ViewBindings.findChildViewById(rootView, id);
      if (trancardinsttxt == null) {
        break missingId;
      }

      id = R.id.transainstxt;
      TextView transainstxt = ViewBindings.findChildViewById(rootView, id);
      if (transainstxt == null) {
        break missingId;
      }

      id = R.id.trantypelayout;
      LinearLayout trantypelayout = ViewBindings.findChildViewById(rootView, id);
      if (trantypelayout == null) {
        break missingId;
      }

      id = R.id.yardlayout;
      LinearLayout yardlayout = ViewBindings.findChildViewById(rootView, id);
      if (yardlayout == null) {
        break missingId;
      }

      id = R.id.yardpostion;
      TextView yardpostion = ViewBindings.findChildViewById(rootView, id);
      if (yardpostion == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups found a view.
      return new ActivityTransactionactivityBinding((RelativeLayout) rootView, backbtn,
          dualtranscard, exitbtn, greenic, headertxt, helic, heltxt, icicon, imgtranb,
          singletraninst, singletransaddtional, singletranscard, singletransticket,
          singletranstype, ticketlayout, tranaticketnumber, tranatypetxt, trancardinsttxt,
          transainstxt, trantypelayout, yardlayout, yardpostion);
    }
    // Example: if backbtn, dualtranscard and exitbtn are found but greenic is not, id still holds
    // R.id.greenic here, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the non-null promise of bind and of both inflate
    // overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
