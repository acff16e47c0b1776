/*
 * Gives typed access to the get-code screen's two image views, its text field and its LinearLayout
 * root. inflate builds the view tree from the layout resource and passes it to bind. bind looks up
 * each child by id in order and either returns the wrapper or throws, naming the first view it
 * could not find.
 */
package app.trucker.notifications.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.trucker.notifications.R;

public final class ActivityGetcodeactivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView edituser;

  @NonNull
  public final EditText edticket;

  @NonNull
  public final ImageView scanimg;

  private ActivityGetcodeactivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView edituser, @NonNull EditText edticket, @NonNull ImageView scanimg) {
    this.rootView = rootView;
    this.edituser = edituser;
    this.edticket = edticket;
    this.scanimg = scanimg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGetcodeactivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGetcodeactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and never attaches; attaching happens below,
    // so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_getcodeactivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGetcodeactivityBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block skips the return and reaches the exception, with id left at the id
    // that failed.
    missingId: {
      id = R.id.edituser;
      ImageView edituser = ViewBindings.findChildViewById(rootView, id);
      if (edituser == null) {
        break missingId;
      }

      id = R.id.edticket;
      EditText edticket = ViewBindings.findChildViewById(rootView, id);
      if (edticket == null) {
        break missingId;
      }

      id = R.id.scanimg;
      ImageView scanimg = ViewBindings.findChildViewById(rootView, id);
      if (scanimg == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityGetcodeactivityBinding((LinearLayout) rootView, edituser, edticket,
          scanimg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
