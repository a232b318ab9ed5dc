/*
 * Connects a TextLibFragment to the views of its inflated layout and later disconnects them. The
 * constructor looks up each view by id in source and stores it in the matching fragment field;
 * unbind sets the same twelve fields back to null and drops the stored fragment, so it may run
 * only once per binding.
 */
package com.norsato.android.canvas;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsato.android.widget.CustomEditText;

public class TextLibFragment_ViewBinding implements Unbinder {
  private TextLibFragment target;

  /**
   * Every lookup is required: Butter Knife's Utils throws an IllegalStateException naming the
   * quoted field when an id is absent from source or has the wrong class, so the layout must hold
   * all twelve ids.
   */
  public TextLibFragment_ViewBinding(TextLibFragment target, View source) {
    this.target = target;

    target.buttonAlign = Utils.findRequiredViewAsType(source, R.id.text_lib_align, "field 'buttonAlign'", ImageView.class);
    target.buttonBgColor = Utils.findRequiredViewAsType(source, R.id.text_lib_bg_color, "field 'buttonBgColor'", ImageView.class);
    target.buttonColor = Utils.findRequiredViewAsType(source, R.id.text_lib_color, "field 'buttonColor'", ImageView.class);
    target.buttonFont = Utils.findRequiredViewAsType(source, R.id.text_lib_font, "field 'buttonFont'", ImageView.class);
    target.buttonKeyboard = Utils.findRequiredViewAsType(source, R.id.text_lib_keyboard, "field 'buttonKeyboard'", ImageView.class);
    target.buttonOk = Utils.findRequiredViewAsType(source, R.id.text_lib_ok, "field 'buttonOk'", ImageView.class);
    // The two container fields are looked up without a type, so they stay plain View and any
    // widget class in the layout is accepted.
    target.containerBgColor = Utils.findRequiredView(source, R.id.gridViewBackgroundColorContainer, "field 'containerBgColor'");
    target.editText = Utils.findRequiredViewAsType(source, R.id.text_lib_edittext, "field 'editText'", CustomEditText.class);
    target.gridViewBgColors = Utils.findRequiredViewAsType(source, R.id.gridViewBackgroundColor, "field 'gridViewBgColors'", GridView.class);
    target.gridViewColorContainer = Utils.findRequiredView(source, R.id.gridViewColorContainer, "field 'gridViewColorContainer'");
    target.gridViewColors = Utils.findRequiredViewAsType(source, R.id.gridViewColor, "field 'gridViewColors'", GridView.class);
    target.gridViewFont = Utils.findRequiredViewAsType(source, R.id.gridview_font, "field 'gridViewFont'", GridView.class);
  }

  @Override
  public void unbind() {
    TextLibFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the check above instead of
    // nulling the fields again.
    this.target = null;

    target.buttonAlign = null;
    target.buttonBgColor = null;
    target.buttonColor = null;
    target.buttonFont = null;
    target.buttonKeyboard = null;
    target.buttonOk = null;
    target.containerBgColor = null;
    target.editText = null;
    target.gridViewBgColors = null;
    target.gridViewColorContainer = null;
    target.gridViewColors = null;
    target.gridViewFont = null;
  }
}
