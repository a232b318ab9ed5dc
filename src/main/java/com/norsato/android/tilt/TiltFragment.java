/*
 * Hosts a TiltView for choosing a tilt mode (none, radial or linear) and reports confirm or cancel
 * through a TiltCallback. setBitmaps and setModel store state that onCreateView reads, so they
 * must be called before the view is created to reach the TiltView. The callback is read only when
 * a click happens. One shared click listener sends mode changes to the view's controller and sends
 * OK or cancel to the callback.
 */
package com.norsato.android.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import beauty.plus.garden.photo.frame.R;

public class TiltFragment extends Fragment {

    TiltView tiltView;

    public Bitmap originalBitmap;

    public Bitmap blurredBitmap;

    TiltCallback callback;

    TiltModel model;

    /**
     * One listener instance serves all five clickable views and tells them apart by id.
     */
    View.OnClickListener clickListener = new TiltClickListener();

    /**
     * Filled in the order none, radial, linear; updateModeButtons indexes it with
     * TiltMode.getIndex(), so those indices must follow the same order.
     */
    Button[] modeButtons = new Button[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_tilt, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        tiltView = new TiltView(
                getActivity(),
                originalBitmap,
                blurredBitmap,
                display.getWidth(),
                display.getHeight(),
                model);

        FrameLayout viewContainer = (FrameLayout) mainView.findViewById(R.id.tilt_view_container);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        viewContainer.addView(tiltView, lp);

        Button sNone = (Button) mainView.findViewById(R.id.tilt_button_none);
        sNone.setOnClickListener(clickListener);
        Button sRadial = (Button) mainView.findViewById(R.id.tilt_button_radial);
        sRadial.setOnClickListener(clickListener);
        Button sLinear = (Button) mainView.findViewById(R.id.tilt_button_linear);
        sLinear.setOnClickListener(clickListener);
        modeButtons[0] = sNone;
        modeButtons[1] = sRadial;
        modeButtons[2] = sLinear;

        // Highlights the stored model's mode, or falls back to the controller's model when no
        // model was set.
        if (model != null) {
            updateModeButtons(model.mode);
        } else if (tiltView != null &&
                tiltView.controller != null &&
                tiltView.controller.model != null) {
            updateModeButtons(tiltView.controller.model.mode);
        }

        View sOk = mainView.findViewById(R.id.tilt_ok);
        sOk.setOnClickListener(clickListener);
        View sCancel = mainView.findViewById(R.id.tilt_cancel);
        sCancel.setOnClickListener(clickListener);

        return mainView;
    }

    /**
     * Resets every button to the selector background, then marks the chosen one with the pressed
     * colour; mode.getIndex() must be 0..2.
     */
    private void updateModeButtons(TiltModel.TiltMode mode) {
        for (Button button : modeButtons) {
            button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }

        modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    public void setBitmaps(Bitmap original, Bitmap blurred) {
        this.originalBitmap = original;
        this.blurredBitmap = blurred;
    }

    public void setModel(TiltModel model) {
        this.model = model;
    }

    public void setCallback(TiltCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets the host trigger the same cancel path as the button; does nothing when no callback is
     * set.
     */
    public void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    class TiltClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tilt_button_none) {
                // Sets the mode on the controller first, then refreshes the button highlight to
                // match.
                tiltView.controller.setMode(TiltModel.TiltMode.NONE);
                updateModeButtons(TiltModel.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.controller.setMode(TiltModel.TiltMode.RADIAL);
                updateModeButtons(TiltModel.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.controller.setMode(TiltModel.TiltMode.LINEAR);
                updateModeButtons(TiltModel.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                if (callback != null) {
                    // Hands over the controller's model; the fragment itself does nothing further.
                    callback.onConfirm(tiltView.controller.model);
                }
            } else if (id == R.id.tilt_cancel) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }
    }

    public interface TiltCallback {

        public void onConfirm(TiltModel model);
        public void onCancel();

    }

}
