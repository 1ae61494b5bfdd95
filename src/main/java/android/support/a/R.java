package android.support.a;

public final class R {
    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[]{2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968724, 2130968733, 2130968734};
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296292;
        public static final int blocking = 2131296295;
        public static final int chronometer = 2131296310;
        public static final int forever = 2131296355;
        public static final int icon = 2131296364;
        public static final int icon_group = 2131296365;
        public static final int info = 2131296369;
        public static final int italic = 2131296371;
        public static final int line1 = 2131296379;
        public static final int line3 = 2131296380;
        public static final int normal = 2131296416;
        public static final int notification_background = 2131296417;
        public static final int notification_main_column = 2131296418;
        public static final int notification_main_column_container = 2131296419;
        public static final int right_icon = 2131296441;
        public static final int right_side = 2131296442;
        public static final int tag_transition_group = 2131296487;
        public static final int text = 2131296488;
        public static final int text2 = 2131296489;
        public static final int time = 2131296499;
        public static final int title = 2131296500;
    }

}
