/*
 * Binds an EmptyItem.Holder's textView to the TextView with id textView inside the given view, and
 * clears that field again on unbind.
 */
package adapteritems;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.lcam.stream.reporterlite.R;

public class EmptyItem$Holder_ViewBinding implements Unbinder {
  private EmptyItem.Holder target;

  public EmptyItem$Holder_ViewBinding(EmptyItem.Holder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyItem.Holder target = this.target;
    // Target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
