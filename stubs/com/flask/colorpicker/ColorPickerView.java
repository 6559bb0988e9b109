// Stand-in for the colour picker library (com.flask.colorpicker), which no registry here serves:
// a row of colour swatches, a lightness slider and a preview of the chosen colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final float[] hsv = new float[3];
    private final View preview;
    private final OnColorSelectedListener listener;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, OnColorSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        selectedColor = initialColor;
        Color.colorToHSV(initialColor, hsv);
        int height = (int) (40 * getResources().getDisplayMetrics().density);

        preview = new View(context);
        preview.setBackgroundColor(initialColor);
        addView(preview, LayoutParams.MATCH_PARENT, height);

        LinearLayout swatches = new LinearLayout(context);
        addView(swatches, LayoutParams.MATCH_PARENT, height);
        // With density 8, swatch i has hue 45·i at full saturation and value; the library draws a
        // colour wheel instead.
        for (int i = 0; i < density; i++) {
            final float hue = 360f * i / density;
            View swatch = new View(context);
            swatch.setBackgroundColor(Color.HSVToColor(new float[]{hue, 1, 1}));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hsv[0] = hue;
                    hsv[1] = 1;
                    update();
                }
            });
            swatches.addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        SeekBar lightness = new SeekBar(context);
        lightness.setMax(100);
        lightness.setProgress(Math.round(hsv[2] * 100));
        lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hsv[2] = progress / 100f;
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(lightness);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void update() {
        selectedColor = Color.HSVToColor(hsv);
        preview.setBackgroundColor(selectedColor);
        if (listener != null) listener.onColorSelected(selectedColor);
    }
}
