package it.nbf.sweetkissfidelity.form;

import android.view.ViewGroup;

import it.nbf.sweetkissfidelity.R;

/**
 * Row for a TEXTAREA item (view type 506): an InputTextHolder with the label above a multi-line
 * field. applyHeight(px) gives the field a fixed height in pixels (FormAdapter uses it for the
 * contact form); the hint colour comes through setTint.
 */
public class InputTextAreaHolder extends InputTextHolder {

    public InputTextAreaHolder(ViewGroup parent){
        super(parent, R.layout.spform_textarea_layout, R.id.spform_textarea_txt, R.id.spform_textarea_edt);
    }

    /**
     * height is in pixels, not dp, so convert before calling; returns this for chaining.
     */
    public InputTextAreaHolder applyHeight(int height){
        editText.setHeight(height);
        return this;
    }
}
