/*
 * Contract for every form row holder: FormAdapter chains the setters once when it creates a
 * holder, each returning the holder, then calls bind for each position and onFocusChange when the
 * row is tapped.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.view.View;

import it.nbf.sweetkissfidelity.applibrary.ClientCollection;

public interface FormItemHolder {
  void bind(final ClientCollection.ClientItem item, final int position);
  FormItemHolder setTextColor(int color);
  FormItemHolder setAdapter(FormAdapter adapter);

  FormItemHolder setTint(int color);

  FormItemHolder setActivity(Activity activity);

  FormItemHolder setReadOnly(Boolean readOnly);
  FormItemHolder setViewType(int viewType);

  void onFocusChange(View v, boolean hasFocus);
}
