/*
 * Holds integer constants in three nested classes: c pairs int arrays with index constants into
 * them, while a_3 and b_2 list single values. Each index constant in c is a position in the array
 * whose name it starts with, so a lookup reads c.FontFamilyFont[c.FontFamilyFont_font]. Several
 * array entries repeat values from a_3; that lookup gives 2130837640, the same value as a_3.font.
 * All members are static final, so there is no state and no call order.
 */
package android.support.a;

public final class a_2 {

    /**
     * Each index constant must equal the position of its matching entry, so inserting or
     * reordering an entry means renumbering every index after it.
     */
    public static final class c {
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        /**
         * ColorStateListItem_alpha = 2 reads 2130837546, which equals a_3.alpha.
         */
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837546};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * Positions 5 to 9 match a_3's font, fontStyle, fontVariationSettings, fontWeight and
         * ttcIndex in that order, so FontFamilyFont_fontWeight = 8 reads 2130837650.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837640, 2130837648, 2130837649, 2130837650, 2130837843};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * All six entries match the fontProvider values in a_3, in the order of their index
         * constants: FontFamily_fontProviderQuery = 5 reads 2130837647.
         */
        public static final int[] FontFamily = {2130837642, 2130837643, 2130837644, 2130837645, 2130837646, 2130837647};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        /**
         * Entry 0 has the same value as ColorStateListItem[0].
         */
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        /**
         * Entries rise in value and the index constants follow that order, so centerColor is at 7,
         * after tileMode, rather than beside startColor.
         */
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    }
    
    /**
     * Each value here equals one entry of an array in c; changing one side alone makes the two
     * disagree.
     */
    public static final class a_3 {
        public static final int alpha = 2130837546;
        public static final int font = 2130837640;
        public static final int fontProviderAuthority = 2130837642;
        public static final int fontProviderCerts = 2130837643;
        public static final int fontProviderFetchStrategy = 2130837644;
        public static final int fontProviderFetchTimeout = 2130837645;
        public static final int fontProviderPackage = 2130837646;
        public static final int fontProviderQuery = 2130837647;
        public static final int fontStyle = 2130837648;
        public static final int fontVariationSettings = 2130837649;
        public static final int fontWeight = 2130837650;
        public static final int ttcIndex = 2130837843;
    }
    
    /**
     * None of these values appear in c; the first three come before action_container though their
     * values are higher, so declaration order is not value order.
     */
    public static final class b_2 {
        public static final int tag_transition_group = 2131165585;
        public static final int tag_unhandled_key_event_manager = 2131165586;
        public static final int tag_unhandled_key_listeners = 2131165587;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165226;
        public static final int blocking = 2131165229;
        public static final int chronometer = 2131165358;
        public static final int forever = 2131165401;
        public static final int icon = 2131165427;
        public static final int icon_group = 2131165428;
        public static final int info = 2131165445;
        public static final int italic = 2131165446;
        public static final int line1 = 2131165454;
        public static final int line3 = 2131165455;
        public static final int normal = 2131165477;
        public static final int notification_background = 2131165478;
        public static final int notification_main_column = 2131165479;
        public static final int notification_main_column_container = 2131165480;
        public static final int right_icon = 2131165509;
        public static final int right_side = 2131165510;
        public static final int text = 2131165588;
        public static final int text2 = 2131165589;
        public static final int time = 2131165619;
        public static final int title = 2131165620;
    }
}
