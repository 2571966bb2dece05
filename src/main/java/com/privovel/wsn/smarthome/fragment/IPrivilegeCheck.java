/*
 * Callback with a single hook for implementers to run a privilege check.
 */
package com.privovel.wsn.smarthome.fragment;

public interface IPrivilegeCheck {
    public void onPrivilegeCheck();
}
