/*
 * Shows a sticker grid with a category drawer and lets the user pick up to twelve stickers, then
 * hands them to a StickerSelectionListener. Sticker groups are built lazily, from the catalog
 * lookup table first and then the built-in drawable table. The drawer's categories follow the same
 * order: catalog categories first, then eleven built-in ones. A drawer tap at list position p
 * shows group p - 1, because the list carries a header view. Grid taps toggle each sticker's count
 * between 0 and 1 and mirror it in selectedStickers, and reservedCount also counts toward the
 * limit. The OK button resets every count, copies and clears the selection, then either delivers
 * it or hides the fragment.
 */
package com.norsato.android.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.catalog.StickerCatalog;
import com.norsato.android.pattern.StickerDrawableTable;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the outcome: the chosen stickers when OK is pressed with a listener set, or a clear
     * notice when the menu button is pressed while the drawer is open.
     */
    public interface StickerSelectionListener {
        void onStickersSelected(Sticker[] stickers);
        void onSelectionCleared();
    }

    @BindView(R.id.layout_gallery_fragment_drawer) DrawerLayout drawerLayout;
    @BindView(R.id.textView_header)                TextView headerText;
    @BindView(R.id.sticker_nav_drawer)             ListView navList;
    @BindView(R.id.progress_download)              View     progressBar;
    @BindView(R.id.toggle_button)                  ImageView toggleButton;
    @BindView(R.id.grid_content_layout)            LinearLayout mLlBackground;

    private Unbinder unbinder;

    Context context;
    GridView gridView;
    StickerGridAdapter gridAdapter;
    Activity activity;

    StickerSelectionListener listener;
    /**
     * Indexed by drawer position minus one; each row is one category's stickers, built once by
     * loadStickerGroups and reused across category switches.
     */
    Sticker[][] stickerGroups;
    StickerCategory[] navItems;

    /**
     * Static, so the starting category is shared by every instance; it indexes stickerGroups
     * directly, while the drawer checks it at list position selectedCategory + 1.
     */
    public static int selectedCategory = 0;

    /**
     * Upper bound on reservedCount plus selectedStickers.size(); also shown in the header text.
     */
    final int maxSelection = 12;
    /**
     * When positive at OK time, delivery is skipped and DelayedCloseTask hides the fragment 30
     * seconds later.
     */
    int pendingLoads = 0;
    /**
     * Holds a drawer ListView position, header included, so starting from selectedCategory means
     * the first category tap always differs and reloads the grid.
     */
    int lastCategory = selectedCategory;

    /**
     * Screen x of the toggle button's right edge, 0 until measured after layout; onDrawerSlide
     * uses it to slide the button away.
     */
    int toggleRightX = 0;

    Animation slideInAnimation;
    Animation slideOutAnimation;

    /**
     * Lets the inner classes pass this fragment to FragmentTransaction.hide.
     */
    StickerGalleryFragment self = this;
    float toggleOffsetX = 0;

    View.OnClickListener menuClickListener = new ClickHandler();
    /**
     * Selected stickers in tap order; each entry's count is 1, and removal matches by reference.
     */
    List<Sticker> selectedStickers = new ArrayList<>();
    /**
     * Stickers placed elsewhere that still count toward maxSelection, set through
     * setReservedCount.
     */
    int reservedCount = 0;

    public StickerGalleryFragment() {
        super();
    }

    /**
     * Turns each row of drawable ids into a Sticker array, filling stickerGroups[base] up to
     * stickerGroups[limit - 1] from drawables[0] onward, so drawables needs at least limit - base
     * rows. A null table leaves those slots untouched.
     */
    private void fillStickers(int base, int limit, int[][] drawables) {
        if (drawables == null) return;
        int sourceIndex = 0;
        for (int i = base; i < limit; ++i) {
            int[] drawableRow = drawables[sourceIndex];
            int length = drawableRow.length;
            stickerGroups[i] = new Sticker[length];

            for (int j = 0; j < length; ++j) {
                stickerGroups[i][j] = new Sticker(drawableRow[j]);
            }
            ++sourceIndex;
        }
    }

    /**
     * Needs the fragment's view to exist, so it runs from onActivityCreated; the adapter starts on
     * the group at selectedCategory.
     */
    private void setupGrid() {
        gridView = (GridView) getView().findViewById(R.id.gridView);
        if (stickerGroups == null) {
            loadStickerGroups();
        }
        gridAdapter = new StickerGridAdapter(context, stickerGroups[selectedCategory], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void loadStickerGroups() {
        int[][] lookupTable = StickerCatalog.getLookupTable();
        // Groups from the lookup table (if any) come first, followed by the built-in drawable table
        int numLookupGroup = lookupTable == null ? 0 : lookupTable.length;
        int numStickerGroup = StickerDrawableTable.stickerGroups.length;
        // With 2 lookup rows and 11 built-in rows the array holds 13 groups: lookup rows at 0 and
        // 1, built-in rows at 2 to 12.
        stickerGroups = new Sticker[(numLookupGroup + numStickerGroup)][];

        fillStickers(0, numLookupGroup, lookupTable);
        fillStickers(numLookupGroup, numLookupGroup + numStickerGroup, StickerDrawableTable.stickerGroups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // The header starts from the zero-selected string formatted with the limit of 12.
        headerText.setText(String.format(getString(R.string.bp_sticker_items_selected_zero), maxSelection));
        view.findViewById(R.id.imb_fragment_sticker_menu).setOnClickListener(menuClickListener);
        if ("GardenPhotoFrame2019".equals("FontStudioOverlay")) {
            mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background_font_studio_project));
        }
        view.findViewById(R.id.sticker_gallery_ok).setOnClickListener(menuClickListener);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_left_gallery_toggle);
        // setFillAfter keeps each view at the animation's end state once it finishes.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);
        toggleButton.setOnTouchListener(new ToggleTouchListener());
        // Posting defers the measurement until after layout, when the button has a width.
        toggleButton.post(new ToggleLayoutTask());

        loadNavItems();
        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
        // The header is not selectable and shifts every category down one list position, hence the
        // + 1 below and the - 1 in NavItemClickListener.
        View navHeader = inflater.inflate(R.layout.layout_sticker_header, null, false);
        navList.addHeaderView(navHeader, null, false);
        navList.setAdapter(navAdapter);
        navList.setItemChecked(selectedCategory + 1, true);
        navList.setOnItemClickListener(new NavItemClickListener());
        // Drawer slide callbacks move the toggle button in step with the drawer.
        drawerLayout.setDrawerListener(new DrawerCallback());

        return view;
    }

    /**
     * Stores the toggle button's right edge in screen coordinates; before layout its width is 0,
     * which gives just the left edge.
     */
    void updateToggleX() {
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        toggleRightX = location[0] + toggleButton.getWidth();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields point to the host activity; loadNavItems and the limit dialog need context,
        // so they must not run before attach.
        this.context = getActivity();
        this.activity = getActivity();
    }

    public void setListener(StickerSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // gridView is null until setupGrid runs; when the page is hidden the grid is redrawn so
        // its check marks follow the current counts.
        if (gridView != null && !isVisibleToUser) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    /**
     * Builds navItems once: catalog categories, if any, take the first slots, and the eleven
     * built-in categories follow from navOffset onward. Example: with 3 catalog categories the
     * array has 14 entries and the built-ins occupy 3 to 13. The order must match stickerGroups,
     * since a drawer pick indexes that array.
     */
    void loadNavItems() {
        int navOffset = 0;
        if (navItems == null) {
            StickerCategory[] stickerCategories = StickerCatalog.getCategories(context);
            if (stickerCategories != null) {
                navOffset = stickerCategories.length;
                navItems = new StickerCategory[11 + navOffset];

                for (int i = 0; i < stickerCategories.length; ++i) {
                    navItems[i] = stickerCategories[i];
                }
            } else {
                navItems = new StickerCategory[11];
            }

            navItems[navOffset + 0] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_accessory), R.drawable.list_sticker_cat_face_014, 101);
            navItems[navOffset + 1] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_cat_face), R.drawable.list_sticker_dog_face_004, 102);
            navItems[navOffset + 2] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_dog_face), R.drawable.list_sticker_cute_07, 103);
            navItems[navOffset + 3] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_emoji), R.drawable.list_sticker_emoji_36, 104);
            navItems[navOffset + 4] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_monster), R.drawable.list_sticker_flower_crown_18, 105);
            navItems[navOffset + 5] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_glasses), R.drawable.list_sticker_glasses_18, 106);
            navItems[navOffset + 6] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_hat), R.drawable.list_sticker_hair_10, 107);
            navItems[navOffset + 7] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_flower_crown), R.drawable.list_sticker_hat_22, 108);
            navItems[navOffset + 8] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_rainbow), R.drawable.list_sticker_love_14, 109);
            navItems[navOffset + 9] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_text), R.drawable.list_sticker_sparkles_12, 110);
            navItems[navOffset + 10] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_others), R.drawable.list_sticker_text_26, 111);

            if (stickerCategories == null) {
                // Without catalog categories, a few built-in categories are marked as new
                navItems[9].isNew = true;
                navItems[4].isNew = true;
                navItems[3].isNew = true;
            }
        }
    }

    void onGridReady() {

    }

    /**
     * The header updates only while the view is bound; otherwise the new total appears with the
     * next grid tap.
     */
    public void setReservedCount(int reservedCount) {
        this.reservedCount = reservedCount;
        if (headerText != null) {
            // int + int + String evaluates left to right, so the two counts are summed before
            // concatenation: 3 reserved and 2 selected print as 5 followed by the formatted text.
            headerText.setText(this.reservedCount + selectedStickers.size()+ String.format(getString(R.string.bp_sticker_items_selected), maxSelection));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is built here rather than in onCreateView because setupGrid reads getView().
        setupGrid();
        onGridReady();

        if (drawerLayout != null) {
            // Opens the category drawer 600 ms after the grid is set up.
            drawerLayout.postDelayed(new ShowDrawerTask(), 600);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * With the drawer open, this resets every sticker's count and the selection and tells the
     * listener, which must be set; otherwise it opens the drawer.
     */
    public void onMenuClick() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            for (Sticker[] group : stickerGroups) {
                for (Sticker sticker : group) {
                    sticker.count = 0;
                }
            }
            selectedStickers.clear();
            listener.onSelectionCleared();
        } else {
            drawerLayout.openDrawer(navList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Refuses only new picks at the limit, so tapping an already selected sticker still
        // deselects it. Example: reservedCount 3 and 9 selected gives 12, so tapping an unselected
        // sticker shows the limit dialog and nothing changes.
        if (reservedCount + selectedStickers.size() >= maxSelection && gridAdapter.stickers[position].count == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(String.format(getString(R.string.bp_sticker_choose_limit), maxSelection));
            builder.setPositiveButton("OK", new DismissListener());
            builder.create().show();
            return;
        }

        // The count only toggles between 0 and 1.
        if (gridAdapter.stickers[position].count == 0) {
            gridAdapter.stickers[position].count++;
        } else {
            gridAdapter.stickers[position].count = 0;
        }

        // Updates the tapped cell's check mark directly rather than through the adapter.
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_item_selected);
        if (imageView.getVisibility() == View.INVISIBLE && gridAdapter.stickers[position].count == 1) {
            imageView.setVisibility(View.VISIBLE);
        }

        if (imageView.getVisibility() == View.VISIBLE && gridAdapter.stickers[position].count == 0) {
            imageView.setVisibility(View.INVISIBLE);
        }


        Sticker sticker = gridAdapter.stickers[position];
        // A count other than 1 means the tap deselected, so the same object is removed; a count of
        // 1 appends it.
        if (gridAdapter.stickers[position].count != 1) {
            for (int i = 0; i < selectedStickers.size(); ++i) {
                if (selectedStickers.get(i) == sticker) {
                    selectedStickers.remove(i);
                    break;
                }
            }
        } else {
            selectedStickers.add(gridAdapter.stickers[position]);
        }

        headerText.setText(reservedCount + selectedStickers.size() + String.format(getString(R.string.bp_sticker_items_selected), maxSelection));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets every bound view field back to null, so code running after this cannot use them.
        unbinder.unbind();
    }

    /**
     * Empty handler; the dialog's own button handling closes it.
     */
    class DismissListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Opens the drawer on every touch event, not only a tap, and consumes the event.
     */
    class ToggleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    /**
     * Shared by the menu and OK buttons and dispatched by view id.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.imb_fragment_sticker_menu) {
                onMenuClick();
            }

            if (id == R.id.sticker_gallery_ok) {
                // Scheduled on every OK press, before the pendingLoads check.
                new Handler().postDelayed(new DelayedCloseTask(), 30 * 1000);

                // Counts are reset before delivery, so the next opening starts with nothing
                // selected.
                for (Sticker[] stickerGroup : stickerGroups) {
                    for (Sticker sticker : stickerGroup) {
                        sticker.count = 0;
                    }
                }

                int size = selectedStickers.size();
                // The copy outlives selectedStickers.clear() below and is what the listener
                // receives.
                Sticker[] selected = new Sticker[size];
                for (int i = 0; i < size; ++i) {
                    selected[i] = selectedStickers.get(i);
                }
                selectedStickers.clear();

                if (listener == null) {
                    // commitAllowingStateLoss lets the hide go through even after the activity has
                    // saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
                } else {
                    for (Sticker sticker : selected) {
                        boolean stickerSelected = sticker.selected;
                    }

                    // Returns without delivering; the copied selection is dropped because the list
                    // was already cleared.
                    if (pendingLoads > 0) {
                        return;
                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    if (listener != null) {
                        listener.onStickersSelected(selected);
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
                    }
                }
            }
        }

        /**
         * Runs 30 seconds after OK and acts only when pendingLoads is still positive. It checks
         * getActivity() because the fragment may have been detached by then.
         */
        class DelayedCloseTask implements Runnable {
            @Override
            public void run() {
                if (pendingLoads > 0) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Closes the drawer and, when the position differs from lastCategory, swaps the grid to that
     * category's stickers and scrolls to the top.
     */
    class NavItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawerLayout.closeDrawer(navList);

            if ("GardenPhotoFrame2019".equals("FontStudioOverlay")) {
                if (position == 1) {
                    mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background_font_studio_project));
                } else {
                    mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background));
                }
            }

            if (lastCategory != position) {
                if (stickerGroups == null) {
                    loadStickerGroups();
                }
                // The list has a header view, so category positions start at 1
                Sticker[] newGroup = stickerGroups[position - 1];
                gridAdapter.setStickers(newGroup);
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }

            lastCategory = position;
        }
    }

    class ToggleLayoutTask implements Runnable {
        @Override
        public void run() {
            updateToggleX();
        }
    }

    class DrawerCallback extends DrawerLayout.SimpleDrawerListener {
        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures here in case the posted ToggleLayoutTask has not run yet.
            if (toggleRightX <= 0) {
                updateToggleX();
            }

            // Moves the button left in proportion to how far the drawer is open. With the right
            // edge at 120 and the drawer half open (0.5), x becomes -60; fully open gives -120.
            toggleOffsetX = -slideOffset * toggleRightX;

            // View.setX exists only from Honeycomb on, so older versions leave the button in
            // place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                toggleButton.setX(toggleOffsetX);
            }
        }


        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_SETTLING) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    }

    /**
     * Posted from onActivityCreated to open the drawer once after the fragment appears.
     */
    class ShowDrawerTask implements Runnable {
        @Override
        public void run() {
            drawerLayout.openDrawer(navList);
        }
    }
}
