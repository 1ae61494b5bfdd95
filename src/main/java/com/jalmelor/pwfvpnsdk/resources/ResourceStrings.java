package com.jalmelor.pwfvpnsdk.resources;

import com.jalmelor.pwfvpnsdk.R;

/**
 * String resource ids used by the SDK's dialogs.
 */
public class ResourceStrings {

    public static final int vpn_not_supported_title = R.string.vpn_not_supported_title;
    public static final int vpn_not_supported_during_lockdown = R.string.vpn_not_supported_during_lockdown;
    public static final int vpn_not_supported = R.string.vpn_not_supported;
}
