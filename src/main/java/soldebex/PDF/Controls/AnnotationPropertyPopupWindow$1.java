/*
 * Seek bar listener that turns the slider position into a line thickness for the annotation mode
 * captured at construction. It stores the thickness in the popup's mThickness, shows it in both
 * thickness labels and the preset radio group, and then refreshes the preview. Because only a
 * starting touch sets mThicknessModified, a progress change made in code updates the value without
 * marking it as changed by the user.
 */
package soldebex.PDF.Controls;

import android.widget.SeekBar;

class AnnotationPropertyPopupWindow$1 implements SeekBar.OnSeekBarChangeListener {
    final AnnotationPropertyPopupWindow this$0;
    final int val$annotMode;

    AnnotationPropertyPopupWindow$1(AnnotationPropertyPopupWindow window, int annotMode) {
        this$0 = window;
        val$annotMode = annotMode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Step and minimum both depend on the captured mode; for example, with a step of 5,
        // progress 12 gives 12/5 = 2.4, which rounds to 2 and snaps to 10.
        int step = this$0.getThicknessStep(this.val$annotMode);
        int thickness = this$0.getThicknessMin(this.val$annotMode);
        // snap the progress to a multiple of the step, never below the minimum
        int snapped = step * Math.round(progress / (float) step);
        if (snapped >= thickness) {
            thickness = snapped;
        }

        // Progress counts tenths, so a snapped 10 becomes a thickness of 1.0.
        this$0.mThickness = (float)thickness / 10.0F;
        // The custom and presets labels receive identical text so both tabs show the same value.
        this$0.mThicknessCustomLabel.setText(String.format(this$0.getThicknessFormat(this.val$annotMode, this$0.mThickness), Float.valueOf(this$0.mThickness)) + this$0.getThicknessUnit(this.val$annotMode));
        this$0.mThicknessPresetsLabel.setText(String.format(this$0.getThicknessFormat(this.val$annotMode, this$0.mThickness), Float.valueOf(this$0.mThickness)) + this$0.getThicknessUnit(this.val$annotMode));
        this$0.mThicknessGroup.check(this$0.getThicknessBtn(this$0.mThickness));
        this$0.updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Android calls this only when a user touch begins.
        this$0.mThicknessModified = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
