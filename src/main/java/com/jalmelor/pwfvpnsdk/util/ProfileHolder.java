/*
 * Keeps one ProfileResponse in a static field for the whole process; it starts as an empty
 * instance until setProfile replaces it.
 */
package com.jalmelor.pwfvpnsdk.util;

import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;

/**
 * Utility class to hold the profile
 */
public class ProfileHolder {

    private static ProfileResponse profile = new ProfileResponse();

    public static ProfileResponse getProfile() {
        return profile;
    }

    public static void setProfile(ProfileResponse profile) {
        ProfileHolder.profile = profile;
    }
}
