package soldebex.PDF.Controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dravanix.ResourceIds;
import com.valmelix.FPReflect;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.me.R;
import soldebex.PDF.Annot;
import soldebex.PDF.Utils.ColorPickerGridViewAdapter;
import soldebex.PDF.Utils.ExpandableGridView;

/**
 * Popup for an annotation's appearance: stroke colour (presets that can be added to, removed from
 * and restored, or a custom colour), fill colour, opacity (20 to 100 percent in steps of 5) and
 * thickness. View 0 shows the presets, view 1 the custom colours and sliders. The listeners are
 * the numbered and named classes of this package. Nothing here uses anonymous classes, whose
 * compiled names would be those of the listener files.
 */
public class AnnotationPropertyPopupWindow extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    static final String TAG = FPReflect.getName(AnnotationPropertyPopupWindow.class);

    // Thickness presets in points and opacity presets, matching the four buttons of each group.
    private static final float[] THICKNESS_PRESETS = {1, 2, 4, 8};
    private static final float[] OPACITY_PRESETS = {0.25f, 0.5f, 0.75f, 1f};

    final Context mContext;
    final int mAnnotMode;

    /**
     * ARGB ints; a fill colour of 0 means no fill.
     */
    int mColor;
    int mColorFill;
    float mOpacity;
    float mThickness;
    boolean mColorModified;
    boolean mColorFillModified;
    boolean mOpacityModified;
    boolean mThicknessModified;

    /**
     * Set while a preset colour is being added; they tell the custom view whether the next pick
     * goes to the stroke or the fill presets.
     */
    boolean mAddColorMode;
    boolean mAddFillColorMode;
    String mColorToAdd;
    String mColorFillToAdd;

    ColorPickerGridViewAdapter mPresetsColorAdapter;
    ColorPickerGridViewAdapter mPresetsColorFillAdapter;
    ColorPickerGridViewAdapter mCustomColorAdapter;
    ColorPickerGridViewAdapter mCustomColorStrokeAdapter;
    ColorPickerGridViewAdapter mCustomColorFillAdapter;
    ExpandableGridView mCustomColorGrid;

    TextView mThicknessCustomLabel;
    TextView mThicknessPresetsLabel;
    TextView mOpacityCustomLabel;
    TextView mOpacityPresetsLabel;
    RadioGroup mThicknessGroup;
    RadioGroup mOpacityGroup;

    /**
     * Generated ids of the four preset buttons; index i matches THICKNESS_PRESETS[i] and
     * OPACITY_PRESETS[i].
     */
    private final int[] mThicknessBtnIds = new int[4];
    private final int[] mOpacityBtnIds = new int[4];
    private final View[] mViews = new View[2];
    private SeekBar mThicknessSeekBar;
    private SeekBar mOpacitySeekBar;
    private View mPreview;

    public AnnotationPropertyPopupWindow(Context context, int annotMode, int color, int colorFill,
            float thickness, float opacity) {
        super(context);
        mContext = context;
        mAnnotMode = annotMode;
        mColor = color;
        mColorFill = colorFill;
        mThickness = thickness;
        mOpacity = opacity;

        List<String> standard = standardColors();
        // Stroke and fill presets are editable and the fill grids add a no-fill entry; the custom
        // stroke row is a plain copy of the standard colours.
        mPresetsColorAdapter = new ColorPickerGridViewAdapter(context, withItems(standard, false, true));
        mPresetsColorFillAdapter = new ColorPickerGridViewAdapter(context, withItems(standard, true, true));
        mCustomColorAdapter = new ColorPickerGridViewAdapter(context, palette());
        mCustomColorStrokeAdapter = new ColorPickerGridViewAdapter(context, new ArrayList<String>(standard));
        mCustomColorFillAdapter = new ColorPickerGridViewAdapter(context, withItems(standard, true, false));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mPreview = new View(context);
        // A strip 48 pixels high showing the chosen stroke and fill.
        root.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        FrameLayout pages = new FrameLayout(context);
        // Both views are built before the sliders are set below, since building them creates the
        // sliders.
        mViews[0] = buildPresetsView();
        mViews[1] = buildCustomView();
        pages.addView(mViews[0]);
        pages.addView(mViews[1]);
        root.addView(pages);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touches and back presses.
        setFocusable(true);

        // Slider units: thickness in tenths, opacity in percent; 2.5 gives progress 25 and 0.75
        // gives 75.
        mThicknessSeekBar.setProgress(Math.round(mThickness * 10));
        mOpacitySeekBar.setProgress(Math.round(mOpacity * 100));
        // Grids match colours as "#RRGGBB" strings with the alpha dropped: 0xFFFF0000 gives
        // "#FF0000".
        setSelectionForAllAdapter(false, String.format("#%06X", 0xFFFFFF & mColor));
        // A fill of 0 selects the no-fill entry.
        setSelectionForAllAdapter(true, mColorFill == 0 ? "no_fill_color" : String.format("#%06X", 0xFFFFFF & mColorFill));
        // The popup opens on the presets view.
        toggleView(0, false);
        updatePreview();
    }

    private List<String> standardColors() {
        TypedArray colors = mContext.getResources().obtainTypedArray(R.array.standard_colors);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < colors.length(); i++) {
            list.add(colors.getString(i));
        }
        // Recycled after reading; the TypedArray must not be used afterwards.
        colors.recycle();
        return list;
    }

    // The custom colours: twelve hues, each bright, pale and dark, and four greys.
    private static List<String> palette() {
        List<String> list = new ArrayList<String>();
        // Saturation and value pairs: full, pale (half saturation) and dark (60 percent value).
        float[][] shades = {{1f, 1f}, {0.5f, 1f}, {1f, 0.6f}};
        for (float[] shade : shades) {
            // Hues 0, 30, up to 330: twelve per shade, 36 in all, plus four greys makes 40.
            for (int hue = 0; hue < 360; hue += 30) {
                list.add(String.format("#%06X", 0xFFFFFF & Color.HSVToColor(new float[] {hue, shade[0], shade[1]})));
            }
        }
        list.add("#000000");
        list.add("#555555");
        list.add("#AAAAAA");
        list.add("#FFFFFF");
        return list;
    }

    /**
     * A copy with extra entries at the end: "no_fill_color" for fill grids, then add, remove and
     * restore for editable grids.
     */
    private static List<String> withItems(List<String> colors, boolean fill, boolean editable) {
        List<String> list = new ArrayList<String>(colors);
        if (fill) {
            list.add("no_fill_color");
        }
        if (editable) {
            list.add("add_custom_color");
            list.add("remove_custom_color");
            list.add("restore_color");
        }
        return list;
    }

    /**
     * Ink, highlight, underline and text annotations have no fill; their fill tab and fill grids
     * are hidden.
     */
    private boolean hasFill() {
        return mAnnotMode != Annot.e_Ink && mAnnotMode != Annot.e_Highlight
                && mAnnotMode != Annot.e_Underline && mAnnotMode != Annot.e_Text;
    }

    private ExpandableGridView grid(ColorPickerGridViewAdapter adapter) {
        ExpandableGridView grid = new ExpandableGridView(mContext);
        // Six columns in every colour grid.
        grid.setNumColumns(6);
        grid.setAdapter(adapter);
        return grid;
    }

    private Button button(int text, View.OnClickListener listener) {
        Button b = new Button(mContext);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    private RadioGroup presets(int[] labels, int[] ids, View.OnClickListener[] listeners) {
        RadioGroup group = new RadioGroup(mContext);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            RadioButton rb = new RadioButton(mContext);
            // Generated ids are stored so a checked button can be mapped back to its preset index.
            ids[i] = View.generateViewId();
            rb.setId(ids[i]);
            rb.setText(labels[i]);
            rb.setOnClickListener(listeners[i]);
            group.addView(rb);
        }
        // Besides its own click listener, each button reports checks to this popup through the
        // group.
        group.setOnCheckedChangeListener(this);
        return group;
    }

    private View buildPresetsView() {
        LinearLayout v = new LinearLayout(mContext);
        v.setOrientation(LinearLayout.VERTICAL);

        // A TabHost built in code needs the tabs and tabcontent ids and setup() before tabs are
        // added.
        TabHost tabs = new TabHost(mContext, null);
        LinearLayout tabsBox = new LinearLayout(mContext);
        tabsBox.setOrientation(LinearLayout.VERTICAL);
        TabWidget widget = new TabWidget(mContext);
        widget.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(mContext);
        content.setId(android.R.id.tabcontent);
        ExpandableGridView stroke = grid(mPresetsColorAdapter);
        // Tab content is named by view id, so each grid needs one.
        stroke.setId(View.generateViewId());
        stroke.setOnItemClickListener(new AnnotationPropertyPopupWindow$10(this));
        stroke.setOnItemLongClickListener(new AnnotationPropertyPopupWindow$11(this));
        ExpandableGridView fill = grid(mPresetsColorFillAdapter);
        fill.setId(View.generateViewId());
        fill.setOnItemClickListener(new AnnotationPropertyPopupWindow$14(this));
        fill.setOnItemLongClickListener(new AnnotationPropertyPopupWindow$15(this));
        content.addView(stroke);
        content.addView(fill);
        tabsBox.addView(widget);
        tabsBox.addView(content);
        tabs.addView(tabsBox);
        tabs.setup();
        tabs.addTab(tabs.newTabSpec("stroke").setIndicator(mContext.getString(ResourceIds.tools_annotation_property_tab_stroke)).setContent(stroke.getId()));
        // The fill tab exists only for types that have a fill.
        if (hasFill()) {
            tabs.addTab(tabs.newTabSpec("fill").setIndicator(mContext.getString(ResourceIds.tools_annotation_property_tab_fill)).setContent(fill.getId()));
        } else {
            fill.setVisibility(View.GONE);
        }
        tabs.setOnTabChangedListener(new AnnotationPropertyPopupWindow$3(this));
        v.addView(tabs);

        mThicknessPresetsLabel = new TextView(mContext);
        v.addView(mThicknessPresetsLabel);
        mThicknessGroup = presets(new int[] {ResourceIds.tools_annotation_property_thickness1,
                ResourceIds.tools_annotation_property_thickness2, ResourceIds.tools_annotation_property_thickness3,
                ResourceIds.tools_annotation_property_thickness4}, mThicknessBtnIds,
                new View.OnClickListener[] {new AnnotationPropertyPopupWindow$27(this),
                        new AnnotationPropertyPopupWindow$28(this), new AnnotationPropertyPopupWindow$29(this),
                        new ThicknessChangeListener(this)});
        v.addView(mThicknessGroup);
        mOpacityPresetsLabel = new TextView(mContext);
        v.addView(mOpacityPresetsLabel);
        mOpacityGroup = presets(new int[] {ResourceIds.tools_annotation_property_opacity1,
                ResourceIds.tools_annotation_property_opacity2, ResourceIds.tools_annotation_property_opacity3,
                ResourceIds.tools_annotation_property_opacity4}, mOpacityBtnIds,
                new View.OnClickListener[] {new AnnotationPropertyPopupWindow$23(this),
                        new AnnotationPropertyPopupWindow$24(this), new AnnotationPropertyPopupWindow$25(this),
                        new AnnotationPropertyPopupWindow$26(this)});
        v.addView(mOpacityGroup);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.addView(button(ResourceIds.tools_annotation_property_tab_custom, new QuitEditingToSecondViewClickListener(this)));
        buttons.addView(button(ResourceIds.tools_misc_ok, new DismissClickListener(this)));
        v.addView(buttons);
        return v;
    }

    private View buildCustomView() {
        LinearLayout v = new LinearLayout(mContext);
        v.setOrientation(LinearLayout.VERTICAL);

        mCustomColorGrid = grid(mCustomColorAdapter);
        mCustomColorGrid.setOnItemClickListener(new AnnotationPropertyPopupWindow$16(this));
        mCustomColorGrid.setOnTouchListener(new AnnotationPropertyPopupWindow$17(this));
        v.addView(mCustomColorGrid);
        ExpandableGridView stroke = grid(mCustomColorStrokeAdapter);
        stroke.setOnItemClickListener(new AnnotationPropertyPopupWindow$18(this));
        stroke.setOnTouchListener(new AnnotationPropertyPopupWindow$19(this, stroke));
        v.addView(stroke);
        ExpandableGridView fill = grid(mCustomColorFillAdapter);
        fill.setOnItemClickListener(new AnnotationPropertyPopupWindow$20(this));
        fill.setOnTouchListener(new AnnotationPropertyPopupWindow$21(this, fill));
        fill.setVisibility(hasFill() ? View.VISIBLE : View.GONE);
        v.addView(fill);

        mThicknessCustomLabel = new TextView(mContext);
        v.addView(mThicknessCustomLabel);
        mThicknessSeekBar = new SeekBar(mContext);
        // Progress is the thickness in tenths, so 200 is a thickness of 20.
        mThicknessSeekBar.setMax(200);
        mThicknessSeekBar.setOnSeekBarChangeListener(new AnnotationPropertyPopupWindow$1(this, mAnnotMode));
        v.addView(mThicknessSeekBar);
        mOpacityCustomLabel = new TextView(mContext);
        v.addView(mOpacityCustomLabel);
        mOpacitySeekBar = new SeekBar(mContext);
        // Progress is the opacity in percent.
        mOpacitySeekBar.setMax(100);
        mOpacitySeekBar.setOnSeekBarChangeListener(new AnnotationPropertyPopupWindow$2(this));
        v.addView(mOpacitySeekBar);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.addView(button(ResourceIds.tools_annotation_property_tab_presets, new QuitEditingToViewClickListener(this)));
        buttons.addView(button(ResourceIds.tools_misc_cancel, new CancelAddColorClickListener(this)));
        buttons.addView(button(ResourceIds.tools_misc_ok, new DismissClickListener(this)));
        v.addView(buttons);
        return v;
    }

    // A preset button sets the matching slider, whose listener takes the value over. (The group
    // also reports a button being unchecked, which changes nothing.)
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (!(button instanceof RadioButton) || !((RadioButton) button).isChecked()) {
            return;
        }
        // The third thickness button sets progress 40 (4 pt); the second opacity button sets 50.
        for (int i = 0; i < 4; i++) {
            if (group == mThicknessGroup && checkedId == mThicknessBtnIds[i]) {
                mThicknessSeekBar.setProgress(Math.round(THICKNESS_PRESETS[i] * 10));
            } else if (group == mOpacityGroup && checkedId == mOpacityBtnIds[i]) {
                mOpacitySeekBar.setProgress(Math.round(OPACITY_PRESETS[i] * 100));
            }
        }
    }

    /** The chosen colour, fill colour (0: none), opacity and thickness, and whether each was changed. */
    public int getColor() {
        return mColor;
    }

    public int getColorFill() {
        return mColorFill;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public float getThickness() {
        return mThickness;
    }

    public boolean isColorModified() {
        return mColorModified;
    }

    public boolean isColorFillModified() {
        return mColorFillModified;
    }

    public boolean isOpacityModified() {
        return mOpacityModified;
    }

    public boolean isThicknessModified() {
        return mThicknessModified;
    }

    /** Thickness slider step, in tenths of the unit. */
    int getThicknessStep(int annotMode) {
        return 5;
    }

    /** Smallest thickness, in tenths of the unit. */
    int getThicknessMin(int annotMode) {
        return 5;
    }

    String getThicknessFormat(int annotMode, float thickness) {
        // Whole numbers print without decimals: 2.0 as "2", 2.5 as "2.5".
        return thickness == Math.round(thickness) ? "%.0f" : "%.1f";
    }

    String getThicknessUnit(int annotMode) {
        return " pt";
    }

    /** The preset button of this thickness, or -1 (none checked). */
    int getThicknessBtn(float thickness) {
        for (int i = 0; i < 4; i++) {
            // Exact compare: the presets are whole numbers, and a thickness of progress over 10
            // that equals one is held exactly.
            if (THICKNESS_PRESETS[i] == thickness) {
                return mThicknessBtnIds[i];
            }
        }
        return -1;
    }

    /** The preset button of this opacity, or -1 (none checked). */
    int getOpacityBtn(float opacity) {
        for (int i = 0; i < 4; i++) {
            // Compared within 0.001, so an opacity given as 0.7500001 still checks the 75 percent
            // button.
            if (Math.abs(OPACITY_PRESETS[i] - opacity) < 0.001f) {
                return mOpacityBtnIds[i];
            }
        }
        return -1;
    }

    /**
     * Default stroke colour per annotation type; any other type gets black.
     */
    int getColorDefault(int annotMode) {
        switch (annotMode) {
            case Annot.e_Highlight:
                return Color.YELLOW;
            case Annot.e_Underline:
                return Color.BLUE;
            case Annot.e_Ink:
            case Annot.e_FreeText:
                return Color.RED;
            default:
                return Color.BLACK;
        }
    }

    /** Shows the current stroke colour, fill, opacity and thickness. */
    void updatePreview() {
        // Opacity 0 to 1 becomes alpha 0 to 255: 0.5 gives 128.
        int alpha = Math.round(mOpacity * 255);
        GradientDrawable d = new GradientDrawable();
        // No fill draws a transparent inside.
        d.setColor(mColorFill == 0 ? Color.TRANSPARENT
                : Color.argb(alpha, Color.red(mColorFill), Color.green(mColorFill), Color.blue(mColorFill)));
        float density = mContext.getResources().getDisplayMetrics().density;
        // Thickness is scaled by screen density, at least 1 px: 2 at density 1.5 gives 3 px.
        d.setStroke(Math.max(1, Math.round(mThickness * density)),
                Color.argb(alpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor)));
        mPreview.setBackground(d);
    }

    /** Marks the colour as selected in every grid of the stroke (or fill) colours. */
    void setSelectionForAllAdapter(boolean fill, String color) {
        // The custom palette grid holds stroke colours only, so a fill selection skips it.
        if (fill) {
            mPresetsColorFillAdapter.setSelected(color);
            mCustomColorFillAdapter.setSelected(color);
        } else {
            mPresetsColorAdapter.setSelected(color);
            mCustomColorStrokeAdapter.setSelected(color);
            mCustomColorAdapter.setSelected(color);
        }
    }

    /** Starts adding a colour to the presets: it is picked in the custom view. */
    void addColorGridColor(ColorPickerGridViewAdapter adapter, boolean fill) {
        // Editing ends on all grids first; exactly one of the two flags is set.
        quitEditingForAllAdapters();
        mAddColorMode = !fill;
        mAddFillColorMode = fill;
        toggleViewWithAnimation(1);
    }

    void removeColorGridColor(ColorPickerGridViewAdapter adapter, int position) {
        // Removing a colour frees a slot: below 30 items the add entry returns before the remove
        // entry, or first when that entry is missing.
        adapter.remove(adapter.getItem(position));
        if (!adapter.contains("add_custom_color") && adapter.getCount() < 30) {
            adapter.insert("add_custom_color", Math.max(0, adapter.getPosition("remove_custom_color")));
        }
        adapter.notifyDataSetChanged();
    }

    /** Asks before putting the standard colours back. */
    void restoreStandardColor(ColorPickerGridViewAdapter adapter, boolean fill) {
        // The standard colours come back only on OK; cancel keeps the grid.
        new AlertDialog.Builder(mContext)
                .setTitle(ResourceIds.tools_annotation_property_restore_warning_title)
                .setMessage(ResourceIds.tools_annotation_property_restore_warning_message)
                .setPositiveButton(ResourceIds.tools_misc_ok, new RestoreDefaultColorsListener(this, fill, adapter))
                .setNegativeButton(ResourceIds.tools_misc_cancel, new NoOpDialogClickListener(this))
                .show();
    }

    void quitEditingForAllAdapters() {
        mPresetsColorAdapter.setEditing(false);
        mPresetsColorFillAdapter.setEditing(false);
        mCustomColorAdapter.setEditing(false);
        mCustomColorStrokeAdapter.setEditing(false);
        mCustomColorFillAdapter.setEditing(false);
    }

    /** Shows view 0 (presets) or 1 (custom). */
    void toggleView(int view, boolean animated) {
        // Exactly one of the two views is visible afterwards.
        mViews[0].setVisibility(view == 0 ? View.VISIBLE : View.GONE);
        mViews[1].setVisibility(view == 1 ? View.VISIBLE : View.GONE);
    }

    void toggleViewWithAnimation(int view) {
        // Fades out the visible view over 150 ms; the listener gets the index of the view to show.
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(150);
        fade.setAnimationListener(new AnnotationPropertyPopupWindow$22(this, view));
        // View 1 fades when view 0 is hidden.
        View shown = mViews[0].getVisibility() == View.VISIBLE ? mViews[0] : mViews[1];
        shown.startAnimation(fade);
    }
}
