package com.mivanor.hours.ui.common;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseActivity;

/**
 * Shows the picture at the "zoomurl" extra full screen; pinch zooms it (1x to 4x), a tap closes
 * the screen.
 */
public class ShowBigActivity extends BaseActivity {
    private ImageView ivZoom;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_show_big;
    }

    @Override
    protected void initView() {
        ivZoom = (ImageView) findViewById(R.id.iv_zoom);
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Keeps the total scale within 1x..4x of the fitted picture.
                float target = Math.max(1f, Math.min(4f, scale * factor));
                factor = target / scale;
                scale = target;
                if (ivZoom.getScaleType() != ImageView.ScaleType.MATRIX) {
                    matrix.set(fitMatrix());
                    ivZoom.setScaleType(ImageView.ScaleType.MATRIX);
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                ivZoom.setImageMatrix(matrix);
                return true;
            }
        });
        tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }
        });
        ivZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The matrix that fits the drawable centred in the view, as FIT_CENTER shows it.
     */
    private Matrix fitMatrix() {
        Matrix m = new Matrix();
        Drawable d = ivZoom.getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, ivZoom.getWidth(), ivZoom.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return m;
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("zoomurl");
        Glide.with(this).load(url).into(ivZoom);
    }
}
