/*
 * Edits one TextData through a text field and three grids, restyling the field live so that it
 * previews the result. TextManager calls setListener and setTextData only after the fragment's
 * views are bound, because setTextData and showStyle both write to those views. Every button
 * shares one listener and every grid shares another, each dispatching on the tapped view. OK
 * copies the typed text into textData and hands that same object to the listener. setTextData
 * always replaces textData with a fresh object, so an object already handed out is not changed by
 * later editing.
 */
package com.norsato.android.canvas;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.widget.CustomEditText;

/**
 * The text panel: type the text, pick its font, colour, background colour and alignment, OK.
 */
public class TextLibFragment extends Fragment {

    public interface TextDoneListener {
        void onTextDone(TextData data);
    }

    /**
     * Asset paths; a grid position indexes this array, and the chosen path is kept as fontName so
     * the typeface can be loaded again later.
     */
    static final String[] FONTS = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf",
            "fonts/DejaVuSans-Bold.ttf", "fonts/DejaVuSerif-Italic.ttf"};
    static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};
    /**
     * Index 0 is TRANSPARENT, which TextManager.drawText treats as no background at all.
     */
    static final int[] BACKGROUND_COLORS = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFE91E63,
            0xFF3F51B5, 0xFF2196F3, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0x80000000, 0x80FFFFFF};
    /**
     * Indexed by TextData.alignment, so its length sets how many steps the align button cycles
     * through.
     */
    static final int[] GRAVITIES = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    @BindView(R.id.text_lib_align) ImageView buttonAlign;
    @BindView(R.id.text_lib_bg_color) ImageView buttonBgColor;
    @BindView(R.id.text_lib_color) ImageView buttonColor;
    @BindView(R.id.text_lib_font) ImageView buttonFont;
    @BindView(R.id.text_lib_keyboard) ImageView buttonKeyboard;
    @BindView(R.id.text_lib_ok) ImageView buttonOk;
    @BindView(R.id.gridViewBackgroundColorContainer) View containerBgColor;
    @BindView(R.id.text_lib_edittext) CustomEditText editText;
    @BindView(R.id.gridViewBackgroundColor) GridView gridViewBgColors;
    @BindView(R.id.gridViewColorContainer) View gridViewColorContainer;
    @BindView(R.id.gridViewColor) GridView gridViewColors;
    @BindView(R.id.gridview_font) GridView gridViewFont;

    private Unbinder unbinder;
    TextDoneListener listener;
    /**
     * Replaced by setTextData; until then it is an empty, white, centred text.
     */
    TextData textData = new TextData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_lib, container, false);
        unbinder = ButterKnife.bind(this, view);
        gridViewFont.setAdapter(new TextFontAdapter(getActivity(), R.layout.item_row_gridview, FONTS));
        gridViewColors.setAdapter(new ColorAdapter(COLORS));
        gridViewBgColors.setAdapter(new ColorAdapter(BACKGROUND_COLORS));
        GridClickListener gridClickListener = new GridClickListener();
        gridViewFont.setOnItemClickListener(gridClickListener);
        gridViewColors.setOnItemClickListener(gridClickListener);
        gridViewBgColors.setOnItemClickListener(gridClickListener);
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        for (View button : new View[]{buttonAlign, buttonBgColor, buttonColor, buttonFont, buttonKeyboard, buttonOk}) {
            button.setOnClickListener(buttonClickListener);
        }
        // Applies the current textData to the newly bound field, so a recreated view shows the
        // last style.
        showStyle();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void setListener(TextDoneListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new text (null) or the restyling of a placed one.
     */
    public void setTextData(TextData data) {
        // A copy, not the given object: edits here must not reach a placed text before OK, and the
        // object passed on at OK may become a new text's own data.
        textData = new TextData();
        if (data != null) {
            textData.copyStyle(data);
        }
        editText.setText(textData.text);
        // Puts the caret after the last character so typing continues the text.
        editText.setSelection(textData.text.length());
        showStyle();
        // Each opening starts in typing mode, with the grids hidden and the keyboard shown.
        showPanel(null);
    }

    void showStyle() {
        editText.setTypeface(textData.typeface);
        editText.setTextColor(textData.textColor);
        editText.setBackgroundColor(textData.backgroundColor);
        // LEFT and RIGHT here pair with ALIGN_NORMAL and ALIGN_OPPOSITE in TextManager for
        // left-to-right text.
        editText.setGravity(GRAVITIES[textData.alignment]);
    }

    /**
     * Shows one of the font and colour grids, or none and the keyboard.
     */
    void showPanel(View panel) {
        gridViewFont.setVisibility(panel == gridViewFont ? View.VISIBLE : View.GONE);
        gridViewColorContainer.setVisibility(panel == gridViewColorContainer ? View.VISIBLE : View.GONE);
        containerBgColor.setVisibility(panel == containerBgColor ? View.VISIBLE : View.GONE);
        if (panel == null) {
            editText.showKeyboard();
        } else {
            editText.hideKeyboard();
        }
    }

    /**
     * Returns true only when a grid was open and has now been closed, so the caller knows Back was
     * used up.
     */
    boolean closePanels() {
        if (gridViewFont.getVisibility() == View.VISIBLE || gridViewColorContainer.getVisibility() == View.VISIBLE
                || containerBgColor.getVisibility() == View.VISIBLE) {
            showPanel(null);
            return true;
        }
        return false;
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == buttonKeyboard) {
                showPanel(null);
            } else if (view == buttonFont) {
                showPanel(gridViewFont);
            } else if (view == buttonColor) {
                showPanel(gridViewColorContainer);
            } else if (view == buttonBgColor) {
                showPanel(containerBgColor);
            } else if (view == buttonAlign) {
                // Cycles 0, 1, 2, 0: left, centre, right.
                textData.alignment = (textData.alignment + 1) % GRAVITIES.length;
                showStyle();
            } else if (view == buttonOk && listener != null) {
                // The text is read only here; typing does not update textData, so anything reading
                // it before OK sees the old text.
                textData.text = editText.getText().toString();
                // The same object is passed on, not a copy, and TextManager may keep it as a
                // placed text's data.
                listener.onTextDone(textData);
            }
        }
    }

    class GridClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // All three grids share this listener; the final branch is the background-colour grid.
            if (parent == gridViewFont) {
                textData.fontName = FONTS[position];
                // May be null when the asset fails to load; fontName is still recorded.
                textData.typeface = TypefaceLoader.getTypeface(getActivity(), FONTS[position]);
            } else if (parent == gridViewColors) {
                textData.textColor = COLORS[position];
            } else {
                textData.backgroundColor = BACKGROUND_COLORS[position];
            }
            showStyle();
        }
    }

    class ColorAdapter extends BaseAdapter {
        final int[] colors;

        ColorAdapter(int[] colors) {
            this.colors = colors;
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given; each cell is a plain view painted in its
            // colour.
            View cell = convertView != null ? convertView : new View(getActivity());
            // Cells fill the grid column and take the header_height dimension as their height.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.header_height)));
            cell.setBackgroundColor(colors[position]);
            return cell;
        }
    }
}
