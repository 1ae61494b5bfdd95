package selvalin.vpn;

import java.util.Arrays;
import java.util.List;

public class AppConstants {

    public enum Region {
        AFRICA, EUROPE, AUSTRALIA, EAST_ASIA, SOUTH_ASIA, MIDDLE_EAST, NORTH_AMERICA, SOUTH_AMERICA
    }

    /**
     * The names under which the United Kingdom and the United States come as cluster names.
     */
    public static class CountryLists {
        public static final List<String> UK_COUNTRIES = Arrays.asList("United Kingdom", "UK", "Great Britain", "England");
        public static final List<String> US_COUNTRIES = Arrays.asList("United States", "USA", "US", "US East", "US West", "US Central");
    }
}
