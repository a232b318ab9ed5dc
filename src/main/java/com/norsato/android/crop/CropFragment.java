/*
 * Hosts a crop screen built around a CropView. Each onStart builds a new crop view from the bitmap
 * passed to setBitmap and from the screen size, then centres it in its container. It also wires
 * eleven mode buttons and the OK, apply and cancel buttons to one shared listener. Mode buttons
 * switch the view's mode and highlight the matching button. OK and apply send the view's four edge
 * positions to the callback, and cancel reports abandonment. setBitmap and setCallback should be
 * called before onStart, since onStart hands the bitmap to the view and clicks call the callback
 * without a null check.
 */
package com.norsato.android.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import beauty.plus.garden.photo.frame.R;

public class CropFragment extends Fragment {

    /**
     * Reports the outcome to the host: either abandonment, or the four edge positions read from
     * the crop view when the crop is applied.
     */
    public interface CropCallback {

        void onCancel();

        void onApply(final int leftPos,
                     final int topPos,
                     final int rightPos,
                     final int bottomPos);

    }

    /**
     * Holds the mode buttons in order and is filled in onStart; index i corresponds to crop mode
     * i.
     */
    Button[] buttons;
    CropView cropView;
    Bitmap bitmap;
    String path;
    String outputPath;
    Context context;
    Activity activity;


    CropCallback callback;

    /**
     * Becomes true only in onStart, so until then the apply, OK and cancel buttons do nothing.
     */
    boolean active = false;
    /**
     * One listener instance is shared by every button; it forwards to myClickHandler, which tells
     * the buttons apart by view id.
     */
    View.OnClickListener clickListener = new ClickListener();

    private void cancelIfActive() {
        if (active) {
            callback.onCancel();
        }
    }

    /**
     * Reads the edges from the current crop view at click time, so they reflect its state at that
     * moment rather than at start.
     */
    private void applyCrop() {
        if (active) {
            callback.onApply(cropView.getLeftPos(), cropView.getTopPos(),
                    cropView.getRightPos(), cropView.getBottomPos());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Asks the framework to keep this instance when the activity is recreated, so fields such
        // as bitmap and callback survive that.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both context and activity hold the host activity, read through getActivity once
        // super.onAttach has run.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike cancelIfActive, this calls the callback whether or not onStart has run, so callback
     * must already be set.
     */
    public void cancel() {
        callback.onCancel();
    }

    /**
     * Resets all eleven buttons to the unselected look, then highlights index i. i must be 0 to
     * 10, and onStart must already have filled buttons.
     */
    void selectButton(int i){
        for(int j=0;j< buttons.length;j++){
            buttons[j].setBackgroundResource(R.drawable.crop_border);
            buttons[j].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[i].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Maps each view id to an action: button1 to button11 give modes 0 to 10, so button4 sets mode
     * 3 and highlights buttons[3]. button_ok and button_apply_action both apply the crop, and any
     * other id is ignored.
     */
    public void myClickHandler(View view) {
        int id = view.getId();

        if (id == R.id.button1) {
            cropView.setMode(0);
            selectButton(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            selectButton(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            selectButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            selectButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            selectButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            selectButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            selectButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            selectButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            selectButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            selectButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            selectButton(10);
        } else if (id == R.id.button_ok ||
                id == R.id.button_apply_action) {
            applyCrop();
        } else if (id == R.id.button_cancel_action) {
            cancelIfActive();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both paths are cleared on every start, so the crop view always receives a null path
        // alongside the bitmap field.
        path = null;
        outputPath = null;

        active = true;

        // Width and height are the full screen size in pixels, taken from the display metrics.
        cropView = new CropView(context, path,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels,
                bitmap,
                1);

        RelativeLayout layout = (RelativeLayout) getView()
                .findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // These two rules centre the crop view in its container.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // A restart builds a new crop view, so the one from the last start goes first.
        layout.removeAllViews();
        layout.addView(cropView, layoutParams);

        // These lookups rely on getView, which is non-null only after onCreateView has returned
        // the inflated layout.
        buttons = new Button[11];

        buttons[0] = (Button) getView().findViewById(R.id.button1);
        buttons[1] = (Button) getView().findViewById(R.id.button2);
        buttons[2] = (Button) getView().findViewById(R.id.button3);
        buttons[3] = (Button) getView().findViewById(R.id.button4);
        buttons[4] = (Button) getView().findViewById(R.id.button5);
        buttons[5] = (Button) getView().findViewById(R.id.button6);
        buttons[6] = (Button) getView().findViewById(R.id.button7);
        buttons[7] = (Button) getView().findViewById(R.id.button8);
        buttons[8] = (Button) getView().findViewById(R.id.button9);
        buttons[9] = (Button) getView().findViewById(R.id.button10);
        buttons[10] = (Button) getView().findViewById(R.id.button11);

        for (Button mButton : buttons) {
            mButton.setOnClickListener(clickListener);
        }

        // OK, apply and cancel share the listener but are kept out of the buttons array, so
        // selectButton never restyles them.
        Button mButton = (Button) getView().findViewById(R.id.button_ok);
        mButton.setOnClickListener(clickListener);

        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);

        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Every start resets to mode 0 with the first button highlighted, even if a different mode
        // was chosen before a restart.
        selectButton(0);
        cropView.setMode(0);
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myClickHandler(v);

        }

    }

}
