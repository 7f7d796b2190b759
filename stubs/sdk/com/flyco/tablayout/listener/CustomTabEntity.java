// Stand-in for FlycoTabLayout (com.flyco.tablayout), which no package registry serves:
// only the members this app calls.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
