/*
 * Seek bar listener that converts slider progress into the annotation opacity, shows it as a
 * percentage in both labels, checks the matching preset radio button and refreshes the preview.
 * Only a user touch sets mOpacityModified.
 */
package soldebex.PDF.Controls;

import android.widget.SeekBar;

class AnnotationPropertyPopupWindow$2 implements SeekBar.OnSeekBarChangeListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$2(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // snap to steps of 5 percent, never below 20 percent
        int snapped = 5 * Math.round(progress / 5f);
        int opacity = 20;
        if (snapped >= 20) {
            opacity = snapped;
        }

        this$0.mOpacity = (float)opacity / 100.0F;
        this$0.mOpacityCustomLabel.setText(opacity + "%");
        this$0.mOpacityPresetsLabel.setText(opacity + "%");
        this$0.mOpacityGroup.check(this$0.getOpacityBtn(this$0.mOpacity));
        this$0.updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Android calls this only when a user starts dragging.
        this$0.mOpacityModified = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
