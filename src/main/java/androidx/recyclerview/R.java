package androidx.recyclerview;

public final class R {
  private R() {
  }

  /**
   * Custom attributes
   */
  public static final class attr {
    private attr() {
    }

    /**
     * Sets fast scroller enabled
     */
    public static int fastScrollEnabled = 2130969046;

    /**
     * Sets the horizontal thumb drawable
     */
    public static int fastScrollHorizontalThumbDrawable = 2130969047;

    /**
     * Sets the horizontal track drawable
     */
    public static int fastScrollHorizontalTrackDrawable = 2130969048;

    /**
     * Sets the vertical thumb drawable
     */
    public static int fastScrollVerticalThumbDrawable = 2130969049;

    /**
     * Sets the vertical track drawable
     */
    public static int fastScrollVerticalTrackDrawable = 2130969050;

    /**
     * Sets the name of a LayoutManager subclass to instantiate.
     */
    public static int layoutManager = 2130969203;

    /**
     * Sets whether layout will be reversed or not
     */
    public static int reverseLayout = 2130969506;

    /**
     * Sets the column or row count for grid LayoutManager
     */
    public static int spanCount = 2130969564;

    /**
     * Sets whether LayoutManager lays out children from end to start
     */
    public static int stackFromEnd = 2130969575;
  }

  /**
   * Defined styles
   */
  public static final class styleable {
    private styleable() {
    }

    /**
     * Attributes for the RecyclerView
     * @see #RecyclerView_android_orientation
     * @see #RecyclerView_android_clipToPadding
     * @see #RecyclerView_android_descendantFocusability
     * @see #RecyclerView_fastScrollEnabled
     * @see #RecyclerView_fastScrollHorizontalThumbDrawable
     * @see #RecyclerView_fastScrollHorizontalTrackDrawable
     * @see #RecyclerView_fastScrollVerticalThumbDrawable
     * @see #RecyclerView_fastScrollVerticalTrackDrawable
     * @see #RecyclerView_layoutManager
     * @see #RecyclerView_reverseLayout
     * @see #RecyclerView_spanCount
     * @see #RecyclerView_stackFromEnd
     */
    public static int[] RecyclerView = {
            0x010100c4, 0x010100eb, 0x010100f1,
            2130969046, 2130969047, 2130969048,
            2130969049, 2130969050, 2130969203,
            2130969506, 2130969564, 2130969575
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name android:clipToPadding
     */
    public static int RecyclerView_android_clipToPadding = 1;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name android:descendantFocusability
     */
    public static int RecyclerView_android_descendantFocusability = 2;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#orientation}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name android:orientation
     */
    public static int RecyclerView_android_orientation = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled
     * androidx.recyclerview:fastScrollEnabled}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets fast scroller enabled
     *
     * @attr name androidx.recyclerview:fastScrollEnabled
     */
    public static int RecyclerView_fastScrollEnabled = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable
     * androidx.recyclerview:fastScrollHorizontalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets the horizontal thumb drawable
     *
     * @attr name androidx.recyclerview:fastScrollHorizontalThumbDrawable
     */
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable
     * androidx.recyclerview:fastScrollHorizontalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets the horizontal track drawable
     *
     * @attr name androidx.recyclerview:fastScrollHorizontalTrackDrawable
     */
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable
     * androidx.recyclerview:fastScrollVerticalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets the vertical thumb drawable
     *
     * @attr name androidx.recyclerview:fastScrollVerticalThumbDrawable
     */
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable
     * androidx.recyclerview:fastScrollVerticalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets the vertical track drawable
     *
     * @attr name androidx.recyclerview:fastScrollVerticalTrackDrawable
     */
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager
     * androidx.recyclerview:layoutManager}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets the name of a LayoutManager subclass to instantiate.
     *
     * @attr name androidx.recyclerview:layoutManager
     */
    public static int RecyclerView_layoutManager = 8;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout
     * androidx.recyclerview:reverseLayout}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets whether layout will be reversed or not
     *
     * @attr name androidx.recyclerview:reverseLayout
     */
    public static int RecyclerView_reverseLayout = 9;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount
     * androidx.recyclerview:spanCount}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets the column or row count for grid LayoutManager
     *
     * @attr name androidx.recyclerview:spanCount
     */
    public static int RecyclerView_spanCount = 10;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd
     * androidx.recyclerview:stackFromEnd}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * <p>Sets whether LayoutManager lays out children from end to start
     *
     * @attr name androidx.recyclerview:stackFromEnd
     */
    public static int RecyclerView_stackFromEnd = 11;
  }

  /**
   * All dimension resources
   */
  public static final class dimen {
    private dimen() {
    }

    /**
     * Default thickness of a fast scroller track.
     */
    public static int fastscroll_default_thickness = 2131165328;

    /**
     * Default margin around a fast scroller.
     */
    public static int fastscroll_margin = 2131165329;

    /**
     * Default minimum length of a fast scroller range.
     */
    public static int fastscroll_minimum_range = 2131165330;

    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165339;

    public static int item_touch_helper_swipe_escape_max_velocity = 2131165340;

    public static int item_touch_helper_swipe_escape_velocity = 2131165341;
  }

  /**
   * All id resources
   */
  public static final class id {
    private id() {
    }

    public static int item_touch_helper_previous_elevation = 2131296517;
  }
}
