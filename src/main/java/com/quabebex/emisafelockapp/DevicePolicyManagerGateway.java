package com.quabebex.emisafelockapp;

/**
 * Device policy calls made on behalf of the admin component.
 */
public interface DevicePolicyManagerGateway {

    /**
     * Adds the user restriction when enabled is true, and clears it otherwise.
     */
    void setUserRestriction(String userRestriction, boolean enabled);
}
